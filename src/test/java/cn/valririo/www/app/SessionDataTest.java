/*
 * Runs the session start against a local HTTP server, which stands in for the backend, and checks
 * what the start loads. It covers the logged-in store, cashier rights, the rows of the full load
 * and the settings copied into AppConfig. setUp removes the stored settings the start reads and
 * points the API at a freshly started LocalServer. Each test puts server records, then calls
 * startLoading, which stores an account without a token and starts the session. The tests then
 * read AppState, the database or the screens. tearDown deletes the loaded rows named in LOADED and
 * the settings in SETTINGS, then refreshes AppConfig so nothing reaches later tests.
 */
package cn.valririo.www.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import app.settings.AppSettings2;
import app.settings.SettingStore;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.BuyShoppingCardFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import server.LocalServer;

/** What the start brings: the store of the login, the cashiers' rights, the store's records of the full load, the settings in AppConfig. */
@RunWith(RobolectricTestRunner.class)
public class SessionDataTest {

    /** The rows the loads put in: table, key column, value. */
    private static final String[][] LOADED = {{"cashier", "uid", "7"}, {"cashier", "uid", "8"}, {"category", "uid", "21"},
            {"categoryOption", "sdkCategoryUid", "21"}, {"promotionrule", "uid", "601"}, {"promotionProductDiscount", "uid", "602"},
            {"chargerule", "uid", "926002"}, {"shoppingcardrule", "uid", "926001"}, {"caseProductItem", "caseProductUid", "201"},
            {"labelPrintingTemplate", "uid", "71"}, {"clientPrinter", "uid", "81"}, {"printerConfig", "uid", "81"}, {"UserOption", "userId", "1"},
            {"userFixedPayMethod", "uid", "11"}};
    /**
     * Setting keys the start writes or reads; removed before and after each test so a stored token
     * or feature flag from another test cannot skip the login or change AppConfig.
     */
    private static final String[] SETTINGS = {"sync_accessToken", "sync_refreshToken", "sync_datetime", "sdkUser", "feature.isAuthEnabled",
            "printDeliveryType", "industryCode", "scaleBarcodeType", "recognitionModeValue", "terminalRole", "SelfRetailRFIDMode"};

    /**
     * Host activities built by the tests, destroyed in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (String key : SETTINGS) {
            SettingStore.remove(key);
        }
        AppState.clear();
        // Resetting before starting means only the records a test puts are served.
        LocalServer.reset();
        // start(0) lets the server take a free port and returns it, and the API base URL is built
        // from that port.
        api.ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
    }

    @After
    public void tearDown() {
        // Host activities are destroyed first, so their screens are gone before the shared state
        // they read is cleared.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        app.host.HostSession.stop();
        AppConfig.deviceRole = 0;
        // The table-order flag is a JVM system property, not a stored setting, so it must be
        // cleared on its own.
        System.clearProperty("feature.isTableOrderEnabled");
        AppState.sellingManager.state.products.clear();
        AppState.clear();
        LocalServer.stop();
        LocalServer.reset();
        // Each LOADED row names a table, the column that keys it and the value, so a deletion
        // removes only what the loads inserted, for example cashier rows with uid 7 and 8.
        for (String[] row : LOADED) {
            DatabaseHelper.getDatabase().delete(row[0], row[1] + "=?", new String[]{row[2]});
        }
        for (String key : SETTINGS) {
            SettingStore.remove(key);
        }
        // After the keys are removed, AppConfig is refreshed so its static fields drop the values
        // the test stored.
        AppConfig.refreshStoredSettings();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** The account demo of the Corner Shop, stored without token and data: the start logs in and runs the full load. */
    private static void startLoading(String cashierJson) throws Exception {
        // The account record is keyed by its account field rather than uid, and its company and
        // tel are what the restored store must show.
        LocalServer.put("account", "account", json("{\"account\":\"demo\",\"password\":\"demo\",\"userId\":1,\"company\":\"Corner Shop\",\"tel\":\"555\"}"));
        LocalServer.put("cashier", json(cashierJson));
        ValririoAccount account = new ValririoAccount();
        account.setAccount("demo");
        account.setPassword("demo");
        account.setUserId(1);
        // A saved account with no sync token makes the start log in first, then run the full load.
        AppSettings2.saveSyncAccount(account);
        // Job-number auto-login is off and cashier auto-login on, so the start signs in the last
        // cashier saved just below.
        AppSettings2.setJobNumberAutoLogin(false);
        AppSettings2.setCashierAutoLogin(true);
        AppSettings2.saveLastSdkCashier(JsonUtil.gson().fromJson(cashierJson, SdkCashier.class));
        ManagerApp.startSession();
        // The start runs the load in the background, so this waits until a cashier is signed in
        // before the caller reads AppState.
        RecordingPrinters.await(() -> AppState.cashierData != null);
    }

