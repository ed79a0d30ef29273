/*
 * Serializable result of an online payment: an int pay status, local and external order numbers, a
 * coupon fee, a third-party user id and a payment code. The order numbers, coupon fee and payment
 * code have setters, while the status and the user id can only be read.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkOnlinePayResult implements Serializable {
    private int payStatus;
    private String localOrderNo;
    private String externalOrderNo;
    /**
     * May be null, so callers must check before adding it to other BigDecimal amounts.
     */
    private BigDecimal couponFee;
    private String thirdPartUserId;
    /**
     * Boxed Integer, so null is a valid state; unboxing it into an int without a check throws
     * NullPointerException.
     */
    private Integer paymentCode;

    public int getPayStatus() {
        return payStatus;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }

    public String getThirdPartUserId() {
        return thirdPartUserId;
    }

    public Integer getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(Integer paymentCode) {
        this.paymentCode = paymentCode;
    }

    public void setCouponFee(BigDecimal couponFee) {
        this.couponFee = couponFee;
    }
}
