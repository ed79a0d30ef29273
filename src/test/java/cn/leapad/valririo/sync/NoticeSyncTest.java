/*
 * Checks that SystemService.syncNow pulls notices from the local server, which answers each
 * endpoint name with the JSON given to LocalServer.put. Stock-out and stock-out return notices
 * become SdkSync rows under the negated server uid, with their items in ProductCkDao keyed by that
 * syncUid. A type 511 notification makes the sync fetch the named ticket and post a refresh of
 * type 54. await polls with the main looper idled, and tearDown removes every row a test created.
 */
package cn.leapad.valririo.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiConfig;
import app.belrero.FlowOutReturnSyncer;
import app.belrero.StockFlowSyncHelper;
import app.db.ProductCkDao;
import app.db.SyncDao;
import app.db.TicketDao;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.vo.SdkSync;
import server.LocalServer;

/** Notices the server holds come in with the sync that the background service runs, and go to the parts that keep them. */
@RunWith(RobolectricTestRunner.class)
public class NoticeSyncTest {

    /**
     * Refresh types posted on the bus while the ticket test is registered.
     */
    private final List<Integer> refreshes = new ArrayList<>();
    private ServiceController<SystemService> service;

    @Subscribe
    public void onRefresh(RefreshEvent event) {
        refreshes.add(event.getType());
    }

    @Before
    public void setUp() throws Exception {
        LocalServer.reset();
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        TestSession.signIn(null, null);
        service = Robolectric.buildService(SystemService.class).create();
    }

    @After
    public void tearDown() {
        // The service is destroyed before the server stops, so its sync does not run without a
        // server.
        service.destroy();
        LocalServer.stop();
        LocalServer.reset();
        AppState.clear();
        // Cleanup goes by the server uids 4201 and 4202 and by the ticket's sn and uid.
        StockFlowSyncHelper.deleteSyncIfValid(4201);
        FlowOutReturnSyncer.deleteSyncById(4202);
        TicketDao.getInstance().deleteBySnAndUid("S5201", 5201);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Polls up to 400 times at 25 ms, about 10 seconds; a timeout does not fail, so the assertions
     * that follow decide.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    // A stock-out notice (type 2) and a stock-out return notice become pending receive sheets with their items
    @Test
    public void storedStockNoticesArriveWithTheSync() throws Exception {
        // The items field is itself a JSON string, escaped once for Java and once for the outer
        // JSON. One item is named by productUid and the other by barcode.
        LocalServer.put("stockFlowOutNotify", json("{\"uid\":4201,\"type\":2,\"company\":\"HQ\",\"datetime\":\"2026-12-01T10:00:00.000\","
                + "\"items\":\"[{\\\"productUid\\\":7,\\\"updateStock\\\":3},{\\\"barcode\\\":\\\"B2\\\",\\\"originalQuantity\\\":2}]\"}"));
        LocalServer.put("stockFlowOutReturnNotify", json("{\"uid\":4202,\"company\":\"HQ\",\"datetime\":\"2026-12-02 09:00:00\","
                + "\"items\":\"[{\\\"productUid\\\":7,\\\"originalQuantity\\\":1}]\"}"));

        service.get().syncNow();
        // Waits for the return notice, stored under −4202.
        await(() -> SyncDao.getInstance().countSync("uid=?", new String[]{"-4202"}) > 0);

        // The server uid 4201 is stored negated, as −4201.
        SdkSync out = SyncDao.getInstance().querySyncs("uid=?", new String[]{"-4201"}).get(0);
        assertTrue(StockFlowSyncHelper.isStockOutSync(out));
        // The T-separated time with milliseconds is stored in the space-separated form without
        // them.
        assertEquals("2026-12-01 10:00:00", out.getDatetime());
        // Both items are stored, the one found by productUid and the one found by barcode.
        assertEquals(2, ProductCkDao.getInstance().queryProducts("syncUid=?", new String[]{"-4201"}).size());
        SdkSync back = SyncDao.getInstance().querySyncs("uid=?", new String[]{"-4202"}).get(0);
        assertTrue(FlowOutReturnSyncer.isFlowOutReturn(back));
        assertEquals(1, ProductCkDao.getInstance().queryProducts("syncUid=?", new String[]{"-4202"}).size());
    }

    // A system notification of type 511 fetches the ticket it names, and the ticket list is refreshed
    @Test
    public void aTicketNotificationFetchesItsTicketWithTheSync() throws Exception {
        LocalServer.put("ticket", json("{\"uid\":5201,\"sn\":\"S5201\",\"datetime\":\"2026-12-16 10:00:00\"}"));
        // The notification's content is a JSON string listing the uids of the tickets to fetch.
        LocalServer.put("systemNotification", json("{\"uid\":1,\"type\":511,\"content\":\"{\\\"ticketUids\\\":[5201]}\"}"));
        // Registered only for this test, so only this test collects refreshes.
        BusProvider.getInstance().register(this);
        try {
            service.get().syncNow();
            // Refresh type 54 marks the ticket list refresh that follows the fetch.
            await(() -> refreshes.contains(54));
        } finally {
            BusProvider.getInstance().unregister(this);
        }

        assertTrue(TicketDao.getInstance().existsBySn("S5201"));
        // Exactly one ticket details request reached the server.
        assertEquals(1, LocalServer.posted("pos/v1/ticket/queryTicketDetails").size());
    }
}
