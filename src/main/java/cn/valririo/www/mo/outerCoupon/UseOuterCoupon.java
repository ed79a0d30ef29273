package cn.valririo.www.mo.outerCoupon;

public class UseOuterCoupon {
    private String outerCoupon;

    public String getOuterCoupon() {
        return outerCoupon;
    }
}
