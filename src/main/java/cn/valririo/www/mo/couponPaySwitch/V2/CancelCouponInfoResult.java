package cn.valririo.www.mo.couponPaySwitch.V2;

import java.util.List;

/** The platform's answer to cancelling the coupons of a payment: one entry a coupon. */
public class CancelCouponInfoResult {
    private List<CancelCouponInfo> cancelCouponInfoList;

    public List<CancelCouponInfo> getCancelCouponInfoList() {
        return cancelCouponInfoList;
    }

    public static class CancelCouponInfo {
        /** "SUCCESS" when the coupon was cancelled. */
        private String cancelCouponState;
        private String desc;

        public String getCancelCouponState() {
            return cancelCouponState;
        }

        public String getDesc() {
            return desc;
        }
    }
}
