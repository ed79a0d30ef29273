package cn.valririo.www.valririo_pos_android_new.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;

/** Base of the app's screens: request tags, loading dialog, toasts and warnings. */
public class BaseActivity extends AppCompatActivity {

    /** Prefix of the tags of this screen's server requests, so that it picks out its own answers. */
    protected final String tagPrefix = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)) + ":";
    /** The prefix of this screen's request tags, as screens name it. */
    public final String tag = tagPrefix;

    /** Tags of the requests this screen sent and waits for; answers with other tags are not its own. */
    protected final Set<String> pendingTags = Collections.synchronizedSet(new HashSet<>());
    protected final Set<String> requestTags = pendingTags;
    protected final String TAG = tagPrefix;
    /** Set by screens shown as a small window over the previous one. */
    protected boolean isPopup;

    private ProgressDialog loadingDialog;
    private static String pageTag = "";

    /** The name of the screen last brought to the front, the topic of its help page. */
    public static String getPageTag() {
        return pageTag;
    }

    /** Between onResume and onPause: the screen is in front. */
    protected boolean isForeground;

    @Override
    protected void onResume() {
        super.onResume();
        pageTag = getClass().getSimpleName();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    /** The part every form screen shares once its views are bound: the keyboard stays down until a field is tapped. */
    protected void initCommon() {
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /** Leaves the screen (its loading dialog is closed first). */
    protected void finishPage() {
        dismissLoading();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContentView();
        BusProvider.getInstance().register(this);
    }

    /** Loads the screen's data again; true when the screen started a reload. */
    protected boolean reloadData() {
        return false;
    }

    /** Asked before the screen sets its content: a screen that runs its window its own way (flags, full screen) does it here. */
    protected View getContentView() {
        return null;
    }

    /** Called by screens once their views are set: the sale screens run full screen. */
    protected void afterSetContentView() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Back closes the topmost shown fragment first; returns whether it did. */
    protected boolean handleBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && !getSupportFragmentManager().isStateSaved()) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!handleBack()) {
            super.onBackPressed();
        }
    }

    /** Shows the fragment over this screen (a DialogFragment as a dialog); back closes it again. */
    public void showFragment(Fragment fragment) {
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        String tag = fragment.getClass().getName();
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), tag);
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** The answer under this tag came: the tag is no longer awaited. */
    public void removePendingTag(String tag) {
        pendingTags.remove(tag);
    }

    /** The prefix of this screen's request tags; answers whose tag starts with it are this screen's. */
    public String getTagPrefix() {
        return tagPrefix;
    }

    public void addPendingTag(String tag) {
        pendingTags.add(tag);
    }

    public void showLoading() {
        showLoading((String) null);
    }

    public void showLoading(int resId) {
        showLoading(this.getString(resId));
    }

    public void showLoading(String message) {
        if (!isActive()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /** The loading dialog is shown. */
    public boolean isLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void showToast(String message) {
        if (message != null && !message.isEmpty() && isActive()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        if (isActive()) {
            showToast(this.getString(resId));
        }
    }

    /** A message the user has to acknowledge. */
    public void showWarning(String message) {
        if (isActive()) {
            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    public void showWarning(int resId) {
        if (isActive()) {
            showWarning(this.getString(resId));
        }
    }

    public int getDimensionPx(int resId) {
        return this.getResources().getDimensionPixelSize(resId);
    }

    /** The AI recognition mode is read again from the settings (it may have been changed in another page). */
    public void refreshAiState() {
        cn.valririo.www.app.AppConfig.recognitionMode = app.settings.AppSettings2.getRecognitionModeValue();
    }

    /** Whether the screen is still shown (not finishing or gone). */
    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        BusProvider.getInstance().unregister(this);
        for (String tag : pendingTags.toArray(new String[0])) {
            ManagerApp.getRequestQueue().cancelAll(tag);
        }
        super.onDestroy();
    }
}
