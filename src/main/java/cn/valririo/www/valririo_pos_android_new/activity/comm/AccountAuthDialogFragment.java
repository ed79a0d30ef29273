/*
 * Stores the auth type in the arguments and reuses the auth dialog layout with only the password
 * field shown. OK compares the typed text with the logged-in account's password. onResult gets the
 * text on every press, and on a match the dialog closes and onAuthorized is called, only ever with
 * true. The Cancel button, Back and a touch outside all report onCancel.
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

import cn.valririo.www.app.AppState;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/** Asks for the logged-in account's password before a store-wide change; tells whether it matched. */
public class AccountAuthDialogFragment extends BaseDialogFragment {

    /** Authorizing with the account's password. */
    public static final int AUTH_TYPE = 1;

    private static final String ARG_TYPE = "type";

    public interface AuthCallback {
        void onAuthorized(boolean result);

        /** The password as typed, whether or not it matched. */
        void onResult(String password);

        void onCancel();
    }

    private AuthCallback authCallback;

    /**
     * The type goes into the arguments bundle under "type".
     */
    public static AccountAuthDialogFragment newInstance(int type) {
        AccountAuthDialogFragment fragment = new AccountAuthDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * May stay null; every callback call checks for null first.
     */
    public void setAuthCallback(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(requireContext());
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.comm_dialog_auth, null, false);
        ((TextView) view.findViewById(R.id.title_tv)).setText(R.string.account_auth_title);
        // Hides the job number field, so only the password is asked.
        view.findViewById(R.id.job_number_et).setVisibility(View.GONE);
        EditText passwordEt = view.findViewById(R.id.password_et);
        view.findViewById(R.id.ok_btn).setOnClickListener(v -> {
            String password = passwordEt.getText().toString();
            // With no logged-in account nothing matches. The comparison is exact and
            // case-sensitive, with no trimming.
            boolean matched = AppState.valririoAccount != null && password.equals(AppState.valririoAccount.getPassword());
            // On a wrong password the dialog stays open so the cashier can try again.
            if (!matched) {
                showToast(R.string.account_auth_wrong_password);
            }
            if (authCallback != null) {
                // onResult comes before onAuthorized, on every press, right or wrong.
                authCallback.onResult(password);
            }
            if (matched) {
                // The dialog is dismissed before onAuthorized runs.
                dismissAllowingStateLoss();
                if (authCallback != null) {
                    authCallback.onAuthorized(true);
                }
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (authCallback != null) {
                authCallback.onCancel();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        if (authCallback != null) {
            authCallback.onCancel();
        }
    }
}
