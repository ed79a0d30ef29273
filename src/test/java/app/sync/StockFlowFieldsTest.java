package app.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiConfig;
import app.db.CategoryDao;
import app.sync.stockflow.StockFlowSyncerKt;
import cn.leapad.valririo.sync.entity.SyncCate;
import cn.leapad.valririo.sync.entity.SyncStockFlow;
import cn.valririo.www.vo.SdkSync;
import server.LocalServer;

/** ORD-27: the server's stock flows and category rows keep their fields once read and stored. */
@RunWith(RobolectricTestRunner.class)
public class StockFlowFieldsTest {

    @After
    public void tearDown() {
        LocalServer.stop();
        LocalServer.reset();
    }

    // ORD-27
    @Test
    public void stockFlowsComeBackWithTheirFieldsAndCategoryRowsKeepTheirProduct() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        JsonObject flow = new JsonObject();
        flow.addProperty("uid", 5);
        flow.addProperty("type", 2);
        flow.addProperty("remark", "to shop 2");
        LocalServer.put("stockFlow", flow);
        AtomicReference<ArrayList<SyncStockFlow>> got = new AtomicReference<>();
        StockFlowSyncerKt.syncStockFlows(Collections.singletonList(new SdkSync(5L)), (flows, error) -> {
            got.set(flows);
            return null;
        });
        long end = System.currentTimeMillis() + 10_000;
        while (got.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, got.get().size());
        assertEquals(5L, got.get().get(0).getUid());
        assertEquals(2, got.get().get(0).getType());
        assertEquals("to shop 2", got.get().get(0).getRemark());

        CategoryDao.getInstance().insert(new Gson().fromJson("{\"productUid\":801,\"categoryUid\":3,\"isWeighing\":1,\"printerUids\":\"4\"}", SyncCate.class));
        List<SyncCate> rows = CategoryDao.getInstance().query("productUid=?", new String[]{"801"});
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getIsWeighing());
        assertEquals("4", rows.get(0).getPrinterUids());
    }
}
