package cn.valririo.www.valririo_pos_android_new.base;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Base of the app's fragments: request tags, loading dialog, toasts and warnings. */
public class BaseFragment extends Fragment {

    /** Prefix of the tags of this screen's server requests, so that it picks out its own answers. */
    public final String tagPrefix = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)) + ":";

    /** Tags of the requests this screen sent and waits for; answers with other tags are not its own. */
    protected final Set<String> pendingTags = Collections.synchronizedSet(new HashSet<>());

    private final FragmentFeedback feedback = new FragmentFeedback(this);

    /** The screen's inflated view, kept by onCreateView. */
    protected View rootView;
    /** Between onResume and onPause. */
    protected boolean resumed;
    /** Between onStop and the next onStart. */
    protected boolean stopped;
    /** Resumed and not hidden: the user sees the screen. */
    protected boolean showing;
    /** The child page shown in this screen's content area (content_ll). */
    public BaseFragment currentFragment;
    /** The id a host gives this page; -1 when it has none. */
    protected int fragmentId;
    /** While set, onCreateView builds no view. */
    protected boolean isViewLocked;
    /** How the page is laid out by its host: 1 a side panel, 3 full screen, 4 a centred popup. */
    protected int fragmentType;

    /** Told the result a page hands back to the screen that opened it. */
    public interface FragmentResultListener {
        void onResult(int resultCode, Intent data);
    }

    private FragmentResultListener resultListener;

    public void setResultListener(FragmentResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /** Hands the result to the opener's listener, if it set one. */
    public void setResult(int resultCode, Intent data) {
        if (resultListener != null) {
            resultListener.onResult(resultCode, data);
        }
    }

    /** Pages that inflate their own root call this once rootView is set: taps on its empty parts must not reach the screen below. */
    protected void onRootViewInflated() {
        if (rootView != null) {
            rootView.setClickable(true);
        }
    }

    /** Shows a page through the hosting activity, over this one. */
    public void showFragment(Fragment fragment) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showFragment(fragment);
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

    /** A message to confirm, with a cancel button unless singleButton; the callback (if any) hears the answer. */
    public void showWarning(String message, boolean singleButton, BaseDialogFragment.DialogCallback callback) {
        if (!isActive()) {
            return;
        }
        BaseDialogFragment dialog = cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment.newInstance(message);
        dialog.setSingleButton(singleButton);
        if (callback != null) {
            dialog.setDialogCallback(callback);
        }
        dialog.show(this);
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void toast(String message) {
        showToast(message);
    }

    public void toastRes(int resId) {
        showToast(resId);
    }

    /** Whether the page is still attached to a shown screen. */
    public boolean isAlive() {
        return isActive();
    }

    /** Whether the page can still be worked on (ScanTraceLogger's safety check). */
    public boolean isSafe() {
        return isAlive();
    }

    /** The page shown inside this one (currentFragment). */
    public BaseFragment getSubFragment() {
        return currentFragment;
    }

    /** Binds the page's views in rootView (the subclass's ButterKnife bindings, if it has any). */
    protected void initView() {
        ButterKnife.bind(this, rootView);
    }

    public int getDimensionPx(int resId) {
        return requireContext().getResources().getDimensionPixelSize(resId);
    }

    /** Whether the screen is still shown (not finishing or gone). */
    public boolean isActive() {
        return feedback.isActive();
    }

    /** Back pressed while this fragment is shown; true when it handled the press itself. */
    public boolean onBackPressed() {
        return false;
    }

    /** A key pressed while this page is shown; true when the page used it. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** The page is the current one again after a page shown over it closed. */
    public void onFragmentResume() {
    }

    private boolean busRegistered;

    /** Lets the page's @Subscribe methods hear the event bus until it is destroyed. */
    public void registerBus() {
        if (!busRegistered) {
            BusProvider.getInstance().register(this);
            busRegistered = true;
        }
    }

    /** Stops the page's @Subscribe methods hearing the event bus (registerBus lets them again). */
    public void unregisterBus() {
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
            busRegistered = false;
        }
    }

    /** The child page to show in the content area in place of from (kept, hidden); back returns to from. */
    protected void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentManager manager = getChildFragmentManager();
        if (to == null || from == to || manager.isStateSaved()) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        if (from != null && from.isAdded()) {
            transaction.hide(from);
        }
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(R.id.content_ll, to);
        }
        transaction.addToBackStack(to.getClass().getName()).commitAllowingStateLoss();
        manager.executePendingTransactions();
        currentFragment = to;
        if (from != null) {
            from.onHide();
        }
        to.onShow();
    }

    /** Run when another child page covers this one in its parent's content area. */
    public void onHide() {
    }

    /** Run when this child page is shown in its parent's content area. */
    public void onShow() {
    }

    /** The child page in the content area replaced without a way back. */
    protected void replaceFragment(BaseFragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        if (manager.isStateSaved()) {
            return;
        }
        manager.beginTransaction().replace(R.id.content_ll, fragment).commitAllowingStateLoss();
        manager.executePendingTransactions();
        currentFragment = fragment;
    }

    /** The child page taken out of the content area; the page below it shows again. */
    protected void removeFragment(BaseFragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        if (fragment == null || !fragment.isAdded() || manager.isStateSaved()) {
            return;
        }
        manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        manager.executePendingTransactions();
        Fragment shown = manager.findFragmentById(R.id.content_ll);
        if (shown != null && shown.isHidden()) {
            manager.beginTransaction().show(shown).commitAllowingStateLoss();
            manager.executePendingTransactions();
            if (shown instanceof BaseFragment) {
                ((BaseFragment) shown).onShow();
            }
        }
        currentFragment = shown instanceof BaseFragment ? (BaseFragment) shown : null;
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        showing = !isHidden();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        showing = resumed && !hidden;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        showing = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onDestroy() {
        dismissLoading();
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
            busRegistered = false;
        }
        for (String tag : pendingTags.toArray(new String[0])) {
            ManagerApp.getRequestQueue().cancelAll(tag);
        }
        super.onDestroy();
    }
}
