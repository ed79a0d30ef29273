/*
 * Opens WeighingMainNewActivity and, through tapMenu, clicks its settingTv button, finds the
 * newest popup window Robolectric recorded, and clicks one cell of its menu_gv grid. next then
 * reports which activity that click started. Every tap clicks the menu button again first. The
 * test checks the grid's shape, that a padding cell starts nothing, which activity each of three
 * cells starts, and that one cell finishes the screen.
 */
package app.weighing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.WeighingLockScreenActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.WeighingMainNewActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.WeighingSettingActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductAddActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** The weighing screen's menu button opens the menu popup; each cell sends its action to the screen. */
@RunWith(RobolectricTestRunner.class)
public class WeighingMenuPopupTest {

    /** Taps the screen's menu button, then the menu cell at the position; returns the menu's grid. */
    private static GridView tapMenu(WeighingMainNewActivity screen, int position) {
        screen.findViewById(R.id.settingTv).performClick();
        // Idling runs the click so the popup exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(R.id.menu_gv);
        // No item view is passed; the position doubles as the item id.
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    private static String next(WeighingMainNewActivity screen) {
        // Robolectric removes the intent it returns, so each call sees only activities started
        // since the previous one, or null if none.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void eachMenuItemSendsItsActionAndABlankCellDoesNothing() {
        ActivityController<WeighingMainNewActivity> controller = Robolectric.buildActivity(WeighingMainNewActivity.class).setup();
        WeighingMainNewActivity screen = controller.get();
        try {
            // 8 items and 2 blank padding cells in 5 columns
            GridView grid = tapMenu(screen, 9);
            // Five columns and ten cells; position 9 is padding, so tapping it starts nothing.
            assertEquals(5, grid.getNumColumns());
            assertEquals(10, grid.getAdapter().getCount());
            assertNull(next(screen));
            // Cells 1, 3 and 6 open the settings, product add and lock screens.
            tapMenu(screen, 1);
            assertEquals(WeighingSettingActivity.class.getName(), next(screen));
            tapMenu(screen, 3);
            assertEquals(ProductAddActivity.class.getName(), next(screen));
            tapMenu(screen, 6);
            assertEquals(WeighingLockScreenActivity.class.getName(), next(screen));
            // The screen is still open before cell 7, which finishes it.
            assertFalse(screen.isFinishing());
            tapMenu(screen, 7);
            assertTrue(screen.isFinishing());
        } finally {
            // The activity goes through pause, stop and destroy even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }
}
