/*
 * Carries what is printed on an enterprise product request ticket. This covers the header with
 * enterprise, guider, store and order numbers, the delivery and consignee details, and the money
 * block with original, product, discount, payment, refund and recharge amounts. It also holds the
 * enterprise's arrears, balance and credit limit, and the item lines. Every field has a getter and
 * none has a setter, and this class computes none of the totals.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class EnterpriseProductRequestTicketPrint implements Serializable {
    private List<EnterpriseProductRequestTicketPrintItem> items;
    private String enterpriseName;
    private String guiderName;
    private String jobNumber;
    private String orderDate;
    /**
     * The total quantity is stored as given; it is not summed from the items here.
     */
    private BigDecimal quantity;
    private String innerRemarks;
    private String remark;
    private BigDecimal originalTotalAmount;
    private BigDecimal productAmount;
    /**
     * orderDiscount and orderDiscountAmount are separate values, and totalAmount is stored rather
     * than derived from the original total and the discounts.
     */
    private BigDecimal orderDiscount;
    private BigDecimal totalAmount;
    private BigDecimal orderDiscountAmount;
    private BigDecimal paymentAmount;
    /**
     * Arrears, balance and credit limit are three independent values; none is computed from the
     * others here.
     */
    private BigDecimal enterpriseAmountInArrear;
    private BigDecimal enterpriseBalance;
    private BigDecimal enterpriseCreditLimit;
    private String deliveryTime;
    private String consigneeName;
    private String consigneeTel;
    private String consigneeAddress;
    private String storeName;
    /**
     * Dates and times are strings, so the printed format is whatever the source supplies.
     */
    private String createdDatetime;
    private String printTime;
    /**
     * A source order number is carried beside the ticket's own order number.
     */
    private String sourceOrderNumber;
    private String orderNumber;
    private BigDecimal refundAmount;
    private BigDecimal rechargeAmount;

    public List<EnterpriseProductRequestTicketPrintItem> getItems() {
        return items;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getGuiderName() {
        return guiderName;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getInnerRemarks() {
        return innerRemarks;
    }

    public String getRemark() {
        return remark;
    }

    public BigDecimal getOriginalTotalAmount() {
        return originalTotalAmount;
    }

    public BigDecimal getProductAmount() {
        return productAmount;
    }

    public BigDecimal getOrderDiscount() {
        return orderDiscount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getOrderDiscountAmount() {
        return orderDiscountAmount;
    }

    public BigDecimal getPaymentAmount() {
        return paymentAmount;
    }

    public BigDecimal getEnterpriseAmountInArrear() {
        return enterpriseAmountInArrear;
    }

    public BigDecimal getEnterpriseBalance() {
        return enterpriseBalance;
    }

    public BigDecimal getEnterpriseCreditLimit() {
        return enterpriseCreditLimit;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getConsigneeTel() {
        return consigneeTel;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getPrintTime() {
        return printTime;
    }

    public String getSourceOrderNumber() {
        return sourceOrderNumber;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public BigDecimal getRechargeAmount() {
        return rechargeAmount;
    }
}
