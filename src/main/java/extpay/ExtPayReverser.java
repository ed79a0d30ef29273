package extpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import java.math.BigDecimal;

/**
 * Hands the reversal or refund of a payment to the terminal screen that took it (BaseExtPayActivity serves
 * the action). It answers the screen with request code 16841 and a "payResultData" extra; "operation" 16843 is a refund.
 */
public class ExtPayReverser {
    /** The intent action the terminal screen serves. */
    private static final String ACTION = "cn.valririo.extpay.REFUND";
    private static final int REQUEST_CODE = 16841;
    private static final int OPERATION_REFUND = 16843;

    /** Reverses the payment of ticket sn/uid. */
    public static void startReverse(Activity activity, String sn, long ticketUid, BigDecimal amount, int payMethodCode, String remark) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("sn", sn);
        intent.putExtra("remark", remark);
        start(activity, intent, ticketUid, amount, payMethodCode);
    }

    /** Reverses the payment by the ticket uid alone (apps that keep no ticket number). */
    public static void startReverseByUid(Activity activity, long ticketUid, BigDecimal amount, int payMethodCode) {
        start(activity, new Intent(ACTION), ticketUid, amount, payMethodCode);
    }

    private static void start(Activity activity, Intent intent, long ticketUid, BigDecimal amount, int payMethodCode) {
        intent.putExtra("operation", OPERATION_REFUND);
        intent.putExtra("ticketUid", ticketUid);
        intent.putExtra("amount", amount.toPlainString());
        intent.putExtra("payMethodCode", payMethodCode);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No pay app to refund through", Toast.LENGTH_SHORT).show();
        }
    }
}
