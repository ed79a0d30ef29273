/*
 * Opens BouquetMakingStandardActivity for a bouquet whose only component is out of stock and
 * presses Confirm. It then checks that the produce request reached LocalServer once, that the
 * server's refusal appears as a toast, and that the activity stays open. Fixtures go both into the
 * local database (products and the caseProductItem rule) and into the server's collections, and
 * tearDown deletes exactly those rows and stops the server.
 */
package cn.valririo.www.valririo_pos_android_new.activity.bouquet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import api.ApiConfig;
import app.db.DatabaseHelper;
import app.db.ProductDao2;
import cn.leapad.valririo.sync.entity.SyncSemiFinishedProduct;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BouquetMakingStandardActivityTest {

    @After
    public void tearDown() {
        // Only the rows this test inserted are removed, so products from other tests stay.
        DatabaseHelper.getDatabase().delete("caseProductItem", "caseProductUid=?", new String[]{"4101"});
        DatabaseHelper.getDatabase().delete("product", "uid IN (4101,4102)", null);
        LocalServer.stop();
        LocalServer.reset();
    }

    /**
     * Saves the product locally with zero stock and puts the same uid with stock 0 on the server,
     * so both sides agree there is nothing to take.
     */
    private static SdkProduct product(long uid) {
        SdkProduct p = JsonUtil.gson().fromJson("{\"uid\":" + uid + ",\"name\":\"p" + uid + "\",\"barcode\":\"" + uid + "\",\"enable\":1}", SdkProduct.class);
        p.setStock(BigDecimal.ZERO);
        ProductDao2.getInstance().saveProduct(p);
        JsonObject server = new JsonObject();
        server.addProperty("uid", uid);
        server.addProperty("stock", 0);
        LocalServer.put("product", server);
        return p;
    }

    // The server refuses to make a bouquet whose flowers are out of stock: its answer is shown and the screen stays
    @Test
    public void aRefusedProduceShowsTheServersAnswerAndKeepsTheScreen() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        TestSession.signIn(null, JsonUtil.gson().fromJson("{\"uid\":3,\"name\":\"Ann\"}", SdkCashier.class));
        SdkProduct bouquet = product(4101);
        product(4102);
        // The rule says product 4101 is made from two of 4102; the same row is also put on the
        // server below.
        DatabaseHelper.getDatabase().execSQL("INSERT INTO caseProductItem (uid, caseProductUid, caseItemProductUid, caseItemProductQuantity) VALUES (41, 4101, 4102, 2)");
        JsonObject rule = new JsonObject();
        rule.addProperty("uid", 41);
        rule.addProperty("caseProductUid", 4101);
        rule.addProperty("caseItemProductUid", 4102);
        rule.addProperty("caseItemProductQuantity", 2);
        LocalServer.put("caseProductItem", rule);
        SyncSemiFinishedProduct semiFinished = new SyncSemiFinishedProduct();
        // Only the uid of the semi-finished product is set. It reaches the screen as an intent
        // extra next to the bouquet line of quantity one.
        semiFinished.setUid(42L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BouquetMakingStandardActivity.class)
                .putExtra("product", new Product(bouquet, BigDecimal.ONE))
                .putExtra("semiFinishedProduct", semiFinished);
        BouquetMakingStandardActivity activity = Robolectric.buildActivity(BouquetMakingStandardActivity.class, intent).setup().get();

        // The click guard is reset before the click so state left by earlier clicks does not
        // decide it.
        ClickGuard.reset();
        activity.findViewById(R.id.tvConfirm).performClick();
        long end = System.currentTimeMillis() + 10_000;
        // Stops at the first toast, when the activity starts finishing, or after 10 s. Idling the
        // main looper between sleeps lets the server's answer be delivered.
        while (ShadowToast.getTextOfLatestToast() == null && !activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // Exactly one produce post is expected, the screen must not be finishing, and the toast
        // must contain the server's word "short".
        assertEquals(1, LocalServer.posted("pos/v1/product/produce").size());
        assertFalse(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("short"));
    }
}
