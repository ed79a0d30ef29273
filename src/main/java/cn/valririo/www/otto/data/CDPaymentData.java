/*
 * Mutable bean with what a customer display needs about one payment: sn, amount due and quantity,
 * up to two named pay items with their amounts, money taken, change and saving, plus lightType and
 * extInfo text. Every field is independent; nothing here computes change or checks that the pay
 * items add up, so those sums are the sender's.
 */
package cn.valririo.www.otto.data;

import java.math.BigDecimal;

/** The payment as the customer display shows it: the first two pay items, money taken, change and saving. */
public class CDPaymentData {

    private String sn;
    private BigDecimal payAmount;
    private BigDecimal quantity;
    /**
     * There are only two pay item slots, so a payment with more than two pay items has no field
     * for the third and later ones.
     */
    private String firstPayName;
    private BigDecimal firstPayAmount;
    /**
     * Stays null when never set; no other flag tells a reader whether a second pay item exists.
     */
    private String secondPayName;
    private BigDecimal secondPayAmount;
    private BigDecimal takeMoney;
    /**
     * Stored exactly as set: with takeMoney 100 and payAmount 86.5 it holds 13.5 only if the
     * sender computed and set that, since nothing here subtracts.
     */
    private BigDecimal changMoney;
    private BigDecimal saveMoney;
    private String lightType;
    private String extInfo;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getFirstPayName() {
        return firstPayName;
    }

    public void setFirstPayName(String firstPayName) {
        this.firstPayName = firstPayName;
    }

    public BigDecimal getFirstPayAmount() {
        return firstPayAmount;
    }

    public void setFirstPayAmount(BigDecimal firstPayAmount) {
        this.firstPayAmount = firstPayAmount;
    }

    public String getSecondPayName() {
        return secondPayName;
    }

    public void setSecondPayName(String secondPayName) {
        this.secondPayName = secondPayName;
    }

    public BigDecimal getSecondPayAmount() {
        return secondPayAmount;
    }

    public void setSecondPayAmount(BigDecimal secondPayAmount) {
        this.secondPayAmount = secondPayAmount;
    }

    public BigDecimal getTakeMoney() {
        return takeMoney;
    }

    public void setTakeMoney(BigDecimal takeMoney) {
        this.takeMoney = takeMoney;
    }

    public BigDecimal getChangMoney() {
        return changMoney;
    }

    public void setChangMoney(BigDecimal changMoney) {
        this.changMoney = changMoney;
    }

    public BigDecimal getSaveMoney() {
        return saveMoney;
    }

    public void setSaveMoney(BigDecimal saveMoney) {
        this.saveMoney = saveMoney;
    }

    public String getLightType() {
        return lightType;
    }

    public void setLightType(String lightType) {
        this.lightType = lightType;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
