/*
 * Opens or closes the group-buy coupon check for a pay-method row. bindPayView opens it for a
 * coupon method that is being shown, and closes any open check otherwise.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.widget.LinearLayout;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/** The coupon check of a coupon pay method's row: opened when the row shows, closed when it goes. */
final class CouponPayViews {

    private CouponPayViews() {
    }

    static void showCouponView(PayFragment fragment, LinearLayout payLayout, int payMethodCode) {
        // Records which row the check belongs to before the dialog opens.
        fragment.currentPayLayout = payLayout;
        CouponPayHelper.startCouponPay(fragment, payMethodCode);
    }

    static void removeCouponView(PayFragment fragment, LinearLayout payLayout) {
        if (fragment.tuangouValidateFragment != null) {
            fragment.tuangouValidateFragment.dismissAllowingStateLoss();
            // Clearing the field lets the next show open a fresh dialog and makes a second remove
            // do nothing.
            fragment.tuangouValidateFragment = null;
        }
    }

    static void resetCouponView(PayFragment fragment, LinearLayout payLayout, boolean remove) {
        if (remove) {
            removeCouponView(fragment, payLayout);
        }
    }

    static void bindPayView(PayFragment fragment, SdkCustomerPayMethod payMethod, LinearLayout payLayout, boolean show) {
        if (show && payMethod.isCouponPay()) {
            showCouponView(fragment, payLayout, payMethod.getCode());
        } else {
            removeCouponView(fragment, payLayout);
        }
    }
}