    // The login answers the store; the start keeps it in the settings and a later start restores it
    @Test
    public void theStoreOfTheLoginIsKeptAndRestored() throws Exception {
        startLoading("{\"uid\":7,\"name\":\"Ann\",\"jobNumber\":\"1001\",\"password\":\"1\"}");
        assertEquals("Corner Shop", AppState.sdkUser.getCompany());
        assertEquals(1, AppState.sdkUser.getId());

        // Clearing AppState drops the in-memory store, so the second start must rebuild sdkUser
        // from what the first one saved.
        AppState.clear();
        assertNull(AppState.sdkUser);
        ManagerApp.startSession();
        assertEquals("Corner Shop", AppState.sdkUser.getCompany());
        assertEquals("555", AppState.sdkUser.getTel());
    }

    // A cashier's rights come with the cashier; one with the right authorizes, one without is refused
    @Test
    public void aCashierWithTheRightAuthorizesAndOneWithoutIsRefused() throws Exception {
        // The authority id the first cashier gets; the second id checked below is one that cashier
        // does not hold.
        long reduceLine = 1533391464052506157L;
        // Bob is served without rights, so he exists for the dialog to find but holds none.
        LocalServer.put("cashier", json("{\"uid\":8,\"name\":\"Bob\",\"jobNumber\":\"1002\",\"password\":\"2\"}"));
        startLoading("{\"uid\":7,\"name\":\"Ann\",\"jobNumber\":\"1001\",\"password\":\"1\",\"sdkCashierAuths\":[{\"authUid\":" + reduceLine + "}]}");
        assertTrue(AppState.hasAuthority(reduceLine));
        assertFalse(AppState.hasAuthority(1356752328991462543L));

        // The dialog needs a FragmentActivity to show in; the controller is kept so tearDown
        // destroys it.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        opened.add(host);
        AuthDialogFragment dialog = AuthDialogFragment.newInstance(reduceLine);
        List<SdkCashier> authorized = new ArrayList<>();
        dialog.setAuthListener(authorized::add);
        dialog.show(host.get().getSupportFragmentManager(), "auth");
        // Showing the dialog is queued on the main looper; idling makes its views exist before the
        // fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.getDialog().findViewById(R.id.job_number_et)).setText("1002");
        ((EditText) dialog.getDialog().findViewById(R.id.password_et)).setText("2");
        // Bob's job number and password match, but he lacks the right, so the no-permission toast
        // appears and the listener gets nothing.
        dialog.getDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(host.get().getString(R.string.auth_no_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(authorized.isEmpty());

        ((EditText) dialog.getDialog().findViewById(R.id.job_number_et)).setText("1001");
        ((EditText) dialog.getDialog().findViewById(R.id.password_et)).setText("1");
        // Ann has the right, so the listener gets her as the first authorized cashier.
        dialog.getDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals("Ann", authorized.get(0).getName());
    }

    // The full load fills the tables the screens read: a 20 % rule prices the cart, top-up lists the
    // charge rule, the category picker its categories, and the case rule, label template and client printer are there
    @Test
    public void theFullLoadFillsWhatTheScreensRead() throws Exception {
        // Each put serves one record of a table the full load fetches; the uids match the LOADED
        // rows tearDown deletes.
        LocalServer.put("userOption", "userId", json("{\"userId\":1}"));
        LocalServer.put("userFixedPayMethod", json("{\"uid\":11,\"code\":1,\"name\":\"Cash\",\"enable\":1,\"showInClient\":1,\"useBuyShoppingcard\":1}"));
        LocalServer.put("promotionrule", json("{\"uid\":601,\"userId\":1,\"name\":\"20% off\",\"enable\":1,\"forCustomer\":0}"));
        LocalServer.put("promotionProductDiscount", json("{\"uid\":602,\"userId\":1,\"promotionRuleUid\":601,\"discount\":80}"));
        LocalServer.put("shoppingcardrule", json("{\"uid\":926001,\"name\":\"Card 10\"}"));
        LocalServer.put("chargeRule", json("{\"uid\":926002,\"customerCategoryUid\":0,\"requireAmount\":100,\"chargeType\":1,"
                + "\"chargeShoppingCardRuleUid\":926001,\"giftAmount\":20,\"giftType\":0,\"enable\":1}"));
        LocalServer.put("category", json("{\"uid\":21,\"parentUid\":0,\"name\":\"Dairy\",\"enable\":1}"));
        LocalServer.put("categoryOption", "sdkCategoryUid", json("{\"sdkCategoryUid\":21,\"categoryOrder\":1}"));
        LocalServer.put("caseProductItem", "caseProductUid", json("{\"caseProductUid\":201,\"caseItemProductUid\":301,\"caseItemProductQuantity\":10}"));
        LocalServer.put("labelPrintingTemplate", json("{\"uid\":71,\"title\":\"Shelf\",\"labelType\":5}"));
        LocalServer.put("clientPrinter", json("{\"uid\":81,\"name\":\"Kitchen\"}"));
        // the client printer's IP this till keeps (PrinterConfigTable)
        android.content.ContentValues ip = new android.content.ContentValues();
        ip.put("uid", 81);
        ip.put("printConfigType", 0);
        ip.put("ip", "127.0.0.1:9181");
        DatabaseHelper.getDatabase().insert("printerConfig", null, ip);
        // The load runs only after the server records and the local IP row are in place.
        startLoading("{\"uid\":7,\"name\":\"Ann\",\"jobNumber\":\"1001\",\"password\":\"1\"}");

        SdkProduct milk = new SdkProduct(301L);
        milk.setName("Milk");
        milk.setSellPrice(new BigDecimal("10.00"));
        // Milk at 10.00 with quantity one; its product uid 301 is the case item of rule 201 but
        // carries no rule of its own.
        AppState.sellingManager.state.products.add(new Product(milk, BigDecimal.ONE));
        // Rule 601 is enabled and not customer-only, and its product discount of 80 gives 10.00 ×
        // 80 / 100 = 8.00 as the net amount.
        AppState.sellingManager.recalculateDiscount(true);
        AppState.sellingManager.getGroupedProducts();
        // compareTo ignores scale, so 8.0 and 8.00 both pass, where equals would fail.
        assertEquals(0, new BigDecimal("8.00").compareTo(AppState.sellingManager.getNetAmount()));

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        opened.add(host);
        // A customer with zero money opens the top-up screen, which lists the charge rules the
        // load stored.
        BuyShoppingCardFragment topUp = BuyShoppingCardFragment.newInstance(
                JsonUtil.gson().fromJson("{\"uid\":3001,\"name\":\"Bea\",\"money\":0}", SdkCustomer.class));
        // commitNow adds the fragment at once, so its view exists after the looper has run its
        // queued work.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, topUp).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rules = topUp.getView().findViewById(R.id.pass_product_list);
        assertEquals(926002L, (long) ((ChargeRule) rules.getAdapter().getItem(0)).getUid());

        String dairy = null;
        // The loop keeps the name of the option whose category uid is 21 and leaves dairy null if
        // none matches, so the assertion fails when the load did not store the category.
        for (cn.valririo.www.vo.SdkCategoryOption option : app.db.CategoryRepository.getInstance().queryAll(true, false)) {
            dairy = option.getCategoryUid() == 21 ? option.getSdkCategory().getName() : dairy;
        }
        assertEquals("Dairy", dairy);
        assertEquals(1, DatabaseHelper.count("caseProductItem", "caseProductUid=?", new String[]{"201"}));
        assertEquals("Shelf", app.db.LabelTemplateDao.getInstance().query("uid=?", new String[]{"71"}).get(0).getTitle());
        assertEquals(1, DatabaseHelper.count("clientPrinter", "uid=?", new String[]{"81"}));
        // The client printer the load brought is registered at once, at the IP the till keeps for it
        assertTrue(config.AppConfig2.printerManager.getPrinters().contains(
                new cn.valririo.www.hardware.printer.NetReceiptPrinter(81, "Kitchen", "127.0.0.1:9181")));
    }

    // The settings the first commit keeps reach the AppConfig fields the screens read at start
    @Test
    public void storedSettingsReachAppConfigAtStart() throws Exception {
        SettingStore.put("feature.isAuthEnabled", "true");
        SettingStore.put("printDeliveryType", "1");
        SettingStore.put("industryCode", "5");
        SettingStore.put("recognitionModeValue", "fresh");
        AppSettings2.setScaleBarcodeType(2);
        // The table-order flag comes from a system property, not the setting store, and tearDown
        // clears it.
        System.setProperty("feature.isTableOrderEnabled", "true");
        // Terminal role 1 must arrive as deviceRole 1; tearDown sets deviceRole back to 0.
        AppSettings2.setTerminalRole(1);
        SettingStore.put("SelfRetailRFIDMode", "1");
        // Signing in copies the stored settings into the AppConfig fields read below.
        TestSession.signIn(null, null);

        assertTrue(AppConfig.rfidEnabled); // the reader reads while the self-retail RFID mode is on

        assertTrue(AppConfig.isAuthEnabled);
        assertTrue(AppConfig.deliveryTypeEnabled);
        assertEquals(5, AppConfig.industryType);
        assertEquals("fresh", AppConfig.recognitionMode);
        // Scale barcode type 2 is expected to give this same format string in all three barcode
        // fields.
        assertEquals("FFWWWWWNNNNNC", AppConfig.currentBarcode);
        assertEquals("FFWWWWWNNNNNC", AppConfig.scaleBarcodeFormat);
        assertEquals("FFWWWWWNNNNNC", AppConfig.labelFormat);
        assertEquals(1, AppConfig.deviceRole);
    }

    // The case rules of the full load are the ones the stock correction reads (open a case, pack one)
    @Test
    public void theLoadedCaseRulesAreTheStockCorrectionsRules() throws Exception {
        // Rule 91 pairs case 211 with item 212, and rule 92 pairs case 213 with item 214, six
        // items per case each.
        LocalServer.put("caseProductItem", json("{\"uid\":91,\"caseProductUid\":211,\"caseItemProductUid\":212,\"caseItemProductQuantity\":6}"));
        LocalServer.put("caseProductItem", json("{\"uid\":92,\"caseProductUid\":213,\"caseItemProductUid\":214,\"caseItemProductQuantity\":6}"));
        // Stocks are chosen so that case 211 has 2 while its item has -1, calling for a case to be
        // opened. Case 213 has -1 while its item has 8, calling for one to be packed.
        LocalServer.put("product", json("{\"uid\":211,\"name\":\"Cola case\",\"barcode\":\"6911\",\"stock\":2,\"enable\":1}"));
        LocalServer.put("product", json("{\"uid\":212,\"name\":\"Cola\",\"barcode\":\"6912\",\"stock\":-1,\"enable\":1}"));
        LocalServer.put("product", json("{\"uid\":213,\"name\":\"Water case\",\"barcode\":\"6913\",\"stock\":-1,\"enable\":1}"));
        LocalServer.put("product", json("{\"uid\":214,\"name\":\"Water\",\"barcode\":\"6914\",\"stock\":8,\"enable\":1}"));
        // These uids are not in LOADED, so the finally block deletes them even when an assertion
        // fails.
        try {
            startLoading("{\"uid\":7,\"name\":\"Ann\",\"jobNumber\":\"1001\",\"password\":\"1\"}");
            // The unpack list is expected to start with rule 91 and the pack list with rule 92.
            assertEquals(91L, app.db.CaseProductDao.getInstance().getNeedUnpacks().get(0).getUid());
            assertEquals(92L, app.db.CaseProductDao.getInstance().getNeedPacks().get(0).getUid());
        } finally {
            DatabaseHelper.getDatabase().delete("caseProductItem", "uid IN (91,92)", null);
            DatabaseHelper.getDatabase().delete("product", "uid IN (211,212,213,214)", null);
        }
    }
}
