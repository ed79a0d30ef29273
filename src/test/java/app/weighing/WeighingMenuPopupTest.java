package app.weighing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.WeighingMainNewActivity;

@RunWith(RobolectricTestRunner.class)
public class WeighingMenuPopupTest {

    // DEV-30
    @Test
    public void eachMenuItemSendsItsActionAndABlankCellDoesNothing() throws Exception {
        WeighingMainNewActivity activity = Robolectric.buildActivity(WeighingMainNewActivity.class).setup().get();
        List<Integer> actions = new ArrayList<>();
        WeighingMenuPopup popup = new WeighingMenuPopup(activity, actions::add);
        popup.show();
        shadowOf(Looper.getMainLooper()).idle();

        java.lang.reflect.Field field = WeighingMenuPopup.class.getDeclaredField("gridView");
        field.setAccessible(true);
        GridView grid = (GridView) field.get(popup);
        assertEquals(5, grid.getNumColumns());
        assertEquals(10, grid.getAdapter().getCount());

        for (int i = 0; i < 10; i++) {
            popup.onItemClick(grid, null, i, i);
        }
        assertEquals(Arrays.asList(15, 12, 16, 14, 41, 39, 42, 17), actions);
    }
}
