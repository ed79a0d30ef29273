package cn.valririo.www.valririo_pos_android_new.activity.outbound;

import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.show;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class OutboundProductAddTest {

    private final List<ProductSelectedEvent> events = new ArrayList<>();

    @Subscribe
    public void onProductSelected(ProductSelectedEvent event) {
        events.add(event);
    }

    private void enter(boolean normalOutbound, int key) {
        SdkProduct sdkProduct = new SdkProduct(1);
        sdkProduct.setStock(new BigDecimal(100));
        sdkProduct.setBarcode("B1");
        OutboundProductAddFragment fragment =
                OutboundProductAddFragment.Companion.newInstance(new Product(sdkProduct, BigDecimal.ONE), 3, normalOutbound);
        show(fragment);
        AppendNumberKeyboard keyboard = (AppendNumberKeyboard) fragment.getChildFragmentManager().getFragments().get(0);
        keyboard.handleKey(key);
        keyboard.handleKey(KeyEvent.KEYCODE_ENTER);
    }

    // UI1-30
    @Test
    public void confirmedQuantityUpdatesOrRemovesTheLine() {
        BusProvider.getInstance().register(this);
        try {
            enter(false, KeyEvent.KEYCODE_5);
            enter(true, KeyEvent.KEYCODE_0);
        } finally {
            BusProvider.getInstance().unregister(this);
            AppState.sellingManager = null;
        }
        assertEquals(2, events.size());
        assertEquals(1, events.get(0).getType());
        assertEquals(0, new BigDecimal(5).compareTo(events.get(0).getProduct().getQty()));
        assertEquals(3, events.get(0).getPosition());
        assertEquals(-1, events.get(1).getType());
    }
}
