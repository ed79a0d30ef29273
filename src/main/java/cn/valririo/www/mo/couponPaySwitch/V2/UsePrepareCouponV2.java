/*
 * A V2 coupon paired with a count; the int qty reads 0 when unset.
 */
package cn.valririo.www.mo.couponPaySwitch.V2;

public class UsePrepareCouponV2 {
    private PrepareCouponResponse prepareCoupon;
    private int qty;

    public PrepareCouponResponse getPrepareCoupon() {
        return prepareCoupon;
    }

    public int getQty() {
        return qty;
    }
}
