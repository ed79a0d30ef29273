/*
 * Shows the picked coupon's name with OK and Cancel. OK adds the coupon to the sale's coupon list,
 * adding it at most once, and asks the selling manager to recalculate.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.app.AppState;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.CustomerPromotionCoupon;

/** A general coupon picked on the pay screen: OK uses it on the sale, which is worked out again. */
public class PopGeneralCouponUseFragment extends BaseDialogFragment {

    /**
     * Set only by newInstance, not stored in the arguments.
     */
    private CustomerPromotionCoupon coupon;

    public static PopGeneralCouponUseFragment newInstance(CustomerPromotionCoupon coupon) {
        PopGeneralCouponUseFragment fragment = new PopGeneralCouponUseFragment();
        fragment.coupon = coupon;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(coupon.getPromotionCoupon() == null ? "" : coupon.getPromotionCoupon().getName())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> use())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    void use() {
        // The contains check stops a repeated OK from adding the same coupon twice. The
        // recalculation still runs each time.
        if (!AppState.sellingManager.state.promotionCoupons.contains(coupon)) {
            AppState.sellingManager.state.promotionCoupons.add(coupon);
        }
        AppState.sellingManager.recalculate();
    }
}
