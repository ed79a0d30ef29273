/*
 * Drives TicketSyncManager.syncFromNotification with a payload naming uids 5105 to 5107, after
 * putting 5105 and 5106 on the local server under "ticket" and inserting 5107 straight into the
 * local ticket database. It then idles the main looper until two type-54 refresh events reach the
 * bus subscriber. It checks that only the two tickets the database lacked were requested and
 * stored. A malformed and a blank payload sent afterwards must add no request, and the finally
 * block undoes the shared state: the bus subscriber, the static account, the server and the three
 * ticket rows.
 */
package ticket;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;
import app.db.TicketDao;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkTicketAdd;
import server.LocalServer;

/** A type-511 notification fetches the named tickets the till lacks from the server and keeps them. */
@RunWith(RobolectricTestRunner.class)
public class TicketSyncManagerTest {

    /**
     * Each posted type is appended in arrival order with duplicates kept, so Collections.frequency
     * can count how many refreshes of one type arrived while registered.
     */
    public static class Refreshes {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void on(RefreshEvent event) {
            types.add(event.getType());
        }
    }

    /**
     * Builds the minimal ticket JSON used on both the server and the database side: sn is "S" plus
     * the uid, and the seconds digit of the time is uid % 10, so 5105 gives sn "S5105" and seconds
     * 05.
     */
    private static JsonObject ticket(long uid) {
        JsonObject t = new JsonObject();
        t.addProperty("uid", uid);
        t.addProperty("sn", "S" + uid);
        t.addProperty("datetime", "2026-12-16 10:00:0" + uid % 10);
        return t;
    }

    @Test
    public void notificationFetchesEachMissingTicketOnceAndCachesIt() throws Exception {
        // The port returned by LocalServer.start goes into the API base URL, so the sync's
        // requests reach this in-process server.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        ValririoAccount account = new ValririoAccount();
        account.setAccount("shop1");
        account.setUserId(7);
        account.setValririoTocken(new ValririoTocken());
        TestSession.signIn(account, null, null);
        Refreshes refreshes = new Refreshes();
        // Registered before the sync so no refresh it posts is missed; the finally block
        // unregisters it.
        BusProvider.getInstance().register(refreshes);
        try {
            LocalServer.put("ticket", ticket(5105));
            LocalServer.put("ticket", ticket(5106));
            // Because 5107 is already stored locally, the sync must skip it, which is why two
            // detail requests, not three, are expected below.
            TicketDao.getInstance().insertTicketAdd(JsonUtil.gson().fromJson(ticket(5107), SdkTicketAdd.class), null);

            // ticketInfos names only 5105 while ticketUids lists all three; the assertions expect
            // 5106 fetched as well, so the uid list decides what is fetched.
            TicketSyncManager.INSTANCE.syncFromNotification("{\"ticketInfos\":[{\"uid\":5105}],\"ticketUids\":[5105,5106,5107]}");
            // Waits at most 200 rounds of 25 ms, about 5 s, idling the main looper each round so
            // queued bus posts are delivered, and stops early once two type-54 events are seen.
            for (int i = 0; i < 200 && java.util.Collections.frequency(refreshes.types, 54) < 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }

            assertTrue(TicketDao.getInstance().existsBySn("S5105"));
            assertTrue(TicketDao.getInstance().existsBySn("S5106"));
            assertEquals(2, LocalServer.posted("pos/v1/ticket/queryTicketDetails").size());
            // one ticket-list refresh per fetched ticket (other refreshes the session start posts are not counted)
            assertEquals(2, java.util.Collections.frequency(refreshes.types, 54));

            // Neither payload carries uids as JSON; the request count checked below stays at 2, so
            // both are dropped without a request.
            TicketSyncManager.INSTANCE.syncFromNotification("not json");
            TicketSyncManager.INSTANCE.syncFromNotification(" ");
            // The sleep gives any background work time to start, and the idle delivers what it
            // posts, before the count is checked again.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, LocalServer.posted("pos/v1/ticket/queryTicketDetails").size());
            assertFalse(TicketDao.getInstance().existsBySn("Snot"));
        } finally {
            BusProvider.getInstance().unregister(refreshes);
            // The account is a static field, so it is cleared here or later tests would run signed
            // in.
            AppState.valririoAccount = null;
            LocalServer.stop();
            LocalServer.reset();
            // Rows are removed by sn and uid so a later run can insert 5107 again and find 5105
            // and 5106 absent.
            for (long uid = 5105; uid <= 5107; uid++) {
                TicketDao.getInstance().deleteBySnAndUid("S" + uid, uid);
            }
        }
    }
}
