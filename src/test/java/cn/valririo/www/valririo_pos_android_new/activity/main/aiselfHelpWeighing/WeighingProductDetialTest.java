/*
 * Robolectric tests of the permanent price change opened from a weighing product's detail page.
 * The tapPermanentPrice helper stores the product Melon (uid 51, price 8) locally, shows its
 * detail on the weighing screen and taps the permanent price entry. What happens next depends on
 * the signed-in cashier and the auth switch. A cashier holding the right gets the adjust page, and
 * the saved price must reach both the local product table and the local server. A cashier without
 * it gets an authorization dialog instead. tearDown undoes the shared setting and the local
 * server, so they do not carry over between tests.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import api.ApiConfig;
import app.db.DatabaseHelper;
import app.db.ProductDao2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class WeighingProductDetialTest {

    @After
    public void tearDown() {
        // The switch is removed and the stored settings reloaded so that AppConfig no longer
        // reflects it for the next test.
        app.settings.SettingStore.remove("feature.isAuthEnabled");
        AppConfig.refreshStoredSettings();
        LocalServer.stop();
        LocalServer.reset();
    }

    // A permanent price change (with the cashier's authority) goes to the cloud and is stored in the
    // product table
    @Test
    public void permanentPriceChangeIsStoredInTheProductTable() throws Exception {
        // Port 0 lets the system choose a free port; start returns it, and it goes into the base
        // URL so the app's API calls reach this server.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // the shop's auth switch, which the start loads into AppConfig.isAuthEnabled
        app.settings.SettingStore.put("feature.isAuthEnabled", "true");
        // This cashier holds the right the permanent change checks; the cashier in the other test
        // holds none.
        TestSession.signIn(null, JsonUtil.gson().fromJson(
                "{\"uid\":5,\"sdkCashierAuths\":[{\"authUid\":1393235727077015344}]}", SdkCashier.class));
        JsonObject cloud = new JsonObject();
        cloud.addProperty("uid", 51);
        cloud.addProperty("sellPrice", "8");
        // The server keeps the same product at the old price; the last assertion reads its first
        // stored product row.
        LocalServer.put("product", cloud);
        WeighingMainNewActivity activity = Robolectric.buildActivity(WeighingMainNewActivity.class).setup().get();
        tapPermanentPrice(activity);
        // The adjust page is looked up in the activity's fragment manager by its class-name tag.
        WeighingAdjustProductPriceNew adjust = (WeighingAdjustProductPriceNew) activity.getSupportFragmentManager()
                .findFragmentByTag(WeighingAdjustProductPriceNew.class.getName());
        ((EditText) adjust.requireView().findViewById(R.id.price_et)).setText("9.9");
        adjust.requireView().findViewById(R.id.ok_btn).performClick();
        // The save completes asynchronously, so this polls up to 100 times, 25 ms apart, idling
        // the main looper each round to run posted work. compareTo ignores scale, so 9.90 would
        // also match.
        for (int i = 0; i < 100 && ProductDao2.getInstance().findByUid(51).getSellPrice().compareTo(new BigDecimal("9.9")) != 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(0, new BigDecimal("9.9").compareTo(ProductDao2.getInstance().findByUid(51).getSellPrice()));
        assertEquals("9.9", LocalServer.all("product").get(0).get("sellPrice").getAsString());
    }

    /** Opens Melon's detail on the weighing screen and taps its permanent price; the detail. */
    private static WeighingProductDetial tapPermanentPrice(WeighingMainNewActivity activity) {
        // OR REPLACE overwrites an existing uid 51 row instead of failing on it.
        DatabaseHelper.getDatabase().execSQL("INSERT OR REPLACE INTO product (uid, name, barcode, sellPrice, enable) VALUES (51, 'Melon', '51', '8', 1)");
        WeighingProductDetial detail = WeighingProductDetial.Companion.create();
        detail.setProduct(new Product(ProductDao2.getInstance().findByUid(51), BigDecimal.ONE));
        activity.showFragment(detail);
        // Idling commits the fragment transaction, so requireView has a view.
        shadowOf(Looper.getMainLooper()).idle();
        // The click guard's timing is reset so this tap is not dropped as a repeat.
        ClickGuard.resetClickTime();
        detail.requireView().findViewById(R.id.permanent_change_price_ll).performClick();
        // Idling lets the tap show its result before the caller looks up fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    // With the auth switch on, a cashier without the right (1393235727077015344) is asked for an authorizer
    // instead of getting the price page
    @Test
    public void permanentPriceAsksACashierWithoutTheRightForAuthorization() {
        app.settings.SettingStore.put("feature.isAuthEnabled", "true");
        TestSession.signIn(null, new SdkCashier(6));
        WeighingMainNewActivity activity = Robolectric.buildActivity(WeighingMainNewActivity.class).setup().get();

        WeighingProductDetial detail = tapPermanentPrice(activity);

        // Both sides are checked: no adjust page was shown, and the detail hosts the auth dialog.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(WeighingAdjustProductPriceNew.class.getName()));
        assertTrue(detail.getChildFragmentManager().findFragmentByTag("AuthDialogFragment") instanceof cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment);
    }
}
