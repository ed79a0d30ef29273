/*
 * Exercises how a kitchen order is split across printers. A row in the "cate" table maps a dish
 * uid to a comma-separated list of printer uids. The dispatcher queues tickets for the matching
 * printers and for the general printer, and RecordingPrinters, installed as the printer manager,
 * captures the jobs the queue hands to printers. Setup swaps in the recorder, empties the shared
 * print queue and adds one category row; teardown deletes the rows and clears the printer globals.
 * Every test relies on that before-and-after pairing.
 */
package app.kitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.db.CategoryDao;
import app.db.DatabaseHelper;
import app.print.PrintTaskQueue;
import cn.valririo.www.hostclient.objects.ClientPrintData;
import cn.valririo.www.hostclient.objects.PrintDataSource;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.hardware.printer.KitchenPrinter;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import config.AppConfig2;

/** Host-side kitchen dispatch: category printers, the general printer and the KDS push. */
@RunWith(RobolectricTestRunner.class)
public class KitchenDispatchTest {
    /**
     * One plain Gson builds printers, dishes and request objects from JSON text throughout.
     */
    private static final Gson GSON = new Gson();
    private RecordingPrinters printers;

    @Before
    public void setUp() {
        printers = new RecordingPrinters();
        AppConfig2.printerManager = printers;
        // Discards tasks an earlier test left in the shared queue, so every recorded job comes
        // from this test.
        while (PrintTaskQueue.getInstance().pollPrintTask() != null) {
        }
        CategoryDao.getInstance();
        ContentValues cate = new ContentValues();
        cate.put("productUid", 801L);
        // With "3,5", dish 801 is routed to both printer 3 and printer 5.
        cate.put("printerUids", "3,5");
        DatabaseHelper.getDatabase().insert("cate", null, cate);
    }

    @After
    public void tearDown() {
        // Deletes the rows for dishes 801 and 804 that setup and the tests insert, so each test
        // starts from setup's single row.
        DatabaseHelper.getDatabase().delete("cate", "productUid IN (?, ?)", new String[]{"801", "804"});
        AppConfig2.generalKitchenPrinter = null;
        AppConfig2.kitchenPrinters = new ArrayList<>();
        AppConfig2.printerManager = null;
    }

    /**
     * The tests use deviceType 0 for a paper printer; deviceType 1, in the KDS test, sends the
     * order as JSON over a socket instead.
     */
    private static LocalUserPrinter printer(long uid, int deviceType) {
        return GSON.fromJson("{\"userPrinter\":{\"uid\":" + uid + ",\"name\":\"P" + uid + "\",\"printType\":1},"
                + "\"deviceType\":" + deviceType + ",\"ip\":\"127.0.0.1\"}", LocalUserPrinter.class);
    }

    /**
     * Every dish has quantity 2, amount 20 and order batch uid 66. The batch uid shows up again as
     * "uid" in the KDS message.
     */
    private static Product dish(long uid, String attribute2) {
        Product p = new Product(GSON.fromJson("{\"uid\":" + uid + ",\"name\":\"D" + uid + "\",\"attribute2\":\""
                + attribute2 + "\"}", SdkProduct.class), new BigDecimal("2"));
        p.setAmount(new BigDecimal("20"));
        p.setOrderBatchUid(66L);
        return p;
    }

    /**
     * Dispatches dishes 801 ("n"), 802 ("y") and 803 ("n") for source order 77 from pad "pad-1".
     * It returns getPrintNum, the number of tickets the dispatcher reports.
     */
    private static int dispatch(String kitchenJson) {
        return new KitchenPrintDispatcher().printKitchenTicket(
                GSON.fromJson(kitchenJson, ClientPrintData.KitchenPrint.class),
                Arrays.asList(dish(801, "n"), dish(802, "y"), dish(803, "n")),
                GSON.fromJson("{\"orderUid\":77}", PrintDataSource.class), null, null, null, "pad-1").getPrintNum();
    }

