/*
 * Reuses the authorization layout to ask for a job number and password and looks the cashier up
 * through AuthDialogFragment.findCashier, with no authority check. Wrong credentials only show a
 * toast and keep the dialog open. A match dismisses the dialog and hands the cashier to the
 * JobVerifyCallback. Both the cancel button and cancelling by back press or an outside touch reach
 * the callback's onCancel. The callback must therefore be set before the dialog is shown.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.SdkCashier;

/** Asks for a cashier's job number and password and hands back the cashier they belong to. */
public class JobNumberVerifyDialogFragment extends BaseDialogFragment {

    public interface JobVerifyCallback {
        void onVerified(SdkCashier cashier);

        void onCancel();
    }

    private JobVerifyCallback verifyCallback;

    public static JobNumberVerifyDialogFragment newInstance() {
        return new JobNumberVerifyDialogFragment();
    }

    public void setVerifyCallback(JobVerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(requireContext());
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.comm_dialog_auth, null, false);
        ((TextView) view.findViewById(R.id.title_tv)).setText(R.string.job_number_verify_title);
        EditText jobNumberEt = view.findViewById(R.id.job_number_et);
        EditText passwordEt = view.findViewById(R.id.password_et);
        view.findViewById(R.id.ok_btn).setOnClickListener(v -> {
            // The job number is trimmed and the password is taken exactly; an empty job number
            // counts as wrong credentials.
            SdkCashier cashier = AuthDialogFragment.findCashier(jobNumberEt.getText().toString().trim(), passwordEt.getText().toString());
            if (cashier == null) {
                showToast(R.string.auth_wrong_credentials);
                return;
            }
            dismissAllowingStateLoss();
            // Unlike AuthDialogFragment, this dialog tells only its own callback, not the base
            // class callback.
            if (verifyCallback != null) {
                verifyCallback.onVerified(cashier);
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (verifyCallback != null) {
                verifyCallback.onCancel();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        if (verifyCallback != null) {
            verifyCallback.onCancel();
        }
    }
}
