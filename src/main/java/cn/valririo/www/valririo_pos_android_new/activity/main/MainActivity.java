package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

/** The sale screen: hosts the sale fragment in its container. */
public class MainActivity extends BaseActivity {

    /** Sale-list row to select when the list is next shown (-1: none); the list clears it once used. */
    public int pendingSelection = -1;
    /** Sale-list row to go back to after leaving a type view (-1: none). */
    public int backToTypePosition = -1;
    /** The selected sale-list row (-1: none). */
    public int selectedPosition = -1;
    /** The sale list is to be refreshed when it is next shown. */
    public boolean pendingRefresh;
    /** Checkout was asked for while a calculation ran; it goes on once the result is in. */
    public boolean pendingCheckout;
    /** False while the checkout page is being opened, so that a second tap does not open it again. */
    public boolean checkoutReady = true;
    /** A finish (end of the sale) waits for the server's answer. */
    public boolean finishPending;
    /** The screen shown in the sale container (null: none, or not one of the app's fragments). */
    public BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateCurrentFragment);
    }

    private void updateCurrentFragment() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_container);
        currentFragment = shown instanceof BaseFragment ? (BaseFragment) shown : null;
    }

    /** Shows the fragment in the sale container in place of what it showed; back returns to the screen it covered. */
    public void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.main_container, fragment);
        if (manager.findFragmentById(R.id.main_container) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        currentFragment = fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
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

    /** The AI self-weighing build shows the self-weighing screen over the sale screen once it is created. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null && "giLongAiWeighing".equals(cn.valririo.www.app.AppConfig.flavor)) {
            startActivity(new android.content.Intent().setClassName(this,
                    "cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.WeighingMainNewActivity"));
        }
    }

    /** Dims the screen behind a popup (alpha below 1) or restores it (1). */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
}
