package app.flowsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class ProductPickerAdaptersTest {

    private static SdkProduct product(long uid, String name, String stock) {
        SdkProduct sdkProduct = new SdkProduct(uid);
        sdkProduct.setName(name);
        sdkProduct.setBarcode("69" + uid);
        sdkProduct.setSellPrice(new BigDecimal("2"));
        sdkProduct.setStock(new BigDecimal(stock));
        return sdkProduct;
    }

    // ORD-23
    @Test
    public void selectAllPicksEveryProductOnceAndToggleTakesOneOut() {
        SdkProduct a = product(1L, "A", "3");
        SdkProduct b = product(2L, "B", "0");
        MultiSelectProductAdapter adapter = new MultiSelectProductAdapter(new ArrayList<>(Arrays.asList(a, b)));
        adapter.toggleSelection(a);
        adapter.selectAll(true);
        assertEquals(Arrays.asList(a, b), adapter.getSelected());
        adapter.toggleSelection(a);
        assertEquals(Arrays.asList(b), adapter.getSelected());
        adapter.selectAll(false);
        assertTrue(adapter.getSelected().isEmpty());
    }

    // ORD-23: an outbound pick shows "no stock" on a product without stock, whatever the stock display mode
    @Test
    public void outboundRowWithoutStockSaysNoStock() {
        List<SdkProduct> products = Arrays.asList(product(3L, "C", "0"), product(4L, "D", "5"));
        ProductSelectAdapter adapter = new ProductSelectAdapter(products);
        adapter.setOutboundMode(true);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView empty = adapter.getView(0, null, parent).findViewById(R.id.stock_tv);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.outbound_no_stock), empty.getText().toString());
        TextView stocked = adapter.getView(1, null, parent).findViewById(R.id.stock_tv);
        assertTrue(!stocked.getText().toString().equals(empty.getText().toString()));
    }
}
