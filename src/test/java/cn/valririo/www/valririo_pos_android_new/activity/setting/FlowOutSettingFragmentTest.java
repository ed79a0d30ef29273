/*
 * Checks that the flow-out settings page holds its weighed-product repeat box only on screen until
 * the page is closed, then stores it in both the runtime config and the persisted settings. The
 * sale screen hosts the page and is torn down after the test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.AppSettings2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

@RunWith(RobolectricTestRunner.class)
public class FlowOutSettingFragmentTest {

    /**
     * Every sale screen built through track is destroyed by the after-test hook.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<MainActivity>> started = new java.util.ArrayList<>();

    private org.robolectric.android.controller.ActivityController<MainActivity> track(org.robolectric.android.controller.ActivityController<MainActivity> controller) {
        started.add(controller);
        return controller;
    }

    /** The sale screen leaves the event bus with its activity, so later tests' events reach no stale screen. */
    @org.junit.After
    public void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void flowOutSettingIsStoredWhenThePageIsLeft() {
        MainActivity activity = track(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // A blank fragment is shown first, and the main looper is drained after each showFragment
        // so both transactions complete before the page's view is read.
        activity.showFragment(new Fragment());
        shadowOf(Looper.getMainLooper()).idle();
        FlowOutSettingFragment page = new FlowOutSettingFragment();
        activity.showFragment(page);
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox repeat = page.requireView().findViewById(R.id.weight_product_repeat_cb);
        // The box starts unchecked, and checking it must not yet change the stored setting.
        assertFalse(repeat.isChecked());
        repeat.setChecked(true);
        assertFalse(AppSettings2.isFlowOutWeightProductRepeat());

        // Tapping close stores the box and removes the page, so afterwards the value is true in
        // AppConfig and AppSettings2 and the page is no longer added.
        page.requireView().findViewById(R.id.close_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppConfig.flowOutWeightProductRepeat);
        assertTrue(AppSettings2.isFlowOutWeightProductRepeat());
        assertFalse(page.isAdded());
    }
}
