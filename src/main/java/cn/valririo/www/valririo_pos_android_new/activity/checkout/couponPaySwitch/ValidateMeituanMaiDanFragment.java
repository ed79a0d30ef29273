package cn.valririo.www.valririo_pos_android_new.activity.checkout.couponPaySwitch;

/**
 * Verifies a Meituan pay-bill: the cashier enters the bill number and the amount paid in the
 * Meituan app.
 */
public class ValidateMeituanMaiDanFragment extends ValidateTuangouCouponFragment {

    public static ValidateMeituanMaiDanFragment newInstance(int payMethodCode, OnVerifiedListener listener) {
        ValidateMeituanMaiDanFragment fragment = new ValidateMeituanMaiDanFragment();
        fragment.payMethodCode = payMethodCode;
        fragment.listener = listener;
        return fragment;
    }
}
