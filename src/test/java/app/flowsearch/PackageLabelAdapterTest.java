package app.flowsearch;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;

import app.db.DatabaseHelper;
import app.db.ProductDao2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainSellFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class PackageLabelAdapterTest {

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AppState.sellingManager.basket.clear();
        AppState.sellingManager.saleMode = 1;
        DatabaseHelper.getDatabase().delete("product", "uid=?", new String[]{"851"});
    }

    // ORD-24
    @Test
    public void labelCountStopsAtFiveAndStepsTheHeadProductOutBelowOne() {
        SdkProduct sdkProduct = new SdkProduct(851L);
        sdkProduct.setName("A");
        sdkProduct.setBarcode("85101");
        sdkProduct.setEnable(1);
        sdkProduct.setSellPrice(new BigDecimal("4"));
        ProductDao2.getInstance().saveProduct(sdkProduct);
        TestSession.signIn(null, new SdkCashier(1));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // back from the search screen shows the sale screen; in its package-print mode a scan fills the basket
        controller.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        MainSellFragment sale = (MainSellFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
        sale.switchMode2(10);
        InputEvent scan = new InputEvent();
        scan.setType(7);
        scan.setData("85101");
        sale.onInputEvent(scan);
        ShadowLooper.idleMainLooper();
        assertEquals(1, AppState.sellingManager.basket.size());

        PackageLabelAdapter adapter = new PackageLabelAdapter(controller.get());
        FrameLayout parent = new FrameLayout(controller.get());
        assertEquals(5, adapter.getCount());
        View row = adapter.getView(4, null, parent);
        TextView qty = row.findViewById(R.id.qty_tv);
        for (int i = 0; i < 5; i++) {
            row.findViewById(R.id.add_ib).performClick();
        }
        assertEquals("5", qty.getText().toString());
        assertEquals(5, AppState.sellingManager.basket.get(0).getPrintCnt());

        qty.setText("1");
        row.findViewById(R.id.subtract_ib).performClick();
        assertEquals(0, AppState.sellingManager.basket.size());
        assertEquals(0, adapter.getCount());
    }
}
