package refund;

import android.app.Activity;

import java.math.BigDecimal;

import extpay.ExtPayReverser;

/** Tells the pay app that took a payment that the payment is refunded, so it gives the money back. */
public class RefundPaymentNotifier {

    public static void notifyRefundPayment(Activity activity, String sn, long ticketUid, BigDecimal amount, int payMethodCode) {
        ExtPayReverser.startReverse(activity, sn, ticketUid, amount, payMethodCode, null);
    }
}
