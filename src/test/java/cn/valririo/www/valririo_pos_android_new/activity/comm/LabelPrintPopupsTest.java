/*
 * Checks two label-print popups that work on the shared selling basket. The count popup refuses 0,
 * writes a typed count to every basket line's print count, and returns it as num. Its by-quantity
 * button instead sets each line's count from its quantity rounded up and returns -1 as num. The
 * time popup returns the chosen time as date and adds to the basket the saved products updated
 * since then, each only once even when confirmed twice. The basket and the two product rows are
 * cleared after each test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.db.DatabaseHelper;
import app.db.ProductDao2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class LabelPrintPopupsTest {

    @After
    public void tearDown() {
        AppState.sellingManager.basket.clear();
        // Only uids 501 and 502 are removed, so other product rows stay in the database.
        DatabaseHelper.getDatabase().delete("product", "uid IN (?, ?)", new String[]{"501", "502"});
    }

    /**
     * Builds an enabled product priced 1 whose name and barcode come from the uid. The update time
     * is the value the time filter compares.
     */
    private static SdkProduct product(long uid, String updated) {
        SdkProduct p = new SdkProduct(uid);
        p.setName("L" + uid);
        p.setBarcode("LB" + uid);
        p.setEnable(1);
        p.setSellPrice(BigDecimal.ONE);
        p.setUpdatedDatetime(updated);
        return p;
    }

    // The count typed in the popup goes to every basket line and back as "num"; by quantity rounds up
    @Test
    public void labelCountGoesToEveryBasketLine() {
        Product a = new Product(product(501L, null), new BigDecimal("2.5"));
        Product b = new Product(product(502L, null), BigDecimal.ONE);
        AppState.sellingManager.basket.add(a);
        AppState.sellingManager.basket.add(b);

        PopupLabelPrintNumActivity popup = Robolectric.buildActivity(PopupLabelPrintNumActivity.class).setup().get();
        ((EditText) popup.findViewById(R.id.num_et)).setText("0");
        popup.findViewById(R.id.ok_btn).performClick();
        // A count of 0 leaves the popup open, so it is refused.
        assertFalse(popup.isFinishing());
        ((EditText) popup.findViewById(R.id.num_et)).setText("5");
        popup.findViewById(R.id.ok_btn).performClick();
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertEquals(5, shadowOf(popup).getResultIntent().getIntExtra("num", -1));
        assertEquals(5, a.getPrintCnt());
        assertEquals(5, b.getPrintCnt());

        PopupLabelPrintNumActivity byQty = Robolectric.buildActivity(PopupLabelPrintNumActivity.class).setup().get();
        byQty.findViewById(R.id.flow_in_num_btn).performClick();
        // By quantity returns num -1 in place of a typed count. Line a's 2.5 rounds up to 3, and
        // line b's 1 stays 1.
        assertEquals(-1, shadowOf(byQty).getResultIntent().getIntExtra("num", -1));
        assertEquals(3, a.getPrintCnt());
        assertEquals(1, b.getPrintCnt());
    }

    // The time filter adds the products changed since the time, once each
    @Test
    public void timeFilterAddsProductsChangedSinceTheTime() {
        ProductDao2.getInstance().saveProduct(product(501L, "2026-03-02 10:00:00"));
        ProductDao2.getInstance().saveProduct(product(502L, "2026-02-27 09:00:00"));

        PopupLabelPrintAccordingTimeActivity none = Robolectric.buildActivity(PopupLabelPrintAccordingTimeActivity.class).setup().get();
        none.findViewById(R.id.ok_btn).performClick();
        // With no time chosen, the date extra is the choose-time prompt text itself, and nothing
        // is added to the basket.
        assertEquals(none.getString(R.string.label_print_choose_time), shadowOf(none).getResultIntent().getStringExtra("date"));
        assertTrue(AppState.sellingManager.basket.isEmpty());

        // Confirming the same time twice must not add the matching product a second time, which
        // the size of one below checks.
        for (int i = 0; i < 2; i++) {
            PopupLabelPrintAccordingTimeActivity popup = Robolectric.buildActivity(PopupLabelPrintAccordingTimeActivity.class).setup().get();
            popup.setTime(2026, 3, 1, 8, 30);
            popup.findViewById(R.id.ok_btn).performClick();
            assertEquals("2026-03-01 08:30:00", shadowOf(popup).getResultIntent().getStringExtra("date"));
        }
        assertEquals(1, AppState.sellingManager.basket.size());
        // Only product 501 was updated after the chosen time; 502 was updated before it.
        assertEquals(501L, AppState.sellingManager.basket.get(0).getSdkProduct().getUid());
    }
}
