/*
 * Holds a use type, a show-code flag and a coupon-id string as a mutable bean of three independent
 * fields; all three start null and none is validated.
 */
package cn.leapad.valririo.sync.entity;

public class SyncPosShowCustomCodeRule {
    private Integer useType;
    private Integer showCodeForPos;
    /**
     * One String; this class never splits or validates its contents.
     */
    private String promotionCouponUserIdUids;

    public Integer getUseType() {
        return useType;
    }

    public void setUseType(Integer useType) {
        this.useType = useType;
    }

    public Integer getShowCodeForPos() {
        return showCodeForPos;
    }

    public void setShowCodeForPos(Integer showCodeForPos) {
        this.showCodeForPos = showCodeForPos;
    }

    public String getPromotionCouponUserIdUids() {
        return promotionCouponUserIdUids;
    }

    public void setPromotionCouponUserIdUids(String promotionCouponUserIdUids) {
        this.promotionCouponUserIdUids = promotionCouponUserIdUids;
    }
}
