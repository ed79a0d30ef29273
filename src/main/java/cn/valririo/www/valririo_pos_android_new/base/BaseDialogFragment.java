package cn.valririo.www.valririo_pos_android_new.base;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import cn.valririo.www.app.ManagerApp;

/** Base of the app's dialogs: request tags, loading dialog, toasts and warnings. */
public class BaseDialogFragment extends DialogFragment {

    /** Prefix of the tags of this screen's server requests, so that it picks out its own answers. */
    protected final String tagPrefix = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)) + ":";

    /** Tags of the requests this screen sent and waits for; answers with other tags are not its own. */
    protected final Set<String> pendingTags = Collections.synchronizedSet(new HashSet<>());

    private final FragmentFeedback feedback = new FragmentFeedback(this);

    /** The dialog's inflated view, kept by onCreateView. */
    protected View rootView;

    /** Told what the user chose: confirm (with the dialog's result, if any), cancel, the neutral button, close, dismiss. */
    public interface DialogCallback {
        /** A confirm without data goes to the callback's own onConfirm() where it has one; else to onResult. */
        default void onConfirm(Intent data) {
            if (data == null && hasOwnConfirm()) {
                onConfirm();
            } else {
                onResult(data);
            }
        }

        /** The callback itself answers the plain confirm (onConfirm() is its own, not this interface's). */
        default boolean hasOwnConfirm() {
            try {
                return getClass().getMethod("onConfirm").getDeclaringClass() != DialogCallback.class;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }

        default void onResult(Intent data) {
            onConfirm();
        }

        default void onConfirm() {
        }

        default void onCancel() {
        }

        /** The negative button; by default the same as cancel. */
        default void onNegative() {
            onCancel();
        }

        default void onNeutral() {
        }

        default void onClose() {
            onCancel();
        }

        default void onDismiss() {
        }
    }

    /** A callback that only wants the dialog's result. */
    public interface ResultCallback extends DialogCallback {
    }

    protected DialogCallback callback;

    /** The title and button texts a dialog shows instead of its defaults (null: keep the default), and whether it shows only its confirm button. */
    protected String title;
    protected String positiveText;
    protected String negativeText;
    protected String neutralText;
    protected boolean singleButton;
    private boolean cancelableOnTouchOutside = true;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setNeutralText(String neutralText) {
        this.neutralText = neutralText;
    }

    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
    }

    public void setCancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelableOnTouchOutside);
        }
    }

    /** Back pressed or a touch outside: the callback hears onCancel. */
    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void setDialogCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /** Shows this dialog over the given screen (its fragment manager), unless that screen is gone or the state is saved. */
    public void show(FragmentActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            showNow(activity.getSupportFragmentManager());
        }
    }

    public void show(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            showNow(fragment.getChildFragmentManager());
        }
    }

    private void showNow(FragmentManager manager) {
        if (!manager.isStateSaved() && !isAdded()) {
            show(manager, getClass().getSimpleName());
        }
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismiss();
        }
    }

    public void addPendingTag(String tag) {
        pendingTags.add(tag);
    }

    public void showLoading() {
        showLoading((String) null);
    }

    public void showLoading(int resId) {
        showLoading(requireContext().getString(resId));
    }

    public void showLoading(String message) {
        feedback.showLoading(message);
    }

    public void dismissLoading() {
        feedback.dismissLoading();
    }

    public void showToast(String message) {
        feedback.showToast(message);
    }

    public void showToast(int resId) {
        if (isActive()) {
            showToast(requireContext().getString(resId));
        }
    }

    /** A message the user has to acknowledge. */
    public void showWarning(String message) {
        feedback.showWarning(message);
    }

    public void showWarning(int resId) {
        if (isActive()) {
            showWarning(requireContext().getString(resId));
        }
    }

    public int getDimensionPx(int resId) {
        return requireContext().getResources().getDimensionPixelSize(resId);
    }

    /** Whether the screen is still shown (not finishing or gone). */
    public boolean isActive() {
        return feedback.isActive();
    }

    @Override
    public void onDestroy() {
        dismissLoading();
        for (String tag : pendingTags.toArray(new String[0])) {
            ManagerApp.getRequestQueue().cancelAll(tag);
        }
        super.onDestroy();
    }
}
