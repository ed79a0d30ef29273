package cn.valririo.www.vo;

import java.io.Serializable;

public class CustomerPromotionCoupon implements Serializable {
    private int type;
    private int sourceType;
    private SdkPromotionCoupon promotionCoupon;
    private String customCode;

    /** A coupon used by its custom code (a code printed for the coupon, not one the member holds). */
    public static class Builder {
        private final CustomerPromotionCoupon coupon = new CustomerPromotionCoupon();

        public Builder(String customCode, SdkPromotionCoupon promotionCoupon) {
            coupon.customCode = customCode;
            coupon.promotionCoupon = promotionCoupon;
        }

        public CustomerPromotionCoupon create() {
            return coupon;
        }
    }

    public int getType() {
        return type;
    }

    public int getSourceType() {
        return sourceType;
    }

    public SdkPromotionCoupon getPromotionCoupon() {
        return promotionCoupon;
    }
}
