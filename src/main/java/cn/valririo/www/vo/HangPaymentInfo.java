/*
 * Collects the payment made on a hung order: the amount, the method as both a code and a name, the
 * pay time, the user, the hung order's uid, and the local and external order numbers. Each of
 * these is written through a setter, and only the method code can be read back here.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

import java.io.Serializable;

public class HangPaymentInfo implements Serializable {
    /**
     * This is a boxed Integer, so getPayMethodCode returns null when no code was set, and unboxing
     * that null into an int throws NullPointerException.
     */
    private Integer payMethodCode;
    /**
     * hangOrderUid and userId are boxed as well, so each stays null until set rather than reading
     * 0.
     */
    private Long hangOrderUid;
    private String externalOrderNo;
    private String localOrderNo;
    private BigDecimal payAmount;
    private String payMethod;
    private String payTime;
    private Integer userId;

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setHangOrderUid(Long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
