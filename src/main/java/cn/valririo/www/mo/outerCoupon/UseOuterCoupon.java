package cn.valririo.www.mo.outerCoupon;

public class UseOuterCoupon {
    private OuterCoupon outerCoupon;

    public OuterCoupon getOuterCoupon() {
        return outerCoupon;
    }
}
