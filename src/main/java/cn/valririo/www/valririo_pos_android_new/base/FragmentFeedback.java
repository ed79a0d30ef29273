/*
 * Wraps a fragment to show a reusable blocking loading dialog, short toasts and OK-only alerts.
 * Each of these is skipped when the fragment is no longer attached to a live activity. isActive
 * guards each call that shows something; dismissLoading runs without it, so a dialog can still be
 * closed while the screen is going away.
 */
package cn.valririo.www.valririo_pos_android_new.base;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

/** The loading dialog, toasts and warnings that BaseFragment and BaseDialogFragment show for their fragment. */
final class FragmentFeedback {

    private final Fragment fragment;
    private ProgressDialog loadingDialog;

    FragmentFeedback(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Whether the screen is still shown (not finishing or gone). */
    boolean isActive() {
        // getActivity() is null-checked before isFinishing() is called, and && stops at the first
        // false, so isFinishing() is never called on null.
        return fragment.isAdded() && !fragment.isDetached() && fragment.getActivity() != null
                && !fragment.getActivity().isFinishing();
    }

    void showLoading(String message) {
        if (!isActive()) {
            return;
        }
        // The dialog is created on first use and reused, so later calls only change the message.
        // It is not cancelable, so back presses and outside taps do not close it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(fragment.requireContext());
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    void showToast(String message) {
        if (message != null && !message.isEmpty() && isActive()) {
            Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A message the user has to acknowledge. */
    void showWarning(String message) {
        if (isActive()) {
            new AlertDialog.Builder(fragment.requireContext()).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
