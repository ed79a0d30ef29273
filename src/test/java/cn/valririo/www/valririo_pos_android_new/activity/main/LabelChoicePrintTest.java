package cn.valririo.www.valririo_pos_android_new.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import com.google.gson.JsonObject;

import api.ApiConfig;

import app.checkout.SellingManager;
import app.db.DatabaseHelper;
import app.db.ProductDao2;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import config.AppConfig2;
import hardware.my_printer.UsbLabelPrinter;
import navigation.ActivityNavigator;
import server.LocalServer;
import sync.FirstApiSync;

/**
 * Label choices made on the label printer page are what the sale screen's package-label print sends to the label
 * printer: signed in, a USB label printer added in the settings, the label chosen on the page, then the package
 * label print function of the search screen, a product tapped, the print button.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelChoicePrintTest {

    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        AppSettings2.setMainInterfaceStyle(0);
        AppSettings2.setPackageLabelTemplateUid(0);
        AppSettings2.setPackageLabelIndex(-1);
        AppState.sellingManager.basket.clear();
        AppState.sellingManager.saleMode = 1;
        AppState.usbInfos = null;
        DatabaseHelper.getDatabase().delete("labelPrintingTemplate", "uid=?", new String[]{"61"});
        DatabaseHelper.getDatabase().delete("packageLabelMode", "labelIndex=?", new String[]{"7"});
        DatabaseHelper.getDatabase().delete("product", "uid=?", new String[]{"951"});
        DatabaseHelper.getDatabase().delete("category", "uid=?", new String[]{"959"});
        ManagerApp.getInstance().reload();
    }

    /** Signed in with a USB label printer added in the settings (the settings reloaded), a product of a 5-digit code. */
    private void signInWithLabelPrinter() {
        AppConfig2.printerManager = null;
        SellingManager.callbacksPending = false;
        TestSession.signIn(null, new SdkCashier(1L));
        cn.valririo.www.hardware.printer.PrinterRegistrationTest.addUsbLabelPrinterInTheSettings();

        ContentValues category = new ContentValues();
        category.put("uid", 959L);
        category.put("parentUid", 0L);
        category.put("name", "Packs");
        category.put("enable", 1);
        DatabaseHelper.getDatabase().insert("category", null, category);
        SdkProduct pears = new SdkProduct(951L);
        pears.setName("Pears");
        pears.setBarcode("20951");
        pears.setEnable(1);
        pears.setStock(BigDecimal.TEN);
        pears.setSellPrice(new BigDecimal("6"));
        pears.setSdkCategory(new SdkCategory(959L));
        ProductDao2.getInstance().saveProduct(pears);
    }

    /** The label printer page as the sale screen opens it; the row tapped; the settings screen closed after the choice. */
    private void chooseOnLabelPrinterPage(int row, java.util.function.Consumer<SettingActivity> choose) {
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityNavigator.openLabelPrinterSettings(start.get());
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(start.get()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = settings.get().getSupportFragmentManager().findFragmentById(R.id.content_ll);
        page.requireView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose.accept(settings.get());
        shadowOf(Looper.getMainLooper()).idle();
        settings.pause().stop().destroy();
        start.pause().stop().destroy();
    }

    /**
     * The program started on the search screen: "all functions", package label print (back to the sale screen in
     * its package mode), the product's tile, then the print button; the raster the label printer got.
     */
    private byte[] printPackageLabelOfPears() throws InterruptedException {
        AppSettings2.setMainInterfaceStyle(1);
        main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        MainSearchFragment search = (MainSearchFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
        StartScreenTest.tapBarEntry(search, R.string.all_functions);
        AlertDialog functions = (AlertDialog) ShadowDialog.getLatestDialog();
        String packagePrint = search.getString(R.string.menu_package_print);
        for (int i = 0; i < functions.getListView().getCount(); i++) {
            if (packagePrint.equals(functions.getListView().getItemAtPosition(i))) {
                functions.getListView().performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        MainSellFragment sale = (MainSellFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertEquals(10, AppState.sellingManager.saleMode);

        GridView categories = sale.getView().findViewById(R.id.category_gv);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (((cn.valririo.www.vo.SdkCategoryOption) categories.getAdapter().getItem(i)).getSdkCategory().getUid() == 959L) {
                categories.performItemClick(null, i, i);
            }
        }
        GridView grid = sale.getView().findViewById(R.id.product_gv);
        ListAdapter tiles = grid.getAdapter();
        for (int i = 0; i < tiles.getCount(); i++) {
            if (((SdkProduct) tiles.getItem(i)).getUid() == 951L) {
                grid.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppState.sellingManager.basket.size());

        // the label printer is one for the app: what it printed before this tap is skipped
        int before = printed().length;
        ClickGuard.reset();
        sale.getView().findViewById(R.id.package_print_bottom_ll).performClick();
        RecordingPrinters.await(() -> printed().length > before);
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + main.get().getSupportFragmentManager().getFragments()
                + " " + AppConfig2.printerManager.getPrinters(), AppState.sellingManager.basket.isEmpty());
        return java.util.Arrays.copyOfRange(printed(), before, printed().length);
    }

    private static byte[] printed() {
        UsbLabelPrinter printer = (UsbLabelPrinter) UsbLabelPrinter.getInstance();
        return printer.usbAdmin == null ? new byte[0] : printer.usbAdmin.getPrintedBytes();
    }

    /** The raster's width in bytes (8 dots each) and height in dots: GS v 0, mode, xL xH yL yH. */
    private static void assertRaster(byte[] printed, int widthBytes, int heightDots) {
        assertEquals(0x1d, printed[0]);
        assertEquals(0x76, printed[1]);
        assertEquals(widthBytes, (printed[4] & 0xff) | (printed[5] & 0xff) << 8);
        assertEquals(heightDots, (printed[6] & 0xff) | (printed[7] & 0xff) << 8);
    }

    // A synced package label template chosen on the page (40*30 mm) is the label the package print sends
    @Test
    public void packageTemplateChosenOnThePageIsPrintedFromTheSaleScreen() throws Exception {
        signInWithLabelPrinter();
        DatabaseHelper.getDatabase().execSQL("INSERT INTO labelPrintingTemplate (uid, title, specTypeValue, labelType, templateJson) VALUES (?, ?, ?, ?, ?)",
                new Object[]{61, "Shelf", "40*30", 3, "#{品名}"});
        chooseOnLabelPrinterPage(R.id.package_label_template_ll, settings ->
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0));
        assertEquals(61, AppSettings2.getPackageLabelTemplateUid());

        assertRaster(printPackageLabelOfPears(), 40, 240);
    }

    // The local package label chosen on the page (43*30 mm), which the full load brought,
    // is the label the package print sends
    @Test
    public void packageLabelChosenOnThePageIsPrintedFromTheSaleScreen() throws Exception {
        signInWithLabelPrinter();
        String baseUrl = ApiConfig.baseUrl;
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        JsonObject mode = new JsonObject();
        mode.addProperty("labelIndex", 7);
        mode.addProperty("json", "{\"name\":\"Pack\",\"width\":43,\"height\":30,\"packageLabelTexts\":[{\"enable\":true,\"parameter\":\"#{品名}\"}]}");
        LocalServer.put("packageLabelMode", "labelIndex", mode);
        try {
            DatabaseHelper.syncClasses.clear();
            DatabaseHelper.syncClasses.addAll(FirstApiSync.getAllLoadClasses());
            DatabaseHelper.startSync();
            for (int i = 0; i < 250 && !DatabaseHelper.syncQueue.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            DatabaseHelper.syncClasses.clear();
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
        chooseOnLabelPrinterPage(R.id.package_label_template_ll, settings ->
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0));
        assertEquals(7, AppSettings2.getPackageLabelIndex());

        assertRaster(printPackageLabelOfPears(), 43, 240);
    }
}
