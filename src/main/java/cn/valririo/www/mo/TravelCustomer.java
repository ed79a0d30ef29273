package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/** A walk-in customer (not a member) known by a buyer id: earlier visits, their spend and the first visit's time. */
public class TravelCustomer implements Serializable {
    private String buyerId;
    private int totalQuantity;
    private BigDecimal totalAmount;
    private String travelCreateDatetime;

    public String getBuyerId() {
        return buyerId;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount == null ? BigDecimal.ZERO : totalAmount;
    }

    public String getTravelCreateDatetime() {
        return travelCreateDatetime;
    }
}
