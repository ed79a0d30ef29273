package cn.valririo.www.valririo_pos_android_new.base;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's screens: request tags unique to the screen and toasts. */
public class BaseActivity extends AppCompatActivity {

    /** Prefix of the tags of this screen's server requests, so that it picks out its own answers. */
    protected final String tagPrefix = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this)) + ":";

    public void showToast(String message) {
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }
}
