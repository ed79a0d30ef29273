/*
 * Holds one self-service order as nineteen mutable properties, each behind a plain getter and
 * setter with no validation or derived values. Money fields use BigDecimal, counts and codes use
 * Integer, and the creation time is kept as a String, so no parsing or formatting happens here.
 * Every field is a reference type and starts null, so a consumer that unboxes peopleNum or status,
 * or does arithmetic on the BigDecimal amounts, must handle an unset value first.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncSelfServiceOrder {
    private String comment;
    private Integer peopleNum;
    /**
     * orderNo and mainOrderNo are both plain strings, and nothing in this class ties one to the
     * other, so any link between an order and its main order is kept by the caller.
     */
    private String orderNo;
    private Long id;
    private String customerNumber;
    private String customerTel;
    private String customerName;
    private String restaurantAreaName;
    private String restaurantTableName;
    /**
     * createTime stays a String, so its format is whatever the producer supplied, and ordering by
     * it compares characters rather than points in time.
     */
    private String createTime;
    private Long guiderUid;
    private Integer status;
    /**
     * seatingFee, serviceFee and payAmount are independent BigDecimal values that the class never
     * sums or checks against each other; note that BigDecimal.equals also compares scale, so 1.0
     * and 1.00 are not equal.
     */
    private BigDecimal seatingFee;
    private BigDecimal serviceFee;
    private String mainOrderNo;
    /**
     * extData is an opaque string that the class neither parses nor validates.
     */
    private String extData;
    /**
     * payStatus and payMethodCode are Integer codes with no meaning fixed here; they stay null
     * until a setter is called.
     */
    private Integer payStatus;
    private BigDecimal payAmount;
    private Integer payMethodCode;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(Integer peopleNum) {
        this.peopleNum = peopleNum;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public String getRestaurantTableName() {
        return restaurantTableName;
    }

    public void setRestaurantTableName(String restaurantTableName) {
        this.restaurantTableName = restaurantTableName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(Long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public BigDecimal getSeatingFee() {
        return seatingFee;
    }

    public void setSeatingFee(BigDecimal seatingFee) {
        this.seatingFee = seatingFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getMainOrderNo() {
        return mainOrderNo;
    }

    public void setMainOrderNo(String mainOrderNo) {
        this.mainOrderNo = mainOrderNo;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }
}
