package refund;

import android.app.Activity;

import java.math.BigDecimal;

import extpay.ExtPayReverser;

/** Starts the refund of one payment in the pay app that took it. */
public class PaymentRefundLauncher {

    public static void launch(Activity activity, String sn, long ticketUid, BigDecimal amount, int payMethodCode) {
        ExtPayReverser.startReverse(activity, sn, ticketUid, amount, payMethodCode, null);
    }
}
