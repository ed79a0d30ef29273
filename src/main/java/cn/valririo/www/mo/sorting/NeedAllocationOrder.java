/*
 * Holds one order waiting to be allocated: the customer, the delivery route and its stop, the
 * requested times as text, the price subtotal and the list of its item lines. The class has only
 * getters, so nothing in it assigns a field, and each getter returns null until the value is
 * filled in by other means.
 */
package cn.valririo.www.mo.sorting;

import java.math.BigDecimal;
import java.util.List;

public class NeedAllocationOrder {
    private Integer deliveryRouteId;
    /**
     * This is a String, while NeedAllocationOrderItem stores the same route stop number as an int.
     */
    private String deliveryRouteStoreSortNumber;
    private String customerNumber;
    private String customerName;
    private String createdDatetime;
    private String specifiedDeliveryTime;
    private String specifiedArriveTime;
    private BigDecimal priceSubtotal;
    private List<NeedAllocationOrderItem> items;

    public Integer getDeliveryRouteId() {
        return deliveryRouteId;
    }

    public String getDeliveryRouteStoreSortNumber() {
        return deliveryRouteStoreSortNumber;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getSpecifiedDeliveryTime() {
        return specifiedDeliveryTime;
    }

    public String getSpecifiedArriveTime() {
        return specifiedArriveTime;
    }

    public BigDecimal getPriceSubtotal() {
        return priceSubtotal;
    }

    public List<NeedAllocationOrderItem> getItems() {
        return items;
    }
}
