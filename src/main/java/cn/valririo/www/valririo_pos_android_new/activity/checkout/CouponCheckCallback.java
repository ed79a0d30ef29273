/*
 * Receives the coupons that are still usable. When their count differs from the coupons on the pay
 * screen, it swaps the list in, tells the cashier and reruns commitPay.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import java.util.List;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import coupon.CouponChecker;

/** Coupons no longer usable are taken off the pay screen, which is worked out again. */
class CouponCheckCallback implements CouponChecker.Callback {

    private final PayFragment fragment;

    CouponCheckCallback(PayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChecked(List<CustomerPromotionCoupon> usable) {
        // Only counts are compared, so the same number of different coupons counts as unchanged.
        if (usable.size() != fragment.promotionCoupons.size()) {
            fragment.promotionCoupons = usable;
            fragment.showToast(R.string.coupon_no_longer_usable);
            fragment.commitPay();
        }
    }
}
