/*
 * Holds a customer category's uid, name, discount and purchase amount as read-only values; with no
 * setters, they can be filled only through deserialization or reflection.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCustomerCategory implements Serializable {
    private long uid;
    private BigDecimal discount;
    private String name;
    private BigDecimal purchaseAmount;

    public long getUid() {
        return uid;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPurchaseAmount() {
        return purchaseAmount;
    }
}
