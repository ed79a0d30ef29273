package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import cn.valririo.www.valririo_pos_android_new.activity.checkout.couponPaySwitch.ValidateMeituanMaiDanFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** Meituan pay-bill: the bill verified in the dialog pays its amount through the bill's method. */
final class MeiTuanMaiDanHelper {

    private MeiTuanMaiDanHelper() {
    }

    static void startPay(PayFragment fragment, int payMethodCode) {
        fragment.meituanValidateFragment = ValidateMeituanMaiDanFragment.newInstance(payMethodCode,
                (code, billNo, amount) -> {
                    // The verified bill's amount stays with the sale; checkout compares it with what is due.
                    fragment.checkoutState2.thirdPartyPayment = amount;
                    CouponPayHelper.applyVerifiedAmount(fragment, code, amount);
                });
        ((BaseActivity) fragment.getActivity()).showFragment(fragment.meituanValidateFragment);
    }
}
