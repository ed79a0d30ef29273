/*
 * Shows a small dialog, built on the shared auth layout, that asks for one decimal number under a
 * title. newInstance sets the starting value, title and hint before the dialog is shown.
 * onCreateDialog fills the field, and OK parses the text and passes the BigDecimal to the listener
 * given to setOnConfirmListener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import java.math.BigDecimal;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/** Asks for a number (an amount) under a title; OK hands it to the confirm listener. */
public class PopNumberInputFragment extends BaseDialogFragment {

    public interface OnConfirmListener {
        void onConfirm(BigDecimal number);
    }

    private BigDecimal number = BigDecimal.ZERO;
    private String hint;
    private OnConfirmListener onConfirmListener;

    public static PopNumberInputFragment newInstance(BigDecimal number, String title, String hint) {
        PopNumberInputFragment fragment = new PopNumberInputFragment();
        // title is the field inherited from BaseDialogFragment; the number and hint are kept on
        // this instance alongside it.
        fragment.number = number;
        fragment.title = title;
        fragment.hint = hint;
        return fragment;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(requireContext());
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.comm_dialog_auth, null, false);
        ((TextView) view.findViewById(R.id.title_tv)).setText(title);
        // The auth layout's job-number field is hidden, and its password field is reused as the
        // number entry.
        view.findViewById(R.id.job_number_et).setVisibility(View.GONE);
        EditText numberEt = view.findViewById(R.id.password_et);
        // The number class with the decimal flag lets the keyboard offer digits and a decimal
        // point.
        numberEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        numberEt.setHint(hint);
        // Zero or null leaves the field empty so the hint shows. toPlainString writes a value such
        // as 1E+3 as 1000 rather than in exponent form.
        if (number != null && number.signum() != 0) {
            numberEt.setText(number.toPlainString());
        }
        view.findViewById(R.id.ok_btn).setOnClickListener(v -> {
            BigDecimal typed;
            try {
                // Empty text or a lone "." throws here, so the hint is shown as a toast and the
                // dialog stays open for another try.
                typed = new BigDecimal(numberEt.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast(hint);
                return;
            }
            // The dialog closes before the listener hears the value; with no listener, OK just
            // closes it.
            dismissAllowingStateLoss();
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(typed);
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismissAllowingStateLoss());
        dialog.setContentView(view);
        return dialog;
    }
}
