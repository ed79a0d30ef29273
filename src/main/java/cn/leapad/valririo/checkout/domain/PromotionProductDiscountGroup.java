/*
 * Bundles a promotion rule, an optional coupon, a flag and the list of discount entries. The
 * selector filters these groups by their rule and coupon, and clone gives a copy whose list can
 * change without touching the original.
 */
package cn.leapad.valririo.checkout.domain;

import java.util.List;

public class PromotionProductDiscountGroup implements Cloneable {
    private PromotionRule promotionRule;
    private PromotionCoupon promotionCoupon;
    /**
     * Primitive boolean, so false unless set.
     */
    private boolean openShoppingCard;
    /**
     * May be null; the getter hands out this same list, so changes through it alter the group.
     */
    private List<PromotionProductDiscount> promotionProductDiscounts;

    public PromotionRule getPromotionRule() {
        return promotionRule;
    }

    public void setPromotionRule(PromotionRule promotionRule) {
        this.promotionRule = promotionRule;
    }

    public PromotionCoupon getPromotionCoupon() {
        return promotionCoupon;
    }

    public void setPromotionCoupon(PromotionCoupon promotionCoupon) {
        this.promotionCoupon = promotionCoupon;
    }

    public boolean isOpenShoppingCard() {
        return openShoppingCard;
    }

    public void setOpenShoppingCard(boolean openShoppingCard) {
        this.openShoppingCard = openShoppingCard;
    }

    public List<PromotionProductDiscount> getPromotionProductDiscounts() {
        return promotionProductDiscounts;
    }

    public void setPromotionProductDiscounts(List<PromotionProductDiscount> promotionProductDiscounts) {
        this.promotionProductDiscounts = promotionProductDiscounts;
    }

    /** A copy with its own discount list; the rule and coupon objects are shared. */
    @Override
    public Object clone() {
        try {
            // super.clone copies references only, hence the new list; the entries inside are still
            // the same objects, so editing an entry shows in both groups.
            PromotionProductDiscountGroup copy = (PromotionProductDiscountGroup) super.clone();
            // A null list stays null in the copy.
            if (promotionProductDiscounts != null) {
                copy.promotionProductDiscounts = new java.util.ArrayList<>(promotionProductDiscounts);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot be reached, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
