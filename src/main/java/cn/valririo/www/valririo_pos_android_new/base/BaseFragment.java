package cn.valririo.www.valririo_pos_android_new.base;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import cn.valririo.www.app.ManagerApp;

/** Base of the app's fragments: request tags, loading dialog, toasts and warnings. */
public class BaseFragment extends Fragment {

    /** Prefix of the tags of this screen's server requests, so that it picks out its own answers. */
    protected final String tagPrefix = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)) + ":";

    /** Tags of the requests this screen sent and waits for; answers with other tags are not its own. */
    protected final Set<String> pendingTags = Collections.synchronizedSet(new HashSet<>());

    private ProgressDialog loadingDialog;

    /** The view that onCreateView inflated. */
    protected View rootView;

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
        if (!isActive()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(requireContext());
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String message) {
        if (message != null && !message.isEmpty() && isActive()) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        if (isActive()) {
            showToast(requireContext().getString(resId));
        }
    }

    /** A message the user has to acknowledge. */
    public void showWarning(String message) {
        if (isActive()) {
            new AlertDialog.Builder(requireContext()).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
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
        return isAdded() && !isDetached() && getActivity() != null && !getActivity().isFinishing();
    }

    /** Back pressed while this fragment is shown; true when it handled the press itself. */
    public boolean onBackPressed() {
        return false;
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
