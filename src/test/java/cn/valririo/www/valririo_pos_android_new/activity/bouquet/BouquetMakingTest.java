package cn.valririo.www.valririo_pos_android_new.activity.bouquet;

import cn.valririo.www.app.TestSession;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

import api.ApiConfig;
import app.db.DatabaseHelper;
import app.db.ProductDao2;
import cn.leapad.valririo.sync.entity.SyncSemiFinishedProduct;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.util.ClickGuard;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BouquetMakingTest {

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    private static SdkProduct product(long uid) {
        SdkProduct p = new SdkProduct(uid);
        p.setName("P" + uid);
        p.setBarcode("B" + uid);
        p.setEnable(1);
        p.setStock(BigDecimal.TEN);
        p.setSellPrice(BigDecimal.ONE);
        ProductDao2.getInstance().saveProduct(p);
        return p;
    }

    private static BouquetMakingStandardActivity open(SdkProduct bouquet) {
        SyncSemiFinishedProduct semi = new SyncSemiFinishedProduct();
        semi.setUid(7L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BouquetMakingStandardActivity.class)
                .putExtra("product", new Product(bouquet, BigDecimal.ONE)).putExtra("semiFinishedProduct", semi);
        return Robolectric.buildActivity(BouquetMakingStandardActivity.class, intent).setup().get();
    }

    // UI1-27: the produce request holds the entered quantity; a product without case items closes the screen
    @Test
    public void produceSendsEnteredQuantity() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        TestSession.signIn(null, new SdkCashier(1));
        assertTrue(open(product(20)).isFinishing());

        SdkProduct bouquet = product(10);
        product(11);
        ContentValues item = new ContentValues();
        item.put("caseProductUid", 10L);
        item.put("caseItemProductUid", 11L);
        item.put("caseItemProductQuantity", "2");
        DatabaseHelper.getDatabase().insert("caseProductItem", null, item);

        BouquetMakingStandardActivity activity = open(bouquet);
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.editNum)).setText("3");
        ClickGuard.resetClickTime();
        activity.findViewById(R.id.tvConfirm).performClick();
        await(() -> !LocalServer.posted("pos/v1/product/produce").isEmpty());
        List<JsonObject> posted = LocalServer.posted("pos/v1/product/produce");
        assertEquals(1, posted.size());
        JsonObject produced = posted.get(0).getAsJsonArray("produceItems").get(0).getAsJsonObject();
        assertEquals(0, new BigDecimal(3).compareTo(produced.get("quantity").getAsBigDecimal()));
        assertEquals(10L, produced.get("productUid").getAsLong());
    }
}
