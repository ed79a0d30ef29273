package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;

import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

/** A settings page: stores its values in invokeCallback and then tells its host. */
public class SettingFragment extends BaseFragment {

    /** Told after a page has stored its settings. */
    public interface StateCallback {
        void onChanged();
    }

    protected View myRootView;

    private StateCallback stateCallback;

    public void setStateCallback(StateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    /** Pages that inflate their own root call this once myRootView is set. */
    protected void onViewInflated() {
        // A page is laid over the screen that opened it: taps on its empty parts must not reach that screen.
        if (myRootView != null) {
            myRootView.setClickable(true);
        }
    }

    /** Stores the page's settings; pages save their own values and call super, which tells the host. */
    public void invokeCallback() {
        if (stateCallback != null) {
            stateCallback.onChanged();
        }
    }

    /** Whether the page took the back press itself (then the host does not leave it). */
    public boolean handleBackPressed() {
        return false;
    }

    public boolean isPageVisible() {
        return isAdded() && !isHidden();
    }
}
