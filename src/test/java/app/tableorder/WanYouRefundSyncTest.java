/*
 * Robolectric tests of WanYouRefundSync. setUp points the API at a local server, sets shop number
 * S01 and the cart's ticket uid 555. Each test calls syncRefundToWanYou, then polls until enough
 * posts reach the reverse path and the CloudSyncManager table is empty again. A partial refund is
 * posted with type 3, the cart's ticket uid as orderId, and per-line details; a full refund is
 * posted with type 2 and the ticket's own uid. tearDown clears the shop number, the sync rows and
 * the server.
 */
package app.tableorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import api.ApiConfig;
import app.db.CloudSyncManager;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.WanYouSyncData;
import cn.valririo.www.vo.refund.PatryRefundValid.RefundInfos.RefundItem;
import server.LocalServer;

/** A refund is sent back to the WanYou card system; the record waits in the sync table until the server took it. */
@RunWith(RobolectricTestRunner.class)
public class WanYouRefundSyncTest {

    /**
     * The path on the local server whose received posts the tests read.
     */
    private static final String PATH = "wanyou/order/reverse";

    @Before
    public void setUp() throws Exception {
        // The server is reset before it starts, so posts from an earlier test are not counted by
        // waitPosted.
        LocalServer.reset();
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        AppConfig.wanYouConfig.setShopNo("S01");
        AppState.sellingManager.ticketUid = 555L;
    }

    @After
    public void tearDown() {
        AppConfig.wanYouConfig.setShopNo(null);
        CloudSyncManager.getInstance().delete(null, null);
        LocalServer.stop();
        LocalServer.reset();
    }

    /**
     * Builds a refund item with a refunded amount and an optional ticket line; passing null json
     * leaves it with no line.
     */
    private static RefundItem item(String refund, String json) {
        RefundItem item = new RefundItem();
        item.setSelectTotalAmount(new BigDecimal(refund));
        item.setSdkTicketItem(json == null ? null : JsonUtil.getGson().fromJson(json, SdkTicketItem.class));
        return item;
    }

    /**
     * Waits for two conditions together: at least count posts on the path, and an empty sync
     * table, since a record stays there until the server has taken it. The wait ends after 10
     * seconds either way and returns whatever was posted, so a timeout shows up as a failing
     * assertion.
     */
    private static List<JsonObject> waitPosted(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while ((LocalServer.posted(PATH).size() < count || CloudSyncManager.getInstance().count(null, null) > 0)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return LocalServer.posted(PATH);
    }

    @Test
    public void partialAndFullRefundsAreSentWithTheirTypeAndOrder() throws Exception {
        WanYouSyncData syncData = JsonUtil.getGson().fromJson("{\"wanYouPayType\":3,\"wanYouCustCardNo\":\"C9\"}", WanYouSyncData.class);
        SdkTicket ticket = JsonUtil.getGson().fromJson("{\"uid\":777,\"totalOriginalMoneyWithTax\":30}", SdkTicket.class);
        // Two refunds of 10 each: one tied to the Tea line of quantity 3 and total 10, the other
        // with no line. payAmount sums both to 20, but only the item with a line becomes a detail,
        // priced 10 / 3 = 3.333333333.
        List<RefundItem> items = Arrays.asList(
                item("10", "{\"sdkProduct\":{\"uid\":1,\"name\":\"Tea\"},\"quantity\":3,\"totalAmount\":10}"),
                item("10", null));

        WanYouRefundSync.INSTANCE.syncRefundToWanYou(false, syncData, ticket, items);
        JsonObject partial = waitPosted(1).get(0);
        assertEquals("3", partial.get("type").getAsString());
        assertEquals("555", partial.get("orderId").getAsString());
        assertEquals("S01", partial.get("shopNo").getAsString());
        assertEquals("3", partial.get("payType").getAsString());
        assertEquals(0, new BigDecimal("20").compareTo(partial.get("payAmount").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("30").compareTo(partial.get("tradeAmount").getAsBigDecimal()));
        assertEquals("C9", partial.getAsJsonObject("custInfo").get("custCardNo").getAsString());
        assertEquals(1, partial.getAsJsonArray("details").size());
        JsonObject detail = partial.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals("1", detail.get("skuId").getAsString());
        assertEquals(0, new BigDecimal("10").compareTo(detail.get("total").getAsBigDecimal()));
        assertEquals("3.333333333", detail.get("price").getAsString());
        // The sync record is removed once the server has accepted the post.
        assertEquals(0, CloudSyncManager.getInstance().count(null, null));

        // The full refund is posted second, with type 2 and the ticket's uid 777 instead of the
        // cart's 555; the server then holds both records under wanYouReverse.
        WanYouRefundSync.INSTANCE.syncRefundToWanYou(true, syncData, ticket, items);
        JsonObject full = waitPosted(2).get(1);
        assertEquals("2", full.get("type").getAsString());
        assertEquals("777", full.get("orderId").getAsString());
        assertTrue(LocalServer.all("wanYouReverse").size() == 2);
    }

    // 1 of a line of 3 at 30.00 is refunded: the detail sends the refunded 10.00, not the line's 30.00
    @Test
    public void partialRefundDetailCarriesTheRefundedAmount() throws Exception {
        WanYouSyncData syncData = JsonUtil.getGson().fromJson("{\"wanYouPayType\":3}", WanYouSyncData.class);
        SdkTicket ticket = JsonUtil.getGson().fromJson("{\"uid\":777,\"totalOriginalMoneyWithTax\":30}", SdkTicket.class);
        // One refund of 10 against a line of quantity 1 and total 30. payAmount, the detail's
        // total and its price all come out as 10, while num is 1.
        List<RefundItem> items = Arrays.asList(item("10", "{\"sdkProduct\":{\"uid\":1,\"name\":\"Tea\"},\"quantity\":1,\"totalAmount\":30}"));

        WanYouRefundSync.INSTANCE.syncRefundToWanYou(false, syncData, ticket, items);
        JsonObject partial = waitPosted(1).get(0);
        assertEquals(0, new BigDecimal("10").compareTo(partial.get("payAmount").getAsBigDecimal()));
        JsonObject detail = partial.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(0, BigDecimal.ONE.compareTo(detail.get("num").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("10").compareTo(detail.get("total").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("10").compareTo(new BigDecimal(detail.get("price").getAsString())));
    }
}
