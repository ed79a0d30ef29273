package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import java.math.BigDecimal;

import checkout2.PaymentItem;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.couponPaySwitch.ValidateTuangouCouponFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** Coupon pay: a verified group-buy coupon pays its value through the coupon pay method. */
final class CouponPayHelper {

    private CouponPayHelper() {
    }

    static void startCouponPay(PayFragment fragment, int payMethodCode) {
        fragment.tuangouValidateFragment = ValidateTuangouCouponFragment.newInstance(payMethodCode,
                (code, couponCode, amount) -> applyVerifiedAmount(fragment, code, amount));
        ((BaseActivity) fragment.getActivity()).showFragment(fragment.tuangouValidateFragment);
    }

    /** The coupon's line takes the verified value (at most the order); a second line takes the rest. */
    static void applyVerifiedAmount(PayFragment fragment, int payMethodCode, BigDecimal amount) {
        BigDecimal paid = amount.min(fragment.discountAmount);
        PaymentItem other = null;
        for (PaymentItem item : fragment.payItems) {
            if (item.getPayMethod().getCode() == payMethodCode) {
                item.setMoney(paid);
            } else {
                other = item;
            }
        }
        if (other != null) {
            other.setMoney(fragment.discountAmount.subtract(paid));
        }
        fragment.setPayData();
    }
}
