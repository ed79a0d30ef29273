package cn.valririo.www.mo.couponPaySwitch;

/** A group-buying coupon used on a ticket: the verified coupon and how many of it. */
public class UsePrepareCoupon {
    private PrepareCouponResponseDTO prepareCoupon;
    private int qty;

    public PrepareCouponResponseDTO getPrepareCoupon() {
        return prepareCoupon;
    }

    public int getQty() {
        return qty;
    }
}
