/*
 * Drives MainActivity under Robolectric with a signed-in cashier and checks the search fragment
 * placed in main_container, along with its bar menu: scans, history, table exchange, messages,
 * flow-out mode, cash drawer, the all-functions list, the currency symbol and handover. Every test
 * goes through start, usually by way of openSearchScreen; tapBarEntry and pickFunction reach
 * entries by binding the bar's adapter or by clicking the all-functions dialog. Tests share static
 * state in AppState, the user option store and the database, and tearDown resets it after each
 * test. Asynchronous work is awaited by polling, with the main looper idled between short sleeps.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.checkout.SellingManager;
import app.db.ProductDao2;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import app.db.DatabaseHelper;
import cn.valririo.www.hardware.printer.oject.OpenDrawerPrintJob;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.valririo_pos_android_new.activity.history.HistoryOrderActivityNew;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageRemindItemsFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeOutOrderFragment;
import config.AppConfig2;
import api.ApiConfig;
import server.LocalServer;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.DailyStatementActivity;
import cn.valririo.www.valririo_pos_android_new.activity.customer.BuyShoppingCardFragment;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.util.ClickGuard;

/** The start screen: the search screen over the sale screen; the search screen's bar menu. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * The controller is kept so that tearDown can destroy the activity; it stays null when a test
     * never calls start.
     */
    private ActivityController<MainActivity> controller;
    /**
     * JUnit creates a new instance for each test, so this captures the options as they stood
     * before the test, and tearDown puts them back.
     */
    private final cn.leapad.valririo.sync.entity.SyncUserOption userOption = AppState.syncUserOption;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppState.sellingManager.state.products.clear();
        AppState.sellingManager.state.customer = null;
        AppState.syncUserOption = userOption;
        // Clears saved user options, such as the ones the prepaid-card test saves.
        app.db.UserOptionDao.getInstance().clear(null);
        // The flow-out test switches the mode to 4; this puts back 1 for the next test.
        AppState.sellingManager.saleMode = 1;
        AppState.sellingManager.bulkMode = false;
        // Removes product 861, which the scan test saves; for the other tests this deletes
        // nothing.
        DatabaseHelper.getDatabase().delete("product", "uid=?", new String[]{"861"});
    }

    /** Signs the cashier in, then starts the program. */
    private MainActivity start() {
        // Cleared first so that awaitCalculation does not wait on a flag left over from an earlier
        // test.
        SellingManager.callbacksPending = false;
        // The cashier's uid 41 is the one the handover test later looks for in the handover table.
        TestSession.signIn(null, JsonUtil.gson().fromJson("{\"uid\":41,\"name\":\"Ann\"}", SdkCashier.class));
        // setup runs create, start and resume; visible attaches the window so views can take
        // clicks.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        // Runs main-thread tasks that are still queued, such as the fragment transaction that puts
        // the search screen in place.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Polls at most 100 times, 20 ms apart, so about 2 s, and idles the looper on each round so
     * that callbacks posted to the main thread can run. The final idle handles work posted just as
     * the flag cleared. A timeout does not fail here; the caller's assertions fail instead.
     */
    private static void awaitCalculation() throws InterruptedException {
        for (int i = 0; i < 100 && SellingManager.callbacksPending; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    // The program starts on the search screen, where a scanned barcode lands in its cart
    @Test
    public void startsOnTheSearchScreenWhichTakesScans() throws Exception {
        // Saves an enabled product with barcode 7700861, stock 10 and price 3, so that the scan
        // can find it in the local database.
        SdkProduct p = new SdkProduct(861L);
        p.setName("Tea");
        p.setBarcode("7700861");
        p.setEnable(1);
        p.setStock(BigDecimal.TEN);
        p.setSellPrice(new BigDecimal("3"));
        ProductDao2.getInstance().saveProduct(p);
        MainActivity activity = start();
        MainSearchFragment search = (MainSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);

        // Posts the barcode on the shared bus, where the search screen picks it up as a scan.
        InputEvent scan = new InputEvent();
        scan.setType(7);
        scan.setResultType(0);
        scan.setData("7700861");
        BusProvider.getInstance().post(scan);
        awaitCalculation();
        assertEquals(1, AppState.sellingManager.state.products.size());
        assertEquals(861L, AppState.sellingManager.state.products.get(0).getSdkProduct().getUid());
        // Only checks that the total text contains a 3, which matches the single item at price 3.
        assertTrue(search.amountTv.getText().toString().contains("3"));

        // A scanned code no product has is answered as a typed one is
        scan.setData("7700999");
        BusProvider.getInstance().post(scan);
        awaitCalculation();
        // The expected toast is the product_not_found format filled in with the unknown code.
        assertEquals(search.getString(R.string.product_not_found, "7700999"), ShadowToast.getTextOfLatestToast());
    }

    private MainSearchFragment openSearchScreen() {
        return (MainSearchFragment) start().getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Taps the entry of the search screen's bar that shows the name. */
    @SuppressWarnings("unchecked")
    static void tapBarEntry(MainSearchFragment search, int name) {
        // Holders are created and bound straight from the adapter rather than taken from laid-out
        // children, so entries that would sit off screen are also found.
        RecyclerView bar = search.menu_rv;
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) bar.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(bar, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(R.id.menu_tv);
            // Items without a menu_tv view are skipped; contentEquals is used because getText
            // returns a CharSequence.
            if (text != null && search.getString(name).contentEquals(text.getText())) {
                // Only the first match is clicked, and then the looper is idled so that started
                // activities or fragment changes are complete when the caller checks them.
                holder.itemView.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("the bar has no entry " + search.getString(name));
    }

    private static boolean shows(MainActivity activity, Class<? extends Fragment> type) {
        // A null fragment makes isInstance false, so an empty container counts as not showing the
        // type.
        return type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.main_container));
    }

    // The bar's ticket history entry opens the order history
    @Test
    public void ticketHistoryEntryOpensTheHistory() {
        MainSearchFragment search = openSearchScreen();
        tapBarEntry(search, R.string.menu_ticket_history);
        Intent opened = Shadows.shadowOf(search.getActivity()).getNextStartedActivity();
        assertEquals(HistoryOrderActivityNew.class.getName(), opened.getComponent().getClassName());
    }

    // The bar's change-table entry opens the table screen for an exchange
    @Test
    public void changeTableEntryOpensTheTableScreen() {
        MainSearchFragment search = openSearchScreen();
        // The change-table function is reached through the all-functions list, not through a bar
        // entry.
        pickFunction(search, R.string.huantai);
        Intent opened = Shadows.shadowOf(search.getActivity()).getNextStartedActivity();
        assertEquals(app.table.TableActivity.class.getName(), opened.getComponent().getClassName());
        // The table screen is told which action to take through the EXTRA_ACTION string extra.
        assertEquals("ExchangeTable", opened.getStringExtra(app.table.TableActivity.EXTRA_ACTION));
    }

    // The bar's messages entry shows the message centre over the sale screen
    @Test
    public void messagesEntryShowsTheMessageCentre() {
        MainSearchFragment search = openSearchScreen();
        tapBarEntry(search, R.string.menu_msg_center);
        assertTrue(shows((MainActivity) search.getActivity(), MessageRemindItemsFragment.class));
    }

    // The bar's notice entry (it carries the messages' unread count) opens the message centre
    @Test
    public void noticeEntryShowsTheMessageCentre() {
        MainSearchFragment search = openSearchScreen();
        tapBarEntry(search, R.string.menu_notice);
        assertTrue(shows((MainActivity) search.getActivity(), MessageRemindItemsFragment.class));
    }

    // The restaurant bar's cancel pre-settlement entry has a function code of its own, not the call number's
    @Test
    public void cancelPreSettlementEntryHasItsOwnFunctionCode() {
        MainSearchFragment search = openSearchScreen();
        Activity activity = search.getActivity();
        // Compares the codes that MenuNames gives for the two names; equal codes would make both
        // entries run the same function.
        assertNotEquals(app.menu.MenuNames.INSTANCE.toMenuCode(activity, search.getString(R.string.menu_manual_call_number)),
                app.menu.MenuNames.INSTANCE.toMenuCode(activity, search.getString(R.string.cancel_pre_settlement)));
    }

    // The bar's flow-out entry puts the search screen in flow-out mode (4)
    @Test
    public void flowOutEntrySwitchesTheMode() {
        MainSearchFragment search = openSearchScreen();
        tapBarEntry(search, R.string.menu_product_flow_out);
        assertEquals(4, AppState.sellingManager.saleMode);
        assertEquals(search.getString(R.string.menu_product_flow_out), search.modeTv.getText().toString());
    }

    // The bar's open-cash-drawer entry sends the drawer job to the printers
    @Test
    public void cashDrawerEntryOpensTheDrawer() {
        MainSearchFragment search = openSearchScreen();
        // Swaps in a printer manager that records jobs; the original is put back in finally so
        // later tests print through it.
        printing.PrinterManager before = AppConfig2.printerManager;
        RecordingPrinters printers = new RecordingPrinters();
        AppConfig2.printerManager = printers;
        try {
            tapBarEntry(search, R.string.menu_open_cash_box);
            // Exactly one job must be sent, and it has to be the drawer job.
            assertEquals(1, printers.jobs.size());
            assertTrue(printers.jobs.get(0) instanceof OpenDrawerPrintJob);
        } finally {
            AppConfig2.printerManager = before;
        }
    }

    /** Taps "all functions" and picks the function by its name. */
    public static void pickFunction(MainSearchFragment search, int name) {
        tapBarEntry(search, R.string.all_functions);
        // The latest dialog is the all-functions list that the tap just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String wanted = search.getString(name); // a function may close the search screen
        // The loop goes through every row, so each row whose text equals the name is clicked;
        // performItemClick gets no view and uses the position as the id.
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (wanted.equals(dialog.getListView().getItemAtPosition(i))) {
                dialog.getListView().performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    // "all functions" lists the functions; picking web orders shows the web-order list
    @Test
    public void allFunctionsListOpensThePickedFunction() {
        MainSearchFragment search = openSearchScreen();
        pickFunction(search, R.string.menu_web_order);
        assertTrue(shows((MainActivity) search.getActivity(), TakeOutOrderFragment.class));
    }

    // "all functions" -> Flow sync lists the pending sheets two pushed notices saved, with their
    // types, "from" store and state in English words; with none, an empty list
    @Test
    public void flowSyncListsThePendingSheets() {
        // Clears the sync table so the first listing is empty.
        DatabaseHelper.getDatabase().delete("sync", null, null);
        MainSearchFragment search = openSearchScreen();
        pickFunction(search, R.string.menu_product_flow_sync);
        // With nothing saved, the flow-sync dialog's list has no rows.
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        // Saves one stock flow-out notice (uid 42) and one return notice (uid 43), both from
        // company HQ.
        app.belrero.StockFlowSyncHelper.saveNotify(JsonUtil.gson().fromJson("{\"uid\":42,\"type\":2,\"company\":\"HQ\",\"items\":[]}",
                cn.valririo.www.vo.notification.StockFlowOutNotify.class));
        app.belrero.FlowOutReturnSyncer.saveNotify(JsonUtil.gson().fromJson("{\"uid\":43,\"company\":\"HQ\",\"items\":[]}",
                cn.valririo.www.vo.notification.FlowOutReturnNotify.class));
        try {
            // The function is picked again after the saves so the new dialog lists the new rows.
            pickFunction(search, R.string.menu_product_flow_sync);
            android.widget.ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            StringBuilder types = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Passing a null convertView makes the adapter build a fresh row for each
                // position, which can be read without any layout.
                View row = list.getAdapter().getView(i, null, list);
                types.append(((TextView) row.findViewById(R.id.type_tv)).getText()).append(" | ")
                        .append(((TextView) row.findViewById(R.id.store_tv)).getText()).append(" | ")
                        .append(((TextView) row.findViewById(R.id.state_tv)).getText()).append(';');
            }
            assertEquals(2, list.getAdapter().getCount());
            // The collected row text is the failure message, so a mismatch shows what was listed.
            assertTrue(types.toString(), types.toString().contains("Return notice | From: HQ | New;")
                    && types.toString().contains("Stock out refused | From: HQ | New;"));
        } finally {
            // Clears the sync table, and the product_ck table as well, so later tests start
            // without these sheets.
            DatabaseHelper.getDatabase().delete("sync", null, null);
            DatabaseHelper.getDatabase().delete("product_ck", null, null);
        }
    }

    // The prepaid-card function tops up the member on the sale; with no member it asks for one
    @Test
    public void prepaidCardTopsUpTheSalesMember() {
        // the shop's options, as the start loads them
        app.db.UserOptionDao.getInstance().save(new cn.leapad.valririo.sync.entity.SyncUserOption());
        MainSearchFragment search = openSearchScreen();
        pickFunction(search, R.string.menu_prepaidcard);
        // With no member on the sale, the function only shows the select_customer toast.
        assertEquals(search.getString(R.string.select_customer), ShadowToast.getTextOfLatestToast());

        SdkCustomer member = new SdkCustomer(871L);
        // Puts the member straight on the selling state, as if one had been chosen.
        AppState.sellingManager.state.customer = member;
        // A cash pay method with useBuyShoppingcard set is added to the shared list and then
        // removed in finally.
        cn.valririo.www.vo.SdkCustomerPayMethod cash = cn.valririo.www.util.JsonUtil.gson().fromJson(
                "{\"code\":1,\"uid\":501,\"name\":\"Cash\",\"displayName\":\"Cash\",\"enable\":1,\"useBuyShoppingcard\":1}",
                cn.valririo.www.vo.SdkCustomerPayMethod.class);
        AppState.sdkCustomerPayMethods.add(cash);
        try {
            pickFunction(search, R.string.menu_prepaidcard);
            assertTrue(shows((MainActivity) search.getActivity(), BuyShoppingCardFragment.class));
        } finally {
            AppState.sdkCustomerPayMethods.remove(cash);
        }
    }

    // Settings -> General -> Currency symbol opens the picker (no cloud symbol is set); the
    // symbol picked there shows on the search screen back from the page
    @Test
    public void theCurrencyPickedOnTheGeneralPageShowsOnTheSearchScreen() {
        MainSearchFragment search = openSearchScreen();
        // Picking settings replaces the search screen in main_container with the general settings
        // page.
        pickFunction(search, R.string.menu_setting);
        Fragment general = search.getActivity().getSupportFragmentManager().findFragmentById(R.id.main_container);
        general.requireView().findViewById(R.id.symbol_ll).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ListView picker = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        try {
            // The picker's third item is expected to be the euro symbol before it is picked.
            assertEquals("€", picker.getAdapter().getItem(2));
            picker.performItemClick(null, 2, 2);
            // Going back returns to the search screen, which has to show the picked symbol.
            search.getActivity().onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals("€", search.symbolTv.getText().toString());
        } finally {
            // Removes the stored symbol position and refreshes AppConfig's stored settings so that
            // later tests do not read the changed setting.
            app.settings.SettingStore.remove("currency_symbol_position");
            cn.valririo.www.app.AppConfig.refreshStoredSettings();
        }
    }

    // The bar's handover entry shows the shift's summary; committed with "hand over", the shift is handed over
    @Test
    public void handoverEntryHandsTheShiftOverAfterItsSummary() throws Exception {
        // Keeps the base URL and points the API at the local server, on the port that start
        // returns.
        String baseUrl = ApiConfig.baseUrl;
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            MainSearchFragment search = openSearchScreen();
            tapBarEntry(search, R.string.menu_handover);
            ShadowActivity shown = Shadows.shadowOf(search.getActivity());
            Intent summary = shown.getNextStartedActivity();
            assertEquals(DailyStatementActivity.class.getName(), summary.getComponent().getClassName());
            // Delivers RESULT_OK for the summary intent, as the summary screen does when "hand
            // over" is committed.
            shown.receiveResult(summary, Activity.RESULT_OK, null);
            String[] cashier = {"41"};
            // Polls at most 200 times, 20 ms apart, so about 4 s, until a handover row with action
            // 1 exists for cashier 41.
            for (int i = 0; i < 200 && DatabaseHelper.count("handover", "cashierUid=? AND action=1", cashier) == 0; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            ShadowLooper.idleMainLooper();
            assertEquals(1, DatabaseHelper.count("handover", "cashierUid=? AND action=1", cashier));
            // handed over online, or offline while tickets wait to be sent
            String told = ShadowToast.getTextOfLatestToast();
            // Either toast passes, since which one appears depends on whether tickets are still
            // waiting to be sent.
            assertTrue(told, search.getString(R.string.handover_success).equals(told)
                    || search.getString(R.string.receipt_update_next_time).equals(told));
        } finally {
            // Deletes cashier 41's handover rows, puts back the base URL, and then stops and
            // resets the local server.
            DatabaseHelper.deleteWhere("handover", "cashierUid=?", new String[]{"41"});
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }
}
