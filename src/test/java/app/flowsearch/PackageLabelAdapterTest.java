/*
 * Drives the rows of PackageLabelAdapter and MultiSelectProductAdapter by calling getView and
 * clicking the returned views, with no list around them. PackageLabelAdapter works on the shared
 * basket of AppState.sellingManager, so each label test fills the basket first and empties it at
 * the end; the row buttons and the popup keypad change the products' print counts in place, and
 * the tests check these stay between 1 and 5.
 */
package app.flowsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class PackageLabelAdapterTest {

    @Test
    public void labelCountStopsAtFiveAndStepsTheHeadProductOutBelowOne() {
        SdkProduct sdkProduct = new SdkProduct();
        sdkProduct.setName("A");
        sdkProduct.setSellPrice(new BigDecimal("4"));
        // The head product asks for 4 labels, and a second product follows it.
        Product first = new Product(sdkProduct, new BigDecimal("1.5"));
        first.setPrintCnt(4);
        AppState.sellingManager.basket.add(first);
        AppState.sellingManager.basket.add(new Product(sdkProduct, BigDecimal.ONE));
        PackageLabelAdapter adapter = new PackageLabelAdapter(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // With these two products the adapter reports 5 rows; it is 5 again after one product
        // leaves, and 0 once the basket is empty.
        assertEquals(5, adapter.getCount());

        // Row 4 acts on the head product: the first add takes 4 to 5, the second stays at 5, and
        // the product's print count follows the shown text.
        View row = adapter.getView(4, null, parent);
        TextView qty = row.findViewById(R.id.qty_tv);
        row.findViewById(R.id.add_ib).performClick();
        row.findViewById(R.id.add_ib).performClick();
        assertEquals("5", qty.getText().toString());
        assertEquals(5, first.getPrintCnt());

        // With the shown count set to 1, subtract takes the head product out of the basket instead
        // of going to 0.
        qty.setText("1");
        row.findViewById(R.id.subtract_ib).performClick();
        assertEquals(1, AppState.sellingManager.basket.size());
        assertEquals(5, adapter.getCount());
        // notifyDataSetChanged after clearing lets getCount report 0.
        AppState.sellingManager.basket.clear();
        adapter.notifyDataSetChanged();
        assertEquals(0, adapter.getCount());
    }

    // A count typed above five shows five, so subtract steps down from five
    @Test
    public void aTypedLabelCountAboveFiveShowsFiveAndSubtractStepsFromIt() {
        SdkProduct sdkProduct = new SdkProduct();
        sdkProduct.setName("A");
        sdkProduct.setSellPrice(new BigDecimal("4"));
        Product first = new Product(sdkProduct, BigDecimal.ONE);
        first.setPrintCnt(1);
        AppState.sellingManager.basket.add(first);
        // Tapping the count opens a popup keypad, which needs a visible activity's window; the
        // activity is destroyed in finally and the basket cleared.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup().visible();
        try {
            FrameLayout parent = new FrameLayout(controller.get());
            controller.get().setContentView(parent);
            PackageLabelAdapter adapter = new PackageLabelAdapter(controller.get());
            View row = adapter.getView(4, null, parent);
            parent.addView(row);
            TextView qty = row.findViewById(R.id.qty_tv);
            qty.performClick();
            // The keypad is the latest popup window Robolectric recorded; its children are keys
            // matched by their text.
            ViewGroup keys = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // Typing 8 and OK asks for more than the cap: the row shows 5 and sets the print count
            // to 5, so one subtract gives 4, not 7.
            for (String key : new String[]{"8", "OK"}) {
                for (int i = 0; i < keys.getChildCount(); i++) {
                    if (key.equals(((TextView) keys.getChildAt(i)).getText().toString())) {
                        keys.getChildAt(i).performClick();
                    }
                }
            }
            assertEquals("5", qty.getText().toString());
            assertEquals(5, first.getPrintCnt());
            row.findViewById(R.id.subtract_ib).performClick();
            assertEquals(4, first.getPrintCnt());
        } finally {
            AppState.sellingManager.basket.clear();
            controller.pause().stop().destroy();
        }
    }

    // A product picker row given back at its own position after the list changed in place shows the product now there
    @Test
    public void multiSelectRowReusedAtItsPositionShowsTheNewProduct() {
        SdkProduct a = new SdkProduct(1L);
        a.setName("A");
        a.setBarcode("111");
        a.setSellPrice(new BigDecimal("4"));
        SdkProduct b = new SdkProduct(2L);
        b.setName("B");
        b.setBarcode("222");
        b.setSellPrice(new BigDecimal("5"));
        List<SdkProduct> products = new ArrayList<>();
        products.add(a);
        MultiSelectProductAdapter adapter = new MultiSelectProductAdapter(products);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The row is built for A; then position 0 of the same list is replaced with B, and the old
        // row handed back as convertView must show B's name and barcode.
        View row = adapter.getView(0, null, parent);

        products.set(0, b);
        adapter.notifyDataSetChanged();
        row = adapter.getView(0, row, parent);
        assertEquals("B", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("222", ((TextView) row.findViewById(R.id.barcode_tv)).getText().toString());
    }
}
