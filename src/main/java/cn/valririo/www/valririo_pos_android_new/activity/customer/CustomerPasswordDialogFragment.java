/*
 * Asks for a digits-only masked password in a dialog and reports the result through Callback.
 * newInstance stores the customer, type and callback in fields. onCreateDialog builds the
 * AlertDialog and rewires its OK button after it is shown, so a wrong entry leaves the dialog
 * open. check decides whether the password matches and calls onSuccess. Cancelling reaches
 * onCancel either from the cancel button or from the dialog being cancelled by the back key or an
 * outside tap.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.util.SignUtil;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.SdkCustomer;

/**
 * The member types their password before paying from stored value (type 1) or shopping cards
 * (type 2): it must match the member's (kept as its MD5); a wrong one is refused and the dialog
 * stays.
 */
public class CustomerPasswordDialogFragment extends BaseDialogFragment {

    public interface Callback {
        void onSuccess();

        void onCancel();
    }

    private SdkCustomer customer;
    private int passwordType;
    private Callback passwordCallback;

    public static CustomerPasswordDialogFragment newInstance(SdkCustomer customer, int passwordType, Callback callback) {
        CustomerPasswordDialogFragment fragment = new CustomerPasswordDialogFragment();
        fragment.customer = customer;
        fragment.passwordType = passwordType;
        fragment.passwordCallback = callback;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText passwordEt = new EditText(requireContext());
        passwordEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(passwordEt)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> passwordCallback.onCancel())
                .create();
        // getButton only returns the button once the dialog is shown, which is why the click
        // handler is attached inside the show listener.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (check(passwordEt.getText().toString())) {
                dialog.dismiss();
            }
        }));
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // This runs when the dialog is cancelled by the back key or an outside tap. The cancel
        // button dismisses instead of cancelling, so it reports through its own listener and each
        // way out calls onCancel once.
        passwordCallback.onCancel();
    }

    /** The typed password against the member's; true (and onSuccess) when it matches. */
    boolean check(String password) {
        String stored = customer == null ? null : customer.getPassword();
        // The typed text passes if it equals the stored value exactly, or if SignUtil.encrypt of
        // it equals the stored value ignoring case. A missing customer or a null stored password
        // always fails and shows the error toast.
        if (stored != null && (stored.equals(password) || stored.equalsIgnoreCase(SignUtil.encrypt(password)))) {
            passwordCallback.onSuccess();
            return true;
        }
        showToast(R.string.customer_password_error);
        return false;
    }
}
