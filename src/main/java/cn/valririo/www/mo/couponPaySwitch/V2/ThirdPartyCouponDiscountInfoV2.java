/*
 * One discount entry of a V2 coupon, pointing to a promotion combo group batch by uid; the Long
 * may be null.
 */
package cn.valririo.www.mo.couponPaySwitch.V2;

public class ThirdPartyCouponDiscountInfoV2 {
    private Long promotionComboGroupBatchUid;

    public Long getPromotionComboGroupBatchUid() {
        return promotionComboGroupBatchUid;
    }

    public void setPromotionComboGroupBatchUid(Long promotionComboGroupBatchUid) {
        this.promotionComboGroupBatchUid = promotionComboGroupBatchUid;
    }
}
