package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiConfig;
import app.db.CategoryRepository;
import app.db.DatabaseHelper;
import app.settings.AppSettings2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopManualSync;
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductAddActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCategory;
import server.LocalServer;

/** The self-weighing jobs, each reached by taps from the weighing screen. */
@RunWith(RobolectricTestRunner.class)
public class WeighingScreenTapsTest {

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** The products and the chosen categories of other tests are not this test's. */
    @org.junit.Before
    public void setUp() {
        DatabaseHelper.getDatabase().delete("product", null, null);
        DatabaseHelper.getDatabase().delete("cate", null, null);
        data.TableStatusDao.getInstance().deleteAll();
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        LocalServer.stop();
        LocalServer.reset();
    }

    /** Signs the store in (the one place a test signs in) and opens the weighing screen as MainActivity does. */
    private WeighingMainNewActivity start() {
        return start(null);
    }

    /** The same, with the store the login answered (null: none). */
    private WeighingMainNewActivity start(cn.valririo.www.vo.SdkUser store) {
        ValririoAccount account = new ValririoAccount();
        account.setAccount("shop");
        account.setUserId(7);
        cn.valririo.www.app.TestSession.signIn(account, store, null);
        ActivityController<WeighingMainNewActivity> screen = Robolectric.buildActivity(WeighingMainNewActivity.class).setup();
        screens.add(screen);
        return screen.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Taps the screen's menu button, then the menu cell at the position (R.array.weighing_menu). */
    private static void tapMenu(WeighingMainNewActivity screen, int position) {
        screen.findViewById(R.id.settingTv).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(R.id.menu_gv);
        grid.performItemClick(null, position, position);
        idle();
    }

    private static final int MENU_CATEGORY = 0, MENU_SETTING = 1, MENU_LABEL_TEMPLATE = 2, MENU_PRODUCT_ADD = 3, MENU_IMAGE_MATCH = 4, MENU_LOCK = 6;

    /** Menu, settings: the settings hub the screen starts. */
    private WeighingSettingActivity openHub(WeighingMainNewActivity screen) {
        tapMenu(screen, MENU_SETTING);
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WeighingSettingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WeighingSettingActivity> hub = Robolectric.buildActivity(WeighingSettingActivity.class, intent).setup();
        screens.add(hub);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return hub.get();
    }

    /** Taps the hub's menu row with the title and returns the page it shows. */
    private static Fragment tapRow(WeighingSettingActivity hub, int titleRes) {
        ListView rows = hub.findViewById(R.id.menu_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (hub.getString(titleRes).equals(rows.getAdapter().getItem(i))) {
                ClickGuard.resetClickTime();
                rows.performItemClick(null, i, i);
                idle();
                return hub.getSupportFragmentManager().findFragmentById(R.id.content_ll);
            }
        }
        throw new AssertionError("no row " + hub.getString(titleRes));
    }

    /** A weighing product of category 31 ("Fruit"), chosen in the category strip. */
    private static void weighingProduct(long uid, String name, String price) {
        DatabaseHelper.getDatabase().execSQL("INSERT INTO product (uid, name, barcode, sellPrice, enable, categoryUid) VALUES (?, ?, ?, ?, 1, 31)",
                new Object[]{uid, name, String.valueOf(uid), price});
        DatabaseHelper.getDatabase().execSQL("INSERT INTO cate (productUid, isWeighing) VALUES (?, 1)", new Object[]{uid});
        CategoryRepository.getInstance().insert(new Gson().fromJson(
                "{\"uid\":31,\"parentUid\":0,\"name\":\"Fruit\",\"enable\":1}", SdkCategory.class));
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 900);
    }

