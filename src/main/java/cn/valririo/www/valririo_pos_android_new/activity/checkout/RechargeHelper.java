package cn.valririo.www.valririo_pos_android_new.activity.checkout;

/** Recharge on the pay screen: whether it is on, and whether the sale's coupons were applied. */
public class RechargeHelper {
    private static boolean enabled;
    private static boolean couponsApplied;

    public static void setEnabled(boolean enabled) {
        RechargeHelper.enabled = enabled;
    }

    public static void setCouponsApplied(boolean couponsApplied) {
        RechargeHelper.couponsApplied = couponsApplied;
    }
}
