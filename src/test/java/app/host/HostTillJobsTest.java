/*
 * Runs the host till end to end over local sockets. Each test starts a local API server and the
 * host service, and signs the till in as role 0. It then connects a second client as an extension
 * and sends it actions, which the host passes to the till. The till's reply comes back as a
 * NotifyInformation whose action data is parsed as JSON. The tests check that JSON along with the
 * till's shared state: AppState.hangReceipts, the category table and test network printers. These
 * are static and shared across tests, so tearDown stops the services and removes the hung order,
 * category row and printer config a test may leave behind.
 */
package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import api.ApiConfig;
import app.db.CategoryDao;
import app.db.DatabaseHelper;
import app.pendingorder.ChainPrintHelper;
import app.settings.AppSettings2;
import app.settings.ManagerHangReceipt;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.TestPrinters;
import cn.valririo.www.mo.HangReceipt;
import config.AppConfig2;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.communication.entity.NotifyInformation;
import hostservice.HostService;
import server.HostServerInfo;
import server.LocalServer;
import service.HangJobSender;

/**
 * The host till (role 0) carries out what the restaurant host (the stand-in hostservice.HostService) passes on from a
 * client: the test plays another till, an extension logged in to the host (HostClient), and reads the till's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HostTillJobsTest {

    /**
     * The other till; it stays null until startHostTill runs, so tearDown checks it before
     * stopping it.
     */
    private HostClient extension;

    @After
    public void tearDown() throws Exception {
        HostSession.stop();
        if (extension != null) {
            extension.stop();
        }
        // Every hang test hangs order 9901 and asserts on its product count or absence, so it must
        // not carry over into the next test.
        if (hung(9901) != null) {
            ManagerHangReceipt.removeHangReceipts(Collections.singletonList(hung(9901)), false);
        }
        // Clears the table order switch so no test sees a value left by another.
        System.clearProperty("feature.isTableOrderEnabled");
        // Removes the category row that the kitchen print test inserts for product 8801.
        DatabaseHelper.getDatabase().delete("cate", "productUid=?", new String[]{"8801"});
        // Empties the static printer list and manager so the next test builds its printers from
        // its own settings.
        AppConfig2.kitchenPrinters = new ArrayList<>();
        AppConfig2.printerManager = null;
        HostService.stop();
        LocalServer.stop();
        LocalServer.reset();
    }

    /** The host till logs in to the host; an extension logs in beside it. */
    private void startHostTill() throws Exception {
        // Port 0 lets the server pick a free port. The returned port becomes the API base URL, so
        // the till's HTTP calls reach this server.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // The port returned here is the only server the extension is given.
        int port = HostService.start(0, "HOST-1");
        HostClientTest.signIn(0);
        // The extension logs in only after the till's cluster and client managers are ready, so
        // the host has a till to pass actions to.
        HostClientTest.waitFor(() -> HostClusterManager.getInstance().isReady() && HostClientManager.getInstance().isConnected());
        extension = HostClient.create();
        extension.login("shop1", 1, "1", (byte) 3, "EXT-1", "ext", "token", null);
        extension.setServers(Collections.singletonList(new HostServerInfo("127.0.0.1", port)));
        extension.start();
        HostClientTest.waitFor(() -> extension.isConnected());
    }

    /** The extension's action, which the host passes to the till; gives the till's response. */
    private JsonObject forward(int actionType, String request) throws Exception {
        // Hands the answer from the callback thread to the waiting test thread.
        BlockingQueue<NotifyInformation> answers = new LinkedBlockingQueue<>();
        ActionRequestCallbackData data = new ActionRequestCallbackData(actionType, "extension");
        data.setNotifyCallback(answers::add);
        extension.sendAction(data, JsonParser.parseString(request), 11L);
        // Waits at most ten seconds; a null here means no answer came, and the assertion names the
        // action type.
        NotifyInformation answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer to " + actionType, answer);
        // Code 0 only says the answer arrived; the till's own verdict is the "status" field of the
        // JSON.
        assertEquals(0, answer.getCode());
        // Runs work the till posted to the main looper, so state checks after this call see its
        // effect.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return JsonParser.parseString(answer.getActionItem().getActionData()).getAsJsonObject();
    }

    /**
     * Scans the till's hung receipts by uid and gives null when none matches, which the tests use
     * to prove an order has left.
     */
    private static HangReceipt hung(long uid) {
        for (HangReceipt receipt : AppState.hangReceipts) {
            if (receipt.getUid() == uid) {
                return receipt;
            }
        }
        return null;
    }

    // A client's hang (3001) is hung on the host till, and its split-off item (3002, quantity 0) leaves the order
    @Test
    public void clientHangAndItemChangeAreAppliedOnTheHostTill() throws Exception {
        startHostTill();
        // Two lines: Rice 2 × 6 = 12 and Tea 1 × 3 = 3, for a net amount of 15.
        String order = "{\"uid\":9901,\"sameId\":9902,\"markNO\":\"8\",\"datetime\":\"2026-12-17 10:00:00\",\"count\":2,"
                + "\"netAmount\":15,\"items\":["
                + "{\"uid\":9911,\"productUid\":9001,\"productName\":\"Rice\",\"quantity\":2,\"productSellingPrice\":6,\"discount\":100,\"existingRemarks\":[],\"groupBatchUId\":0,\"netAmount\":12},"
                + "{\"uid\":9912,\"productUid\":9002,\"productName\":\"Tea\",\"quantity\":1,\"productSellingPrice\":3,\"discount\":100,\"existingRemarks\":[],\"groupBatchUId\":0,\"netAmount\":3}]}";
        JsonObject answer = forward(HangJobSender.ACTION_HANG_JOB,
                "{\"hangAction\":1,\"markNO\":\"8\",\"splitAction\":true,\"sdkSocketOrder\":" + order + "}");
        assertEquals("success", answer.get("status").getAsString());
        assertEquals(2, hung(9901).getProducts().size());
        // The till's answer lists its hung orders, so item 9912 shows up in the text.
        assertTrue(answer.toString().contains("9912"));

        // Setting item 9912 to quantity 0 takes that line out of order 9901.
        answer = forward(HangJobSender.ACTION_HANG_ITEM_CHANGE, "{\"originalOrderUid\":9901,\"splitAction\":true,"
                + "\"socketHangItemChanges\":[{\"hangOrderUid\":9901,\"hangOrderItemUid\":9912,\"quantity\":0}]}");
        HangReceipt receipt = hung(9901);
        assertEquals(1, receipt.getProducts().size());
        // With Tea gone, the amount drops from 15 to 12, leaving only Rice at 2 × 6.
        assertEquals(0, new BigDecimal("12").compareTo(receipt.getAmount()));
        assertFalse(answer.toString().contains("9912"));
    }

    // A client's hung order taken back and paid there comes as its items at quantity 0 (3002), and leaves the host till
    @Test
    public void aClientsHungOrderPaidThereLeavesTheHostTill() throws Exception {
        startHostTill();
        String order = "{\"uid\":9901,\"sameId\":9902,\"markNO\":\"8\",\"datetime\":\"2026-12-17 10:00:00\",\"count\":2,"
                + "\"netAmount\":15,\"items\":["
                + "{\"uid\":9911,\"productUid\":9001,\"productName\":\"Rice\",\"quantity\":2,\"productSellingPrice\":6,\"discount\":100,\"existingRemarks\":[],\"groupBatchUId\":0,\"netAmount\":12},"
                + "{\"uid\":9912,\"productUid\":9002,\"productName\":\"Tea\",\"quantity\":1,\"productSellingPrice\":3,\"discount\":100,\"existingRemarks\":[],\"groupBatchUId\":0,\"netAmount\":3}]}";
        forward(HangJobSender.ACTION_HANG_JOB, "{\"hangAction\":1,\"markNO\":\"8\",\"sdkSocketOrder\":" + order + "}");
        // Every item of 9901 is set to quantity 0, which empties the order. The till drops it from
        // its hung receipts and from the list it answers with.
        JsonObject answer = forward(HangJobSender.ACTION_HANG_ITEM_CHANGE, "{\"originalOrderUid\":9901,\"splitAction\":true,\"socketHangItemChanges\":["
                + "{\"hangOrderUid\":9901,\"hangOrderItemUid\":9911,\"quantity\":0},{\"hangOrderUid\":9901,\"hangOrderItemUid\":9912,\"quantity\":0}]}");
        assertEquals(null, hung(9901));
        assertFalse(answer.toString().contains("9901"));
    }

    // A client's kitchen print is printed on the host's kitchen printer (the kitchen 1 printer of the
    // settings) that the dish's category names
    @Test
    public void clientKitchenPrintIsPrintedOnTheHostsKitchenPrinter() throws Exception {
        // Cleared so the printer manager is built again after the kitchen 1 address below is set.
        AppConfig2.printerManager = null;
        try (TestPrinters.NetPrinter kitchen = new TestPrinters.NetPrinter()) {
            // Points kitchen printer 1 at the test printer before the till starts.
            AppSettings2.setKitchenPrinterIpInfo1(kitchen.address());
            startHostTill();
            CategoryDao.getInstance();
            ContentValues cate = new ContentValues();
            cate.put("productUid", 8801L);
            // Printer uid "1" ties product 8801's category to kitchen printer 1, the one set
            // above.
            cate.put("printerUids", "1");
            DatabaseHelper.getDatabase().insert("cate", null, cate);

            JsonObject answer = forward(ChainPrintHelper.ACTION_KITCHEN_PRINT, "{\"status\":4,\"flag\":0,"
                    + "\"pendingOrderExtend\":{\"order\":{\"uid\":77,\"tableUid\":5},\"orderItems\":[{\"uid\":1,\"productUid\":8801,"
                    + "\"productName\":\"Soup\",\"isNullCodeProduct\":true,\"quantity\":1,\"subTotal\":9}]},"
                    + "\"table\":{\"uid\":5,\"name\":\"A5\"}}");
            assertEquals(1, answer.get("printNum").getAsInt());
            // Waits until the dish name reaches the test printer.
            assertTrue(kitchen.await("Soup"));
        } finally {
            // Clears the address and reloads the app so later tests do not print to the closed
            // test printer.
            AppSettings2.setKitchenPrinterIpInfo1("");
            cn.valririo.www.app.ManagerApp.getInstance().reload();
        }
    }

    // In kitchen print mode 2 a client's combined print is the order's table bill, printed by the host till on
    // the receipt printer of its settings
    @Test
    public void clientCombinedPrintIsPrintedOnTheHostsReceiptPrinter() throws Exception {
        AppConfig2.printerManager = null;
        try (TestPrinters.NetPrinter receipt = new TestPrinters.NetPrinter()) {
            AppSettings2.setPrinterIpInfo(receipt.address());
            startHostTill();
            // One line of two Teas with a subtotal of 18, on table A5 of order 78.
            JsonObject answer = forward(ChainPrintHelper.ACTION_COMBINED_PRINT, "{\"status\":0,\"flag\":0,"
                    + "\"pendingOrderExtend\":{\"order\":{\"uid\":78,\"tableUid\":5,\"totalAmount\":18},\"orderItems\":[{\"uid\":2,"
                    + "\"productUid\":8802,\"productName\":\"Tea\",\"isNullCodeProduct\":true,\"quantity\":2,\"subTotal\":18}]},"
                    + "\"table\":{\"uid\":5,\"name\":\"A5\"}}");
            assertEquals(1, answer.get("printNum").getAsInt());
            // Waits until the total line has arrived before reading the whole printout.
            assertTrue(receipt.await("18.00\n"));
            // The (?s) flag lets .* span lines. The pattern needs the table name A5 before the
            // line "Tea 2 18.00", and the printout is the failure message.
            assertTrue(receipt.text(), receipt.text().matches("(?s).*A5.*Tea\\s+2\\s+18\\.00.*"));
        } finally {
            AppSettings2.setPrinterIpInfo("");
            cn.valririo.www.app.ManagerApp.getInstance().reload();
        }
    }

    // A malformed hang job is answered as failed and the till keeps serving: the next one is hung and answered
    @Test
    public void aMalformedHangJobIsAnsweredAsFailedAndTheNextIsStillServed() throws Exception {
        startHostTill();
        // Here sdkSocketOrder is an array, not an order object, so the job cannot be read and is
        // answered "fail".
        assertEquals("fail", forward(HangJobSender.ACTION_HANG_JOB, "{\"hangAction\":1,\"sdkSocketOrder\":[1,2]}").get("status").getAsString());
        String order = "{\"uid\":9901,\"sameId\":9902,\"markNO\":\"8\",\"datetime\":\"2026-12-17 10:00:00\",\"count\":1,\"netAmount\":6,\"items\":["
                + "{\"uid\":9911,\"productUid\":9001,\"productName\":\"Rice\",\"quantity\":1,\"productSellingPrice\":6,\"discount\":100,\"existingRemarks\":[],\"groupBatchUId\":0,\"netAmount\":6}]}";
        // The same till still answers the next well-formed job with "success".
        assertEquals("success", forward(HangJobSender.ACTION_HANG_JOB, "{\"hangAction\":1,\"markNO\":\"8\",\"sdkSocketOrder\":" + order + "}")
                .get("status").getAsString());
        assertEquals(1, hung(9901).getProducts().size());
    }

    // A hang job with no lines is refused and keeps nothing: the next job is answered with its own order alone
    @Test
    public void aRefusedHangJobKeepsNothing() throws Exception {
        startHostTill();
        // Order 9905 has an empty item list, which the till refuses.
        assertEquals("fail", forward(HangJobSender.ACTION_HANG_JOB, "{\"hangAction\":1,\"markNO\":\"9\",\"sdkSocketOrder\":"
                + "{\"uid\":9905,\"sameId\":9906,\"markNO\":\"9\",\"datetime\":\"2026-12-17 09:00:00\",\"items\":[]}}").get("status").getAsString());
        String order = "{\"uid\":9901,\"sameId\":9902,\"markNO\":\"8\",\"datetime\":\"2026-12-17 10:00:00\",\"count\":2,"
                + "\"netAmount\":15,\"items\":["
                + "{\"uid\":9911,\"productUid\":9001,\"productName\":\"Rice\",\"quantity\":2,\"productSellingPrice\":6,\"discount\":100,\"existingRemarks\":[],\"groupBatchUId\":0,\"netAmount\":12},"
                + "{\"uid\":9912,\"productUid\":9002,\"productName\":\"Tea\",\"quantity\":1,\"productSellingPrice\":3,\"discount\":100,\"existingRemarks\":[],\"groupBatchUId\":0,\"netAmount\":3}]}";
        JsonObject answer = forward(HangJobSender.ACTION_HANG_JOB, "{\"hangAction\":1,\"markNO\":\"8\",\"sdkSocketOrder\":" + order + "}");
        assertEquals("success", answer.get("status").getAsString());
        // Only one hung order comes back, with both its items, so nothing of the refused 9905 was
        // kept.
        assertEquals(1, answer.getAsJsonArray("socketHangOrders").size());
        assertEquals(2, answer.getAsJsonArray("socketHangOrders").get(0).getAsJsonObject().getAsJsonArray("items").size());
        assertEquals(null, hung(9905));
    }

    // In a shop with areas, a numbered hang (no table) taken back and paid at the extension leaves the host till
    @Test
    public void aNumberedHangPaidAtTheExtensionLeavesTheHostTillOfAShopWithAreas() throws Exception {
        // An area row (uid 78, "Hall") makes this a shop with areas for the test.
        app.db.RestaurantAreaDao.getInstance().insert(new com.google.gson.Gson().fromJson("{\"uid\":78,\"name\":\"Hall\"}", cn.valririo.www.vo.SdkRestaurantArea.class));
        try {
            startHostTill();
            String order = "{\"uid\":9901,\"sameId\":9902,\"markNO\":\"8\",\"datetime\":\"2026-12-17 10:00:00\",\"count\":1,\"netAmount\":6,\"items\":["
                    + "{\"uid\":9911,\"productUid\":9001,\"productName\":\"Rice\",\"quantity\":1,\"productSellingPrice\":6,\"discount\":100,\"existingRemarks\":[],\"groupBatchUId\":0,\"netAmount\":6}]}";
            // The till's answer after hanging lists order 9901.
            assertTrue(forward(HangJobSender.ACTION_HANG_JOB, "{\"hangAction\":1,\"markNO\":\"8\",\"sdkSocketOrder\":" + order + "}").toString().contains("9901"));
            // The single item goes to quantity 0, as when the order is taken back and paid at the
            // extension.
            JsonObject answer = forward(HangJobSender.ACTION_HANG_ITEM_CHANGE, "{\"originalOrderUid\":9901,\"splitAction\":true,\"socketHangItemChanges\":["
                    + "{\"hangOrderUid\":9901,\"hangOrderItemUid\":9911,\"quantity\":0}]}");
            assertEquals("success", answer.get("status").getAsString());
            assertEquals(null, hung(9901));
            assertFalse(answer.toString().contains("9901"));
        } finally {
            // Deletes the area and reloads the areas, so later tests run in a shop without areas.
            app.db.RestaurantAreaDao.getInstance().delete("uid=?", new String[]{"78"});
            cn.valririo.www.app.SessionLoader.loadAreas();
        }
    }
}
