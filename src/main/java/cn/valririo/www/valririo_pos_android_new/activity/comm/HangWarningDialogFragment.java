/*
 * Extends the shared warning dialog with its corner close button made visible. Pressing that
 * button dismisses the dialog and calls only the OnCloseListener, so a caller can tell closing
 * apart from the warning's own answers. newInstance takes the message from the app's string
 * resources.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** A warning that can also be closed by its corner button; closing is told apart from the three answers. */
public class HangWarningDialogFragment extends WarningDialogFragment {

    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener onCloseListener;

    public static HangWarningDialogFragment newInstance(int messageRes) {
        return withText(new HangWarningDialogFragment(), null, ManagerApp.getInstance().getString(messageRes));
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The button is looked up on the dialog the parent built, so super.onCreateDialog must run
        // first to create the content.
        View closeIb = dialog.findViewById(R.id.close_ib);
        closeIb.setVisibility(View.VISIBLE);
        closeIb.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
        });
        return dialog;
    }
}
