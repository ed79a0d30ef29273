/*
 * Robolectric tests of HandoverManager's shift end, run against a local HTTP server and the app
 * database, with results read from the Otto bus. Each test registers itself on the bus, signs a
 * cashier in, submits typed cash of "100" and collects the ApiRespondData tagged handover. The
 * finally blocks unregister and stop the server, so later tests start clean. The first test covers
 * an online blind handover; the second covers the offline paths.
 */
package app.belrero;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;

import app.db.DatabaseHelper;
import cn.valririo.www.app.AppState;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkCashier;
import res.StringRes2;
import server.LocalServer;

/** The cashier's shift end in the started app. */
@RunWith(RobolectricTestRunner.class)
public class HandoverTest {

    /**
     * Holds bus results tagged handover in arrival order; all other results are ignored.
     */
    private final List<ApiRespondData<?>> outcomes = new ArrayList<>();

    @Subscribe
    public void onOutcome(ApiRespondData<?> data) {
        if ("handover".equals(data.getTag())) {
            outcomes.add(data);
        }
    }

    @Test
    public void typedCashHandsOverOnlineAsBlindAndClosesTheShiftWithStatus1() throws Exception {
        LocalServer.reset();
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        BusProvider.getInstance().register(this);
        try {
            TestSession.signIn(null, JsonUtil.gson().fromJson("{\"uid\":31,\"name\":\"Ann\"}", SdkCashier.class));
            // data is the live cashier record, so its blind flag can be read after the handover.
            CashierData data = AppState.cashierData;
            data.setLoginDatetime("2026-12-16 08:00:00");

            HandoverManager.INSTANCE.submitHandover(RuntimeEnvironment.getApplication(), "100", "handover");
            // The result arrives asynchronously, so the main looper is drained every 10 ms until
            // one result arrives, for up to 20 seconds.
            long end = System.currentTimeMillis() + 20_000;
            while (outcomes.isEmpty() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }

            assertEquals(1, outcomes.size());
            // Status "1" marks the online success; the offline path gives "0".
            assertEquals("1", outcomes.get(0).getStatus());
            assertTrue(data.isBlindHandover());
            List<JsonObject> sent = LocalServer.all("handover");
            assertEquals(1, sent.size());
            // The typed amount goes out as realCash in the first cashierInputAmount entry, so
            // "100" arrives as 100.
            JsonObject typed = sent.get(0).getAsJsonArray("cashierInputAmount").get(0).getAsJsonObject();
            assertEquals(100, typed.get("realCash").getAsInt());
            // The shift is stored as closed, with action 1 and status 1, for cashier 31.
            assertEquals(1, DatabaseHelper.count("handover", "cashierUid=? AND action=1 AND status=1", new String[]{"31"}));
        } finally {
            BusProvider.getInstance().unregister(this);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    @Test
    public void pendingReceiptsOrNoNetworkCloseTheShiftOfflineWithoutARequest() throws Exception {
        LocalServer.reset();
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        BusProvider.getInstance().register(this);
        try {
            TestSession.signIn(null, JsonUtil.gson().fromJson("{\"uid\":32,\"name\":\"Bo\"}", SdkCashier.class));
            // A ticket row with sentState 1 counts as a pending receipt, and the first submit ends
            // with the receipt-update-next-time message.
            ContentValues unsent = new ContentValues();
            unsent.put("uid", 950L);
            unsent.put("sentState", 1);
            DatabaseHelper.getDatabase().insert("ticket", null, unsent);
            HandoverManager.INSTANCE.submitHandover(RuntimeEnvironment.getApplication(), "100", "handover");
            // The row is removed before the second submit, so only the missing network decides its
            // path.
            DatabaseHelper.deleteWhere("ticket", "uid=?", new String[]{"950"});
            ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network makes the app see no connection.
            shadowOf(network).setActiveNetworkInfo(null);
            HandoverManager.INSTANCE.submitHandover(RuntimeEnvironment.getApplication(), "100", "handover");
            // One drain of the main looper is enough here, because neither path sends a request.
            ShadowLooper.idleMainLooper();

            assertEquals(2, outcomes.size());
            assertEquals(RuntimeEnvironment.getApplication().getString(StringRes2.receipt_update_next_time), outcomes.get(0).getMessage());
            assertEquals(RuntimeEnvironment.getApplication().getString(StringRes2.offline_handover_success), outcomes.get(1).getMessage());
            assertEquals("0", outcomes.get(1).getStatus());
            assertTrue(LocalServer.all("handover").isEmpty());
            // Both submits store a closed shift with status 0, the offline status.
            assertEquals(2, DatabaseHelper.count("handover", "cashierUid=? AND action=1 AND status=0", new String[]{"32"}));
        } finally {
            BusProvider.getInstance().unregister(this);
            LocalServer.stop();
            LocalServer.reset();
        }
    }
}
