package cn.valririo.www.valririo_pos_android_new.activity.checkout;

/** Whether label fields are formatted while the pay screen is open. */
public class LabelFieldFormatter {
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        LabelFieldFormatter.enabled = enabled;
    }
}
