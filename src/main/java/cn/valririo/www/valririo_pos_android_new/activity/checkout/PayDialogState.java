package cn.valririo.www.valririo_pos_android_new.activity.checkout;

/** Whether a pay dialog is showing over the pay screen. */
public class PayDialogState {
    private static boolean showing;

    public static void setShowing(boolean showing) {
        PayDialogState.showing = showing;
    }

    public static void reset() {
        showing = false;
    }
}
