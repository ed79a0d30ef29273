package cn.valririo.www.valririo_pos_android_new.activity.checkout;

/** Extra code and text the order is saved with. */
public class CheckoutExtras {
    private static String extraCode;
    private static String extraInfo;

    public static String getExtraCode() {
        return extraCode;
    }

    public static String getExtraInfo() {
        return extraInfo;
    }
}
