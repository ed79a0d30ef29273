package cn.valririo.www.valririo_pos_android_new.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.checkout.SellingManager;
import app.db.DatabaseHelper;
import app.db.ProductDao2;
import app.db.RestaurantAreaDao;
import app.db.RestaurantTableDao;
import app.settings.AppSettings2;
import app.settings.SettingStore;
import app.table.TableActivity;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.hardware.printer.oject.StockCheckPrintJob;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopFlowInputFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import config.AppConfig2;
import rfid.NullRfidReader;

/** The search screen: its layout, the sale modes' adds, the stock pages, RFID, a gift line, joined tables. */
@RunWith(RobolectricTestRunner.class)
public class SearchModesTest {
    private static final Gson GSON = new Gson();

    private final List<ActivityController<?>> started = new ArrayList<>();
    private MainActivity activity;
    private MainSearchFragment search;

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        AppState.rfidReader.close();
        AppState.rfidReader = new NullRfidReader();
        AppConfig.rfidEnabled = false;
        AppConfig.boxType1Setting = "";
        SettingStore.remove("SelfSaleIdentificationBoxPort");
        SettingStore.put("SelfSaleIdentificationBoxType", "0");
        SettingStore.put("SelfRetailRFIDMode", "0");
        DatabaseHelper.getDatabase().delete("product_ck", null, null);
        AppState.usbInfos = null;
        AppConfig2.printerManager = null;
        AppState.sellingManager.clearShoppingCart();
        AppState.hangReceipts.clear();
        AppState.sellingManager.state.products.clear();
        AppState.sellingManager.state.resultProducts.clear();
        AppState.sellingManager.state.sdkGuider = null;
        AppState.sellingManager.state.markNo = null;
        AppConfig.hangMode = 0;
        AppState.sellingManager.basket.clear();
        AppState.sellingManager.saleMode = 1;
        AppState.sellingManager.bulkMode = false;
        DatabaseHelper.getDatabase().delete("product", "uid IN (3401,3402)", null);
        ClickGuard.reset();
    }

    /** The product the store sells, then the program started with the cashier signed in. */
    private void start() {
        start("{\"uid\":41}");
    }

    /** The same, the cashier (with its rights) given as JSON. */
    private void start(String cashier) {
        ProductDao2.getInstance().saveProduct(GSON.fromJson("{\"uid\":3401,\"name\":\"Pear\",\"barcode\":\"3401\",\"sellPrice\":4,"
                + "\"buyPrice\":2,\"stock\":9,\"enable\":1,\"isGift\":1}", SdkProduct.class));
        SellingManager.callbacksPending = false;
        TestSession.signIn(null, GSON.fromJson(cashier, SdkCashier.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        started.add(controller);
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        search = (MainSearchFragment) top();
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20 || SellingManager.callbacksPending && i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Types the code into the keyword box and taps search. */
    private void type(String code) throws InterruptedException {
        search.keywordEt.setText(code);
        ClickGuard.reset();
        search.searchIb.performClick();
        idle();
    }

    private static void tapRow(android.widget.ListView list, int row) throws InterruptedException {
        ClickGuard.reset();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    // (1): the keys a cashier uses are on the screen with a size, and each button without art has a word
    @Test
    public void theKeysAreShownWithWords() {
        start();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        for (View key : new View[]{search.keywordEt, search.searchIb, search.scanModeIb, search.netStateIb, search.modeNoCodeIb,
                search.mode_no_barcode_ib, search.clearBtn, search.hangBtn, search.checkoutLl, search.menu_rv}) {
            assertTrue(key.isShown() && key.getWidth() > 0 && key.getHeight() > 0);
        }
        assertEquals(search.getString(R.string.scan_code), search.scanModeIb.getContentDescription());
        assertEquals(search.getString(R.string.hang), search.hangBtn.getText().toString());
        assertEquals(search.getString(R.string.correct_stock), search.correctStockBtn.getText().toString());
    }

    // (2)): a code typed in flow-out mode goes to the flow-out basket, not the sale
    @Test
    public void aTypedCodeInFlowOutFillsItsBasket() throws Exception {
        start();
        StartScreenTest.tapBarEntry(search, R.string.menu_product_flow_out);
        type("3401");
        assertEquals(1, AppState.sellingManager.basket.size());
        assertTrue(AppState.sellingManager.state.products.isEmpty());
        assertEquals(1, search.saleLs.getAdapter().getCount());
    }

    // (3)): a flow line's quantity page opens; back, the list still shows the basket in its mode
    @Test
    public void theFlowPageOpensAndBackKeepsTheList() throws Exception {
        start();
        StartScreenTest.tapBarEntry(search, R.string.menu_product_flow_out);
        type("3401");
        tapRow(search.saleLs, 0);
        assertTrue(top() instanceof PopFlowInputFragment);
        activity.onBackPressed();
        idle();
        assertEquals(1, search.saleLs.getAdapter().getCount());
        assertEquals(search.getString(R.string.menu_product_flow_out), search.modeTv.getText().toString());
        assertTrue(search.modeTv.isShown());
    }

    // (3): a flow line of several opens its page at the product's unit price, not the line's amount
    @Test
    public void aFlowLineOfSeveralShowsTheUnitPrice() throws Exception {
        start();
        StartScreenTest.tapBarEntry(search, R.string.menu_product_flow_out);
        type("3401");
        tapRow(search.saleLs, 0);
        keyIn("3");
        assertEquals(0, new java.math.BigDecimal(3).compareTo(AppState.sellingManager.basket.get(0).getQty()));
        tapRow(search.saleLs, 0);
        assertEquals("2.00", ((android.widget.TextView) top().requireView().findViewById(R.id.price_tv)).getText().toString());
    }

    /** Keys the count into the line's page (its keyboard's keys, then OK). */
    private void keyIn(String count) throws InterruptedException {
        ArrayList<View> keys = new ArrayList<>();
        for (char key : (count + "K").toCharArray()) {
            top().requireView().findViewsWithText(keys, key == 'K' ? "OK" : String.valueOf(key), View.FIND_VIEWS_WITH_TEXT);
            ClickGuard.reset();
            keys.get(keys.size() - 1).performClick();
        }
        idle();
    }

    // (3), 41.6, 51.8): zero recovery is the sale screen's stock take in bulk mode; the lines counted
    // are listed, its confirm button shows (also after the count's page) and prints the stock-take slip with its labels
    @Test
    public void theZeroRecoveryPrintsItsSlip() throws Exception {
        start();
        ProductDao2.getInstance().saveProduct(GSON.fromJson("{\"uid\":3402,\"name\":\"Plum\",\"barcode\":\"3402\",\"stock\":5,\"enable\":1}", SdkProduct.class));
        RecordingPrinters printers = new RecordingPrinters();
        AppConfig2.printerManager = printers;
        String baseUrl = api.ApiConfig.baseUrl;
        api.ApiConfig.setBaseUrl("http://127.0.0.1:" + server.LocalServer.start(0) + "/");
        try {
            // the stock take first loads the stock
            StartScreenTest.pickFunction(search, R.string.menu_product_check_zero);
            for (int i = 0; i < 10; i++) {
                idle();
            }
        } finally {
            api.ApiConfig.setBaseUrl(baseUrl);
            server.LocalServer.stop();
            server.LocalServer.reset();
        }
        MainSellFragment sale = activity.saleScreen();
        assertTrue(top() == sale && AppState.sellingManager.saleMode == 3 && AppState.sellingManager.bulkMode);
        type(sale, "3401");
        assertTrue(top() instanceof PopFlowInputFragment);
        keyIn("3");
        type(sale, "3402");
        keyIn("2");
        assertEquals(2, AppState.sellingManager.basket.size());
        assertEquals(2, sale.saleLs.getAdapter().getCount());
        assertTrue(sale.fun2Btn.isShown());
        ClickGuard.reset();
        sale.fun2Btn.performClick();
        idle();
        for (Fragment fragment : sale.getChildFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                ((DialogFragment) fragment).getDialog().findViewById(R.id.ok_btn).performClick();
            }
        }
        assertEquals(1, printers.jobs.size());
        // rendered as the printer does it, at its line width
        cn.valririo.www.hardware.printer.ThermalPrinter printer = new cn.valririo.www.hardware.printer.ThermalPrinter(null);
        printers.jobs.get(0).setMaxLineLen(printer.getLineWidth());
        String slip = String.join("", printers.jobs.get(0).toPrintStrings(printer));
        assertTrue(printers.jobs.get(0) instanceof StockCheckPrintJob && slip.contains("Pear") && slip.contains("Plum"));
        assertTrue(slip, slip.contains(activity.getString(R.string.check_zero_1_str) + "2" + activity.getString(R.string.check_3_str))
                && slip.contains(activity.getString(R.string.time_str) + ": "));
        // in plain words: its title, its heading's three columns whole, its closing line
        assertTrue(slip, slip.contains("Zero recovery\n") && slip.matches("(?s).*\nProduct +Stock +Zeroed\\s.*") && slip.contains("Zero recovery done"));
    }

    // In the sale screen's stock take (not in bulk) with "repeat to top" on, a product counted again moves to
    // the top: it is listed once
    @Test
    public void aProductCountedAgainMovesToTheTopOnce() throws Exception {
        start();
        ProductDao2.getInstance().saveProduct(GSON.fromJson("{\"uid\":3402,\"name\":\"Plum\",\"barcode\":\"3402\",\"stock\":5,\"enable\":1}", SdkProduct.class));
        String baseUrl = api.ApiConfig.baseUrl;
        api.ApiConfig.setBaseUrl("http://127.0.0.1:" + server.LocalServer.start(0) + "/");
        try {
            StartScreenTest.pickFunction(search, R.string.menu_product_check_zero);
            for (int i = 0; i < 10; i++) {
                idle();
            }
        } finally {
            api.ApiConfig.setBaseUrl(baseUrl);
            server.LocalServer.stop();
            server.LocalServer.reset();
        }
        MainSellFragment sale = activity.saleScreen();
        AppState.sellingManager.bulkMode = false;
        SettingStore.put("stockRepeatToTop", "1");
        try {
            type(sale, "3401");
            keyIn("3");
            type(sale, "3402");
            keyIn("2");
            type(sale, "3401");
            keyIn("4");
            assertEquals(2, AppState.sellingManager.basket.size());
            assertEquals(3401L, AppState.sellingManager.basket.get(0).getSdkProduct().getUid());
        } finally {
            SettingStore.remove("stockRepeatToTop");
        }
    }

    /** A scanned code, as the scanner hands it to the screen shown. */
    private static void type(MainSellFragment sale, String code) throws InterruptedException {
        cn.valririo.www.otto.InputEvent scan = new cn.valririo.www.otto.InputEvent();
        scan.setType(7);
        scan.setResultType(0);
        scan.setData(code);
        cn.valririo.www.otto.BusProvider.getInstance().post(scan);
        idle();
    }

    // (4), 41.8, 51.5, 61.3): with the identification box (its port set in the settings) and the RFID mode
    // on, tapping the RFID icon reads the tags: the tagged products are sold; tapped again it stops, and a third tap reads
    // the next batch
    @Test
    public void theRfidReaderSellsTheTaggedProduct() throws Exception {
        File reader = File.createTempFile("uhf", ".dev");
        reader.deleteOnExit();
        Files.write(reader.toPath(), "{\"productUid\":3401,\"rfidCardStatus\":0}\n".getBytes());
        SettingStore.put("SelfSaleIdentificationBoxType", "1");
        AppSettings2.setSelfSaleIdentificationBoxPort(reader.getPath());
        SettingStore.put("SelfRetailRFIDMode", "1");
        start();
        ProductDao2.getInstance().saveProduct(GSON.fromJson("{\"uid\":3402,\"name\":\"Plum\",\"barcode\":\"3402\",\"stock\":5,\"enable\":1}", SdkProduct.class));
        for (int batch = 1; batch <= 2; batch++) {
            ClickGuard.reset();
            search.ivRfidRead.performClick();
            for (int i = 0; i < 10 && AppState.sellingManager.state.products.size() < batch; i++) {
                idle();
            }
            assertEquals(batch, AppState.sellingManager.state.products.size());
            ClickGuard.reset();
            search.ivRfidRead.performClick();
            idle();
            assertTrue(!AppState.rfidReader.isReading());
            Files.write(reader.toPath(), "{\"productUid\":3402,\"rfidCardStatus\":0}\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
        }
    }

    // (1)): a tag of a product the till doesn't know is answered on the screen, the known tag sold
    @Test
    public void anUnknownTagIsAnsweredAndTheKnownOneSold() throws Exception {
        File reader = File.createTempFile("uhf", ".dev");
        reader.deleteOnExit();
        Files.write(reader.toPath(), "{\"productUid\":3409,\"rfidCardStatus\":0}\n{\"productUid\":3401,\"rfidCardStatus\":0}\n".getBytes());
        SettingStore.put("SelfSaleIdentificationBoxType", "1");
        AppSettings2.setSelfSaleIdentificationBoxPort(reader.getPath());
        SettingStore.put("SelfRetailRFIDMode", "1");
        start();
        ClickGuard.reset();
        search.ivRfidRead.performClick();
        for (int i = 0; i < 10 && (AppState.sellingManager.state.products.isEmpty() || ShadowToast.getTextOfLatestToast() == null); i++) {
            idle();
        }
        assertEquals("No product for 3409", ShadowToast.getTextOfLatestToast());
        assertEquals(3401L, AppState.sellingManager.state.products.get(0).getSdkProduct().getUid());
    }

    // (5)): a line made a gift shows on the sale screen with its discount
    @Test
    public void aGiftLineIsShown() throws Exception {
        // a cashier who holds the gift right (one without it is asked to authorise)
        start("{\"uid\":41,\"sdkCashierAuths\":[{\"authUid\":1473430314500210927}]}");
        type("3401");
        activity.onBackPressed();
        idle();
        MainSellFragment sale = activity.saleScreen();
        tapRow(sale.saleLs, 0);
        ProductDetailFragment line = (ProductDetailFragment) top();
        line.onClick(line.giftBtn);
        idle();
        View row = activity.saleScreen().saleLs.getAdapter().getView(0, null, activity.saleScreen().saleLs);
        assertEquals(0, AppState.sellingManager.state.products.get(0).getAmount().signum());
        assertTrue(((android.widget.TextView) row.findViewById(R.id.discount_tv)).getText().toString().contains("-4"));
    }

    // (6)): the cart joined onto tables is hung there, so the cart is empty after the join
    @Test
    public void joiningTablesEmptiesTheCart() throws Exception {
        RestaurantAreaDao.getInstance().delete(null, null);
        RestaurantTableDao.getInstance().delete(null, null);
        SdkRestaurantArea hall = new SdkRestaurantArea(1L);
        hall.setName("Hall");
        RestaurantAreaDao.getInstance().insert(hall);
        for (long uid = 11; uid <= 12; uid++) {
            RestaurantTableDao.getInstance().insert(GSON.fromJson("{\"uid\":" + uid + ",\"restaurantAreaUid\":1,\"name\":\"T" + uid
                    + "\",\"enable\":1}", SdkRestaurantTable.class));
        }
        AppConfig2.printerManager = new RecordingPrinters();
        try {
            start();
            type("3401");
            StartScreenTest.pickFunction(search, R.string.liantai);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            ActivityController<TableActivity> controller = Robolectric.buildActivity(TableActivity.class, opened).setup();
            started.add(controller);
            TableActivity tables = controller.get();
            GridView grid = tables.findViewById(R.id.table_grid);
            grid.performItemClick(null, 0, 0);
            grid.performItemClick(null, 1, 1);
            tables.findViewById(R.id.ok_btn).performClick();
            shadowOf(activity).receiveResult(opened, shadowOf(tables).getResultCode(), shadowOf(tables).getResultIntent());
            idle();
            assertTrue(AppState.sellingManager.state.products.isEmpty());
        } finally {
            AppState.tableSameIds.clear();
            AppState.sameIdHangReceipts.clear();
            RestaurantTableDao.getInstance().delete(null, null);
            RestaurantAreaDao.getInstance().delete(null, null);
        }
    }

    // A self-service order hung on a table in use (state 1) that holds no hang receipt yet is hung on it, not lost
    @Test
    public void aSelfServiceOrderOnATableInUseWithoutReceiptsIsHung() throws Exception {
        AppConfig2.printerManager = new RecordingPrinters();
        start();
        type("3401");
        activity.onBackPressed();
        idle();
        MainSellFragment sale = activity.saleScreen();
        List<SdkRestaurantTable> tables = new ArrayList<>();
        tables.add(GSON.fromJson("{\"uid\":21,\"restaurantAreaUid\":1,\"restaurantAreaName\":\"Hall\",\"name\":\"T21\",\"enable\":1,"
                + "\"showState\":1}", SdkRestaurantTable.class));
        AppState.sellingManager.state.restaurantTables = tables;
        AppState.sellingManager.state.selfServiceOrder = GSON.fromJson("{\"orderNo\":\"S75\",\"peopleNum\":2}",
                cn.leapad.valririo.sync.entity.SyncSelfServiceOrder.class);
        int hung = app.hang.HangReceiptHelper.getAllHangReceipts().size();
        try {
            ClickGuard.reset();
            sale.checkoutLl.performClick();
            idle();
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
            idle();
            assertEquals(hung + 1, app.hang.HangReceiptHelper.getAllHangReceipts().size());
        } finally {
            AppState.sellingManager.state.selfServiceOrder = null;
            AppState.sellingManager.state.restaurantTables = null;
            for (cn.valririo.www.mo.HangReceipt receipt : app.hang.HangReceiptHelper.getAllHangReceipts()) {
                app.db.HangOrderItemDao.getInstance().deleteByReceipt(receipt);
                app.db.DbHelper.getInstance().delete(receipt);
            }
            AppState.tableSameIds.clear();
            AppState.sameIdHangReceipts.clear();
        }
    }

    // (7)): back in sale mode (after a page shown over the refund mode) the sale's title shows, not the
    // last mode's, and the exchange key goes
    @Test
    public void backInSaleModeTheSaleTitleShows() throws Exception {
        start();
        StartScreenTest.pickFunction(search, R.string.menu_product_back);
        StartScreenTest.tapBarEntry(search, R.string.menu_msg_center);
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, search.modeLl.getVisibility());
        ClickGuard.reset();
        search.modeTv.performClick();
        idle();
        assertEquals(1, AppState.sellingManager.saleMode);
        assertEquals(View.GONE, search.modeLl.getVisibility());
        assertEquals(View.VISIBLE, search.titleRl.getVisibility());
        assertEquals(View.GONE, search.exchangeBtn.getVisibility());
    }

    // After Clear or Hang the start screen shows an empty sale
    @Test
    public void clearAndHangEmptyTheStartScreen() throws Exception {
        start("{\"uid\":41,\"sdkCashierAuths\":[{\"authUid\":1533391464052506157}]}");
        type("3401");
        assertEquals(1, search.saleLs.getAdapter().getCount());
        ClickGuard.reset();
        search.clearBtn.performClick();
        idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
        assertEquals(0, search.saleLs.getAdapter().getCount());
        assertEquals("0", search.amountTv.getText().toString());
        type("3401");
        int hung = app.hang.HangReceiptHelper.getAllHangReceipts().size();
        ClickGuard.reset();
        search.hangBtn.performClick();
        idle();
        try {
            assertEquals(0, search.saleLs.getAdapter().getCount());
            assertEquals("0", search.amountTv.getText().toString());
            assertEquals(hung + 1, app.hang.HangReceiptHelper.getAllHangReceipts().size());
        } finally {
            for (cn.valririo.www.mo.HangReceipt receipt : app.hang.HangReceiptHelper.getAllHangReceipts()) {
                app.db.HangOrderItemDao.getInstance().deleteByReceipt(receipt);
                app.db.DbHelper.getInstance().delete(receipt);
            }
            AppState.sameIdHangReceipts.clear();
        }
    }

    /** Plum stored too, then the function picked, which first loads the stock. */
    private void pickLoadingStock(int function) throws Exception {
        ProductDao2.getInstance().saveProduct(GSON.fromJson("{\"uid\":3402,\"name\":\"Plum\",\"barcode\":\"3402\",\"stock\":5,\"enable\":1}", SdkProduct.class));
        String baseUrl = api.ApiConfig.baseUrl;
        api.ApiConfig.setBaseUrl("http://127.0.0.1:" + server.LocalServer.start(0) + "/");
        try {
            StartScreenTest.pickFunction(search, function);
            for (int i = 0; i < 200 && !search.keywordEt.isEnabled(); i++) {
                idle();
            }
        } finally {
            api.ApiConfig.setBaseUrl(baseUrl);
            server.LocalServer.stop();
            server.LocalServer.reset();
        }
    }

    /** The stock take (loading the stock first) with Pear counted 7 and Plum not, then its mode key: the finish dialog. */
    private Fragment countPearAndFinish() throws Exception {
        pickLoadingStock(R.string.menu_product_check);
        type("3401");
        tapRow(search.saleLs, 0);
        keyIn("7");
        ClickGuard.reset();
        search.modeTv.performClick();
        idle();
        return top();
    }

    // Finish stores the counted lines as the stock take's rows; "handle unchecked" asks a cashier
    // without the right for an authoriser
    @Test
    public void theStockTakeFinishStoresItsRows() throws Exception {
        start();
        Fragment finish = countPearAndFinish();
        ClickGuard.reset();
        finish.requireView().findViewById(R.id.other_btn).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("AuthDialogFragment") instanceof
                cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment);

        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AuthDialogFragment")).dismiss();
        ClickGuard.reset();
        search.modeTv.performClick();
        idle();
        ClickGuard.reset();
        top().requireView().findViewById(R.id.ok_btn).performClick();
        idle();
        assertEquals(1, DatabaseHelper.count("product_ck", "barcode=? AND updateStock=7", new String[]{"3401"}));
        assertEquals(1, DatabaseHelper.count("product_ck", null, null));
        assertTrue(AppState.sellingManager.basket.isEmpty());
    }

    // "handle unchecked" counts every product not counted as zero
    @Test
    public void handlingTheUncheckedZeroesTheProductsNotCounted() throws Exception {
        start("{\"uid\":41,\"sdkCashierAuths\":[{\"authUid\":1604401832022021415}]}");
        ClickGuard.reset();
        countPearAndFinish().requireView().findViewById(R.id.other_btn).performClick();
        idle();
        assertEquals(1, DatabaseHelper.count("product_ck", "barcode=? AND updateStock=7", new String[]{"3401"}));
        assertEquals(1, DatabaseHelper.count("product_ck", "barcode=? AND updateStock=0", new String[]{"3402"}));
        assertTrue(AppState.sellingManager.basket.isEmpty());
    }

    // With a label printer added in the settings, the label key of the flow-in list asks how many
    // labels and shows the count chosen
    @Test
    public void theLabelKeyFindsTheLabelPrinter() throws Exception {
        start();
        cn.valririo.www.hardware.printer.PrinterRegistrationTest.addUsbLabelPrinterInTheSettings();
        try {
            StartScreenTest.pickFunction(search, R.string.menu_product_flow_in);
            type("3401");
            ClickGuard.reset();
            search.labelPrintLl.performClick();
            Intent asked = shadowOf(activity).getNextStartedActivity();
            assertEquals(cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintNumActivity.class.getName(), asked.getComponent().getClassName());
            shadowOf(activity).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent().putExtra("num", 2));
            assertEquals(search.getString(R.string.label_print_num_show, 2), search.labelPrintTv.getText().toString());
        } finally {
            AppState.sellingManager.saleMode = 1;
            cn.valririo.www.app.ManagerApp.getInstance().reload();
        }
    }

    // The same mark hung again with a guider picked: a product that had no guiders keeps that guider
    @Test
    public void theSameMarkHungAgainGivesThePendingGuider() throws Exception {
        start();
        type("3401");
        cn.valririo.www.mo.Product pear = AppState.sellingManager.state.resultProducts.get(0);
        cn.valririo.www.vo.SdkGuider guider = new cn.valririo.www.vo.SdkGuider();
        guider.setUid(7);
        AppState.sellingManager.state.sdkGuider = guider;
        AppConfig.hangMode = 1;
        search.showSameTableNoDialog("7", "7");
        idle();
        ClickGuard.reset();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
        assertEquals(java.util.Collections.singletonList(guider), pear.getSdkGuiders());
    }

    // In refund mode a typed product is taken when the store has no options record
    @Test
    public void aRefundLineNeedsNoStoreOptions() throws Exception {
        app.db.UserOptionDao.getInstance().clear(null);
        start();
        StartScreenTest.pickFunction(search, R.string.menu_product_back);
        type("3401");
        assertEquals(1, AppState.sellingManager.state.products.size());
    }

    // In the label print mode an unknown code scanned is answered, a known one opens its detail
    // page; added, the sale screen's label page lists it, and a scan there opens the next one's page: both are listed
    @Test
    public void labelModeScanOpensTheDetailPage() throws Exception {
        start();
        pickLoadingStock(R.string.menu_label_print);
        type(null, "999");
        assertEquals(activity.getString(R.string.product_not_found, "999"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (String code : new String[]{"3402", "3401"}) {
            type(null, code);
            ProductDetailFragment detail = (ProductDetailFragment) top();
            assertEquals(code.equals("3402") ? "Plum" : "Pear", detail.nameTv.getText().toString());
            ClickGuard.reset();
            detail.onClick(detail.addLl);
            idle();
        }
        MainSellFragment sale = (MainSellFragment) top();
        assertEquals(2, sale.saleLs.getAdapter().getCount());
        assertEquals(View.GONE, sale.checkoutActionLl.getVisibility());
        // Its time filter key shows; a row's count set to 3 changes only that label line, the label page stays
        assertTrue(sale.timeFilterBottomLl.isShown());
        tapRow(sale.saleLs, 0);
        keyIn("3");
        assertTrue(top() == sale && sale.saleLs.getAdapter().getCount() == 2 && AppState.sellingManager.state.products.isEmpty());
        assertEquals("3 1", AppState.sellingManager.basket.get(0).getQty().stripTrailingZeros().toPlainString() + " "
                + AppState.sellingManager.basket.get(1).getQty().stripTrailingZeros().toPlainString());
    }
}
