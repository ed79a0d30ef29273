package cn.valririo.www.mo.couponPaySwitch.V2;

public class UsePrepareCouponV2 {
    private PrepareCouponResponse prepareCoupon;

    public PrepareCouponResponse getPrepareCoupon() {
        return prepareCoupon;
    }
}
