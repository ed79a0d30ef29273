/*
 * Checks a second cashier's job number and password against the local cashier store, then decides
 * through refusal whether that cashier may authorize the action named by the authUid argument.
 * newInstance packs authUid, message and title into the arguments, while the listener, authValue
 * and amount live in fields set by the caller. amount is read when the dialog is built, and
 * authValue is read when OK is clicked. A failed check only shows a toast and leaves the dialog
 * open. Success dismisses it and then tells the AuthListener and the base callback. findCashier is
 * also used by the job-number dialog.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.SdkCashier;
import data.CashierDao;

/**
 * Another cashier authorizes what the logged-in one may not do: by job number and password, the
 * authorizer must hold the authority asked for (authUid), or for 222222 / 222223 have a lowest
 * discount / lowest price that allows the value being set. A negative authUid asks only for valid
 * credentials.
 */
public class AuthDialogFragment extends BaseDialogFragment {

    /** Authorizing a discount below the cashier's lowest discount. */
    public static final long AUTH_DISCOUNT = 222222L;
    /** Authorizing a price below the cashier's lowest price. */
    public static final long AUTH_PRICE = 222223L;

    private static final String ARG_AUTH_UID = "authUid";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE = "title";

    /**
     * Only onAuthSuccess must be implemented; handling cancel is optional.
     */
    public interface AuthListener {
        void onAuthSuccess(SdkCashier cashier);

        default void onCancel() {
        }
    }

    private AuthListener authListener;
    /**
     * Checked against the authorizer's lowest discount or lowest price, and only for the two limit
     * codes; when it is null, any authorizer passes those codes.
     */
    private BigDecimal authValue;
    /**
     * When set, it is shown as an extra line under the message.
     */
    private BigDecimal amount;

    public static AuthDialogFragment newInstance(long authUid) {
        return newInstance(authUid, null, null);
    }

    public static AuthDialogFragment newInstance(long authUid, String message, String title) {
        AuthDialogFragment fragment = new AuthDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_AUTH_UID, authUid);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public void setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
    }

    /** The discount (for 222222) or price (for 222223) the authorizer's limit must allow. */
    public void setAuthValue(BigDecimal authValue) {
        this.authValue = authValue;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(requireContext());
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.comm_dialog_auth, null, false);
        Bundle args = requireArguments();
        // A title set on the base class wins over the one in the arguments; an empty result leaves
        // the layout's own title.
        String shownTitle = title != null ? title : args.getString(ARG_TITLE);
        if (!TextUtils.isEmpty(shownTitle)) {
            ((TextView) view.findViewById(R.id.title_tv)).setText(shownTitle);
        }
        String message = args.getString(ARG_MESSAGE);
        // Example: message "Change price" with amount 12.50 shows "Change price" and then an
        // auth_amount line holding "12.50". toPlainString keeps a value such as 1E+3 readable as
        // "1000".
        if (amount != null) {
            String amountLine = getString(R.string.auth_amount, amount.toPlainString());
            message = TextUtils.isEmpty(message) ? amountLine : message + "\n" + amountLine;
        }
        TextView hintTv = view.findViewById(R.id.hint_tv);
        if (!TextUtils.isEmpty(message)) {
            hintTv.setText(message);
            hintTv.setVisibility(View.VISIBLE);
        }
        EditText jobNumberEt = view.findViewById(R.id.job_number_et);
        EditText passwordEt = view.findViewById(R.id.password_et);
        view.findViewById(R.id.ok_btn).setOnClickListener(v -> {
            // The job number is trimmed, but the password is compared exactly as typed.
            SdkCashier cashier = findCashier(jobNumberEt.getText().toString().trim(), passwordEt.getText().toString());
            if (cashier == null) {
                showToast(R.string.auth_wrong_credentials);
                return;
            }
            int refusal = refusal(cashier, args.getLong(ARG_AUTH_UID));
            if (refusal != 0) {
                showToast(refusal);
                return;
            }
            // On success the listener is told first and then the base callback, which gets no
            // data.
            dismissAllowingStateLoss();
            if (authListener != null) {
                authListener.onAuthSuccess(cashier);
            }
            if (callback != null) {
                callback.onConfirm(null);
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            notifyCancel();
        });
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        if (authListener != null) {
            authListener.onCancel();
        }
    }

    private void notifyCancel() {
        if (authListener != null) {
            authListener.onCancel();
        }
        if (callback != null) {
            callback.onCancel();
        }
    }

    /** The cashier with this job number and password, or null. */
    static SdkCashier findCashier(String jobNumber, String password) {
        // An empty job number returns null without querying the store.
        if (jobNumber.isEmpty()) {
            return null;
        }
        // Several cashiers may share a job number; the first in query order whose password matches
        // wins, and a null stored password never matches.
        List<SdkCashier> cashiers = CashierDao.getInstance().queryCashiers("jobNumber=?", new String[]{jobNumber});
        for (SdkCashier cashier : cashiers) {
            if (password.equals(cashier.getPassword())) {
                return cashier;
            }
        }
        return null;
    }

    /** 0 when the cashier may authorize, else the text saying why not. */
    private int refusal(SdkCashier cashier, long authUid) {
        // Example for 222222: a lowest discount of 80 with authValue 75 compares below, so the
        // limit text is returned. An authValue of 80 or more, or either value being null, returns
        // 0.
        if (authUid == AUTH_DISCOUNT) {
            Integer lowest = cashier.getLowestDiscount();
            return lowest == null || authValue == null || authValue.compareTo(BigDecimal.valueOf(lowest)) >= 0 ? 0 : R.string.auth_limit_exceeded;
        }
        if (authUid == AUTH_PRICE) {
            BigDecimal lowest = cashier.getLowestPrice();
            return lowest == null || authValue == null || authValue.compareTo(lowest) >= 0 ? 0 : R.string.auth_limit_exceeded;
        }
        // For any other code, a negative one needs only the found cashier; otherwise the cashier
        // must hold that authority.
        return authUid < 0 || cashier.hasAuth(authUid) ? 0 : R.string.auth_no_permission;
    }
}
