package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import config.AppConfig2;
import printing.PrinterManager;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    private ActivityController<MainActivity> controller;
    private final RecordingPrinters printers = new RecordingPrinters();
    private PrinterManager appPrinterManager;

    @Before
    public void recordPrints() {
        appPrinterManager = AppConfig2.printerManager;
        AppConfig2.printerManager = printers;
    }

    @After
    public void closeScreens() {
        controller.destroy();
        AppConfig2.printerManager = appPrinterManager;
        AppState.sellingManager.clearShoppingCart();
        AppState.sellingManager.state.products.clear();
        AppState.sellingManager.state.resultProducts.clear();
        AppState.sellingManager.state.discountRate = new BigDecimal(100);
        AppState.sellingManager.state.customAmount = null;
        AppState.sdkCustomerPayMethods.clear();
    }

    /** Cash is the till's pay method; lines of these prices (qty 1) are in the cart and Checkout is pressed. */
    private PayFragment checkout(String... prices) {
        AppState.cashierData = new CashierData(new SdkCashier(1L));
        SdkCustomerPayMethod cash = new SdkCustomerPayMethod();
        cash.setCode(1);
        cash.setUid(1L);
        cash.setEnable(1);
        cash.setName("cash");
        AppState.sdkCustomerPayMethods.add(cash);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        long uid = 11;
        for (String price : prices) {
            SdkProduct sdkProduct = new SdkProduct(uid++);
            sdkProduct.setSellPrice(new BigDecimal(price));
            AppState.sellingManager.state.products.add(new Product(sdkProduct, BigDecimal.ONE));
        }
        AppState.sellingManager.recalculateDiscount(true);
        // As the sale screen's calculation leaves them: the priced lines.
        AppState.sellingManager.state.resultProducts.addAll(AppState.sellingManager.getReorderedProducts());
        AppState.sellingManager.getGroupedProducts();
        PayFragment payFragment = PayFragment.newInstance();
        controller.get().showFragment(payFragment);
        shadowOf(Looper.getMainLooper()).idle();
        return payFragment;
    }

    private static void press(PayFragment payFragment, String... keys) {
        for (String key : keys) {
            ClickGuard.resetClickTime();
            payFragment.postKeyboardInput(key);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void click(PayFragment payFragment, int id) {
        ClickGuard.resetClickTime();
        payFragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BigDecimal money(CharSequence text) {
        return new BigDecimal(text.toString().replaceAll("[^0-9.\\-]", ""));
    }

    // UI1-04
    @Test
    public void wholeOrderRateGivesTheAmountAndATypedAmountGivesTheRate() {
        PayFragment payFragment = checkout("100");
        CheckoutDiscountKt.afterDiscountInput(payFragment, 0, ClickGuard.convertDiscount(new BigDecimal("90")).toPlainString(), null, false);
        assertEquals(0, new BigDecimal("90").compareTo(AppState.sellingManager.state.amount));
        CheckoutDiscountKt.afterAmountInput(payFragment, 1, null, "80", false);
        assertEquals(0, new BigDecimal("80").compareTo(AppState.sellingManager.state.amount));
        assertEquals(0, new BigDecimal("80").compareTo(payFragment.defaultLimit));
    }

    // UI1-09
    @Test
    public void wanYouWithoutItsConfigRefusesTheOutsideMember() {
        PayFragment payFragment = checkout("50");
        String type = AppConfig.type;
        AppConfig.type = "Wanyouhaima";
        try {
            click(payFragment, R.id.out_customer_iv2);
        } finally {
            AppConfig.type = type;
        }
        assertEquals(payFragment.getString(R.string.wanyou_config_error), ShadowToast.getTextOfLatestToast());
    }
}
