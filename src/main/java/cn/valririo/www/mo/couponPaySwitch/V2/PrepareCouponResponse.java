/*
 * A V2 coupon with its code, the amount of it used, and its discount entries, each naming a
 * promotion combo group batch; read-only.
 */
package cn.valririo.www.mo.couponPaySwitch.V2;

import java.math.BigDecimal;
import java.util.List;

public class PrepareCouponResponse {
    private String couponCode;
    private BigDecimal couponUseAmount;
    private List<ThirdPartyCouponDiscountInfoV2> discountInfo;

    public String getCouponCode() {
        return couponCode;
    }

    public BigDecimal getCouponUseAmount() {
        return couponUseAmount;
    }

    public List<ThirdPartyCouponDiscountInfoV2> getDiscountInfo() {
        return discountInfo;
    }
}