    @Test
    public void categoryPrintersAndGeneralPrinterEachGetATicket() throws Exception {
        AppConfig2.kitchenPrinters = new ArrayList<>(Arrays.asList(printer(3, 0), printer(5, 0)));
        AppConfig2.generalKitchenPrinter = printer(9, 0);

        // Three tickets: one each for printers 3 and 5 through setup's category row, and one for
        // general printer 9.
        assertEquals(3, dispatch("{\"flag\":0,\"tableInfo\":\"A1\",\"dateTime\":\"2026-12-16 12:00:00\"}"));
        // The queue is drained onto each task's printer as the print core's kitchen ticket.
        RecordingPrinters.await(() -> printers.printerJobs.size() >= 3);
        // A TreeMap keeps printer uids sorted, so its toString can be compared with a fixed
        // string. A second job for the same printer would overwrite the first.
        Map<Long, List<Long>> byPrinter = new TreeMap<>();
        String general = "";
        for (PrintJob job : printers.printerJobs) {
            byPrinter.put(((KitchenTicketPrintJob) job).getPrinterUid(), job.getProductUids());
            // Only the general printer's ticket is rendered to text, to check which dish names it
            // lists.
            if (((KitchenTicketPrintJob) job).getPrinterUid() == 9) {
                general = String.join("", job.toPrintStrings(new KitchenPrinter(9)));
            }
        }
        // Printers 3 and 5 get only 801, the dish their category row names. General printer 9 gets
        // 801 and 802 but not 803.
        assertEquals("{3=[801], 5=[801], 9=[801, 802]}", byPrinter.toString());
        // The rendered text is passed as the assertion message, so a failure shows what was
        // printed.
        assertTrue(general, general.contains("D801") && general.contains("D802") && !general.contains("D803"));
    }

    // A dish whose two categories both name printer 3 is listed once there and on the general ticket
    @Test
    public void aDishInTwoCategoriesIsListedOnce() throws Exception {
        // A second category row for dish 801 also names printer 3, so printer 3 is reached through
        // two rows.
        ContentValues cate = new ContentValues();
        cate.put("productUid", 801L);
        cate.put("printerUids", "3");
        DatabaseHelper.getDatabase().insert("cate", null, cate);
        AppConfig2.kitchenPrinters = new ArrayList<>(Arrays.asList(printer(3, 0), printer(5, 0)));
        AppConfig2.generalKitchenPrinter = printer(9, 0);

        // Still three tickets: the duplicate row adds no extra ticket for printer 3.
        assertEquals(3, dispatch("{\"flag\":0,\"tableInfo\":\"A1\",\"dateTime\":\"2026-12-16 12:00:00\"}"));
        RecordingPrinters.await(() -> printers.printerJobs.size() >= 3);
        Map<Long, Integer> linesOf801 = new TreeMap<>();
        for (PrintJob job : printers.printerJobs) {
            long uid = ((KitchenTicketPrintJob) job).getPrinterUid();
            // Splitting on "D801" with limit -1 keeps trailing empty pieces, so the piece count
            // minus one is the number of occurrences. For example, text ending in one "D801"
            // splits into two pieces, which gives 1.
            linesOf801.put(uid, String.join("", job.toPrintStrings(new KitchenPrinter(uid))).split("D801", -1).length - 1);
        }
        assertEquals("{3=1, 5=1, 9=1}", linesOf801.toString());
    }