    private static void tapItem(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** A product tile answers the touch being lifted. */
    private static void touchProduct(WeighingMainNewActivity screen, int position) {
        RecyclerView grid = screen.findViewById(R.id.productRv);
        layout(grid);
        View tile = grid.findViewHolderForAdapterPosition(position).itemView;
        tile.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        tile.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /** Menu, choose category: the categories are picked in the order given and saved; the strip then shows them. */
    private static void chooseCategories(WeighingMainNewActivity screen, String... names) {
        tapMenu(screen, MENU_CATEGORY);
        WeighingCategoryChooseFragment choose = (WeighingCategoryChooseFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(WeighingCategoryChooseFragment.class.getName());
        RecyclerView list = choose.requireView().findViewById(R.id.categoryRv);
        for (String name : names) {
            layout(list);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                TextView nameTv = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name_tv);
                if (name.equals(nameTv.getText().toString())) {
                    tapItem(list, i);
                    break;
                }
            }
        }
        ClickGuard.resetClickTime();
        choose.requireView().findViewById(R.id.saveTv).performClick();
        idle();
    }

    private static void weigh(String kg) {
        ScaleEvent event = new ScaleEvent();
        event.setWeight(new BigDecimal(kg));
        BusProvider.getInstance().post(event);
        idle();
    }

    /** Fruit in the strip, a load of kg on the scale, then the product tapped in the grid: it becomes a label line. */
    private static void weighAndTap(WeighingMainNewActivity screen, String kg) throws InterruptedException {
        chooseCategories(screen, "Fruit");
        tapItem(screen.findViewById(R.id.categoryRv), 0);
        weigh(kg);
        touchProduct(screen, 0);
        waitFor(() -> WeighingMainNewActivity.getVisibleCount(screen) > 0);
    }

    private static String total(WeighingMainNewActivity screen) {
        return ((TextView) screen.findViewById(R.id.multiLabelTotalAmountTv)).getText().toString();
    }

    // The menu's settings entry opens the settings hub, whose scale row shows the scale page
    @Test
    public void settingsFromTheMenuOpenTheHubAndItsScalePage() {
        WeighingSettingActivity hub = openHub(start());
        assertTrue(tapRow(hub, R.string.menu_scale) instanceof WeighingDevices);
    }

    // The categories chosen from the menu are shown in the strip in the order they were picked
    @Test
    public void chosenCategoriesShowInTheStripInTheirOrder() {
        CategoryRepository.getInstance().insert(new Gson().fromJson(
                "{\"uid\":32,\"parentUid\":0,\"name\":\"A\",\"enable\":1}", SdkCategory.class));
        CategoryRepository.getInstance().insert(new Gson().fromJson(
                "{\"uid\":33,\"parentUid\":0,\"name\":\"B\",\"enable\":1}", SdkCategory.class));
        WeighingMainNewActivity screen = start();

        chooseCategories(screen, "B", "A");

        RecyclerView strip = screen.findViewById(R.id.categoryRv);
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals("B", stripName(strip, 0));
        assertEquals("A", stripName(strip, 1));
    }

    @SuppressWarnings("unchecked")
    private static String stripName(RecyclerView strip, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) strip.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.category_name_tv)).getText().toString();
    }

    // A product tapped in the grid is priced by the price controller and labelled at weight x price; with
    // nothing on the scale a weighing product makes no line
    @Test
    public void aTappedProductIsPricedAndLabelledAtItsWeight() throws Exception {
        weighingProduct(61, "Apple", "8");
        WeighingMainNewActivity screen = start();
        chooseCategories(screen, "Fruit");
        tapItem(screen.findViewById(R.id.categoryRv), 0);
        weigh("0");
        touchProduct(screen, 0);
        // the tap is priced in the background: its answer comes before the load is put on
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }

        weigh("1.5");
        touchProduct(screen, 0);
        waitFor(() -> WeighingMainNewActivity.getVisibleCount(screen) > 0);

        assertEquals(1, WeighingMainNewActivity.getVisibleCount(screen));
        assertEquals("12", total(screen));
    }

    // A 20 % rule of the store's data, loaded from the server at start, prices Pear at 20.00 as 16 on its tile
    // and its label line
    @Test
    public void aPromotionLoadedAtStartPricesTheTappedProduct() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        LocalServer.put("product", com.google.gson.JsonParser.parseString("{\"uid\":68,\"name\":\"Pear\",\"barcode\":\"68\",\"sellPrice\":\"20\",\"enable\":1,\"categoryUid\":31}").getAsJsonObject());
        LocalServer.put("cate", "productUid", com.google.gson.JsonParser.parseString("{\"productUid\":68,\"categoryUid\":31,\"isWeighing\":1}").getAsJsonObject());
        LocalServer.put("category", com.google.gson.JsonParser.parseString("{\"uid\":31,\"parentUid\":0,\"name\":\"Fruit\",\"enable\":1}").getAsJsonObject());
        LocalServer.put("promotionrule", com.google.gson.JsonParser.parseString("{\"uid\":681,\"userId\":7,\"name\":\"20% off\",\"enable\":1,\"forCustomer\":0}").getAsJsonObject());
        LocalServer.put("promotionProductDiscount", com.google.gson.JsonParser.parseString("{\"uid\":682,\"userId\":7,\"promotionRuleUid\":681,\"productUid\":68,\"discount\":80}").getAsJsonObject());
        WeighingMainNewActivity screen = start();
        // the store's first start: nothing loaded yet, so the start runs the full load
        app.settings.SettingStore.remove("sync_datetime");
        cn.valririo.www.app.ManagerApp.startSession();
        waitFor(() -> DatabaseHelper.count("promotionProductDiscount", "uid=?", new String[]{"682"}) == 1 && DatabaseHelper.syncQueue.isEmpty());
        try {
            weighAndTap(screen, "1");
            RecyclerView grid = screen.findViewById(R.id.productRv);
            String tile = ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.price_tv)).getText().toString();

            assertTrue(tile, tile.endsWith("16.00"));
            assertEquals("Pear  1  16", ((ListView) screen.findViewById(R.id.multiListView)).getAdapter().getItem(0));
        } finally {
            DatabaseHelper.getDatabase().delete("promotionrule", "uid=?", new String[]{"681"});
            DatabaseHelper.getDatabase().delete("promotionProductDiscount", "uid=?", new String[]{"682"});
        }
    }

    // The zero readings a scale keeps sending leave the chosen category's products in the grid
    @Test
    public void zeroReadingsKeepTheCategorysProducts() {
        weighingProduct(67, "Fig", "9");
        WeighingMainNewActivity screen = start();
        chooseCategories(screen, "Fruit");
        tapItem(screen.findViewById(R.id.categoryRv), 0);

        weigh("0");
        weigh("0");

        RecyclerView grid = screen.findViewById(R.id.productRv);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    // A large item's weight is typed in from the large-item button: 20 makes a line, 1000 is refused
    @Test
    public void aLargeItemsWeightIsTypedIn() throws Exception {
        weighingProduct(62, "Melon", "2");
        WeighingMainNewActivity screen = start();
        chooseCategories(screen, "Fruit");
        tapItem(screen.findViewById(R.id.categoryRv), 0);
        touchProduct(screen, 0);
        assertEquals(0, WeighingMainNewActivity.getVisibleCount(screen));

        typeLargeWeight(screen, R.id.num_1, R.id.num_0, R.id.num_0, R.id.num_0);
        assertEquals(screen.getString(R.string.input_weight_error), ShadowToast.getTextOfLatestToast());
        typeLargeWeight(screen, R.id.num_2, R.id.num_0);
        assertEquals(1, WeighingMainNewActivity.getVisibleCount(screen));
        // 20 kg at 2.00
        assertEquals("Melon  20  40", ((ListView) screen.findViewById(R.id.multiListView)).getAdapter().getItem(0));
        assertEquals("40", total(screen));
    }

    // Print sends each line to the label printer added in the weighing label settings, with the label chosen
    // on the hub's label page (weight, unit price, amount, scale barcode); the print-success page then clears the lines
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void printSendsTheWeighedLabelToTheLabelPrinter() throws Exception {
        weighingProduct(61, "Apple", "8");
        data.PackageLabelModeDao.getInstance();
        DatabaseHelper.getDatabase().execSQL("INSERT INTO packageLabelMode (labelIndex, json) VALUES (?, ?)", new Object[]{9,
                "{\"name\":\"Weigh\",\"width\":40,\"height\":30,\"packageLabelTexts\":[{\"enable\":true,\"parameter\":\"#{品名}\"},"
                        + "{\"enable\":true,\"parameter\":\"#{重量}kg\"},{\"enable\":true,\"parameter\":\"#{特价}\"},"
                        + "{\"enable\":true,\"parameter\":\"#{特价小计}\"},{\"enable\":true,\"parameter\":\"#{电子秤条码}\"}]}"});
        WeighingMainNewActivity screen = start();
        try {
            cn.valririo.www.hardware.printer.PrinterRegistrationTest.addUsbLabelPrinterInTheSettings();
            WeighingSettingActivity hub = openHub(screen);
            WeighingLabelPrinter page = (WeighingLabelPrinter) tapRow(hub, R.string.menu_label_printer);
            tapItem(page.requireView().findViewById(R.id.package_label_template_rv), 0);
            weighAndTap(screen, "1.5");

            // the label as the printer's raster: each line of the filled label drawn at 40 x 30 mm; the scale barcode
            // in the format the settings hold (a new till's default, FFWWWWWEEEEEC: Apple's code 61 and 12.00)
            com.ninzet.escsdk.UsbAdmin expected = new com.ninzet.escsdk.UsbAdmin(RuntimeEnvironment.getApplication());
            expected.openUsb();
            expected.addModifyLeftAbsPrtBmpOG(cn.valririo.www.hardware.printer.BasePrinter.templateToPrintBitmap(
                    "Apple\n1.5kg\n" + config.CurrencyConfig.symbol + "8.00\n12.00\nSCALE$$0000061012004$$SCALE\n", 40, 30),
                    app.weighing.WeighingSettings.printOffsetDistance);
            screen.findViewById(R.id.printBtn).performClick();
            waitFor(() -> printed().length >= expected.getPrintedBytes().length);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

            assertTrue(java.util.Arrays.equals(expected.getPrintedBytes(), printed()));
            assertEquals(0, WeighingMainNewActivity.getVisibleCount(screen));
        } finally {
            AppSettings2.setPackageLabelIndex(-1);
            cn.valririo.www.app.AppState.usbInfos = null;
            DatabaseHelper.getDatabase().delete("packageLabelMode", "labelIndex=?", new String[]{"9"});
            cn.valririo.www.app.ManagerApp.getInstance().reload();
        }
    }

    private static byte[] printed() {
        hardware.my_printer.UsbLabelPrinter printer = (hardware.my_printer.UsbLabelPrinter) hardware.my_printer.UsbLabelPrinter.getInstance();
        return printer.usbAdmin == null ? new byte[0] : printer.usbAdmin.getPrintedBytes();
    }

    private static void typeLargeWeight(WeighingMainNewActivity screen, int... keys) {
        screen.findViewById(R.id.largeProductTv).performClick();
        idle();
        WeighingKeyboardNumberFragment keyboard = (WeighingKeyboardNumberFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(WeighingKeyboardNumberFragment.class.getName());
        for (int key : keys) {
            keyboard.requireView().findViewById(key).performClick();
        }
        ClickGuard.resetClickTime();
        keyboard.requireView().findViewById(R.id.num_ok).performClick();
        idle();
    }

    // The detail's temporary price, its page worded as it shows, re-prices the label line (12.5 a kg for 2 kg: 25)
    @Test
    public void aTemporaryPriceFromTheDetailRepricesTheLine() throws Exception {
        weighingProduct(63, "Pear", "10");
        WeighingMainNewActivity screen = start();
        weighAndTap(screen, "2");
        assertEquals("20", total(screen));

        screen.findViewById(R.id.detailTv).performClick();
        idle();
        WeighingProductDetial detail = (WeighingProductDetial) screen.getSupportFragmentManager()
                .findFragmentByTag(WeighingProductDetial.class.getName());
        ClickGuard.resetClickTime();
        detail.requireView().findViewById(R.id.temporary_change_price_ll).performClick();
        idle();
        WeighingTemporaryPriceFragment price = (WeighingTemporaryPriceFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(WeighingTemporaryPriceFragment.class.getName());
        View root = price.requireView();
        // its words: the title, the discount (100 %: unchanged), the unit price hint, the print mode, the
        // price and the line it changes
        String cur = config.CurrencyConfig.symbol;
        int[] ids = {R.id.title_tv, R.id.discount_value_tv, R.id.input_hint_tv, R.id.print_mode_name_tv, R.id.price_value_tv, R.id.reference_tv};
        String[] words = {"Temporary price change", "100%", "Enter the unit price", "Print: Barcode", cur + "10", "Weight 2 at " + cur + "10, total " + cur + "20"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(words[i], ((TextView) root.findViewById(ids[i])).getText().toString());
        }
        for (int id : new int[]{R.id.price_input_ll, R.id.num_1, R.id.num_2, R.id.num_dot, R.id.num_5, R.id.num_ok}) {
            root.findViewById(id).performClick();
        }
        idle();

        assertEquals(1, WeighingMainNewActivity.getVisibleCount(screen));
        assertEquals("25", total(screen));
    }

    // (2)): the temporary price's print modes tell each barcode layout; a discount-code template
    // of another size than the label asks for the template set-up
    @Test
    public void theTemporaryPricesPrintModesTellTheBarcodeAndTheTemplateSetUp() throws Exception {
        weighingProduct(63, "Pear", "10");
        WeighingMainNewActivity screen = start();
        weighAndTap(screen, "2");
        String[] texts = {"Barcode FFWWWWWNNNNNC: the product code and the weight", "Barcode FFWWWWWEEEEEC: the product code and the amount",
                "Barcode FFWWWWWNNNNNEEEEEC", "Barcode not set"};
        int[] types = {2, 1, 3, 0};
        try {
            for (int i = 0; i < 4; i++) {
                AppSettings2.setScaleBarcodeType(types[i]);
                cn.valririo.www.app.AppConfig.refreshStoredSettings();
                ClickGuard.resetClickTime();
                screen.findViewById(R.id.detailTv).performClick();
                idle();
                ClickGuard.resetClickTime();
                screen.getSupportFragmentManager().findFragmentByTag(WeighingProductDetial.class.getName()).requireView()
                        .findViewById(R.id.temporary_change_price_ll).performClick();
                idle();
                Fragment price = screen.getSupportFragmentManager().findFragmentByTag(WeighingTemporaryPriceFragment.class.getName());
                price.requireView().findViewById(R.id.price_input_ll).performClick();
                price.requireView().findViewById(R.id.print_mode_name_tv).performClick();
                idle();
                android.app.Dialog mode = ((androidx.fragment.app.DialogFragment) price.getChildFragmentManager()
                        .findFragmentByTag("WeighingPrintModeDialogFragment")).getDialog();
                assertEquals(texts[i], ((TextView) mode.findViewById(R.id.barcode_description_tv)).getText().toString());
                if (i < 3) {
                    mode.dismiss();
                    screen.onBackPressed();
                    idle();
                    continue;
                }
                // the 60*40 discount-code template picked for the 40*30 label
                mode.findViewById(R.id.discount_code_template_ll).performClick();
                ActivityController<? extends Activity> templates = Robolectric.buildActivity(cn.valririo.www.valririo_pos_android_new.activity.main
                        .discountcode.DiscountCodeTemplateActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup();
                screens.add(templates);
                ((ListView) ((android.view.ViewGroup) templates.get().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 2, 2);
                mode.findViewById(R.id.discount_radio).performClick();
                mode.findViewById(R.id.confirm_btn).performClick();
                price.requireView().findViewById(R.id.num_ok).performClick();
                idle();
                assertTrue(((androidx.fragment.app.DialogFragment) price.getChildFragmentManager().findFragmentByTag("WarningDialogFragment"))
                        .getDialog().isShowing());
            }
        } finally {
            app.settings.SettingStore.remove("scaleBarcodeType");
            cn.valririo.www.app.AppConfig.refreshStoredSettings();
            app.voice.SpUtils.putString2("discount_code_template", "");
        }
    }

    // (4)): the hub's AI page shows its entries with their words; sync mapping's "current
    // account" tapped offers the store account's mapping
    @Test
    public void theAiPageShowsItsEntriesAndSyncsTheAccountsMapping() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        cn.valririo.www.vo.SdkUser store = new cn.valririo.www.vo.SdkUser(7);
        store.setAccount("Shop");
        AppSettings2.setRecognitionModeValue(RuntimeEnvironment.getApplication().getString(R.string.recognition_mode_tflite));
        try {
            View page = tapRow(openHub(start(store)), R.string.menu_ai).requireView();
            for (int id : new int[]{R.id.model_download_btn, R.id.identify_areas_setting_tv, R.id.sync_mapping_device_tv, R.id.sync_mapping_current_tv,
                    R.id.sync_mapping_master_tv, R.id.upload_mapping_device_tv, R.id.upload_mapping_current_tv, R.id.upload_mapping_master_tv, R.id.clear_model_tv}) {
                TextView entry = page.findViewById(id);
                assertTrue(entry.getText().length() > 0 && entry.isShown() && entry.getHeight() > 0);
            }
            assertEquals("Sync mapping", ((TextView) ((android.view.ViewGroup) page.findViewById(R.id.sync_mapping_ll)).getChildAt(0)).getText().toString());

            ClickGuard.resetClickTime();
            page.findViewById(R.id.sync_mapping_current_tv).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof download.ModelDownloadDialog);
            // the server keeps no mapping for the account: the sync ends saying so
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_mapping_list), ShadowToast.getTextOfLatestToast());
        } finally {
            AppSettings2.setRecognitionModeValue(RuntimeEnvironment.getApplication().getString(R.string.recognition_mode_close));
            cn.valririo.www.app.AppConfig.recognitionMode = "";
        }
    }

    // A product made into a label line is announced (voice fields 1: its name)
    @Test
    public void aLabelledProductIsAnnounced() throws Exception {
        weighingProduct(64, "Kiwi", "6");
        WeighingMainNewActivity screen = start();
        app.weighing.WeighingSettings.voiceFields = 1;

        weighAndTap(screen, "0.5");

        assertEquals("Kiwi", app.voice.VoiceState.INSTANCE.getText());
    }

    // The currency symbol picked on the hub's general page prices the grid and the voice at
    // once, and the next start applies it again
    @Test
    public void theCurrencyPickedOnTheGeneralPagePricesTheGridAndTheVoice() throws Exception {
        weighingProduct(64, "Kiwi", "6");
        AppSettings2.setWeighingVoiceFields(2);
        WeighingMainNewActivity screen = start();
        try {
            WeighingSettingActivity hub = openHub(screen);
            tapRow(hub, R.string.menu_gen).requireView().findViewById(R.id.symbol_ll).performClick();
            idle();
            assertEquals("€", pick(2));
            tapRow(hub, R.string.menu_scale);
            weighAndTap(screen, "0.5");

            assertEquals("total 3.00 €", app.voice.VoiceState.INSTANCE.getText());
            // a new process shows the locale's symbol until its start applies the stored pick
            config.CurrencyConfig.symbol = "$";
            WeighingMainNewActivity again = start();
            tapItem(again.findViewById(R.id.categoryRv), 0);
            RecyclerView grid = again.findViewById(R.id.productRv);
            layout(grid);
            String tile = ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.price_tv)).getText().toString();
            assertTrue(tile, tile.startsWith("€6.00"));
        } finally {
            app.settings.SettingStore.remove("weighingVoiceFields");
            app.weighing.WeighingSettings.voiceFields = 1;
            app.settings.SettingStore.remove("currency_symbol_position");
            cn.valririo.www.app.AppConfig.refreshStoredSettings();
        }
    }

    // With the scan-gun output on, the price barcode is typed on the USB keyboard and then the line is added
    @Test
    public void withScanGunOutputTheBarcodeIsTypedAsKeys() throws Exception {
        java.io.File keyboard = java.io.File.createTempFile("hidg", ".bin");
        String device = WeighingMainNewActivity.keyboardDevice;
        WeighingMainNewActivity.keyboardDevice = keyboard.getPath();
        app.voice.SpUtils.putBoolean2("scan_gun_output", true);
        try {
            weighingProduct(65, "Lime", "4");
            WeighingMainNewActivity screen = start();

            weighAndTap(screen, "1");

            assertEquals(screen.getString(R.string.weighing_send_success), ShadowToast.getTextOfLatestToast());
            assertEquals(1, WeighingMainNewActivity.getVisibleCount(screen));
            byte[] typed = java.nio.file.Files.readAllBytes(keyboard.toPath());
            // the price barcode of the stored scale barcode format (FFWWWWWEEEEEC: "0000065004005", Lime's code 65 and
            // 4.00) typed as key reports ('6' 0x23, '5' 0x22 ...), each followed by a release, then Enter (0x58)
            assertEquals(224, typed.length);
            assertEquals(0x23, typed[5 * 16 + 2]);
            assertEquals(0x22, typed[6 * 16 + 2]);
            assertEquals(0x58, typed[13 * 16 + 2]);
        } finally {
            app.voice.SpUtils.putBoolean2("scan_gun_output", false);
            app.weighing.WeighingSettings.scanGunOutput = false;
            WeighingMainNewActivity.keyboardDevice = device;
            keyboard.delete();
        }
    }

    // With AI recognition on, the screen's start checks the model file and offers the changed one
    @Test
    public void withAiOnTheStartOffersAChangedModel() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        putFile("files/models/shop/frozen_inference_graph.rknn", new byte[]{1, 2, 3});
        // the AI mode the settings hold, which the start loads
        app.settings.AppSettings2.setRecognitionModeValue(RuntimeEnvironment.getApplication().getString(R.string.recognition_mode_calculate_rods_2));
        app.aimodel.AiModelUpdater.autoCheck = true;
        try {
            start();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof dialog.ProgressDialog);
            assertTrue(ShadowDialog.getLatestDialog() instanceof dialog.ProgressDialog);
        } finally {
            app.aimodel.AiModelUpdater.updating = false;
            app.aimodel.AiModelUpdater.autoCheck = true;
            app.settings.SettingStore.remove("recognitionModeValue");
            cn.valririo.www.app.AppConfig.refreshStoredSettings();
        }
    }

    // From the hub's scale page the Huimin scale and its port are stored at once as type 8, the code
    // ScaleManager makes a HuiminScale for
    @Test
    public void theHuiminScalePickedFromTheHubIsStoredAsType8() {
        WeighingSettingActivity hub = openHub(start());
        WeighingDevices page = (WeighingDevices) tapRow(hub, R.string.menu_scale);

        page.requireView().findViewById(R.id.scale_setting_ll).performClick();
        idle();
        android.widget.ListView types = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int huimin = java.util.Arrays.asList(hub.getResources().getStringArray(R.array.scale_type_items)).indexOf(hub.getString(R.string.scale_brand_huimin));
        types.performItemClick(null, huimin, huimin);
        idle();
        android.widget.ListView ports = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String port = (String) ports.getAdapter().getItem(0);
        ports.performItemClick(null, 0, 0);
        idle();

        assertEquals(8, AppSettings2.getScaleType());
        assertTrue(app.scale.ScaleManager.createScale(AppSettings2.getScaleType()) instanceof app.scale.HuiminScale);
        String summary = ((TextView) page.requireView().findViewById(R.id.scale_setting_summary_tv)).getText().toString();
        assertTrue(summary, summary.contains(hub.getString(R.string.scale_brand_huimin)) && summary.contains(port));
    }

    // The hub's AI page shows the name the store has for the device; renaming it sends one device-name update,
    // then shows the new name
    @Test
    public void renamingTheDeviceFromTheHubSendsOneUpdate() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "dev-37");
        com.google.gson.JsonObject device = new com.google.gson.JsonObject();
        device.addProperty("deviceId", "dev-37");
        device.addProperty("deviceName", "Counter 2");
        LocalServer.put("aiDevice", "deviceId", device);
        WeighingSettingActivity hub = openHub(start());
        WeighingAI page = (WeighingAI) tapRow(hub, R.string.menu_ai);
        TextView name = page.requireView().findViewById(R.id.device_name_tv);
        waitFor(() -> "Counter 2".equals(name.getText().toString()));
        assertEquals("Counter 2", name.getText().toString());

        cn.valririo.www.otto.SettingEvent rename = new cn.valririo.www.otto.SettingEvent();
        rename.setType(105);
        rename.setValueString("Scale A");
        BusProvider.getInstance().post(rename);
        waitFor(() -> !LocalServer.posted("pos/v1/ai/updateDeviceName").isEmpty());

        assertEquals(1, LocalServer.posted("pos/v1/ai/updateDeviceName").size());
        assertEquals("Scale A", LocalServer.posted("pos/v1/ai/updateDeviceName").get(0).get("deviceName").getAsString());
        waitFor(() -> "Scale A".equals(name.getText().toString()));
        assertEquals("Scale A", name.getText().toString());
    }

    // A recognition mode picked on the hub's AI page binds the till to the AI service (2003): refused while
    // the service is not open; once open (until next month), the binding carries this till's device number and the
    // next check finds it bound and active
    @Test
    public void aRecognitionModeBindsTheTillOnceTheServiceIsOpenAndFindsItBoundNextTime() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "dev-44");
        WeighingSettingActivity hub = openHub(start());
        RecyclerView modes = tapRow(hub, R.string.menu_ai).requireView().findViewById(R.id.recognition_mode_rv);
        String bind = "pos/v1/user/bindVipTypeTerminalDevice";
        try {
            tapItem(modes, 2);
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(hub.getString(R.string.recognition_mode_close), AppSettings2.getRecognitionModeValue());
            assertTrue(LocalServer.all("vipBinding").isEmpty());

            LocalServer.setVip("2003", inDays(30));
            tapItem(modes, 2);
            waitFor(() -> hub.getString(R.string.recognition_mode_fresh).equals(AppSettings2.getRecognitionModeValue()));
            assertEquals("dev-44", LocalServer.all("vipBinding").get(0).get("clientDeviceNo").getAsString());
            tapItem(modes, 3);
            waitFor(() -> hub.getString(R.string.recognition_mode_fresh_v4).equals(AppSettings2.getRecognitionModeValue()));

            assertEquals(hub.getString(R.string.recognition_mode_fresh_v4), AppSettings2.getRecognitionModeValue());
            assertEquals(2, LocalServer.posted(bind).size());
        } finally {
            AppSettings2.setRecognitionModeValue(hub.getString(R.string.recognition_mode_close));
            cn.valririo.www.app.AppConfig.recognitionMode = "";
            DatabaseHelper.getDatabase().delete("userviptypeterminaldevicebinding", null, null);
        }
    }

    // A binding that ended yesterday is found expired at the next check: the mode goes back to closed
    @Test
    public void aBindingThatEndedYesterdayIsFoundExpiredAtTheNextCheck() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "dev-45");
        LocalServer.setVip("2003", inDays(-1));
        WeighingSettingActivity hub = openHub(start());
        RecyclerView modes = tapRow(hub, R.string.menu_ai).requireView().findViewById(R.id.recognition_mode_rv);
        try {
            tapItem(modes, 2);
            waitFor(() -> hub.getString(R.string.recognition_mode_fresh).equals(AppSettings2.getRecognitionModeValue()));
            tapItem(modes, 3);
            waitFor(() -> ShadowToast.shownToastCount() >= 2);

            assertEquals(hub.getString(R.string.recognition_mode_close), AppSettings2.getRecognitionModeValue());
        } finally {
            AppSettings2.setRecognitionModeValue(hub.getString(R.string.recognition_mode_close));
            cn.valririo.www.app.AppConfig.recognitionMode = "";
            DatabaseHelper.getDatabase().delete("userviptypeterminaldevicebinding", null, null);
        }
    }

    /** The time the days from now (yyyy-MM-dd HH:mm:ss). */
    private static String inDays(int days) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    // The label printer's model, serial port and baud picked on the hub's label page are stored when another
    // row of the hub is tapped
    @Test
    public void labelPrinterModelPortAndBaudAreStoredWhenAnotherRowIsTapped() {
        WeighingSettingActivity hub = openHub(start());
        View page = tapRow(hub, R.string.menu_label_printer).requireView();

        page.findViewById(R.id.printer_model_ll).performClick();
        idle();
        String model = pick(1);
        page.findViewById(R.id.label_printer_baudrate_ll).performClick();
        idle();
        pick(3);
        page.findViewById(R.id.serial_label_printer_port_ll).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
        String port = pick(1);
        tapRow(hub, R.string.menu_scale);

        assertEquals(model, AppSettings2.getPrinterModel());
        assertEquals(3, AppSettings2.getLableBaudrate());
        assertEquals(port, AppSettings2.getSerialLabelPrinterPort());
    }

    /** Picks the row of the open choice dialog; its text. */
    private static String pick(int position) {
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String value = list.getAdapter().getItem(position).toString();
        list.performItemClick(null, position, position);
        idle();
        return value;
    }

    /** The chain's top-level account, as the server knows it. */
    private static void putMaster() {
        com.google.gson.JsonObject master = new com.google.gson.JsonObject();
        master.addProperty("userId", 2);
        master.addProperty("account", "Master");
        master.addProperty("isTopLevelUser", 1);
        LocalServer.put("brotherUser", master);
    }

    // From the hub's AI page, syncing from the master fetches the chain's top-level account, then offers its mapping
    @Test
    public void theMasterMappingIsOfferedFromTheHub() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        putMaster();
        WeighingSettingActivity hub = openHub(start());
        WeighingAI page = (WeighingAI) tapRow(hub, R.string.menu_ai);

        ClickGuard.resetClickTime();
        page.onClick(page.requireView().findViewById(R.id.sync_mapping_master_tv));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof download.ModelDownloadDialog);

        assertTrue(ShadowDialog.getLatestDialog() instanceof download.ModelDownloadDialog);
    }

    // Uploading the mapping to the master from the hub's AI page sends the till's mapping rows, in the format
    // the mapping download imports, to the master's folder
    @Test
    public void theTillsMappingIsUploadedToTheMasterFromTheHub() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        putMaster();
        data.FreshMappingTable.getInstance().clear();
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("json", "{\"productUid\":66,\"label\":\"plum\"}");
        DatabaseHelper.getDatabase().insert("freshMapping", null, row);
        try {
            WeighingSettingActivity hub = openHub(start());
            WeighingAI page = (WeighingAI) tapRow(hub, R.string.menu_ai);

            ClickGuard.resetClickTime();
            page.onClick(page.requireView().findViewById(R.id.upload_mapping_master_tv));
            waitFor(() -> LocalServer.file("files/home/fresh_mapping/master/localMapping.txt") != null);

            assertEquals("[{\"productUid\":66,\"label\":\"plum\"}]", new String(LocalServer.file("files/home/fresh_mapping/master/localMapping.txt"),
                    java.nio.charset.StandardCharsets.UTF_8));
        } finally {
            data.FreshMappingTable.getInstance().clear();
        }
    }

    // Confirming the image auto-match from the menu works through the products without a cover; the
    // server matches the image it stores for a product's barcode, and the hub's next product sync brings the picture
    @Test
    public void imageMatchFromTheMenuWorksThroughTheProductsWithoutCover() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        for (long uid : new long[]{66, 67}) {
            weighingProduct(uid, "Plum" + uid, "3");
            LocalServer.put("product", new Gson().fromJson("{\"uid\":" + uid + ",\"name\":\"Plum\",\"barcode\":\"" + uid + "\",\"enable\":1}", JsonObject.class));
        }
        LocalServer.put("imageLibrary", "barcode", new Gson().fromJson("{\"barcode\":\"66\",\"path\":\"img/plum.jpg\"}", JsonObject.class));
        WeighingMainNewActivity screen = start();
        tapMenu(screen, MENU_IMAGE_MATCH);
        ProductImageAutoMatchConfirmFragment page = (ProductImageAutoMatchConfirmFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(ProductImageAutoMatchConfirmFragment.class.getName());

        ClickGuard.resetClickTime();
        page.requireView().findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> !app.voice.ProductImageMatcher.INSTANCE.getCurrentState().isRunning());

        assertEquals(2, app.voice.ProductImageMatcher.INSTANCE.getCurrentState().getTotalCount());
        assertEquals(2, app.voice.ProductImageMatcher.INSTANCE.getCurrentState().getProcessedCount());
        WeighingAccount account = (WeighingAccount) tapRow(openHub(screen), R.string.menu_account);
        account.onClick(account.requireView().findViewById(R.id.data_sync));
        idle();
        View pop = ((PopManualSync) account.getChildFragmentManager().findFragmentByTag("PopManualSync")).getDialog().getWindow().getDecorView();
        pop.findViewById(R.id.product_ll).performClick();
        ClickGuard.resetClickTime();
        pop.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> screen.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("img/plum.jpg", app.db.ProductImageManager.getInstance().getImagePath(66));
        assertEquals(null, app.db.ProductImageManager.getInstance().getImagePath(67));
    }

    // A package label template picked on the hub's label printer page is stored at once; a 60x30 one with a
    // vertical barcode warns under the vertical scale barcode format picked on the general page in the same visit
    @Test
    public void aLabelTemplatePickedFromTheHubIsStoredAtOnce() {
        app.db.LabelTemplateDao.getInstance().createTable();
        DatabaseHelper.getDatabase().delete("labelPrintingTemplate", null, null);
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("uid", 78);
        row.put("title", "fruit");
        row.put("specTypeValue", "60*30");
        row.put("labelType", 5);
        row.put("templateJson", "[{\"CodeType\":1,\"Key\":\"#{条码}\",\"Transform\":\"rotate(90deg)\"}]");
        DatabaseHelper.getDatabase().insert("labelPrintingTemplate", null, row);
        WeighingSettingActivity hub = openHub(start());
        try {
            tapRow(hub, R.string.menu_gen).requireView().findViewById(R.id.scale_barcode_ll).performClick();
            idle();
            assertEquals("FFWWWWWNNNNNEEEEEC", pick(3));
            WeighingLabelPrinter page = (WeighingLabelPrinter) tapRow(hub, R.string.menu_label_printer);

            RecyclerView cards = page.requireView().findViewById(R.id.package_label_template_rv);
            tapItem(cards, 0);

            assertEquals(78, AppSettings2.getSmartLabelTemplateUid());
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.msg_tv);
            assertEquals(hub.getString(R.string.weighing_vertical_60x30_long_barcode_warning), message == null ? null : message.getText().toString());
        } finally {
            app.settings.SettingStore.remove("scaleBarcodeType");
            cn.valririo.www.app.AppConfig.refreshStoredSettings();
        }
    }

    // The menu's label template entry opens the hub's label printer page with its multi-product label template choice
    @Test
    public void labelTemplateFromTheMenuOpensTheMultiProductTemplateChoice() {
        app.db.LabelTemplateDao.getInstance().createTable();
        DatabaseHelper.getDatabase().delete("labelPrintingTemplate", null, null);
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("uid", 79);
        row.put("title", "mixed");
        row.put("specTypeValue", "60*40");
        row.put("labelType", 6);
        row.put("templateJson", "[]");
        DatabaseHelper.getDatabase().insert("labelPrintingTemplate", null, row);
        WeighingMainNewActivity screen = start();

        tapMenu(screen, MENU_LABEL_TEMPLATE);
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WeighingSettingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WeighingSettingActivity> hub = Robolectric.buildActivity(WeighingSettingActivity.class, intent).setup();
        screens.add(hub);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Fragment page = hub.get().getSupportFragmentManager().findFragmentById(R.id.content_ll);
        assertTrue(page instanceof WeighingLabelPrinter);
        assertTrue(page.getChildFragmentManager().findFragmentByTag("PopValueSelector") != null);
    }

    // The menu's lock entry opens the lock screen
    @Test
    public void lockFromTheMenuOpensTheLockScreen() {
        WeighingMainNewActivity screen = start();
        tapMenu(screen, MENU_LOCK);
        assertEquals(WeighingLockScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // The menu's product-add entry opens the product editor
    @Test
    public void productAddFromTheMenuOpensTheEditor() {
        WeighingMainNewActivity screen = start();
        tapMenu(screen, MENU_PRODUCT_ADD);
        assertEquals(ProductAddActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // Image auto-match from the menu; with no product lacking a cover, confirming says so
    @Test
    public void imageMatchFromTheMenuWithNothingToMatchSaysSo() {
        WeighingMainNewActivity screen = start();
        tapMenu(screen, MENU_IMAGE_MATCH);
        ProductImageAutoMatchConfirmFragment page = (ProductImageAutoMatchConfirmFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(ProductImageAutoMatchConfirmFragment.class.getName());
        ClickGuard.resetClickTime();
        page.requireView().findViewById(R.id.confirmBtn).performClick();
        idle();
        assertEquals(screen.getString(R.string.menu_product_image_auto_match_empty), ShadowToast.getTextOfLatestToast());
    }

    // Sync now from the account page is allowed 10 minutes after the last one, then refused within 5
    @Test
    public void syncNowRunsTenMinutesAfterTheLastButNotTwiceWithinFive() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        Robolectric.buildService(cn.valririo.www.service.SystemService.class).create();
        AppSettings2.setQuerySyncDatetime(cn.valririo.www.util.DateUtil.formatDateTime(new java.util.Date(System.currentTimeMillis() - 10 * 60 * 1000)));
        WeighingSettingActivity hub = openHub(start());
        WeighingAccount page = (WeighingAccount) tapRow(hub, R.string.menu_account);

        ClickGuard.resetClickTime();
        page.onClick(page.requireView().findViewById(R.id.sync));
        idle();
        assertEquals(hub.getString(R.string.start_sync), ShadowToast.getTextOfLatestToast());
        ClickGuard.resetClickTime();
        page.onClick(page.requireView().findViewById(R.id.sync));
        idle();
        assertEquals(hub.getString(R.string.query_sync_time_less), ShadowToast.getTextOfLatestToast());
    }

    // The study-list button shows in the AI mode the settings hold (loaded at start) and syncs the
    // study list
    @Test
    public void theStudyListButtonSyncs() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        AppSettings2.setRecognitionModeValue(RuntimeEnvironment.getApplication().getString(R.string.recognition_mode_fresh_v4));
        try {
            WeighingMainNewActivity screen = start();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.sync_study_list_rl).getVisibility());
            screen.findViewById(R.id.sync_study_list_rl).performClick();
            waitFor(() -> screen.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(screen.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
        } finally {
            app.settings.SettingStore.remove("recognitionModeValue");
            cn.valririo.www.app.AppConfig.refreshStoredSettings();
        }
    }

    /** A file the server keeps (files/…, which the app's https://files.example/… URLs reach). */
    private static void putFile(String path, byte[] bytes) throws Exception {
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(ApiConfig.baseUrl + path).openConnection();
        put.setDoOutput(true);
        try (java.io.OutputStream out = put.getOutputStream()) {
            out.write(bytes);
        }
        assertEquals(200, put.getResponseCode());
    }

    // In the tflite mode, the model update confirmed on the hub's AI page loads the
    // model, and so does the program's next start: the study-list sync then takes the cloud's images of known products
    // with their features (the unknown barcode's skipped), and a weighed item is recognised (nothing, by the stand-in:
    // the chosen category's products go)
    @Test
    public void theTfliteModelUpdateLetsTheStudyListSyncAndRecognitionRun() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        java.lang.reflect.Field recognizer = aisync.AiSyncManager.class.getDeclaredField("recognizer");
        recognizer.setAccessible(true);
        recognizer.set(aisync.AiSyncManager.instance, null);
        db.AiImageDao.getInstance().clear();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(32, 32, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        frame.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        for (long uid : new long[]{66, 67, 99}) {
            if (uid != 99) {
                weighingProduct(uid, "Plum" + uid, "3");
            }
            putFile("files/aistudyproductimage/7/t63_" + uid, png.toByteArray());
            LocalServer.put("aiImage", "imageId", new Gson().fromJson("{\"imageId\":\"t63_" + uid + "\",\"barcode\":\"" + uid
                    + "\",\"account\":\"shop\",\"collectUserId\":\"7\",\"isDelete\":0,\"updateTime\":\"2026-01-01 00:00:00\"}", JsonObject.class));
        }
        cn.valririo.www.vo.SdkUser store = new cn.valririo.www.vo.SdkUser(7);
        store.setAccount("Shop");
        AppSettings2.setRecognitionModeValue(RuntimeEnvironment.getApplication().getString(R.string.recognition_mode_tflite));
        camera.SettingsManager.Camera none = camera.SettingsManager.getCamera();
        try {
            WeighingMainNewActivity screen = start(store);
            WeighingSettingActivity hub = openHub(screen);
            View page = tapRow(hub, R.string.menu_ai).requireView();
            ClickGuard.resetClickTime();
            page.findViewById(R.id.model_download_btn).performClick();
            idle();
            ((androidx.fragment.app.DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("WarningDialogFragment"))
                    .getDialog().findViewById(R.id.ok_btn).performClick();
            waitFor(() -> aisync.AiSyncManager.instance.getRecognizer() != null);
            // the program started again (a new process: no recognizer)
            for (ActivityController<? extends Activity> open : screens) {
                open.pause().stop().destroy();
            }
            screens.clear();
            recognizer.set(aisync.AiSyncManager.instance, null);
            screen = start(store);

            screen.findViewById(R.id.sync_study_list_rl).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(screen.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
            List<cn.valririo.www.vo.ai.AiImageCloud> images = db.AiImageDao.getInstance().listByImageIds(java.util.Arrays.asList("t63_66", "t63_67", "t63_99"));
            assertEquals(2, images.size());
            assertEquals(256, android.util.Base64.decode(images.get(1).getFeature(), 0).length);

            chooseCategories(screen, "Fruit");
            tapItem(screen.findViewById(R.id.categoryRv), 0);
            RecyclerView grid = screen.findViewById(R.id.productRv);
            assertEquals(2, grid.getAdapter().getItemCount());
            camera.SettingsManager.setCamera(new camera.SettingsManager.Camera() {
                public android.graphics.Bitmap captureBitmap() {
                    return frame;
                }

                public String[] supportedResolutions() {
                    return null;
                }
            });
            weigh("0.5");
            waitFor(() -> grid.getAdapter().getItemCount() == 0);
            assertEquals(0, grid.getAdapter().getItemCount());
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            camera.SettingsManager.setCamera(none);
            recognizer.set(aisync.AiSyncManager.instance, null);
            db.AiImageDao.getInstance().clear();
            app.settings.SettingStore.remove("recognitionModeValue");
            cn.valririo.www.app.AppConfig.refreshStoredSettings();
        }
    }
}
