/*
 * One used coupon entry with its name, count and total discount price; every field has a getter
 * and a setter.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class TicketUsedCoupon {
    private String name;
    /**
     * An int, so it starts at 0 until set.
     */
    private int count;
    private BigDecimal totalDiscountPrice;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BigDecimal getTotalDiscountPrice() {
        return totalDiscountPrice;
    }

    public void setTotalDiscountPrice(BigDecimal totalDiscountPrice) {
        this.totalDiscountPrice = totalDiscountPrice;
    }
}
