package app.belrero;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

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
import api.ApiRequest;
import app.db.DatabaseHelper;
import app.refund.TicketRefundApi;
import cn.valririo.www.vo.TicketQuerySearchResult;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.refund.PatryRefundRequest;
import server.LocalServer;

/** Online pay and refund calls go to the server stand-in through the app's request queue. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePayApiTest {

    private ApiRespondData<?> answer;

    @Subscribe
    public void onHttpRespond(ApiRespondData<?> data) {
        if ("pay".equals(data.getTag())) {
            answer = data;
        }
    }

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

    private static List<JsonObject> waitPosted(String path, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (LocalServer.posted(path).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return LocalServer.posted(path);
    }

    // CORE-08
    @Test
    public void posScanPayPostsTheCodeAndCancelIsLoggedAtOnce() throws Exception {
        // signed in with no cashier
        TestSession.signIn(null, null);
        BusProvider.getInstance().register(this);
        OnlinePayApi.submitPosScanPay(7, new BigDecimal("1.00"), "wx", "134567890123456789", "pay", ApiRequest.defaultRetryPolicy());
        JsonObject body = waitPosted("pos/v1/UnifiedPayment/posscanclient", 1).get(0);
        assertEquals("7", body.get("paymentId").getAsString());
        assertEquals("wx", body.get("paymethod").getAsString());
        assertEquals("134567890123456789", body.get("code").getAsString());
        assertEquals(0, new BigDecimal("1.00").compareTo(body.get("totalAmount").getAsBigDecimal()));
        assertFalse(body.has("cashierNumber"));
        long end = System.currentTimeMillis() + 10_000;
        while (answer == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        BusProvider.getInstance().unregister(this);
        assertNotNull(answer);
        assertEquals(2, ((SdkOnlinePayResult) answer.getResult()).getPayStatus());

        TestSession.signIn(null, JsonUtil.gson().fromJson("{\"uid\":1,\"name\":\"Ann\",\"jobNumber\":\"A1\"}", SdkCashier.class));
        OnlinePayApi.submitPosScanPay(8, new BigDecimal("2.00"), "wx", "13", "pay", ApiRequest.defaultRetryPolicy());
        assertEquals("A1", waitPosted("pos/v1/UnifiedPayment/posscanclient", 2).get(1).get("cashierNumber").getAsString());

        OnlinePayApi.cancelUnifiedPayment(9L, "1", "pay");
        assertEquals(1, DatabaseHelper.count("clientOperateLog", "operateContent LIKE ?", new String[]{"%paymentId是9%"}));
        assertEquals(9L, waitPosted("pos/v1/UnifiedPayment/cancel", 1).get(0).get("paymentId").getAsLong());
    }

    // CORE-09
    @Test
    public void refundSendsOneIdentifierAndANewRefundUidEachTime() throws Exception {
        RefundApi.refundUnifiedPayment("", 123, new BigDecimal("5.00"), "refund");
        RefundApi.refundUnifiedPayment("L5", 123, new BigDecimal("5.00"), "refund");
        List<JsonObject> bodies = waitPosted("pos/v1/UnifiedPayment/refund", 2);
        JsonObject byId = bodies.get(0).has("paymentId") ? bodies.get(0) : bodies.get(1);
        JsonObject byOrderNo = bodies.get(0).has("paymentId") ? bodies.get(1) : bodies.get(0);
        assertEquals("123", byId.get("paymentId").getAsString());
        assertFalse(byId.has("localOrderNo"));
        assertEquals("L5", byOrderNo.get("localOrderNo").getAsString());
        assertFalse(byOrderNo.has("paymentId"));

        String first = new String(OnlinePayApi.refundByExternalOrderNo(1, "E1", BigDecimal.ONE, "r").getBody(), StandardCharsets.UTF_8);
        String second = new String(OnlinePayApi.refundByExternalOrderNo(1, "E1", BigDecimal.ONE, "r").getBody(), StandardCharsets.UTF_8);
        assertNotEquals(JsonUtil.gson().fromJson(first, JsonObject.class).get("refundUid"),
                JsonUtil.gson().fromJson(second, JsonObject.class).get("refundUid"));
    }

    // CORE-10
    @Test
    public void ticketRefundChecksUseV2PathsAndLeaveUnsetFieldsOut() {
        ValririoAccount account = new ValririoAccount();
        account.setAccount("shop1");
        TestSession.signIn(account, null, null);
        assertTrue(TicketRefundApi.INSTANCE.partRefundValid(3L, null).getUrl().endsWith("orderService/ticketRefund/v2/partRefund/valid"));
        PatryRefundRequest request = JsonUtil.gson().fromJson("{\"uid\":3,\"newTicketSn\":\"S2\"}", PatryRefundRequest.class);
        JsonObject body = JsonUtil.gson().fromJson(new String(TicketRefundApi.INSTANCE.partRefund(request, null).getBody(),
                StandardCharsets.UTF_8), JsonObject.class);
        assertEquals("S2", body.get("newTicketSn").getAsString());
        assertFalse(body.has("refundComment"));
    }

    // CORE-10: the server's ticket search comes back as a TicketQuerySearchResult page
    @Test
    public void ticketSearchGivesTheServersPage() throws Exception {
        LocalServer.put("ticket", JsonUtil.gson().fromJson("{\"uid\":41,\"sn\":\"S1\",\"totalAmount\":12.5}", JsonObject.class));
        LocalServer.put("ticket", JsonUtil.gson().fromJson("{\"uid\":42,\"sn\":\"T2\",\"totalAmount\":3}", JsonObject.class));
        TicketQuerySearchResult[] page = new TicketQuerySearchResult[1];
        RefundApi.searchTickets("S1", "2026-12-01 00:00:00", "2026-12-31 23:59:59", 20, null, null)
                .onSuccess(response -> page[0] = response.getResult());
        for (int i = 0; i < 500 && page[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, page[0].getTotalCount());
        assertEquals("S1", page[0].getResult().get(0).getSn());
        assertEquals(0, new BigDecimal("12.5").compareTo(page[0].getResult().get(0).getTotalAmount()));
    }

    // CORE-14
    @Test
    public void groupBuyCouponCancelTakesBackOneUse() throws Exception {
        ThirdCouponRequests.INSTANCE.cancelCoupon("C100", 1, 2, "coupon");
        JsonObject body = waitPosted("ThirdCoupon/cancelCoupon", 1).get(0);
        assertEquals("C100", body.get("code").getAsString());
        assertEquals(1, body.get("consumeNum").getAsInt());
        assertEquals(2, body.get("sourceType").getAsInt());
    }
}
