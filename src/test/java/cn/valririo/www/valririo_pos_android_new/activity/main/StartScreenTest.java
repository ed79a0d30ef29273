package cn.valririo.www.valririo_pos_android_new.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;

import app.checkout.SellingManager;
import app.db.ProductDao2;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import app.db.DatabaseHelper;

/** The start screen: the main-screen style chooses the sale or the search screen; the search screen's bar menu. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppSettings2.setMainInterfaceStyle(0);
        AppState.sellingManager.state.products.clear();
        AppState.sellingManager.saleMode = 1;
        DatabaseHelper.getDatabase().delete("product", "uid=?", new String[]{"861"});
    }

    /** Signs in as the other screen tests do, then starts the program with the main-screen style picked in General. */
    private MainActivity start(int style) {
        SellingManager.callbacksPending = false;
        AppState.cashierData = new CashierData(new SdkCashier(1));
        AppSettings2.setMainInterfaceStyle(style);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void awaitCalculation() throws InterruptedException {
        for (int i = 0; i < 100 && SellingManager.callbacksPending; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    // UI2-02 (issue 22): main-screen style 1 starts on the search screen, where a scanned barcode lands in its cart
    @Test
    public void styleOneStartsOnTheSearchScreenWhichTakesScans() throws Exception {
        SdkProduct p = new SdkProduct(861L);
        p.setName("Tea");
        p.setBarcode("7700861");
        p.setEnable(1);
        p.setStock(BigDecimal.TEN);
        p.setSellPrice(new BigDecimal("3"));
        ProductDao2.getInstance().saveProduct(p);
        MainActivity activity = start(1);
        MainSearchFragment search = (MainSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);

        InputEvent scan = new InputEvent();
        scan.setType(7);
        scan.setResultType(0);
        scan.setData("7700861");
        BusProvider.getInstance().post(scan);
        awaitCalculation();
        assertEquals(1, AppState.sellingManager.state.products.size());
        assertEquals(861L, AppState.sellingManager.state.products.get(0).getSdkProduct().getUid());
        assertTrue(search.amountTv.getText().toString().contains("3"));
    }
}
