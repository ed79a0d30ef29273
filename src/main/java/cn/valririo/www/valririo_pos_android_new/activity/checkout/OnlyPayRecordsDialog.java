/*
 * Lists the payments already collected on a table and lets the cashier refund one. newInstance
 * stores the table status in the arguments and keeps the close callback on the instance.
 * onCreateDialog reads the table back, asks TableLinkedPayments for its refund records and builds
 * one row per record. Tapping a row refunds that record. OK, or a refund that has finished, runs
 * the close callback.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import app.payment.TableLinkedPayments;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.onlypay.OnlyPayRefundRecord;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/** The payments already collected on a table in only-pay mode: amount and what can still be refunded. */
public class OnlyPayRecordsDialog extends BaseDialogFragment {

    /**
     * Read back from the arguments each time the dialog is built, then used again by refund.
     */
    private TableStatus tableStatus;
    /**
     * Kept on the instance rather than in the arguments. It runs when OK is pressed and after a
     * refund finishes.
     */
    private Runnable onClosed;

    static OnlyPayRecordsDialog newInstance(TableStatus tableStatus, Runnable onClosed) {
        OnlyPayRecordsDialog dialog = new OnlyPayRecordsDialog();
        Bundle args = new Bundle();
        // Stored as Serializable in the arguments, so onCreateDialog can read it back when the
        // system rebuilds the dialog.
        args.putSerializable("tableStatus", tableStatus);
        dialog.setArguments(args);
        dialog.onClosed = onClosed;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        tableStatus = (TableStatus) requireArguments().getSerializable("tableStatus");
        List<OnlyPayRefundRecord> records = TableLinkedPayments.getRefundRecords(tableStatus);
        String[] rows = new String[records.size()];
        for (int i = 0; i < rows.length; i++) {
            // Each row shows the order amount and the refundable amount, joined by " / ". Rows are
            // built by index, so a row's position matches its record in the list.
            rows[i] = NumberUtil2.formatAmount(records.get(i).getOrderAmount()) + " / " + NumberUtil2.formatAmount(records.get(i).getRefundableAmount());
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(rows, (d, which) -> refund(records.get(which)))
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // The close callback may be null, and OK still dismisses the dialog.
                    if (onClosed != null) {
                        onClosed.run();
                    }
                })
                .create();
    }

    /** A tapped record's refundable balance goes back: a negative row on the table's order (action 2018). */
    private void refund(OnlyPayRefundRecord record) {
        // The refund result is posted to the main handler, so the close callback runs on the UI
        // thread whatever thread the result arrives on.
        TableLinkedPayments.refundTableLinkedPayment("onlyPayRefund", tableStatus, record.getOriginPayment(), null, null,
                information -> AsyncTaskRunner.getMainHandler().post(onClosed));
    }
}
