/*
 * Carries the head of an open table order as a mutable bean: links to table, table status, group,
 * cashier, customer and region, the source that created it, BigDecimal amounts, and times kept as
 * strings that are never parsed here. Primitive uid fields read 0 until set, while object fields
 * such as the amounts, state and sourceType read null. clone gives a shallow copy, and
 * getCouponCosts never returns null.
 */
package cn.valririo.www.hostclient.objects;

import java.math.BigDecimal;

/**
 * The head of an order kept open on a table by the host: amounts, source and state.
 */
public class PendingOrder implements Cloneable {
    private long uid;
    private int userId;
    private long tableUid;
    private long tableStatusUid;
    private long groupUid;
    /**
     * rowVersion and fullRowVersion are plain longs set from outside; nothing in this class
     * increments or compares them.
     */
    private long rowVersion;
    private long fullRowVersion;
    private long cashierUid;
    /**
     * sourceType and state read null until set, so a switch on either of them throws
     * NullPointerException for an order whose value was never filled.
     */
    private PendingOrderSourceType sourceType;
    private long sourceUid;
    private String sourceNumber;
    private String orderNo;
    private PendingOrderState state;
    private int peopleCount;
    /**
     * totalAmount and unpaidAmount are independent fields; nothing here recomputes unpaidAmount
     * from the total and the payments, so a caller that changes one must set the other itself.
     */
    private BigDecimal totalAmount;
    private BigDecimal unpaidAmount;
    private BigDecimal serviceFee;
    private BigDecimal taxAmount;
    private BigDecimal deposit;
    private long customerUid;
    private long regionUid;
    private BigDecimal quantity;
    private BigDecimal discount;
    /**
     * Declared as Object, so its shape is whatever was last stored; callers must check the runtime
     * type before casting.
     */
    private Object serviceFeeInfos;
    private String guiders;
    private String remark;
    private String dishDelReason;
    /**
     * Times are kept as the strings they were given; sorting or comparing them depends on the
     * format the writer used.
     */
    private String openTableTime;
    private String createdDateTime;
    private String updatedDateTime;
    /** A whole-order price set on the order (instead of a discount rate), or null. */
    private BigDecimal entirePrice;
    private BigDecimal tipFee;
    /** The store coupons used on this order. */
    private java.util.List<PendingOrderCouponCost> couponCosts;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getTableUid() {
        return tableUid;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }

    public long getTableStatusUid() {
        return tableStatusUid;
    }

    public void setTableStatusUid(long tableStatusUid) {
        this.tableStatusUid = tableStatusUid;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public long getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public long getFullRowVersion() {
        return fullRowVersion;
    }

    public void setFullRowVersion(long fullRowVersion) {
        this.fullRowVersion = fullRowVersion;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public PendingOrderSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(PendingOrderSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public long getSourceUid() {
        return sourceUid;
    }

    public void setSourceUid(long sourceUid) {
        this.sourceUid = sourceUid;
    }

    public String getSourceNumber() {
        return sourceNumber;
    }

    public void setSourceNumber(String sourceNumber) {
        this.sourceNumber = sourceNumber;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public PendingOrderState getState() {
        return state;
    }

    public void setState(PendingOrderState state) {
        this.state = state;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getUnpaidAmount() {
        return unpaidAmount;
    }

    public void setUnpaidAmount(BigDecimal unpaidAmount) {
        this.unpaidAmount = unpaidAmount;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getRegionUid() {
        return regionUid;
    }

    public void setRegionUid(long regionUid) {
        this.regionUid = regionUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public Object getServiceFeeInfos() {
        return serviceFeeInfos;
    }

    public void setServiceFeeInfos(Object serviceFeeInfos) {
        this.serviceFeeInfos = serviceFeeInfos;
    }

    public String getGuiders() {
        return guiders;
    }

    public void setGuiders(String guiders) {
        this.guiders = guiders;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDishDelReason() {
        return dishDelReason;
    }

    public void setDishDelReason(String dishDelReason) {
        this.dishDelReason = dishDelReason;
    }

    public String getOpenTableTime() {
        return openTableTime;
    }

    public void setOpenTableTime(String openTableTime) {
        this.openTableTime = openTableTime;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }

    public void setUpdatedDateTime(String updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }

    /**
     * Shallow copy through Object.clone: primitives are copied, while references such as
     * couponCosts and serviceFeeInfos point to the same objects in both. BigDecimal, String and
     * enum values cannot change in place, so sharing them does not tie the copies together, but a
     * shared coupon list does.
     */
    @Override
    public PendingOrder clone() {
        try {
            return (PendingOrder) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached because the class implements Cloneable; it turns the checked
            // exception into an error so clone needs no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * entirePrice and tipFee have getters but no setters in this class, so outside code cannot
     * assign them through a setter.
     */
    public BigDecimal getEntirePrice() {
        return entirePrice;
    }

    public BigDecimal getTipFee() {
        return tipFee;
    }

    /**
     * When the field is null, each call returns a new empty ArrayList that is not stored, so items
     * added to it are lost. When the field is set, the stored list itself is returned, and changes
     * to it change the order.
     */
    public java.util.List<PendingOrderCouponCost> getCouponCosts() {
        return couponCosts == null ? new java.util.ArrayList<>() : couponCosts;
    }
}
