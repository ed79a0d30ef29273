/*
 * Mutable holder that pairs a payment method and the text to encode as a QR code with the amount
 * it is for; it keeps the code data as a string and does no encoding itself.
 */
package cn.valririo.www.otto.data;

import java.math.BigDecimal;

/** A payment QR code for the customer display. */
public class CDQrCodeData {

    private String paymethod;
    private String qrCodeData;
    private BigDecimal amount;

    public String getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(String paymethod) {
        this.paymethod = paymethod;
    }

    public String getQrCodeData() {
        return qrCodeData;
    }

    public void setQrCodeData(String qrCodeData) {
        this.qrCodeData = qrCodeData;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
