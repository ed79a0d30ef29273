package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.widget.LinearLayout;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/** The Meituan pay-bill row of the pay screen. */
final class MeiTuanPayViews {

    private MeiTuanPayViews() {
    }

    /** False when the method is no pay-bill method; otherwise the bill check opens (when asked). */
    static boolean bindMeiTuanView(PayFragment fragment, SdkCustomerPayMethod payMethod, LinearLayout payLayout, boolean show) {
        if (!payMethod.isMeiTuanMaiDanPayMethod()) {
            return false;
        }
        fragment.currentPayLayout = payLayout;
        if (show) {
            MeiTuanMaiDanHelper.startPay(fragment, payMethod.getCode());
        }
        return true;
    }

    static void syncMeiTuanAmounts(PayFragment fragment) {
        MeituanPayHelper.setupWhenUnchanged(fragment);
    }

    /** A deposit or takeout order is not paid by a Meituan bill. */
    static boolean isMeiTuanUnavailable(PayFragment fragment) {
        return fragment.isReceiveDeposit || fragment.isFromTakeout;
    }

    static void showMeiTuanUnavailable(PayFragment fragment) {
        fragment.showToast(R.string.meituan_maidan_unavailable);
    }

    /** Once a bill is verified the method can't be chosen again for this order. */
    static boolean isMeiTuanLocked(PayFragment fragment) {
        return fragment.meituanValidateFragment != null && fragment.meituanValidateFragment.isAdded();
    }

    static void showMeiTuanLocked(PayFragment fragment) {
        fragment.showToast(R.string.meituan_maidan_verified);
    }
}
