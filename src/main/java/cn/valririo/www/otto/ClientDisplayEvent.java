/*
 * Carries one update for the customer display over the event bus; the type picks the view, and
 * only the fields for that view need to be set. An event built with the no-arg constructor has
 * type 0, and every reference field stays null until its setter is called, so a subscriber should
 * read only the fields its type uses.
 */
package cn.valririo.www.otto;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.otto.data.CDGroupProduct;
import cn.valririo.www.otto.data.CDPaymentData;
import cn.valririo.www.otto.data.CDQrCodeData;

/**
 * What the customer display should show; type says which view (0 cart, 1 customer, 2 payment,
 * 4 cleared, 8 QR code, 16 card, 18 pay result ...) and the matching field carries the data.
 */
public class ClientDisplayEvent {

    private int type;
    private List<CDGroupProduct> cdGroupProducts;
    private BigDecimal totalAmount;
    private CDCustomer cdCustomer;
    private CDQrCodeData cdQrCodeData;
    private CDPaymentData payData;
    /**
     * Two extra strings whose meaning this class does not fix.
     */
    private String reverse1;
    private String reverse2;

    public ClientDisplayEvent() {
    }

    /**
     * Sets only the type, so the data fields still need their setters before the event is posted.
     */
    public ClientDisplayEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<CDGroupProduct> getCdGroupProducts() {
        return cdGroupProducts;
    }

    public void setCdGroupProducts(List<CDGroupProduct> cdGroupProducts) {
        this.cdGroupProducts = cdGroupProducts;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * The accessors for cdCustomer and cdQrCodeData spell the CD prefix in capitals, unlike
     * getCdGroupProducts.
     */
    public CDCustomer getCDCustomer() {
        return cdCustomer;
    }

    public void setCDCustomer(CDCustomer cdCustomer) {
        this.cdCustomer = cdCustomer;
    }

    public CDQrCodeData getCDQrCodeData() {
        return cdQrCodeData;
    }

    public void setCDQrCodeData(CDQrCodeData cdQrCodeData) {
        this.cdQrCodeData = cdQrCodeData;
    }

    public CDPaymentData getPayData() {
        return payData;
    }

    public void setPayData(CDPaymentData payData) {
        this.payData = payData;
    }

    public String getReverse1() {
        return reverse1;
    }

    public void setReverse1(String reverse1) {
        this.reverse1 = reverse1;
    }

    public String getReverse2() {
        return reverse2;
    }

    public void setReverse2(String reverse2) {
        this.reverse2 = reverse2;
    }
}
