package cn.valririo.www.mo.couponPaySwitch;

/** The platform's answer for one coupon of a cancelled order ("success" when the coupon was released). */
public class CouponCancelOrderResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
