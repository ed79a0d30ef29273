package app.belrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import api.ApiConfig;
import app.db.ProductCkDao;
import app.db.SyncDao;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.notification.StockFlowOutNotify;
import server.LocalServer;

/** Pushed stock notices saved as receive sheets (server stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SaleNoticesTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.reset();
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
    }

    @After
    public void tearDown() {
        LocalServer.stop();
        LocalServer.reset();
    }

    // CORE-34
    @Test
    public void aStockOutNoticeBecomesAPendingSheetWithItsItems() {
        StockFlowOutNotify out = JsonUtil.gson().fromJson("{\"uid\":42,\"type\":2,\"company\":\"HQ\",\"datetime\":\"2024-05-01T10:00:00.000\","
                + "\"items\":[{\"productUid\":7,\"updateStock\":3},{\"barcode\":\"B2\",\"originalQuantity\":2}]}", StockFlowOutNotify.class);
        StockFlowSyncHelper.saveNotify(out);
        StockFlowSyncHelper.saveNotify(out);
        List<SdkSync> syncs = SyncDao.getInstance().querySyncs("uid=?", new String[]{"-42"});
        assertEquals(1, syncs.size());
        assertTrue(StockFlowSyncHelper.isStockOutSync(syncs.get(0)));
        assertEquals("2024-05-01 10:00:00", syncs.get(0).getDatetime());
        List<SdkProductCK> items = ProductCkDao.getInstance().queryProducts("syncUid=?", new String[]{"-42"});
        assertEquals(2, items.size());
        for (SdkProductCK item : items) {
            assertEquals(0, BigDecimal.ZERO.compareTo(item.getUpdateStock()));
        }

        StockFlowOutNotify in = JsonUtil.gson().fromJson("{\"uid\":43,\"type\":1,\"items\":[]}", StockFlowOutNotify.class);
        StockFlowSyncHelper.saveNotify(in);
        SdkSync sheet = SyncDao.getInstance().querySyncs("uid=?", new String[]{"-43"}).get(0);
        assertEquals(-2002, sheet.getSyncTypeNumber());
        assertTrue(StockFlowSyncHelper.deleteSyncIfValid(42));
        assertEquals(0, SyncDao.getInstance().countSync("uid=?", new String[]{"-42"}));
    }
}
