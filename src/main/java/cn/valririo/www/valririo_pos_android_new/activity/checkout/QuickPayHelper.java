package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import java.math.BigDecimal;

/** Quick pay (a card tapped on a reader of the till); this till has no such reader. */
public class QuickPayHelper {

    public static boolean isEnabled() {
        return false;
    }

    /** No reader to take the amount: the pay is refused and the screen can pay again. */
    public static void start(PayFragment fragment, BigDecimal amount, String tag) {
        fragment.refuseDevicePay();
    }
}
