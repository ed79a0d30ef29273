/*
 * Exposes an order's id, times, customer details, amounts, order number, payment method, delivery
 * type, day sequence, platform type and cashier uid through getters only, so nothing in this class
 * sets a field. Unlike Productorder, both times are Strings rather than Dates, and totalProfit is
 * a String while totalAmount and discount are BigDecimal, so arithmetic on profit first needs
 * parsing.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkSocketOrder implements Serializable {
    private long id;
    /**
     * Kept as text; no parsing or format is applied in this class.
     */
    private String datetime;
    private String reservationTime;
    private String customerName;
    private String customerNumber;
    /**
     * Boxed, so this can report null; callers unboxing it to long must check first.
     */
    private Long customerUid;
    private String customerTel;
    private String customerAddress;
    private BigDecimal discount;
    private BigDecimal totalAmount;
    private String totalProfit;
    private BigDecimal totalQuantity;
    private String orderNo;
    private String paymentMethod;
    private String comment;
    private int deliveryType;
    private String daySeq;
    private int platType;
    private long cashierUid;

    public long getId() {
        return id;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public Long getCustomerUid() {
        return customerUid;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public String getTotalProfit() {
        return totalProfit;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getComment() {
        return comment;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public int getPlatType() {
        return platType;
    }

    public long getCashierUid() {
        return cashierUid;
    }
}
