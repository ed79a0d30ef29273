package cn.valririo.www.valririo_pos_android_new.activity.checkout;

/** The result code of the last pay request; 0 when none is pending. */
public class PayResultState {
    private static int resultCode;

    public static void reset() {
        resultCode = 0;
    }
}
