/*
 * Shows a dialog with a reason field and a kitchen-print checkbox, then reports the user's choice
 * to the callback given to newInstance: reverse, direct refund or cancel. setCanRefund and
 * setDirectRefund are read when the dialog is built, so they must be called before it is shown.
 * Each button closes the dialog before calling back, passing the trimmed reason and the checkbox
 * state where the callback takes them.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/**
 * Reversing a paid ticket: a reason and whether to print to the kitchen again, then either reverse
 * (reopen the order; only when the ticket can be refunded) or, where allowed, refund it directly.
 */
public class ReverseTicketDialogFragment extends BaseDialogFragment {

    public interface ReverseCallback {
        void onConfirm(String remark, boolean printKitchenJob);

        void onDirectRefund(String remark, boolean printKitchenJob);

        void onCancel();
    }

    private ReverseCallback reverseCallback;
    /**
     * Defaults to true, so the reverse button is enabled unless the caller says otherwise.
     */
    private boolean canRefund = true;
    /**
     * False by default, which leaves the neutral button as the layout defines it, with no handler.
     */
    private boolean directRefund;

    public static ReverseTicketDialogFragment newInstance(ReverseCallback reverseCallback) {
        ReverseTicketDialogFragment fragment = new ReverseTicketDialogFragment();
        fragment.reverseCallback = reverseCallback;
        return fragment;
    }

    public void setCanRefund(boolean canRefund) {
        this.canRefund = canRefund;
    }

    public void setDirectRefund(boolean directRefund) {
        this.directRefund = directRefund;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(requireContext());
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.comm_dialog_input, null, false);
        ((TextView) view.findViewById(R.id.title_tv)).setText(R.string.reverse_title);
        EditText remarkEt = view.findViewById(R.id.input_et);
        remarkEt.setHint(R.string.reverse_remark_hint);
        CheckBox printKitchenCb = view.findViewById(R.id.print_kitchen_cb);
        printKitchenCb.setVisibility(View.VISIBLE);
        Button okBtn = view.findViewById(R.id.ok_btn);
        // A disabled reverse button leaves only cancel, plus direct refund when that is enabled.
        okBtn.setEnabled(canRefund);
        okBtn.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (reverseCallback != null) {
                // The reason may be empty; only surrounding whitespace is trimmed.
                reverseCallback.onConfirm(remarkEt.getText().toString().trim(), printKitchenCb.isChecked());
            }
        });
        Button refundBtn = view.findViewById(R.id.neutral_btn);
        if (directRefund) {
            refundBtn.setText(R.string.reverse_direct_refund);
            refundBtn.setVisibility(View.VISIBLE);
            refundBtn.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (reverseCallback != null) {
                    reverseCallback.onDirectRefund(remarkEt.getText().toString().trim(), printKitchenCb.isChecked());
                }
            });
        }
        // The cancel button dismisses rather than cancels the dialog, so onCancel below does not
        // also run and the callback hears onCancel just once.
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (reverseCallback != null) {
                reverseCallback.onCancel();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Runs when the dialog is cancelled by the back key or a tap outside, so those exits also
     * reach the callback's onCancel.
     */
    @Override
    public void onCancel(@NonNull android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        if (reverseCallback != null) {
            reverseCallback.onCancel();
        }
    }
}
