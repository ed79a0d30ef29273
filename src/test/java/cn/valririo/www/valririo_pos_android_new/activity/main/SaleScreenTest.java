/*
 * Robolectric tests drive MainActivity through its search and sale screens and check the shared
 * checkout state in AppState.sellingManager, along with toasts, dialogs, fragments and local
 * database rows. Each test calls start() to sign a cashier in and build the activity. tearDown
 * then destroys it, resets the shared cart, sale mode, RFID reader and recognition mode, and
 * deletes product 811, which several tests save. Tests that need the network point ApiConfig at a
 * LocalServer seeded with JSON records and poll the main looper until the background work lands.
 * The scale tests write frames into a named pipe that the app reads as its serial port.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import app.checkout.SellingManager;
import app.settings.AppSettings2;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import rfid.NullRfidReader;
import rfid.RfidReader;

import app.db.CaseProductDao;
import app.db.DatabaseHelper;
import app.db.ProductDao2;
import cn.valririo.www.app.AppState;
import api.ApiConfig;
import app.belrero.SyncStateUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import server.LocalServer;
import java.util.ArrayList;
import java.util.List;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.mo.CashierData;
import app.settings.ManagerHangReceipt;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class SaleScreenTest {

    /**
     * Set by start() and dereferenced in tearDown, so a test that never calls start() would fail
     * in tearDown.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // The activity is taken through pause, stop and destroy in that order before the shared
        // state it used is reset.
        controller.pause().stop().destroy();
        // AppState is static and outlives the activity, so cart lists, sale mode and reader would
        // carry into the next test unless they are reset here; sale mode goes back to 1 because
        // switchesModeOnlyWithAnEmptyCart leaves it at 3.
        AppState.sellingManager.basket.clear();
        AppState.sellingManager.state.products.clear();
        AppState.sellingManager.state.items.clear();
        AppState.sellingManager.saleMode = 1;
        AppState.sellingManager.state.resultProducts.clear();
        AppState.rfidReader = new NullRfidReader();
        // Recognition mode is reset in two places: in the stored settings and in the static
        // AppConfig field.
        app.settings.AppSettings2.setRecognitionModeValue(controller.get().getString(R.string.recognition_mode_close));
        AppConfig.recognitionMode = "";
        // Only uid 811 is removed here; the other uids are either never stored (those built by
        // line()) or deleted in their own test's finally block.
        DatabaseHelper.getDatabase().delete("product", "uid=?", new String[]{"811"});
    }

    /**
     * Stores an enabled product with stock 10 and price 4 through ProductDao2, so that barcode
     * searches and scans find it; the returned object can also serve directly as a basket line.
     */
    private static SdkProduct saveProduct(long uid, String barcode) {
        SdkProduct p = new SdkProduct(uid);
        p.setName("Juice");
        p.setBarcode(barcode);
        p.setEnable(1);
        p.setStock(BigDecimal.TEN);
        p.setSellPrice(new BigDecimal("4"));
        ProductDao2.getInstance().saveProduct(p);
        return p;
    }

    private MainActivity start() {
        // a calculation another test left running must not hold this cart
        SellingManager.callbacksPending = false;
        // The cashier is signed in before the activity is built; setup() takes the activity
        // through create, start and resume.
        TestSession.signIn(null, new SdkCashier(1));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** The search screen the program starts on. */
    private static MainSearchFragment openSearch(MainActivity activity) {
        // The cast holds only while the search screen is still in main_container, that is, right
        // after start().
        return (MainSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Back from the search screen shows the sale screen. */
    private static MainSellFragment openSale(MainActivity activity) {
        // Going back from the search screen swaps in the sale screen; idling the looper runs that
        // pending transaction, and without it findFragmentById would still return the search
        // fragment.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        return (MainSellFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s at most), while
     * SellingManager.callbacksPending is set, running main-looper tasks on each pass so that
     * posted results land. It never fails on timeout; the caller's assertions catch that.
     */
    private static void awaitCalculation() {
        for (int i = 0; i < 100 && SellingManager.callbacksPending; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interruption is rethrown unchecked so the helper needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
        // A last idle flushes anything posted during the final pass.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds an in-memory cart line that is not written to the database, with price 1 and the
     * given quantity; uid 821, for example, gets the name "Item821".
     */
    private static Product line(long uid, BigDecimal qty) {
        SdkProduct p = new SdkProduct(uid);
        p.setName("Item" + uid);
        p.setSellPrice(BigDecimal.ONE);
        return new Product(p, qty);
    }

    /**
     * Checks only the fragments held directly by the given manager, not nested ones, which is why
     * callers choose between the search screen's child manager and the activity's manager.
     */
    private static boolean shows(androidx.fragment.app.FragmentManager manager, Class<?> type) {
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return true;
            }
        }
        return false;
    }

    /** A reader that is connected and reads when asked. */
    private static class FakeReader implements RfidReader {
        boolean reading;

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public boolean isReading() {
            return reading;
        }

        @Override
        public void startReading() {
            reading = true;
        }

        @Override
        public void stopReading() {
            reading = false;
        }

        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public void clearTags() {
        }

        @Override
        public void close() {
        }
    }

    // Back from the start's search screen shows the sale screen; with an empty cart a mode switch is taken, with a basket line it is refused
    @Test
    public void switchesModeOnlyWithAnEmptyCart() {
        MainActivity activity = start();
        MainSellFragment sale = openSale(activity);

        // The cart is empty, so the switch to mode 3 is taken.
        sale.switchMode2(3);
        assertEquals(3, AppState.sellingManager.saleMode);

        AppState.sellingManager.basket.add(new Product(saveProduct(811L, "7700811"), BigDecimal.ONE));
        // The basket now holds one line, so the switch back to 1 is refused: the mode stays 3 and
        // the finish-first toast shows.
        sale.switchMode2(1);
        assertEquals(3, AppState.sellingManager.saleMode);
        assertEquals(activity.getString(R.string.finish_progress_first), ShadowToast.getTextOfLatestToast());
    }

    // A barcode typed into the sale search finds the product in the database and adds one line at its minimum quantity
    @Test
    public void typedBarcodeAddsTheProductToTheCart() {
        saveProduct(811L, "7700811");
        MainActivity activity = start();
        MainSearchFragment search = openSearch(activity);

        search.submitSearch("7700811");
        // The line is added through the selling calculation, so the test waits for it; compareTo
        // is used because BigDecimal.equals would also compare scale, so 1 and 1.00 would differ.
        awaitCalculation();
        assertEquals(1, AppState.sellingManager.state.products.size());
        Product line = AppState.sellingManager.state.products.get(0);
        assertEquals(811L, line.getSdkProduct().getUid());
        assertTrue(line.getQty().compareTo(BigDecimal.ONE) == 0);
    }

    // With no reader set up a tap on the RFID icon says so; with a reader it reads and the icon turns opaque; a second tap stops it
    @Test
    public void rfidIconStartsAndStopsTheReader() {
        MainActivity activity = start();
        MainSearchFragment search = openSearch(activity);

        // The click guard is cleared before each of the three taps so that no tap is dropped
        // because of the previous one.
        ClickGuard.reset();
        search.onClick(search.ivRfidRead);
        assertEquals(activity.getString(R.string.module_is_not_initialized), ShadowToast.getTextOfLatestToast());

        FakeReader reader = new FakeReader();
        AppState.rfidReader = reader;
        ClickGuard.reset();
        search.onClick(search.ivRfidRead);
        // Advances the main looper's clock by 600 ms so that tasks posted with a delay up to that
        // length run before the reader is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(reader.reading);
        assertEquals(1f, search.ivRfidRead.getAlpha(), 0f);

        ClickGuard.reset();
        search.onClick(search.ivRfidRead);
        assertFalse(reader.reading);
    }

    // Hanging a 2-line cart keeps a hung receipt and empties the cart; scanning a mark no order has says so
    @Test
    public void hangKeepsTheOrderAndAnUnknownMarkIsReported() {
        MainActivity activity = start();
        MainSearchFragment search = openSearch(activity);
        // Snapshot of the receipts held before the hang, so the finally block can remove only the
        // one this test adds.
        List<HangReceipt> before = new ArrayList<>(AppState.hangReceipts);
        // Two lines, of quantity 2 and 1, go straight into state.products without passing through
        // the database.
        AppState.sellingManager.state.products.add(line(821L, new BigDecimal(2)));
        AppState.sellingManager.state.products.add(line(822L, BigDecimal.ONE));
        try {
            ClickGuard.reset();
            search.onClick(search.hangBtn);
            ShadowLooper.idleMainLooper();
            assertEquals(before.size() + 1, AppState.hangReceipts.size());
            assertTrue(AppState.sellingManager.state.products.isEmpty());

            // A type-7 input event with result type 1 carries the mark "X9", for which no hung
            // order exists; the expected toast is the two strings joined around that mark.
            InputEvent scan = new InputEvent();
            scan.setType(7);
            scan.setResultType(1);
            scan.setData("X9");
            search.onInputEvent(scan);
            assertEquals(activity.getString(R.string.hang_num) + "X9" + activity.getString(R.string.hang_order_not_exist), ShadowToast.getTextOfLatestToast());
        } finally {
            // the hung receipt is kept in the database, where later tests' sessions would load it
            List<HangReceipt> added = new ArrayList<>(AppState.hangReceipts);
            // removeAll leaves only the receipts that were not present before the test.
            added.removeAll(before);
            ManagerHangReceipt.removeHangReceipts(added, false);
        }
    }

    // A serial-numbered line of 2 with no serial keeps checkout shut and warns
    @Test
    public void serialCountShortOfQuantityBlocksCheckout() {
        MainActivity activity = start();
        MainSearchFragment search = openSearch(activity);
        Product product = line(831L, new BigDecimal(2));
        // Serial numbers are enabled with quantity 2 but none are entered; the line is placed in
        // both products and resultProducts.
        product.setEnableSn(1);
        AppState.sellingManager.state.products.add(product);
        AppState.sellingManager.state.resultProducts.add(product);

        ClickGuard.reset();
        search.onClick(search.checkoutLl);
        ShadowLooper.idleMainLooper();
        // The warning must appear among the search screen's child fragments, and no PayFragment
        // may reach the activity.
        assertTrue(shows(search.getChildFragmentManager(), WarningDialogFragment.class));
        assertFalse(shows(activity.getSupportFragmentManager(), PayFragment.class));
    }

    // Network state 5 blinks the header icon once a second; state 1 hides it
    @Test
    public void networkStateBlinksOrHidesTheIcon() {
        MainActivity activity = start();
        MainSearchFragment search = openSearch(activity);
        DeviceEvent event = new DeviceEvent();
        // Device 1 with type 5; the same event object is reused below with type 1.
        event.setDevice(1);
        event.setType(5);
        search.onDeviceEvent(event);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, search.netStateIb.getVisibility());
        // An animation duration of 1000 ms is what the blinking once a second amounts to.
        assertEquals(1000L, search.netStateIb.getAnimation().getDuration());

        event.setType(1);
        search.onDeviceEvent(event);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, search.netStateIb.getVisibility());
    }

    // A stock refresh fetches a full page of 1000 then the rest after its last id, and writes the stocks
    @Test
    public void stockRefreshPagesAfterTheLastIdAndWritesStocks() throws Exception {
        // LocalServer.start(0) returns the port it bound, which becomes the API base URL.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            saveProduct(811L, "7700811");
            // Stores 1001 stock records with ids 1..1001. Only id 1001 belongs to product 811; the
            // others point at uids 900001..901000, which the database lacks. With pages of 1000,
            // the first request returns ids 1..1000, and the second asks after lastId 1000 and
            // gets id 1001, so stock 7 reaches 811 only if paging works.
            for (int id = 1; id <= 1001; id++) {
                JsonObject stock = new JsonObject();
                stock.addProperty("uid", id);
                stock.addProperty("id", id);
                stock.addProperty("productUid", id == 1001 ? 811L : 900000L + id);
                stock.addProperty("stock", 7);
                LocalServer.put("productStock", stock);
            }
            MainActivity activity = start();
            MainSearchFragment search = openSearch(activity);
            // Zeroed so that the loop below can tell when the refresh has finished.
            SyncStateUtil.lastSyncTime = 0;

            // Triggers the refresh, then waits up to 10 s, idling the looper every 20 ms.
            search.resetOnIdleTimeout();
            long end = System.currentTimeMillis() + 10_000;
            while (SyncStateUtil.lastSyncTime == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            List<JsonObject> asked = LocalServer.posted("pos/v1/productStock/queryStocksAfterId");
            // Exactly two page requests are expected, the second one starting after id 1000.
            assertEquals(2, asked.size());
            assertEquals(1000, asked.get(1).get("lastId").getAsInt());
            assertEquals(0, new BigDecimal(7).compareTo(ProductDao2.getInstance().getStock(811L)));
        } finally {
            // The server is stopped and its records reset even on failure, so later tests start
            // without them.
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    private static void putServerProduct(long uid, int stock) {
        JsonObject p = new JsonObject();
        p.addProperty("uid", uid);
        p.addProperty("stock", stock);
        LocalServer.put("product", p);
    }

    /**
     * The same JSON rule is stored locally through Gson as SdkCaseProductItemForRetail and also
     * served by LocalServer.
     */
    private static JsonObject caseRule(long uid, long caseProductUid, long caseItemProductUid, int quantity) {
        JsonObject rule = new JsonObject();
        rule.addProperty("uid", uid);
        rule.addProperty("caseProductUid", caseProductUid);
        rule.addProperty("caseItemProductUid", caseItemProductUid);
        rule.addProperty("caseItemProductQuantity", quantity);
        return rule;
    }

    // Stock correction: with one rule to pack and one to unpack, the tap sends both batches and the loading closes on their answers
    @Test
    public void correctStockClosesTheLoadingOnTheAnswers() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // Interface style 1 is set for this test only; the finally block puts 0 back.
        app.settings.AppSettings2.setMainInterfaceStyle(1);
        try {
            // pack: case 812 short (-2), its items 813 make a full case (4); unpack: item 815 short (-1), its case 814 in stock
            long[][] stocks = {{812, -2}, {813, 5}, {814, 6}, {815, -1}};
            // Each product is saved locally with the stock listed and given stock 100 on the
            // server.
            for (long[] s : stocks) {
                SdkProduct p = new SdkProduct(s[0]);
                p.setStock(BigDecimal.valueOf(s[1]));
                ProductDao2.getInstance().saveProduct(p);
                putServerProduct(s[0], 100);
            }
            // Rule 1 packs 4 of item 813 into case 812; rule 2 packs 3 of item 815 into case 814.
            for (JsonObject rule : new JsonObject[]{caseRule(1, 812, 813, 4), caseRule(2, 814, 815, 3)}) {
                CaseProductDao.getInstance().insert(new Gson().fromJson(rule, SdkCaseProductItemForRetail.class));
                LocalServer.put("caseProductItem", rule);
            }
            MainActivity activity = start();
            MainSearchFragment search = (MainSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);

            ClickGuard.reset();
            search.correctStockBtn.performClick();
            // The newest dialog is the loading one, and the loop waits up to 10 s for it to close.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            long end = System.currentTimeMillis() + 10_000;
            while (loading.isShowing() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertFalse(loading.isShowing());
            assertEquals(activity.getString(R.string.correct_stock_success), ShadowToast.getTextOfLatestToast());
            // One pack request is expected for case 812, with quantity 2 matching its stock of -2,
            // and one unpack request for item 815.
            assertEquals(1, LocalServer.posted("pos/v1/product/packProduct").size());
            JsonObject pack = LocalServer.posted("pos/v1/product/packProduct").get(0);
            assertEquals(812L, pack.get("packToCaseProductUid").getAsLong());
            assertEquals(0, new BigDecimal(2).compareTo(pack.get("packToCaseProductQuantity").getAsBigDecimal()));
            assertEquals(1, LocalServer.posted("pos/v1/product/unPackByNeedStock").size());
            assertEquals(815L, LocalServer.posted("pos/v1/product/unPackByNeedStock").get(0).get("caseItemProductUid").getAsLong());
        } finally {
            app.settings.AppSettings2.setMainInterfaceStyle(0);
            // Removes every case rule and the four products, so later tests see none of them.
            DatabaseHelper.getDatabase().delete("caseProductItem", null, null);
            DatabaseHelper.getDatabase().delete("product", "uid IN (812,813,814,815)", null);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    /** The serial scale sends a net weight (e.g. "000.500") in its 31-byte frame; what the sale screen's weight bar then shows. */
    private static String weigh(RandomAccessFile scale, MainSellFragment sale, String weight) throws Exception {
        // Builds a 31-byte frame filled with spaces, with byte 0x3D first, "000.000" at offsets
        // 2..8 and the weight's 7 bytes at 11..17; the weight must be exactly 7 characters or
        // arraycopy throws. It then polls up to 100 times, 20 ms apart, until the bar's first
        // child shows the weight in plain form, for example "000.500" becoming "0.500" and
        // "001.250" becoming "1.250". It returns whatever text is shown even on timeout.
        byte[] frame = new byte[31];
        Arrays.fill(frame, (byte) ' ');
        frame[0] = 0x3D;
        System.arraycopy("000.000".getBytes(), 0, frame, 2, 7);
        System.arraycopy(weight.getBytes(), 0, frame, 11, 7);
        scale.write(frame);
        TextView shown = (TextView) sale.weightModuleLayout.getChildAt(0);
        for (int i = 0; i < 100 && !new BigDecimal(weight).toPlainString().equals(shown.getText().toString()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return shown.getText().toString();
    }

    // With a serial scale set in the settings, the sale screen's weight bar shows the scale's weights,
    // also after a page was shown over the screen
    @Test
    public void theWeightBarShowsTheScaleAfterAPageOverIt() throws Exception {
        // A temporary directory holds a FIFO made by mkfifo, whose exit code must be 0; scale type
        // and port are saved, then reload applies them before start.
        File port = new File(Files.createTempDirectory("scale").toFile(), "ttyS1");
        assertEquals(0, new ProcessBuilder("mkfifo", port.getPath()).start().waitFor());
        AppSettings2.setScaleType(18);
        AppSettings2.setSerialScalePort(port.getPath());
        ManagerApp.getInstance().reload();
        saveProduct(811L, "7700811");
        try (RandomAccessFile scale = new RandomAccessFile(port, "rw")) {
            MainActivity activity = start();
            MainSellFragment sale = openSale(activity);
            assertEquals("0.500", weigh(scale, sale, "000.500"));
            // a line scanned and tapped: its page over the screen, then back
            InputEvent scan = new InputEvent();
            scan.setType(7);
            scan.setResultType(0);
            scan.setData("7700811");
            // The scan is posted on the bus rather than handed to a fragment, so whichever screen
            // is subscribed receives it.
            BusProvider.getInstance().post(scan);
            awaitCalculation();
            // Tapping row 0 shows its ProductDetailFragment; after going back, the second weighing
            // checks that the bar still follows the scale.
            sale.saleLs.performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ProductDetailFragment);
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals("1.250", weigh(scale, sale, "001.250"));
        } finally {
            // The scale is closed and cleared and the scale type reset and reloaded, so later
            // tests start without a scale.
            AppState.currentScale.close();
            AppState.currentScale = null;
            AppSettings2.setScaleType(0);
            ManagerApp.getInstance().reload();
        }
    }

    // A serial scale set in the settings after the start: back to the sale screen, its weight bar
    // shows and reads the scale
    @Test
    public void theWeightBarShowsAScaleSetAfterTheStart() throws Exception {
        // Here the scale is configured only after start(), so reaching the sale screen must make
        // the weight bar visible and reading.
        File port = new File(Files.createTempDirectory("scale").toFile(), "ttyS1");
        assertEquals(0, new ProcessBuilder("mkfifo", port.getPath()).start().waitFor());
        MainActivity activity = start();
        AppSettings2.setScaleType(18);
        AppSettings2.setSerialScalePort(port.getPath());
        ManagerApp.getInstance().reload();
        try (RandomAccessFile scale = new RandomAccessFile(port, "rw")) {
            MainSellFragment sale = openSale(activity);
            assertEquals(View.VISIBLE, sale.weightModuleLayout.getVisibility());
            assertEquals("0.500", weigh(scale, sale, "000.500"));
        } finally {
            AppState.currentScale.close();
            AppState.currentScale = null;
            AppSettings2.setScaleType(0);
            ManagerApp.getInstance().reload();
        }
    }
}
