/*
 * Holds one payment record for a self-service order as nine nullable properties with plain
 * accessors and no validation. It carries three order-number strings (orderNo, extendOrderNo and
 * localOrderNo) plus a numeric productOrderId, and nothing here checks that they refer to the same
 * order. The payment time is a String and the amount a BigDecimal, so no parsing or rounding
 * happens in this class.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncSelfServiceOrderPayInfo {
    private Integer userId;
    private Long productOrderId;
    private String orderNo;
    private BigDecimal payAmount;
    private String datetime;
    /**
     * payMethodCode and payMethodName are set separately; the class never derives one from the
     * other, so the two can disagree.
     */
    private Integer payMethodCode;
    private String payMethodName;
    private String extendOrderNo;
    private String localOrderNo;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Long getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(Long productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getPayMethodName() {
        return payMethodName;
    }

    public void setPayMethodName(String payMethodName) {
        this.payMethodName = payMethodName;
    }

    public String getExtendOrderNo() {
        return extendOrderNo;
    }

    public void setExtendOrderNo(String extendOrderNo) {
        this.extendOrderNo = extendOrderNo;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }
}