    // A printer that cuts one ticket per unit (print type 2) prints a dish of 1.5 on one ticket
    @Test
    public void aPerUnitPrinterPrintsAFractionalQuantityOnOneTicket() throws Exception {
        // Printer 3 is the only category printer here, even though setup's row for 801 also names
        // printer 5.
        AppConfig2.kitchenPrinters = new ArrayList<>(Arrays.asList(GSON.fromJson(
                "{\"userPrinter\":{\"uid\":3,\"printType\":2},\"deviceType\":0}", LocalUserPrinter.class)));
        Product dish = dish(801, "n");
        // At quantity 1.5 the print count below must still be 1, with that single ticket carrying
        // 801.
        dish.setQty(new BigDecimal("1.5"));

        // An empty data source and a null pad id are passed; the dispatcher must still queue the
        // ticket.
        assertEquals(1, new KitchenPrintDispatcher().printKitchenTicket(
                GSON.fromJson("{\"flag\":0}", ClientPrintData.KitchenPrint.class), Arrays.asList(dish),
                new PrintDataSource(), null, null, null, null).getPrintNum());
        RecordingPrinters.await(() -> printers.printerJobs.size() >= 1);
        assertEquals(Arrays.asList(801L), printers.printerJobs.get(0).getProductUids());
    }

    // a takeaway-status ticket (receipt status 11) on a printer whose rules name neither 8 nor 11 prints as type 8 does
    @Test
    public void statusElevenTicketPrintsLikeTypeEightWhenNoRuleNamesEither() {
        // localUserPrinters is global, so it is saved here and put back in finally.
        List<LocalUserPrinter> saved = AppConfig2.localUserPrinters;
        AppConfig2.localUserPrinters = new ArrayList<>(Arrays.asList(GSON.fromJson("{\"userPrinter\":{\"uid\":12,\"printType\":1,"
                + "\"orderPrintTypeRule\":\"[{\\\"orderType\\\":1,\\\"visible\\\":false}]\"},\"deviceType\":0}", LocalUserPrinter.class)));
        try {
            // The ticket job for printer 12 is built directly, without the dispatcher.
            KitchenTicketPrintJob job = new KitchenTicketPrintJob(new Ticket(GSON.fromJson("{\"uid\":41,\"sn\":\"K41\"}", SdkTicket.class),
                    BigDecimal.ZERO, BigDecimal.ZERO, null, null, 0, 0), Arrays.asList(dish(801, "n")), 12);
            job.setReceiptStatus(11);
            // Printer 12's only rule hides order type 1, so the rendered lines must not be null
            // and must still include dish 801.
            List<String> lines = job.toPrintStrings(new KitchenPrinter(12));
            assertNotNull(lines);
            assertTrue(String.join("", lines).contains("D801"));
        } finally {
            AppConfig2.localUserPrinters = saved;
        }
    }

    // A printer set to sort (printSort 1) gets its lines by category name
    @Test
    public void sortingPrinterListsTicketLinesByCategory() throws Exception {
        ContentValues cate = new ContentValues();
        cate.put("productUid", 804L);
        cate.put("printerUids", "3");
        DatabaseHelper.getDatabase().insert("cate", null, cate);
        // Printer 3 is the only printer, and the "cate" rows for 801 and 804 both name it.
        AppConfig2.kitchenPrinters = new ArrayList<>(Arrays.asList(GSON.fromJson(
                "{\"userPrinter\":{\"uid\":3,\"printType\":1,\"printSort\":1},\"deviceType\":0}", LocalUserPrinter.class)));
        Product soup = dish(801, "n");
        // Each dish gets a category name to sort by: Soup for 801 and Grill for 804.
        soup.getSdkProduct().setSdkCategory(GSON.fromJson("{\"name\":\"Soup\"}", cn.valririo.www.vo.SdkCategory.class));
        Product grill = dish(804, "n");
        grill.getSdkProduct().setSdkCategory(GSON.fromJson("{\"name\":\"Grill\"}", cn.valririo.www.vo.SdkCategory.class));

        assertEquals(1, new KitchenPrintDispatcher().printKitchenTicket(
                GSON.fromJson("{\"flag\":0}", ClientPrintData.KitchenPrint.class), Arrays.asList(soup, grill),
                new PrintDataSource(), null, null, null, null).getPrintNum());
        RecordingPrinters.await(() -> printers.printerJobs.size() >= 1);
        // The dishes go in as 801 then 804. Sorting by category name puts Grill (804) before Soup
        // (801).
        assertEquals(Arrays.asList(804L, 801L), printers.printerJobs.get(0).getProductUids());
    }

