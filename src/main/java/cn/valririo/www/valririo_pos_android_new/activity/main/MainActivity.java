package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** The sale screen: hosts the sale fragment in its container. */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /** Shows the fragment in the sale container in place of what it showed. */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    /** Dims the screen behind a popup (alpha below 1) or restores it (1). */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
}
