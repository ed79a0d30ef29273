package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.vo.SdkCashier;

@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {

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

    // UI1-01
    @Test
    public void oneOpenPayScreenRefusesASecond() {
        AppState.cashierData = new CashierData(new SdkCashier(1L));
        MainActivity activity = track(Robolectric.buildActivity(MainActivity.class).setup()).get();
        PayFragment payFragment = PayFragment.newInstance();
        assertNotNull(payFragment);
        activity.showFragment(payFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(payFragment.getView());

        assertNull(PayFragment.newInstance());
    }
}
