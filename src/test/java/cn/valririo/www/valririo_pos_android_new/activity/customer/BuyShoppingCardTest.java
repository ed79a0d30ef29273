/*
 * Checks buying a charge rule that sells a shopping card from a member's page, end to end against
 * a local HTTP server. openForRule fills the server with an account, a cashier, the shop's
 * options, a cash pay method, a card rule and a chargeType 1 rule of pay 100 get 20. It then saves
 * matching login settings, starts the session and waits for cashier data. After that, openPage
 * adds the fragment to a bare FragmentActivity. buyTheRule picks the first listed rule and presses
 * OK. The tests check the rule list, the guider check, the member's balance on the server, the
 * print jobs and the shift's recharge payments. Global app state is copied into fields and put
 * back after each test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import cn.valririo.www.app.TestSession;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.JsonObject;
import cn.valririo.www.app.ManagerApp;
import app.settings.AppSettings2;
import cn.valririo.www.mo.ValririoAccount;

import api.ApiConfig;
import app.db.DatabaseHelper;
import app.db.UserOptionDao;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.ThermalPrinter;
import cn.valririo.www.hardware.printer.oject.OpenDrawerPrintJob;
import cn.valririo.www.hardware.printer.oject.RechargePrintJob;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ChargeRule;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import config.AppConfig2;
import printing.PrinterManager;
import app.settings.SettingStore;
import server.LocalServer;

/** A member buys a shopping card (charge rule), from the customer detail. */
@RunWith(RobolectricTestRunner.class)
public class BuyShoppingCardTest {

    /**
     * Fixed uids let tearDown delete exactly the rule rows that the session start syncs into the
     * local database.
     */
    private static final long CARD_RULE_UID = 926001L;
    private static final long CHARGE_RULE_UID = 926002L;

    /**
     * These fields copy global state when the test instance is built, before the test changes it,
     * so tearDown can restore it.
     */
    private final boolean guiderRequired = AppConfig.isGuiderRequired;
    private final CashierData cashierData = AppState.cashierData;
    private final SyncUserOption userOption = AppState.syncUserOption;
    /**
     * Copied into a new list because the global list itself is cleared and refilled in place.
     */
    private final List<SdkCustomerPayMethod> payMethods = new ArrayList<>(AppState.sdkCustomerPayMethods);
    private final PrinterManager printerManager = AppConfig2.printerManager;
    /**
     * Replaced by each openPage call, so a test that opens the page twice must destroy the earlier
     * host first.
     */
    private ActivityController<FragmentActivity> host;

