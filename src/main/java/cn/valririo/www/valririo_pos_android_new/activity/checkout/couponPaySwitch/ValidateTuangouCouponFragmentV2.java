package cn.valririo.www.valririo_pos_android_new.activity.checkout.couponPaySwitch;

/** The group-buy coupon check of the second coupon interface; verified the same way. */
public class ValidateTuangouCouponFragmentV2 extends ValidateTuangouCouponFragment {
}
