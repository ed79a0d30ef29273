/*
 * Read-only holder for a coupon reply with a coupon type, a discount amount and an integer
 * canBalance, all boxed so each may be null; it is Serializable.
 */
package cn.valririo.www.mo.wanyou;

import java.math.BigDecimal;

public class WanYouCouponResponseData implements java.io.Serializable {
    private Integer couponType;
    private BigDecimal discount;
    private Integer canBalance;

    public Integer getCouponType() {
        return couponType;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public Integer getCanBalance() {
        return canBalance;
    }
}
