/*
 * Checks the check-mode selection dialog shown over the sale screen. With five enabled products
 * stored and twenty basket entries, it expects a hint built from those counts. With the product
 * table emptied, it expects the other button to warn that everything is checked, without
 * cancelling. Each sale screen started here is recorded so the after-test hook can tear it down.
 * The dialog is opened through one helper that first shows a blank page and drains the main
 * looper.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.check;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

import app.db.DatabaseHelper;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class PopCheckModeSelectTest {

    /**
     * Controllers of every sale screen this test starts; the after-test hook walks this list, so
     * each activity built here has to pass through track.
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
            // Pause, stop and destroy run in the order Android itself uses, so the screen's
            // destroy-time cleanup runs as it would in the app.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Shows a blank fragment and idles the main looper so that transaction completes. It then
     * shows a new dialog built with argument 0 and the given callback, and idles again, so the
     * returned dialog already has a view to search.
     */
    private static PopCheckModeSelect open(MainActivity activity, BaseDialogFragment.DialogCallback callback) {
        activity.showFragment(new Fragment());
        shadowOf(Looper.getMainLooper()).idle();
        PopCheckModeSelect pop = PopCheckModeSelect.Companion.newInstance(0, callback);
        activity.showFragment(pop);
        shadowOf(Looper.getMainLooper()).idle();
        return pop;
    }

    @Test
    public void finishDialogCountsCheckedAndUncheckedAndWarnsWhenAllAreChecked() {
        DatabaseHelper.getDatabase().delete("product", null, null); // the database outlives earlier test classes
        // Five enabled products with distinct uids 900 to 904 and barcodes ck0 to ck4 give the
        // product count the hint expects.
        for (int i = 0; i < 5; i++) {
            ContentValues product = new ContentValues();
            product.put("uid", 900L + i);
            product.put("barcode", "ck" + i);
            product.put("name", "p" + i);
            product.put("enable", 1);
            DatabaseHelper.getDatabase().insert("product", null, product);
        }
        // Twenty basket entries give the other count in the hint.
        for (int i = 0; i < 20; i++) {
            AppState.sellingManager.basket.add(new Product(null, BigDecimal.ONE));
        }
        MainActivity activity = track(Robolectric.buildActivity(MainActivity.class).setup()).get();
        AtomicInteger cancels = new AtomicInteger();
        BaseDialogFragment.DialogCallback callback = new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancel() {
                cancels.incrementAndGet();
            }
        };
        PopCheckModeSelect pop = open(activity, callback);
        TextView hint = pop.requireView().findViewById(R.id.hint_tv);
        // The hint resource is formatted with the pair 20, 5 three times, so every slot expects
        // the basket size and the stored product count.
        assertEquals(activity.getString(R.string.check_mode_hint_new, 20, 5, 20, 5, 20, 5), hint.getText().toString());

        // With no products left the dialog is opened again; tapping its other button must raise
        // the all-checked toast and must not reach the callback's onCancel, so cancels stays at 0.
        DatabaseHelper.getDatabase().delete("product", null, null);
        pop = open(activity, callback);
        pop.requireView().findViewById(R.id.other_btn).performClick();
        assertEquals(activity.getString(R.string.all_product_checked_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cancels.get());
    }
}
