package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkProduct;

/** The wait / serve-at-once screen of a table order sets each ordered dish's kitchen flag. */
@RunWith(RobolectricTestRunner.class)
public class EvvoVelProductDelayProductionTest {

    @After
    public void tearDown() {
        AppState.sellingManager.state.resultPlus = new ArrayList<>();
    }

    private static Product product(long uid, String name, Integer flag) {
        SdkProduct sdkProduct = new SdkProduct(uid);
        sdkProduct.setName(name);
        Product product = new Product(sdkProduct, BigDecimal.ONE);
        product.setFlag(flag);
        return product;
    }

    // UI1-28
    @Test
    public void serveAllAtOnceMarksEveryDishButTheSeatFee() {
        Product seatFee = product(999912388869479999L, "seat", 5);
        Product waiting = product(1L, "soup", 5);
        waiting.setServeLaterQuantity(BigDecimal.ONE);
        Product plain = product(2L, "rice", null);
        AppState.sellingManager.state.resultPlus = new ArrayList<>(Arrays.asList(seatFee, waiting, plain));

        Activity activity = Robolectric.buildActivity(EvvoVelProductDelayProductionActivity.class).setup().get();
        TextView subtotal = activity.findViewById(R.id.subtotal_tv);
        assertEquals(activity.getString(R.string.dish_status_selected_count, 1), subtotal.getText().toString());
        assertFalse(activity.findViewById(R.id.wait_select_all_ll).isActivated());

        activity.findViewById(R.id.serve_at_once_select_all_ll).performClick();
        assertTrue(activity.findViewById(R.id.serve_at_once_select_all_ll).isActivated());
        assertEquals(activity.getString(R.string.dish_status_selected_count, 2), subtotal.getText().toString());
        activity.findViewById(R.id.confirm_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(7, (int) waiting.getFlag());
        assertNull(waiting.getServeLaterQuantity());
        assertEquals(7, (int) plain.getFlag());
        assertEquals(0, (int) seatFee.getFlag());
    }
}
