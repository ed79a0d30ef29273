/*
 * Pairs a promotion coupon with an array of its codes; each CouponCode wraps one code string.
 * Nothing in this class sets either field.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkPromotionCoupon;

public class PointExchangeCoupon {
    private SdkPromotionCoupon coupon;
    private CouponCode[] codes;

    public SdkPromotionCoupon getCoupon() {
        return coupon;
    }

    public CouponCode[] getCodes() {
        return codes;
    }

    public static class CouponCode {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
