/*
 * Checks that StockFlowSyncHelper.saveNotify turns pushed stock-flow notices into a sync row plus
 * item rows in product_ck, counting both directly in the database.
 */
package app.belrero;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.ApiConfig;
import app.db.DatabaseHelper;
import cn.valririo.www.util.JsonUtil;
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

    @Test
    public void aStockOutNoticeBecomesAPendingSheetWithItsItems() {
        StockFlowOutNotify out = JsonUtil.gson().fromJson("{\"uid\":42,\"type\":2,\"company\":\"HQ\",\"datetime\":\"2024-05-01T10:00:00.000\","
                + "\"items\":[{\"productUid\":7,\"updateStock\":3},{\"barcode\":\"B2\",\"originalQuantity\":2}]}", StockFlowOutNotify.class);
        StockFlowSyncHelper.saveNotify(out);
        // Saving the same notice twice still leaves one sync row, so a repeated push does not
        // duplicate the sheet.
        StockFlowSyncHelper.saveNotify(out);
        // The stored row takes the negated uid -42, type 2 becomes syncTypeNumber -2003, and the
        // datetime loses its T separator and its milliseconds.
        assertEquals(1, DatabaseHelper.count("sync", "uid=? AND syncTypeNumber=? AND datetime=?", new String[]{"-42", "-2003", "2024-05-01 10:00:00"}));
        // Both items are stored at updateStock 0, whether named by productUid with updateStock 3
        // or by barcode with only originalQuantity, so the sheet stays pending.
        assertEquals(2, DatabaseHelper.count("product_ck", "syncUid=? AND CAST(updateStock AS REAL)=0", new String[]{"-42"}));

        StockFlowOutNotify in = JsonUtil.gson().fromJson("{\"uid\":43,\"type\":1,\"items\":[]}", StockFlowOutNotify.class);
        StockFlowSyncHelper.saveNotify(in);
        // A type 1 notice with no items still gets a sync row, stored as uid -43 and type -2002.
        assertEquals(1, DatabaseHelper.count("sync", "uid=? AND syncTypeNumber=?", new String[]{"-43", "-2002"}));
    }
}
