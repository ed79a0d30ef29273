/*
 * Holds one set of self-service settings as nine nullable properties with plain accessors and no
 * validation or defaults.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncSelfServiceSetting {
    private Long uid;
    /**
     * serviceMode, orderMode and payMode are Short, so each holds a value from -32768 to 32767 or
     * null; the class gives no value a meaning, and unboxing a null one throws
     * NullPointerException.
     */
    private Short serviceMode;
    private Short orderMode;
    private Short payMode;
    /**
     * seatsPrice is BigDecimal, so decimal amounts are kept exactly, without binary floating-point
     * rounding.
     */
    private BigDecimal seatsPrice;
    /**
     * payMethodOptionJson is raw text; it is neither parsed nor checked for well-formed JSON here.
     */
    private String payMethodOptionJson;
    private Integer originOrderNumber;
    /**
     * autoClearAndCashier and autoCashierAndPrint are Integer switches rather than booleans, so
     * any int or null is accepted.
     */
    private Integer autoClearAndCashier;
    private Integer autoCashierAndPrint;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Short getServiceMode() {
        return serviceMode;
    }

    public void setServiceMode(Short serviceMode) {
        this.serviceMode = serviceMode;
    }

    public Short getOrderMode() {
        return orderMode;
    }

    public void setOrderMode(Short orderMode) {
        this.orderMode = orderMode;
    }

    public Short getPayMode() {
        return payMode;
    }

    public void setPayMode(Short payMode) {
        this.payMode = payMode;
    }

    public BigDecimal getSeatsPrice() {
        return seatsPrice;
    }

    public void setSeatsPrice(BigDecimal seatsPrice) {
        this.seatsPrice = seatsPrice;
    }

    public String getPayMethodOptionJson() {
        return payMethodOptionJson;
    }

    public void setPayMethodOptionJson(String payMethodOptionJson) {
        this.payMethodOptionJson = payMethodOptionJson;
    }

    public Integer getOriginOrderNumber() {
        return originOrderNumber;
    }

    public void setOriginOrderNumber(Integer originOrderNumber) {
        this.originOrderNumber = originOrderNumber;
    }

    public Integer getAutoClearAndCashier() {
        return autoClearAndCashier;
    }

    public void setAutoClearAndCashier(Integer autoClearAndCashier) {
        this.autoClearAndCashier = autoClearAndCashier;
    }

    public Integer getAutoCashierAndPrint() {
        return autoCashierAndPrint;
    }

    public void setAutoCashierAndPrint(Integer autoCashierAndPrint) {
        this.autoCashierAndPrint = autoCashierAndPrint;
    }
}
