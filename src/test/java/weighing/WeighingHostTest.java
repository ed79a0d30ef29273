/*
 * Runs the weighing host end to end against real sockets and an in-process HTTP server.
 * WeighingMainNewActivity starts WeighingService, which listens according to the stored
 * weighing_scale_protocol. Protocol 3 takes Toledo XML and protocol 1 DataPack frames over TCP on
 * the port setUp stores, protocol 2 takes Aclas frames on the fixed UDP port 5002, and protocol 4
 * opens nothing. Received PLUs are saved through ProductDao2 and posted to the server, and
 * ProductSync posts in batches and queues image matching after a successful post. Results arrive
 * on background threads and main-looper callbacks, so checks go through waitFor, and tearDown
 * drains the image worker before the next test.
 */
package weighing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiConfig;
import app.db.ProductDao2;
import app.db.ProductImageMatchAttemptTable;
import app.db.ProductUnitDao;
import app.voice.SpUtils;
import app.weighing.WeighingSettings;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.WeighingMainNewActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.service.WeighingService;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer.PullXmlHelper;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer.ScaleTransferListener;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer.TransParserManager;
import cn.valririo.www.vo.SdkProduct;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class WeighingHostTest {

    /**
     * TCP port the service is expected to listen on, chosen afresh in setUp for every test.
     */
    private int port;

    @Before
    public void setUp() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        ValririoAccount account = new ValririoAccount();
        account.setAccount("shop");
        account.setUserId(7);
        TestSession.signIn(account, null, null);
        // Binding port 0 lets the system pick a free port, and closing the socket at once leaves
        // that port for the service to bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Stored before any service is built, so the service listens on the port the tests connect
        // to.
        SpUtils.putString2("weighing_host_port", String.valueOf(port));
    }

    /**
     * A product a test saved is queued for image matching, whose worker waits for each answer that the main looper
     * delivers: its queue is emptied and the looper run until the worker ends, so no later test finds it busy.
     */
    @After
    public void tearDown() throws Exception {
        // Both are private static fields of ProductSync read by reflection, hence get(null); if
        // either name changes there, teardown fails with NoSuchFieldException.
        java.lang.reflect.Field queue = ProductSync.class.getDeclaredField("pendingProducts");
        java.lang.reflect.Field running = ProductSync.class.getDeclaredField("imageWorkerRunning");
        queue.setAccessible(true);
        running.setAccessible(true);
        // Clearing the queue first leaves the worker only its current product to finish.
        if (queue.get(null) != null) {
            ((java.util.Collection<?>) queue.get(null)).clear();
        }
        waitFor(() -> {
            try {
                return !running.getBoolean(null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        LocalServer.stop();
        LocalServer.reset();
    }

    /**
     * Checks before each 25 ms sleep and idles the main looper after it, for up to 20 s; the
     * closing assert evaluates the condition once more, so a success after the last idle still
     * passes.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met within 20 s", done.getAsBoolean());
    }

    /**
     * Binds UDP 5001 and 5002 together and releases both at once; any failure to bind, such as a
     * port still held, gives false.
     */
    private static boolean aclasPortsFree() {
        try (DatagramSocket a = new DatagramSocket(5001); DatagramSocket b = new DatagramSocket(5002)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each call makes a real TCP connection to the port, which succeeds only while something
     * accepts there.
     */
    private boolean listening() {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // The weighing screen starts the service on the stored protocol
    @Test
    public void toledoPluSentToTheServiceIsSavedAsAProduct() throws Exception {
        SpUtils.putInt2("weighing_scale_protocol", 3);
        Robolectric.buildActivity(WeighingMainNewActivity.class).setup();
        Intent started;
        // Robolectric records startService calls without running them, so other started services
        // are skipped until WeighingService's intent or null turns up, and the service is then
        // created by hand with that intent.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !WeighingService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        ServiceController<WeighingService> service = Robolectric.buildService(WeighingService.class, started).create();
        waitFor(this::listening);

        // One item with PLU 7, name Apple, price 12.50 per KGM and alternative id 31234; the
        // product is later looked up under 31234, not 7.
        String xml = "<Message><ItemTransaction><Item><PLU>7</PLU><Description Type=\"ItemName\">Apple</Description>"
                + "<ItemPrice PriceType=\"Price1\" UnitOfMeasureCode=\"KGM\">12.50</ItemPrice><AlternativeItemID>31234</AlternativeItemID>"
                + "</Item></ItemTransaction></Message>";
        try (Socket scale = new Socket("127.0.0.1", port)) {
            scale.setSoTimeout(20000);
            OutputStream out = scale.getOutputStream();
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = scale.getInputStream();
            byte[] reply = new byte[200];
            assertTrue(new String(reply, 0, in.read(reply), StandardCharsets.UTF_8).contains("MessageType=\"Response\""));
        }
        // Both the local save and exactly one insertorupdate post must have happened before the
        // checks below.
        waitFor(() -> ProductDao2.getInstance().findById(31234) != null && LocalServer.posted("auth/pad/products/insertorupdate").size() == 1);
        SdkProduct saved = ProductDao2.getInstance().findById(31234);
        assertNotNull(saved);
        assertEquals("Apple", saved.getName());
        // compareTo rather than equals, because BigDecimal equals also compares scale, so a stored
        // 12.50 would not equal 12.5.
        assertEquals(0, new java.math.BigDecimal("12.5").compareTo(saved.getSellPrice()));
        // Exactly one unit named kg exists after the save, matching the KGM unit of the item
        // price.
        assertEquals(1, ProductUnitDao.getInstance().query("name=?", new String[]{"kg"}).size());
        assertEquals(1, LocalServer.posted("auth/pad/products/insertorupdate").size());

        // Destroying the service must close its listening socket; waitFor polls until connections
        // are refused.
        service.destroy();
        waitFor(() -> !listening());
        assertFalse(listening());
    }

    // In an indented Toledo item the line breaks between the tags replace none of its values
    @Test
    public void indentedToledoItemKeepsItsValues() throws Exception {
        // Line breaks between tags must not overwrite element values; pluNo comes back as the
        // string "7" and the price 12.50 as 1250, in hundredths.
        org.json.JSONObject item = new PullXmlHelper().parser("<Item>\n  <PLU>7</PLU>\n"
                + "  <ItemPrice PriceType=\"Price1\" UnitOfMeasureCode=\"KGM\">12.50</ItemPrice>\n</Item>");
        assertEquals("7", item.getString("pluNo"));
        assertEquals(1250, item.getInt("unitPriceA"));
    }

    // Two Toledo messages that arrive in one read each reach the listener with their own item
    @Test
    public void twoToledoMessagesInOneReadAreBothDelivered() {
        List<String> received = new ArrayList<>();
        ScaleTransferListener listener = new ScaleTransferListener() {
            public void onConnected() {}
            public void onDataReceived(String result) { received.add(result); }
            public void onException(String exception) {}
            public void onIOException(String exception) {}
            public void onStart(String msg) {}
        };
        String message = "<Message><ItemTransaction><Item><PLU>%d</PLU></Item></ItemTransaction></Message>";
        // Both messages are concatenated into one byte array, as a single socket read could
        // deliver them.
        TransParserManager.getInstance().parserXml((String.format(message, 7) + String.format(message, 8)).getBytes(StandardCharsets.UTF_8), listener);
        // Each message gives its own one-element JSON array holding only pluNo, in arrival order.
        assertEquals(java.util.Arrays.asList("[{\"pluNo\":\"7\"}]", "[{\"pluNo\":\"8\"}]"), received);
    }

    // On protocol 1 (barcode scale) a DataPack PLU write frame is answered and its PLU saved as a product
    @Test
    public void dataPackPluWriteIsSavedAsAProduct() throws Exception {
        SpUtils.putInt2("weighing_scale_protocol", 1);
        Robolectric.buildActivity(WeighingMainNewActivity.class).setup();
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !WeighingService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<WeighingService> service = Robolectric.buildService(WeighingService.class, started).create();
        waitFor(this::listening);

        try (Socket scale = new Socket("127.0.0.1", port)) {
            scale.setSoTimeout(20000);
            // PLU 8 with item number 31235; the product is later found under 31235, so the item
            // number, not the PLU, becomes its id.
            scale.getOutputStream().write(dataPackPluWrite(8, "31235", "Pear", 990));
            scale.getOutputStream().flush();
            // Only checks that some reply bytes arrive; their content is not examined.
            assertTrue(scale.getInputStream().read(new byte[200]) > 0);
        }
        waitFor(() -> ProductDao2.getInstance().findById(31235) != null);
        assertEquals("Pear", ProductDao2.getInstance().findById(31235).getName());

        service.destroy();
        waitFor(() -> !listening());
    }

    /** One RL00 PLU write (command 0xCF, control 0: write) of one 68-byte page, with its CRC-16 high byte first. */
    private static byte[] dataPackPluWrite(int pluNo, String itemNo, String name, int price) {
        // The fields fill exactly 68 bytes: a 4-byte PLU, a 13-byte item number and a 28-byte name
        // (Arrays.copyOf zero-pads or cuts them), a zero byte, a 4-byte price, then fixed fields
        // of 1, 1, 2 and 4 bytes and five 2-byte zeros.
        java.nio.ByteBuffer page = java.nio.ByteBuffer.allocate(68).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        page.putInt(pluNo).put(java.util.Arrays.copyOf(itemNo.getBytes(StandardCharsets.US_ASCII), 13))
                .put(java.util.Arrays.copyOf(name.getBytes(StandardCharsets.US_ASCII), 28)).put((byte) 0)
                .putInt(price).put((byte) 1).put((byte) 0).putShort((short) 0).put(new byte[4])
                .putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        // 15 header bytes, the 68-byte page and 2 CRC bytes give 85.
        int length = 15 + 68 + 2;
        java.nio.ByteBuffer frame = java.nio.ByteBuffer.allocate(length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Little-endian header: the lead byte 0x10, the total length 85, then 1, the page size 68
        // and a zero byte, the command 0xCF, two zero shorts and a zero byte, with the page
        // following from offset 15.
        frame.put((byte) 0x10).putShort((short) length).putShort((short) 1).putShort((short) 68).put((byte) 0)
                .putShort((short) 0xCF).putShort((short) 0).putShort((short) 0).put((byte) 0).put(page.array());
        byte[] bytes = frame.array();
        // Computed by the app's own calcCrc16 starting at index 1, so the lead byte is not
        // covered, while the last two bytes are still zero.
        int crc = cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer.BeanConverter.CC.calcCrc16(bytes, 1, length - 2);
        // Written high byte first, unlike the little-endian fields: a CRC of 0xABCD would end the
        // frame with 0xAB, 0xCD.
        bytes[length - 2] = (byte) (crc >> 8);
        bytes[length - 1] = (byte) crc;
        return bytes;
    }

    // An Aclas (ACL) PLU frame on UDP 5002 is answered 0x02 and synced as one batch 500 ms later; a
    // one-digit PLU keeps its leading zeros in the barcode; the Aclas ports are fixed, so test JVMs on one
    // machine take turns with them
    @Test
    public void aclasPluFrameIsAnsweredAndSyncedAfterHalfASecond() throws Exception {
        // FileLock.lock blocks until no other process holds the lock on this shared temp file and
        // is released when the try block ends; the port check then waits out an earlier holder
        // still closing its sockets.
        try (FileChannel file = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "aclas-udp-5002.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE); FileLock turn = file.lock()) {
            waitFor(WeighingHostTest::aclasPortsFree);
            aclasPluFrame();
        }
    }

    private void aclasPluFrame() throws Exception {
        // The settings are reloaded after storing protocol 2, since here the service is built
        // directly rather than through the activity.
        SpUtils.putInt2("weighing_scale_protocol", 2);
        WeighingSettings.loadSettings();
        ServiceController<WeighingService> service = Robolectric.buildService(WeighingService.class).create();
        // The frame leads with 0x0B and carries 64-byte records from offset 3; every byte not set
        // below stays zero.
        byte[] frame = new byte[259];
        frame[0] = 0x0B;
        // The test expects this record to be saved as product 12345 named Pear, with price 12.5
        // and shelf life 5.
        byte[] record = {0x00, 0x00, 0x01, 0x00, 0x12, 0x50, 0x04, 0, 0, 0, 0x00, 0x05, 'P', 'e', 'a', 'r'};
        System.arraycopy(record, 0, frame, 3, record.length);
        frame[3 + 36] = 0x01;
        frame[3 + 37] = 0x23;
        frame[3 + 38] = 0x45;
        // The second record starts 64 bytes after the first; the test expects it to yield product
        // 7 with barcode "00007".
        System.arraycopy(new byte[]{0x00, 0x00, 0x02, 0x00, 0x03, 0x00, 0x09, 0, 0, 0, 0, 0, 'F', 'i', 'g'}, 0, frame, 3 + 64, 15);
        frame[3 + 64 + 38] = 0x07;
        try (DatagramSocket scale = new DatagramSocket()) {
            scale.setSoTimeout(20000);
            scale.send(new DatagramPacket(frame, frame.length, InetAddress.getByName("127.0.0.1"), 5002));
            DatagramPacket reply = new DatagramPacket(new byte[8], 8);
            scale.receive(reply);
            assertEquals(1, reply.getLength());
            assertEquals(0x02, reply.getData()[0]);
        }
        // The main looper's clock advances 400 ms, short of the 500 ms delay, so nothing may be
        // posted or saved yet; the next 150 ms brings it to 550 ms, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(LocalServer.posted("pos/v1/product/saveProductUnits").isEmpty() && ProductDao2.getInstance().findById(12345) == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        waitFor(() -> LocalServer.posted("auth/pad/products/insertorupdate").size() == 1);
        SdkProduct saved = ProductDao2.getInstance().findById(12345);
        assertEquals("Pear", saved.getName());
        assertEquals(0, new java.math.BigDecimal("12.5").compareTo(saved.getSellPrice()));
        assertEquals(5, saved.getShelfLife());
        assertEquals("00007", ProductDao2.getInstance().findById(7).getBarcode());
        service.destroy();
        // Waits until the instance is cleared and both UDP ports can be bound again, so the next
        // Aclas test can open them.
        waitFor(() -> WeighingService.getInstance() == null && aclasPortsFree());
    }

    // An Aclas PLU whose BCD department is 80 to 99 (here 85) is read, not dropped, and saved
    @Test
    public void aclasPluOfDepartment85IsSaved() throws Exception {
        try (FileChannel file = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "aclas-udp-5002.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE); FileLock turn = file.lock()) {
            waitFor(WeighingHostTest::aclasPortsFree);
            SpUtils.putInt2("weighing_scale_protocol", 2);
            WeighingSettings.loadSettings();
            ServiceController<WeighingService> service = Robolectric.buildService(WeighingService.class).create();
            byte[] frame = new byte[259];
            frame[0] = 0x0B;
            System.arraycopy(new byte[]{0x00, 0x00, 0x03, 0x00, 0x04, 0x00, 0x04, 0, 0, (byte) 0x85, 0, 0, 'P', 'l', 'u', 'm'}, 0, frame, 3, 16);
            frame[3 + 38] = 0x08;
            try (DatagramSocket scale = new DatagramSocket()) {
                scale.setSoTimeout(20000);
                scale.send(new DatagramPacket(frame, frame.length, InetAddress.getByName("127.0.0.1"), 5002));
                scale.receive(new DatagramPacket(new byte[8], 8));
            }
            // One 550 ms step passes the 500 ms batch delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
            waitFor(() -> ProductDao2.getInstance().findById(8) != null);
            assertEquals("Plum", ProductDao2.getInstance().findById(8).getName());
            service.destroy();
            waitFor(() -> WeighingService.getInstance() == null && aclasPortsFree());
        }
    }

    /**
     * Creates count products with consecutive uids from firstUid, the name "p" plus the uid and
     * the uid as barcode; isNew only adds a creation time.
     */
    private static List<SdkProduct> products(long firstUid, int count, boolean isNew) {
        List<SdkProduct> list = new ArrayList<>();
        for (long uid = firstUid; uid < firstUid + count; uid++) {
            SdkProduct p = new SdkProduct(uid);
            p.setName("p" + uid);
            p.setBarcode(String.valueOf(uid));
            if (isNew) {
                p.setCreatedDatetime("2026-12-16 10:00:00");
            }
            list.add(p);
        }
        return list;
    }

    @Test
    public void productsArePostedInHundredsAndOnlyASuccessQueuesImageMatching() throws Exception {
        // 250 products give three posts of 100, 100 and 50; the sizes are sorted so the check does
        // not depend on the order in which the posts arrive.
        ProductSync.insertOrUpdateInBatches(products(1000, 250, false));
        waitFor(() -> LocalServer.posted("auth/pad/products/insertorupdate").size() == 3);
        List<Integer> sizes = new ArrayList<>();
        for (JsonObject body : LocalServer.posted("auth/pad/products/insertorupdate")) {
            sizes.add(body.getAsJsonArray("sdkProducts").size());
        }
        Collections.sort(sizes);
        assertEquals(java.util.Arrays.asList(50, 100, 100), sizes);

        ProductSync.insertOrUpdateInBatches(products(2000, 1, true));
        // The post of one new product succeeds, so an image-matching attempt is recorded for uid
        // 2000.
        waitFor(() -> ProductImageMatchAttemptTable.getInstance().hasAttempt(2000));
        assertTrue(ProductImageMatchAttemptTable.getInstance().hasAttempt(2000));

        // With the server stopped the post fails, and after about 0.5 s of polling no attempt may
        // exist for uid 3000.
        LocalServer.stop();
        ProductSync.insertOrUpdateInBatches(products(3000, 1, true));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ProductImageMatchAttemptTable.getInstance().hasAttempt(3000));
    }

    // A protocol the host doesn't know opens no port, and stopping it is harmless
    @Test
    public void unknownProtocolOpensNothing() throws Exception {
        // The service is still started and created for protocol 4; the 100 ms pause gives it time
        // to open a port before the check that none accepts.
        SpUtils.putInt2("weighing_scale_protocol", 4);
        Robolectric.buildActivity(WeighingMainNewActivity.class).setup();
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !WeighingService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        ServiceController<WeighingService> service = Robolectric.buildService(WeighingService.class, started).create();
        Thread.sleep(100);
        assertFalse(listening());
        service.destroy();
    }
}