    @After
    public void tearDown() {
        // Null when a test fails before openPage.
        if (host != null) {
            host.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Deletes the synced rules and the pay method by their fixed uids, so the next test's rule
        // list starts empty.
        DatabaseHelper.getDatabase().delete("chargerule", "uid=?", new String[]{"" + CHARGE_RULE_UID});
        DatabaseHelper.getDatabase().delete("shoppingcardrule", "uid=?", new String[]{"" + CARD_RULE_UID});
        DatabaseHelper.getDatabase().delete("userFixedPayMethod", "uid=?", new String[]{"501"});
        AppConfig2.printerManager = printerManager;
        // The guider setting goes back to 0 in the store as well as in AppConfig, since one test
        // sets it through the store.
        SettingStore.put("guiderRequired", "0");
        AppConfig.isGuiderRequired = guiderRequired;
        AppState.cashierData = cashierData;
        AppState.syncUserOption = userOption;
        UserOptionDao.getInstance().clear(null);
        AppState.sdkCustomerPayMethods.clear();
        AppState.sdkCustomerPayMethods.addAll(payMethods);
        // Reset so the next test's first click is not held back by this test's last one.
        ClickGuard.resetClickTime();
        LocalServer.stop();
        LocalServer.reset();
    }

    /** Puts in the server stand-in the shop's options, the rule "pay 100 get 20" selling a card, a cash pay method for top-ups
     * and a cashier; the start logs in and loads them; opens the page for a member with balance 0. */
    private BuyShoppingCardFragment openForRule(Integer ruleType) throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        LocalServer.put("account", "account", json("{\"account\":\"demo\",\"password\":\"demo\",\"userId\":1}"));
        String cashier = "{\"uid\":41,\"name\":\"Ann\",\"jobNumber\":\"1001\",\"password\":\"1\"}";
        LocalServer.put("cashier", json(cashier));
        LocalServer.put("userOption", "userId", json("{\"userId\":1}"));
        // This is the cash method, code 1, that the shift recharge test expects. Its
        // useBuyShoppingcard flag is 1.
        LocalServer.put("userFixedPayMethod", json("{\"uid\":501,\"code\":1,\"name\":\"Cash\",\"displayName\":\"Cash\",\"enable\":1,\"showInClient\":1,\"useBuyShoppingcard\":1}"));
        // The page lists chargeType 1 rules only, and ChargeRuleDao.readRules keeps those only
        // when the shopping card rule they sell exists locally.
        LocalServer.put("shoppingcardrule", json("{\"uid\":" + CARD_RULE_UID + ",\"name\":\"Card 10\"}"));
        // requireAmount 100 with giftAmount 20 gives the 120 balance the cash test expects for a
        // member starting at 0.
        JsonObject rule = json("{\"uid\":" + CHARGE_RULE_UID + ",\"customerCategoryUid\":0,\"requireAmount\":100,\"chargeType\":1,"
                + "\"chargeShoppingCardRuleUid\":" + CARD_RULE_UID + ",\"giftAmount\":20,\"giftType\":0,\"enable\":1}");
        // A null ruleType leaves the field out, so the rule syncs without one.
        if (ruleType != null) {
            rule.addProperty("ruleType", ruleType);
        }
        LocalServer.put("chargeRule", rule);
        // The saved account and last cashier match the server's records. Cashier auto-login is on
        // and job number auto-login is off when the session starts.
        ValririoAccount account = new ValririoAccount();
        account.setAccount("demo");
        account.setPassword("demo");
        account.setUserId(1);
        AppSettings2.saveSyncAccount(account);
        AppSettings2.setJobNumberAutoLogin(false);
        AppSettings2.setCashierAutoLogin(true);
        AppSettings2.saveLastSdkCashier(JsonUtil.gson().fromJson(cashier, SdkCashier.class));
        // Cleared so the wait below ends only once the session start has loaded cashier data.
        AppState.cashierData = null;
        ManagerApp.startSession();
        RecordingPrinters.await(() -> AppState.cashierData != null);
        return openPage();
    }

    private static JsonObject json(String text) {
        return JsonUtil.gson().fromJson(text, JsonObject.class);
    }

    /** The member on the sale, whose page the top-up opens. */
    private final SdkCustomer customer = JsonUtil.gson().fromJson("{\"uid\":3001,\"name\":\"Bea\",\"number\":\"M3001\",\"money\":0}", SdkCustomer.class);

    private BuyShoppingCardFragment openPage() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        BuyShoppingCardFragment fragment = BuyShoppingCardFragment.newInstance(customer);
        // commitNow adds the fragment at once, and the idle after it lets any work the page posts
        // finish before checks run.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Picks the listed rule and presses OK. */
    private static void buyTheRule(BuyShoppingCardFragment fragment) {
        ListView rules = fragment.getView().findViewById(R.id.pass_product_list);
        // performItemClick needs a row view, so one is made from the adapter for position 0.
        rules.performItemClick(rules.getAdapter().getView(0, null, rules), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Reset just before OK so the click guard does not drop the OK press that comes right
        // after the item click.
        ClickGuard.resetClickTime();
        fragment.getView().findViewById(R.id.ok_btn).performClick();
    }

    // The page opens before the store's options are loaded and with no method allowed for top-ups
    @Test
    public void theTopUpPageOpensWithoutTheStoresOptionsOrATopUpMethod() {
        // Only a cashier is signed in, and the options, rounding type and pay methods are then
        // cleared, so the page opens with none of them; it must still be added.
        TestSession.signIn(null, JsonUtil.gson().fromJson("{\"uid\":41,\"name\":\"Ann\",\"jobNumber\":\"1001\"}", SdkCashier.class));
        AppState.syncUserOption = null;
        AppState.resetRoundingType(null);
        AppState.sdkCustomerPayMethods.clear();
        BuyShoppingCardFragment fragment = openPage();
        assertTrue(fragment.isAdded());
    }

    @Test
    public void shoppingCardRuleIsListedAndARequiredGuiderMustBePickedFirst() throws Exception {
        // the till's setting, as the start loads it
        SettingStore.put("guiderRequired", "1");
        BuyShoppingCardFragment fragment = openForRule(0);

        ListView rules = fragment.getView().findViewById(R.id.pass_product_list);
        // Only the single chargeType 1 rule whose card rule was synced is listed.
        assertEquals(1, rules.getAdapter().getCount());
        ChargeRule listed = (ChargeRule) rules.getAdapter().getItem(0);
        assertEquals(CHARGE_RULE_UID, (long) listed.getUid());

        ClickGuard.resetClickTime();
        // OK is pressed with no rule picked and no guider chosen: the guider toast must show and
        // no recharge may be posted.
        fragment.getView().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fragment.getString(R.string.customer_recharge_need_select_guider), ShadowToast.getTextOfLatestToast());
        assertTrue(LocalServer.posted("auth/pad/customer/recharge").isEmpty());
    }

