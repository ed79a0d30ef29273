/*
 * Robolectric tests of the operate log. The first signs in a cashier, saves one entry for two
 * products, and checks two things: the entry's content starts with the cashier's name in brackets,
 * and one detail row per product is stored under the entry's uid. The second points the API at a
 * local HTTP server and saves an entry. It then signs in and waits until the entry and its detail
 * rows have been posted and removed locally.
 */
package app.settings;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import com.google.gson.JsonObject;

import api.ApiConfig;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import server.LocalServer;
import java.util.Arrays;
import java.util.List;

import app.db.DatabaseHelper;
import app.db.OperateLogSync;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.OperateLog;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAuditTest {

    @Test
    public void operateLogNamesTheCashierAndItsDetailsCarryTheLogUid() {
        // Signing in as the cashier named Ann makes the saved entry's content read as that name in
        // brackets followed by the action text X.
        TestSession.signIn(null, JsonUtil.gson().fromJson("{\"uid\":1,\"name\":\"Ann\"}", SdkCashier.class));
        Product p1 = new Product(new SdkProduct(11L), BigDecimal.ONE);
        Product p2 = new Product(new SdkProduct(12L), new BigDecimal("2"));
        // Two products are passed, so two detail rows are expected under the one log entry.
        OperateLogUtil.saveOperateLog("X", "1", null, "k", Arrays.asList(p1, p2));

        List<OperateLog> logs = OperateLogSync.getInstance().query(null, null);
        assertEquals(1, logs.size());
        assertEquals("收银员[Ann]X", logs.get(0).getOperateContent());
        // Counting detail rows whose clientOperateLogUid equals the entry's uid shows that both
        // rows are linked to it, not merely stored.
        assertEquals(2, DatabaseHelper.count("clientOperateDetailLog", "clientOperateLogUid=?",
                new String[]{String.valueOf(logs.get(0).getUid())}));
    }

    // The stored logs go up with their detail rows when the session starts, and leave the local tables
    @Test
    public void operateLogsGoUpWithTheirDetailsWhenTheSessionStarts() throws Exception {
        // The port returned by LocalServer.start goes into the base URL, so the API calls made
        // during the session reach the local server.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            OperateLogUtil.saveOperateLog("Y", "1", null, null, Arrays.asList(new Product(new SdkProduct(13L), BigDecimal.ONE)));
            cn.valririo.www.app.TestSession.signIn(null, null);
            // The upload runs off the test thread, so the test polls until the local log table is
            // empty before reading what the server received.
            RecordingPrinters.await(() -> OperateLogSync.getInstance().count(null, null) == 0);
            List<JsonObject> uploaded = LocalServer.all("clientOperateLog");
            assertEquals(1, uploaded.size());
            assertEquals(13L, uploaded.get(0).getAsJsonArray("clientOperateDetailLogs").get(0).getAsJsonObject().get("productUid").getAsLong());
            // After upload the detail rows are gone as well, not only the log entries.
            assertEquals(0, DatabaseHelper.count("clientOperateDetailLog", null, null));
        } finally {
            // The server is stopped and reset in finally, so a failed assertion does not leave a
            // running server or stored posts for later tests.
            LocalServer.stop();
            LocalServer.reset();
        }
    }
}
