/*
 * A read-only view of an order's print data: tableUid and orderUid are the only fields with
 * setters, and every other field has just a getter. Those other fields therefore hold whatever was
 * put in them without setter calls, or their defaults, which are null for the object fields and 0
 * for openTableCashierUid.
 */
package cn.valririo.www.hostclient.objects;

import java.math.BigDecimal;

/** The order a client print belongs to: table, order, customer, amounts and where the order came from. */
public class PrintDataSource {
    private long tableUid;
    private long orderUid;
    /**
     * webOrderNo and sourceNumber are separate strings, and nothing here keeps them consistent
     * with sourceType.
     */
    private String webOrderNo;
    private String reservationTime;
    /**
     * The money and point amounts are BigDecimal and may be null, so a caller that adds or formats
     * them has to check for null before calling a method on them.
     */
    private BigDecimal deposit;
    private BigDecimal originalAmount;
    private String areaName;
    private String tableName;
    private String dateTime;
    private String customerName;
    private String customerNo;
    private String customerTel;
    private String customerAddress;
    private String customerLevel;
    private BigDecimal customerMoney;
    private BigDecimal customerPoint;
    private BigDecimal customerRewardPoint;
    private String guiderNames;
    private String guiderNumbers;
    /**
     * A boxed Integer, unlike the int peopleCount on TableStatus, so an absent order number or
     * people count reads as null rather than 0; unboxing a null here throws NullPointerException.
     */
    private Integer orderNo;
    private Integer peopleCount;
    private String ticketRemark;
    private BigDecimal taxFee;
    /**
     * The same PendingOrderSourceType enum as TableStatus.sourceType, so it tells Normal,
     * Appointment, SelfServiceOrder and WebOrder apart.
     */
    private PendingOrderSourceType sourceType;
    private String sourceNumber;
    private long openTableCashierUid;

    public long getTableUid() {
        return tableUid;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getCustomerLevel() {
        return customerLevel;
    }

    public BigDecimal getCustomerMoney() {
        return customerMoney;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    public BigDecimal getCustomerRewardPoint() {
        return customerRewardPoint;
    }

    public String getGuiderNames() {
        return guiderNames;
    }

    public String getGuiderNumbers() {
        return guiderNumbers;
    }

    public Integer getOrderNo() {
        return orderNo;
    }

    public Integer getPeopleCount() {
        return peopleCount;
    }

    public String getTicketRemark() {
        return ticketRemark;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public PendingOrderSourceType getSourceType() {
        return sourceType;
    }

    public String getSourceNumber() {
        return sourceNumber;
    }

    public long getOpenTableCashierUid() {
        return openTableCashierUid;
    }
}