    // The rule is stored as synced, without a ruleType (the column defaults to NULL); print unticked, paid
    // in cash, the drawer opens; the member's next top-up prints its slip from the balance the first left
    @Test
    public void cashRechargeOfPay100Get20RaisesBalanceTo120AndPrintsItOrOpensTheDrawer() throws Exception {
        RecordingPrinters printers = new RecordingPrinters();
        AppConfig2.printerManager = printers;
        BuyShoppingCardFragment fragment = openForRule(null);
        ((CheckBox) fragment.getView().findViewById(R.id.checkbox)).setChecked(false);
        buyTheRule(fragment);
        // Printing follows the recharge, so a first print job shows the purchase has finished.
        await(() -> !printers.jobs.isEmpty());
        // Balance 0 plus 100 paid plus 20 gift gives 120.
        assertEquals(120, LocalServer.all("customer").get(0).get("money").getAsBigDecimal().intValueExact());
        assertEquals(1, printers.jobs.size());
        // With printing unticked, the only job sent is the cash drawer opening.
        assertTrue(printers.jobs.get(0) instanceof OpenDrawerPrintJob);

        // The first host is destroyed here because openPage replaces the field and tearDown would
        // then miss it.
        host.pause().stop().destroy();
        printers.jobs.clear();
        fragment = openPage();
        // The checkbox is left as the page opens it this time, which gives a receipt job.
        buyTheRule(fragment);
        await(() -> !printers.jobs.isEmpty());
        // The 120 left by the first purchase plus another 120 gives 240, which the slip must also
        // show as the balance.
        assertEquals(240, LocalServer.all("customer").get(0).get("money").getAsBigDecimal().intValueExact());
        assertEquals(1, printers.jobs.size());
        // The job's print strings are joined into one text so the amounts and balance can be
        // searched.
        String receipt = String.join("", printers.jobs.get(0).toPrintStrings(new ThermalPrinter(null)));
        assertTrue(receipt, printers.jobs.get(0) instanceof RechargePrintJob
                && receipt.contains("Recharge amount: 100.00")
                && receipt.contains("Gift money: 20.00")
                && receipt.contains("Balance: 240.00"));
    }

    // A bought top-up moves no money from another card: its slip is headed as a member top-up
    @Test
    public void aPrintedTopUpIsHeadedAsAMemberTopUpNotACardToCardRecharge() throws Exception {
        RecordingPrinters printers = new RecordingPrinters();
        AppConfig2.printerManager = printers;
        buyTheRule(openForRule(null));
        await(() -> !printers.jobs.isEmpty());
        String receipt = String.join("", printers.jobs.get(0).toPrintStrings(new ThermalPrinter(null)));
        // The checkbox is left as opened, so the first job here is a receipt whose heading is
        // checked.
        assertTrue(receipt, receipt.contains("Member top-up") && !receipt.contains("Card-to-card recharge"));
    }

    // A cash top-up counts in the shift's cash recharges, as the handover lists them per pay method
    @Test
    public void cashRechargeCountsInTheShiftsCashRecharges() throws Exception {
        RecordingPrinters printers = new RecordingPrinters();
        AppConfig2.printerManager = printers;
        BuyShoppingCardFragment fragment = openForRule(null);
        ((CheckBox) fragment.getView().findViewById(R.id.checkbox)).setChecked(false);
        buyTheRule(fragment);
        await(() -> !printers.jobs.isEmpty());

        // One purchase gives one recharge payment with pay method code 1, amount 100 (paid money
        // only, without the gift) and count 1.
        assertEquals(1, AppState.cashierData.getRechargePayments().size());
        assertEquals(1, AppState.cashierData.getRechargePayments().get(0).getSdkCustomerPayMethod().getCode());
        assertEquals(100, AppState.cashierData.getRechargePayments().get(0).getAmount().intValueExact());
        assertEquals(1, AppState.cashierData.getRechargePayments().get(0).getCount());
    }
}
