package app.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import api.ApiConfig;
import app.db.CategoryDao;
import app.db.DatabaseHelper;
import app.pendingorder.ChainPrintHelper;
import app.settings.ManagerHangReceipt;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import config.AppConfig2;
import server.LocalServer;
import service.HangJobSender;

/**
 * The host till (role 0) carries out what the restaurant host passes on from a client (FORHOST requests): the test
 * plays the host on a localhost socket, forwards a client's action and reads the till's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HostTillJobsTest {

    private ServerSocket host;
    private Writer toTill;
    private final BlockingQueue<JsonObject> answers = new LinkedBlockingQueue<>();

    @After
    public void tearDown() throws Exception {
        HostSession.stop();
        if (hung(9901) != null) {
            ManagerHangReceipt.removeHangReceipts(Collections.singletonList(hung(9901)), false);
        }
        System.clearProperty("feature.isTableOrderEnabled");
        DatabaseHelper.getDatabase().delete("cate", "productUid=?", new String[]{"8801"});
        AppConfig2.kitchenPrinters = new ArrayList<>();
        AppConfig2.printerManager = null;
        host.close();
        LocalServer.stop();
        LocalServer.reset();
    }

    /** The host the till logs in to: it keeps the till's forhost answers. */
    private void startHostTill() throws Exception {
        host = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try (Socket s = host.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                in.readLine();
                out.write("{\"type\":\"login\",\"code\":0}\n");
                out.flush();
                toTill = out;
                String line;
                while ((line = in.readLine()) != null) {
                    answers.add(JsonParser.parseString(line).getAsJsonObject());
                }
            } catch (Exception ignored) {
                // the test closed the host
            }
        });
        t.setDaemon(true);
        t.start();
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        JsonObject hostRow = new JsonObject();
        hostRow.addProperty("deviceUid", "HOST-1");
        hostRow.addProperty("ipList", "127.0.0.1");
        hostRow.addProperty("port", String.valueOf(host.getLocalPort()));
        LocalServer.put("host", hostRow);
        HostClientTest.signIn(0);
        HostClientTest.waitFor(() -> HostClusterManager.getInstance().isReady() && toTill != null);
    }

    /** Forwards a client's action to the till and gives the answer's response. */
    private JsonObject forward(int actionType, String request) throws Exception {
        JsonObject dto = new JsonObject();
        dto.addProperty("uid", "r" + actionType);
        dto.addProperty("mode", 1);
        dto.addProperty("notifyType", "NOTIFY_FORHOST");
        dto.addProperty("actionType", actionType);
        dto.addProperty("request", request);
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "forhost");
        frame.addProperty("actionType", actionType);
        frame.add("body", dto);
        toTill.write(frame + "\n");
        toTill.flush();
        JsonObject answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer to " + actionType, answer);
        JsonObject body = answer.getAsJsonObject("body");
        assertEquals("r" + actionType, body.get("uid").getAsString());
        assertEquals(2, body.get("mode").getAsInt());
        return JsonParser.parseString(body.get("response").getAsString()).getAsJsonObject();
    }

    private static HangReceipt hung(long uid) {
        for (HangReceipt receipt : AppState.hangReceipts) {
            if (receipt.getUid() == uid) {
                return receipt;
            }
        }
        return null;
    }

    // CORE-18: a client's hang (3001) is hung on the host till, and its split-off item (3002, quantity 0) leaves the order
    @Test
    public void clientHangAndItemChangeAreAppliedOnTheHostTill() throws Exception {
        startHostTill();
        String order = "{\"uid\":9901,\"sameId\":9902,\"markNO\":\"8\",\"datetime\":\"2026-12-17 10:00:00\",\"count\":2,"
                + "\"netAmount\":15,\"items\":["
                + "{\"uid\":9911,\"productUid\":9001,\"productName\":\"Rice\",\"quantity\":2,\"productSellingPrice\":6,\"discount\":100,\"existingRemarks\":[],\"groupBatchUId\":0,\"netAmount\":12},"
                + "{\"uid\":9912,\"productUid\":9002,\"productName\":\"Tea\",\"quantity\":1,\"productSellingPrice\":3,\"discount\":100,\"existingRemarks\":[],\"groupBatchUId\":0,\"netAmount\":3}]}";
        JsonObject answer = forward(HangJobSender.ACTION_HANG_JOB,
                "{\"hangAction\":1,\"markNO\":\"8\",\"splitAction\":true,\"sdkSocketOrder\":" + order + "}");
        assertEquals("success", answer.get("status").getAsString());
        assertEquals(2, hung(9901).getProducts().size());
        assertTrue(answer.toString().contains("9912"));

        answer = forward(HangJobSender.ACTION_HANG_ITEM_CHANGE, "{\"originalOrderUid\":9901,\"splitAction\":true,"
                + "\"socketHangItemChanges\":[{\"hangOrderUid\":9901,\"hangOrderItemUid\":9912,\"quantity\":0}]}");
        HangReceipt receipt = hung(9901);
        assertEquals(1, receipt.getProducts().size());
        assertEquals(0, new BigDecimal("12").compareTo(receipt.getAmount()));
        assertFalse(answer.toString().contains("9912"));
    }

    // DEV-05: a client's kitchen print reaches the kitchen printer of the dish's category
    @Test
    public void clientKitchenPrintIsPrintedOnTheHostsKitchenPrinter() throws Exception {
        startHostTill();
        RecordingPrinters printers = new RecordingPrinters();
        AppConfig2.printerManager = printers;
        CategoryDao.getInstance();
        ContentValues cate = new ContentValues();
        cate.put("productUid", 8801L);
        cate.put("printerUids", "3");
        DatabaseHelper.getDatabase().insert("cate", null, cate);
        AppConfig2.kitchenPrinters = new ArrayList<>(Collections.singletonList(new Gson().fromJson(
                "{\"userPrinter\":{\"uid\":3,\"name\":\"P3\",\"printType\":1},\"deviceType\":0,\"ip\":\"127.0.0.1\"}", LocalUserPrinter.class)));

        JsonObject answer = forward(ChainPrintHelper.ACTION_KITCHEN_PRINT, "{\"status\":4,\"flag\":0,"
                + "\"pendingOrderExtend\":{\"order\":{\"uid\":77,\"tableUid\":5},\"orderItems\":[{\"uid\":1,\"productUid\":8801,"
                + "\"productName\":\"Soup\",\"isNullCodeProduct\":true,\"quantity\":1,\"subTotal\":9}]},"
                + "\"table\":{\"uid\":5,\"name\":\"A5\"}}");
        assertEquals(1, answer.get("printNum").getAsInt());
        RecordingPrinters.await(() -> !printers.printerJobs.isEmpty());
        KitchenTicketPrintJob job = (KitchenTicketPrintJob) printers.printerJobs.get(0);
        assertEquals(3L, (long) job.getPrinterUid());
        assertEquals(Collections.singletonList(8801L), job.getProductUids());
    }
}
