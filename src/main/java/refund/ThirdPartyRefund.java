package refund;

import android.app.Activity;

import java.math.BigDecimal;

import extpay.ExtPayReverser;

/** Refunds a ticket's third-party payment through the pay app that took it. */
public class ThirdPartyRefund {

    public static void start(Activity activity, String sn, long ticketUid, BigDecimal amount, int payMethodCode, String remark) {
        ExtPayReverser.startReverse(activity, sn, ticketUid, amount, payMethodCode, remark);
    }
}
