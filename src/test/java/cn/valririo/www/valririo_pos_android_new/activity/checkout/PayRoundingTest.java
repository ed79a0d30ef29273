package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.math.BigDecimal;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.view.MakeZeroPopup;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class PayRoundingTest {

    private ActivityController<MainActivity> controller;

    /** Closing the sell screen closes the pay screen too, so the next test may open one. */
    @After
    public void closeScreens() {
        controller.destroy();
        AppState.sellingManager.clearShoppingCart();
        AppState.sellingManager.state.products.clear();
        AppState.sellingManager.state.resultProducts.clear();
    }

    /** Puts one product at this price in the cart and presses Checkout, as the sell screen does. */
    PayFragment checkout(String price) throws InterruptedException {
        // a shop with no rounding option of its own (the start applies the stored one)
        app.db.UserOptionDao.getInstance().clear(null);
        AppState.resetRoundingType(null);
        TestSession.signIn(null, new SdkCashier(1L));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SdkProduct sdkProduct = new SdkProduct(11L);
        sdkProduct.setName("Tea");
        sdkProduct.setSellPrice(new BigDecimal(price));
        AppState.sellingManager.state.products.add(new Product(sdkProduct, BigDecimal.ONE));
        AppState.sellingManager.recalculateDiscount(true);
        // As the sale screen's calculation leaves them: the priced lines.
        AppState.sellingManager.state.resultProducts.addAll(AppState.sellingManager.getReorderedProducts());
        AppState.sellingManager.getGroupedProducts();
        PayFragment payFragment = PayFragment.newInstance();
        activity.showFragment(payFragment);
        calculated();
        return payFragment;
    }

    /** The pay screen's calculation (its opening one, a wipe's) has ended: its result no longer lands later. */
    private static void calculated() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && app.checkout.SellingManager.callbacksPending; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** As the wipe-zero popup's row does: the rounding is chosen and the pay amount follows. */
    private static BigDecimal wipe(PayFragment payFragment, String choice) throws Exception {
        Method method = PayFragment.class.getDeclaredMethod("onRounding" + choice, MakeZeroPopup.class, android.view.View.class);
        method.setAccessible(true);
        method.invoke(payFragment, null, null);
        calculated();
        return payFragment.payItems.get(0).getMoney();
    }

    @Test
    public void wipeZeroKeepsJiaoOrYuanAndNoneGivesTheTotalBack() throws Exception {
        PayFragment payFragment = checkout("12.34");
        assertEquals(0, new BigDecimal("12.30").compareTo(wipe(payFragment, "WipeFen")));
        assertEquals(0, new BigDecimal("12.00").compareTo(wipe(payFragment, "WipeJiao")));
        assertEquals(0, new BigDecimal("12.34").compareTo(wipe(payFragment, "None")));
    }
}