    @Test
    public void generalKdsPrinterGetsTheOrderAsJsonInsteadOfPaper() throws Exception {
        // deviceType 1 makes the general printer a KDS, so the order goes out over a socket rather
        // than onto paper.
        AppConfig2.generalKitchenPrinter = printer(9, 1);
        // The test listens on fixed port 9100, where the KDS push must arrive. The 10 second
        // timeout makes accept throw instead of hanging if nothing connects.
        try (ServerSocket kds = new ServerSocket(9100)) {
            kds.setSoTimeout(10000);
            // A count of 0 means no paper ticket was queued for this order.
            assertEquals(0, dispatch("{\"flag\":0,\"noticeKDS\":true,\"tableInfo\":\"A1\",\"cashierName\":\"Ann\","
                    + "\"dateTime\":\"2026-12-16 12:00:00\"}"));
            try (Socket s = kds.accept(); InputStream in = s.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Reads until the sender closes the connection, so the whole message is collected
                // before it is checked.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                String json = new String(out.toByteArray(), StandardCharsets.UTF_8);
                // The message must end in CR LF right after the closing brace of the JSON.
                assertTrue(json, json.endsWith("}\r\n"));
                // 66 is the dishes' order batch uid, 77 the source orderUid, and A1 the tableInfo;
                // each is copied into the KDS JSON, as is the cashier name.
                assertTrue(json, json.contains("\"uid\":66") && json.contains("\"markNo\":77")
                        && json.contains("\"numberName\":\"A1\"") && json.contains("\"cashierName\":\"Ann\""));
                // The KDS gets the same dishes as the general paper ticket: 801 and 802 but not
                // 803.
                assertTrue(json, json.contains("D801") && json.contains("D802") && !json.contains("D803"));
            }
        }
        // The print queue is empty, so the KDS push replaced paper instead of adding to it.
        assertEquals(null, PrintTaskQueue.getInstance().pollPrintTask());
    }

    // A KDS whose "receiveSuccess" answer comes in two pieces has taken the order: it is reported delivered
    @Test
    public void aKdsAnswerArrivingInTwoPiecesCountsAsDelivered() throws Exception {
        // kitchen1Ip is global, so it is saved here and restored in finally.
        String savedIp = AppConfig2.kitchen1Ip;
        try (ServerSocket kds = new ServerSocket(0)) {
            kds.setSoTimeout(10000);
            // The free port goes into kitchen1Ip as host:port, which is where KitchenPrinter(1)
            // connects.
            AppConfig2.kitchen1Ip = "127.0.0.1:" + kds.getLocalPort();
            // The display reads up to the first newline, the end of the order message. It then
            // answers "receiveSuccess" in two writes 200 ms apart, so the reply arrives split.
            Thread display = new Thread(() -> {
                try (Socket s = kds.accept()) {
                    InputStream in = s.getInputStream();
                    while (in.read() != '\n') {
                    }
                    s.getOutputStream().write("receive".getBytes(StandardCharsets.US_ASCII));
                    s.getOutputStream().flush();
                    Thread.sleep(200);
                    s.getOutputStream().write("Success".getBytes(StandardCharsets.US_ASCII));
                    s.getOutputStream().flush();
                    // Keeps reading until the printer closes its side, so the display never drops
                    // the connection first.
                    while (in.read() >= 0) {
                    }
                } catch (Exception ignored) {
                }
            });
            display.start();
            // print must return true, meaning the two pieces were joined and taken as
            // "receiveSuccess".
            assertTrue(new KitchenPrinter(1).print(new KitchenOrder()));
            // Waits up to 10 seconds for the display thread before kitchen1Ip is put back.
            display.join(10000);
        } finally {
            AppConfig2.kitchen1Ip = savedIp;
        }
    }
}
