package cn.valririo.www.mo;

public class CustomerCoupon {

    private String code;
    /** The store's promotion coupon this one was issued from (its rule, table promotionCoupon). */
    private long promotionCouponUid;

    public String getCode() {
        return code;
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }
}
