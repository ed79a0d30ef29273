/*
 * Builds a non-cancellable password dialog from the authorization layout, hides the job-number
 * field and cancel button, and calls ClickGuard.lock when the dialog is created. The dialog
 * unlocks only when the typed password equals the stored clear-cart lock-screen password. Then the
 * application's onPasswordVerified runs, the dialog is dismissed, and the base callback gets
 * onConfirm with no data.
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

import app.settings.AppSettings2;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/**
 * Locks the sale screen (checkout held through ClickGuard) until the lock-screen password of the
 * clear-cart setting is typed; then the callback's onConfirm is told. It can't be cancelled.
 */
public class LockScreenFragment extends BaseDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no cancel button and no back or outside dismissal, the right password is the only
        // way for the user to close this dialog.
        setCancelable(false);
        ClickGuard.lock();
        AppCompatDialog dialog = new AppCompatDialog(requireContext());
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.comm_dialog_auth, null, false);
        ((TextView) view.findViewById(R.id.title_tv)).setText(R.string.input_cashier_password);
        view.findViewById(R.id.job_number_et).setVisibility(View.GONE);
        view.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
        EditText passwordEt = view.findViewById(R.id.password_et);
        TextView okBtn = view.findViewById(R.id.ok_btn);
        okBtn.setText(R.string.unlock);
        okBtn.setOnClickListener(v -> {
            // The password is compared exactly, without trimming; a wrong one keeps the dialog
            // open and shows a toast.
            if (!passwordEt.getText().toString().equals(AppSettings2.getClearShoppingCarLockScreenPwd())) {
                showToast(R.string.cashier_password_error);
                return;
            }
            ManagerApp.getInstance().onPasswordVerified();
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.onConfirm(null);
            }
        });
        dialog.setContentView(view);
        return dialog;
    }
}
