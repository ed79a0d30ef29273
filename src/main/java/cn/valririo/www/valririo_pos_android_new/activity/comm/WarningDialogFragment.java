/*
 * Builds a confirm-or-cancel dialog from the warning layout, reading the title and message from
 * the arguments bundle that withText fills. Button texts, the single-button flag and the callback
 * come from BaseDialogFragment. setAutoDismiss and setPositiveVisible must be called before the
 * dialog is created. Each button may close the dialog and then reports onConfirm, onNegative or
 * onNeutral to the callback.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/** A message (with an optional title) the user confirms or cancels; the callback hears which. */
public class WarningDialogFragment extends BaseDialogFragment {

    /**
     * True by default, so every button closes the dialog before the callback runs.
     */
    private boolean autoDismiss = true;
    private boolean positiveVisible = true;

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    public static WarningDialogFragment newInstance() {
        return newInstance(null, null);
    }

    public static WarningDialogFragment newInstance(String message) {
        return newInstance(null, message);
    }

    public static WarningDialogFragment newInstance(int messageRes) {
        return newInstance(ManagerApp.getInstance().getString(messageRes));
    }

    public static WarningDialogFragment newInstance(int titleRes, int messageRes) {
        return newInstance(ManagerApp.getInstance().getString(titleRes), ManagerApp.getInstance().getString(messageRes));
    }

    public static WarningDialogFragment newInstance(String title, String message) {
        return withText(new WarningDialogFragment(), title, message);
    }

    /**
     * Generic so each subclass gets its own type back; title and message go into the arguments
     * bundle, which the fragment keeps when it is recreated.
     */
    public static <T extends WarningDialogFragment> T withText(T fragment, String title, String message) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    /** With false the buttons leave the dialog open (the caller closes it). */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setPositiveVisible(boolean positiveVisible) {
        this.positiveVisible = positiveVisible;
    }

    /**
     * False before the dialog is created and once it has been dismissed.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(requireContext());
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.comm_dialog_warning, null, false);
        Bundle args = getArguments();
        String argTitle = args == null ? null : args.getString(ARG_TITLE);
        // A title set through the inherited title field wins over the one in the arguments.
        String shownTitle = title != null ? title : argTitle;
        TextView titleTv = view.findViewById(R.id.title_tv);
        // A null or empty title leaves the title view in the layout's default visibility.
        if (!TextUtils.isEmpty(shownTitle)) {
            titleTv.setText(shownTitle);
            titleTv.setVisibility(View.VISIBLE);
        }
        ((TextView) view.findViewById(R.id.msg_tv)).setText(args == null ? null : args.getString(ARG_MESSAGE));

        Button okBtn = view.findViewById(R.id.ok_btn);
        Button cancelBtn = view.findViewById(R.id.cancel_btn);
        Button neutralBtn = view.findViewById(R.id.neutral_btn);
        if (positiveText != null) {
            okBtn.setText(positiveText);
        }
        if (negativeText != null) {
            cancelBtn.setText(negativeText);
        }
        // singleButton hides cancel and a false positiveVisible hides OK; with both, only the
        // neutral button can remain, and only when it has text.
        cancelBtn.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        okBtn.setVisibility(positiveVisible ? View.VISIBLE : View.GONE);
        // The neutral button appears only when a text has been set for it.
        if (neutralText != null) {
            neutralBtn.setText(neutralText);
            neutralBtn.setVisibility(View.VISIBLE);
        }
        // With autoDismiss on, the dialog closes before the callback hears the choice.
        okBtn.setOnClickListener(v -> {
            if (autoDismiss) {
                dismissAllowingStateLoss();
            }
            if (callback != null) {
                callback.onConfirm(null);
            }
        });
        cancelBtn.setOnClickListener(v -> {
            if (autoDismiss) {
                dismissAllowingStateLoss();
            }
            if (callback != null) {
                callback.onNegative();
            }
        });
        neutralBtn.setOnClickListener(v -> {
            if (autoDismiss) {
                dismissAllowingStateLoss();
            }
            if (callback != null) {
                callback.onNeutral();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }
}
