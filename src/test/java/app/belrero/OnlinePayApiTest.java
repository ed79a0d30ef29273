/*
 * Checks the online-pay and refund calls against LocalServer, which records each body posted to
 * each path. Every test starts the server fresh and points ApiConfig at its port, and tearDown
 * stops and clears the server afterwards. Queued requests reach the server later, so waitPosted
 * polls the recorded bodies while running main-looper work. Requests that are only built, not
 * sent, are read directly through getBody.
 */
package app.belrero;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;

import api.ApiConfig;
import app.db.DatabaseHelper;
import app.refund.TicketRefundApi;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.refund.PatryRefundRequest;
import server.LocalServer;

/** Online pay and refund calls go to the server stand-in through the app's request queue. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePayApiTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.reset();
        // The value start(0) returns becomes the port of the base URL, so every API call in the
        // test reaches this server.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
    }

    @After
    public void tearDown() {
        // Stopped, then cleared, so the next test's setUp finds no running server and no recorded
        // bodies.
        LocalServer.stop();
        LocalServer.reset();
    }

    /**
     * Polls every 20 ms for up to 10 seconds until path has count bodies, idling the main looper
     * each round so callbacks posted there can run. On timeout it returns the shorter list, so a
     * missing post fails at an assertion or at get(0) instead of hanging.
     */
    private static List<JsonObject> waitPosted(String path, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (LocalServer.posted(path).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return LocalServer.posted(path);
    }

    // The pay screen's cancel of an online payment is logged at once and posted
    @Test
    public void cancelOfAnOnlinePaymentIsLoggedAtOnceAndPosted() throws Exception {
        OnlinePayApi.cancelUnifiedPayment(9L, "1", "pay");
        // The log row is counted straight after the call, before any wait, so it must already be
        // written; exactly one row may match the pattern containing id 9.
        assertEquals(1, DatabaseHelper.count("clientOperateLog", "operateContent LIKE ?", new String[]{"%paymentId是9%"}));
        assertEquals(9L, waitPosted("pos/v1/UnifiedPayment/cancel", 1).get(0).get("paymentId").getAsLong());
    }

    @Test
    public void refundSendsOneIdentifierAndANewRefundUidEachTime() throws Exception {
        RefundApi.refundUnifiedPayment("", 123, new BigDecimal("5.00"), "refund");
        RefundApi.refundUnifiedPayment("L5", 123, new BigDecimal("5.00"), "refund");
        List<JsonObject> bodies = waitPosted("pos/v1/UnifiedPayment/refund", 2);
        // The two refunds may reach the server in either order, so each body is picked out by
        // whether it has paymentId.
        JsonObject byId = bodies.get(0).has("paymentId") ? bodies.get(0) : bodies.get(1);
        JsonObject byOrderNo = bodies.get(0).has("paymentId") ? bodies.get(1) : bodies.get(0);
        // With an empty local order number the refund names the payment by id, sent as the string
        // "123", and leaves localOrderNo out; with "L5" it is the other way round.
        assertEquals("123", byId.get("paymentId").getAsString());
        assertFalse(byId.has("localOrderNo"));
        assertEquals("L5", byOrderNo.get("localOrderNo").getAsString());
        assertFalse(byOrderNo.has("paymentId"));

        // These requests are only built and their bodies read; two identical calls must still
        // carry different refundUid values.
        String first = new String(OnlinePayApi.refundByExternalOrderNo(1, "E1", BigDecimal.ONE, "r").getBody(), StandardCharsets.UTF_8);
        String second = new String(OnlinePayApi.refundByExternalOrderNo(1, "E1", BigDecimal.ONE, "r").getBody(), StandardCharsets.UTF_8);
        assertNotEquals(JsonUtil.gson().fromJson(first, JsonObject.class).get("refundUid"),
                JsonUtil.gson().fromJson(second, JsonObject.class).get("refundUid"));
    }

    @Test
    public void ticketRefundChecksUseV2PathsAndLeaveUnsetFieldsOut() {
        ValririoAccount account = new ValririoAccount();
        account.setAccount("shop1");
        TestSession.signIn(account, null, null);
        assertTrue(TicketRefundApi.INSTANCE.partRefundValid(3L, null).getUrl().endsWith("orderService/ticketRefund/v2/partRefund/valid"));
        // Parsed from JSON with only uid and newTicketSn, so refundComment is unset and must not
        // appear in the serialised body.
        PatryRefundRequest request = JsonUtil.gson().fromJson("{\"uid\":3,\"newTicketSn\":\"S2\"}", PatryRefundRequest.class);
        JsonObject body = JsonUtil.gson().fromJson(new String(TicketRefundApi.INSTANCE.partRefund(request, null).getBody(),
                StandardCharsets.UTF_8), JsonObject.class);
        assertEquals("S2", body.get("newTicketSn").getAsString());
        assertFalse(body.has("refundComment"));
    }
}
