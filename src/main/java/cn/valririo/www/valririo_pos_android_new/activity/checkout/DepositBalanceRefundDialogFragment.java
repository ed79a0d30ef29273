/*
 * Shows a message built from three preformatted strings (balance, pay method name and refund
 * amount) and calls the confirm listener when OK is pressed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/** What is left on the table deposit and how it goes back; OK refunds it. */
public class DepositBalanceRefundDialogFragment extends BaseDialogFragment {

    /**
     * The caller's step that runs on OK, set through setConfirmListener.
     */
    interface ConfirmListener {
        void onConfirm();
    }

    private String balance;
    private String methodName;
    private String refundAmount;
    private ConfirmListener confirmListener;

    /**
     * Values arrive as ready text; no number formatting happens here.
     */
    static DepositBalanceRefundDialogFragment newInstance(String balance, String methodName, String refundAmount) {
        DepositBalanceRefundDialogFragment dialog = new DepositBalanceRefundDialogFragment();
        dialog.balance = balance;
        dialog.methodName = methodName;
        dialog.refundAmount = refundAmount;
        return dialog;
    }

    void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The format string takes balance, method name and refund amount in that order. The dialog
        // is not cancelable, so back and outside taps don't close it and OK is the only way out.
        return new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.deposit_balance_refund_message, balance, methodName, refundAmount))
                .setPositiveButton(android.R.string.ok, (d, which) -> confirmListener.onConfirm())
                .setCancelable(false)
                .create();
    }
}
