/*
 * Starts the application under Robolectric, signs a cashier in and opens the main activity, then
 * checks the screen flow and the sale total. After sign-in the main container holds the search
 * fragment. One back press leaves the sale fragment there alone, and its total text follows the
 * cart amount in AppState. Every activity the test builds goes through track, so the After method
 * can pause, stop and destroy it.
 */
package cn.valririo.www.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Controllers of every activity built in the test, kept so teardown can run each through its
     * remaining lifecycle even when an assertion failed first.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<MainActivity>> started = new java.util.ArrayList<>();

    /**
     * Records the controller and hands it back unchanged, so it can wrap
     * Robolectric.buildActivity(...).setup() inline.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> track(org.robolectric.android.controller.ActivityController<MainActivity> controller) {
        started.add(controller);
        return controller;
    }

    /** The sale screen leaves the event bus with its activity, so later tests' events reach no stale screen. */
    @org.junit.After
    public void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<MainActivity> controller : started) {
            // Pausing before stopping and destroying follows the Android lifecycle order, which
            // the activity's own callbacks expect.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void appStartsAndShowsTheSaleScreen() {
        ManagerApp app = (ManagerApp) RuntimeEnvironment.getApplication();
        assertSame(app, ManagerApp.getInstance());
        assertNotNull(ManagerApp.getRequestQueue());

        // A cashier must be signed in before setup; the assertion below relies on the signed-in
        // start putting the search fragment in front.
        TestSession.signIn(null, new cn.valririo.www.vo.SdkCashier(1));
        MainActivity activity = track(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // signed in, the search screen is shown; back shows the sale screen alone, whose own total shows what the cart comes to
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof cn.valririo.www.valririo_pos_android_new.activity.main.MainSearchFragment);
        activity.onBackPressed();
        // The back press queues its fragment change on the main looper; idling runs it before the
        // container is inspected.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.view.ViewGroup container = activity.findViewById(R.id.main_container);
        // A single child shows the search fragment's view is gone and only the sale screen
        // remains.
        assertEquals(1, container.getChildCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof cn.valririo.www.valririo_pos_android_new.activity.main.MainSellFragment);
        // a calculation's result: the sale screen's total shows it (MainSellFragment calls updateSaleInfo with each result)
        AppState.sellingManager.state.totalAmount = new java.math.BigDecimal("12.00");
        // The try/finally puts the cart total back to zero even if an assertion fails, because
        // AppState.sellingManager is static and shared with later tests.
        try {
            activity.updateSaleInfo();
            TextView total = container.findViewById(R.id.amount_tv);
            // The expected text is the configured currency symbol followed by the amount with its
            // two decimals, so 12.00 shows as the symbol then "12.00".
            assertEquals(config.CurrencyConfig.symbol + "12.00", total.getText().toString());
        } finally {
            AppState.sellingManager.state.totalAmount = java.math.BigDecimal.ZERO;
        }
    }
}
