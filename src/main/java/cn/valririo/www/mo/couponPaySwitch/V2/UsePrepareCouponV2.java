package cn.valririo.www.mo.couponPaySwitch.V2;

public class UsePrepareCouponV2 {
    private String prepareCoupon;

    public String getPrepareCoupon() {
        return prepareCoupon;
    }
}
