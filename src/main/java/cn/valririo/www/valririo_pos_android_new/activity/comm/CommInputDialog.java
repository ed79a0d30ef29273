/*
 * Builds a dialog with the base class's title, an optional positive-button text, the hint from
 * setHint, and a warning line that appears only when setWarning gave non-empty text. Confirm
 * dismisses the dialog and then passes the typed text to the base callback. Cancel dismisses it
 * and calls the callback's onCancel. Hint and warning are read only in onCreateDialog, so they
 * must be set before the dialog is built.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/** One line of text to type; confirm hands it to the callback as the "input_result" extra. */
public class CommInputDialog extends BaseDialogFragment {

    private String hint;
    private String warning;

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(requireContext());
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.comm_dialog_input, null, false);
        ((TextView) view.findViewById(R.id.title_tv)).setText(title);
        EditText inputEt = view.findViewById(R.id.input_et);
        inputEt.setHint(hint);
        TextView warningTv = view.findViewById(R.id.warning_tv);
        if (!TextUtils.isEmpty(warning)) {
            warningTv.setText(warning);
            warningTv.setVisibility(View.VISIBLE);
        }
        Button okBtn = view.findViewById(R.id.ok_btn);
        // Without positiveText, the button keeps the layout's label.
        if (positiveText != null) {
            okBtn.setText(positiveText);
        }
        okBtn.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (callback != null) {
                // The text is trimmed, so an all-space entry comes back as an empty string.
                callback.onConfirm(new Intent().putExtra("input_result", inputEt.getText().toString().trim()));
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.onCancel();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }
}
