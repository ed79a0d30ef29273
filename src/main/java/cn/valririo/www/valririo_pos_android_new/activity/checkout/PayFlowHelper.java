package cn.valririo.www.valririo_pos_android_new.activity.checkout;

/** Whether a pay flow is running on the pay screen. */
public class PayFlowHelper {
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        PayFlowHelper.enabled = enabled;
    }
}
