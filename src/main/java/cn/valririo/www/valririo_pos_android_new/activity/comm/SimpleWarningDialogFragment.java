/*
 * Extends the warning dialog with an optional self-close. When setAutoDismiss(true) is called
 * before showing, each start posts a dismiss for three seconds later on the main thread, and
 * destruction clears any pending one.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.os.Handler;
import android.os.Looper;

import cn.valririo.www.app.ManagerApp;

/** A warning with a message only; it can close itself a few seconds after it shows. */
public class SimpleWarningDialogFragment extends WarningDialogFragment {

    private static final long AUTO_DISMISS_MILLIS = 3000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoDismiss;

    public static SimpleWarningDialogFragment newInstance(String message) {
        return withText(new SimpleWarningDialogFragment(), null, message);
    }

    public static SimpleWarningDialogFragment newInstance(int messageRes) {
        return newInstance(ManagerApp.getInstance().getString(messageRes));
    }

    /**
     * This setter replaces the parent's, so the parent's own flag keeps its default and the
     * buttons still close the dialog.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (autoDismiss) {
            // Each onStart posts another delayed dismiss, so coming back to the screen adds a new
            // three-second wait.
            handler.postDelayed(this::dismissAllowingStateLoss, AUTO_DISMISS_MILLIS);
        }
    }

    @Override
    public void onDestroy() {
        // Removes any pending dismiss so it cannot run against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
