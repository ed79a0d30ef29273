package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** The sale screen: hosts the sale fragment in its container. */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /** Shows the fragment in the sale container in place of what it showed; back returns to the screen it covered. */
    public void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.main_container, fragment);
        if (manager.findFragmentById(R.id.main_container) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /** Leaving a settings page stores its settings first. */
    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (current instanceof SettingFragment) {
            ((SettingFragment) current).invokeCallback();
        }
        super.onBackPressed();
    }

    /** Dims the screen behind a popup (alpha below 1) or restores it (1). */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
}
