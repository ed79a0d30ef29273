package cn.valririo.www.valririo_pos_android_new.base;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

/** Base of the app's fragments: request tags unique to the fragment and toasts. */
public class BaseFragment extends Fragment {

    protected final String tagPrefix = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)) + ":";

    public void showToast(String message) {
        if (message != null && !message.isEmpty() && getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        if (getContext() != null) {
            showToast(getString(resId));
        }
    }
}
