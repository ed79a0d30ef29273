/*
 * A mutable set of options for a promotion lookup: a user id, flags for whether base data and
 * promotion coupons are wanted, and the uids of the coupons to look for.
 */
package cn.leapad.valririo.checkout.data.android;

import java.util.Set;

public class PromotionQuery {
    private Integer userId;
    private boolean withBase;
    private boolean withPromotionCoupon;
    /**
     * The setter keeps the caller's set itself rather than a copy, and the field stays null until
     * set, so a reader must check for null.
     */
    private Set<Long> promotionCouponUids;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public boolean isWithBase() {
        return withBase;
    }

    public void setWithBase(boolean withBase) {
        this.withBase = withBase;
    }

    public boolean isWithPromotionCoupon() {
        return withPromotionCoupon;
    }

    public void setWithPromotionCoupon(boolean withPromotionCoupon) {
        this.withPromotionCoupon = withPromotionCoupon;
    }

    public Set<Long> getPromotionCouponUids() {
        return promotionCouponUids;
    }

    public void setPromotionCouponUids(Set<Long> promotionCouponUids) {
        this.promotionCouponUids = promotionCouponUids;
    }
}
