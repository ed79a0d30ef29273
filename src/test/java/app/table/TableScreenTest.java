/*
 * Robolectric tests of the table screen. setUp seeds one area, Hall, with four tables T11 to T14,
 * signs in a cashier and installs recording printers. Tests reach TableActivity by replaying the
 * intent that MainActivity starts, and drive its grid with simulated item clicks. Every
 * ActivityController built is kept in a list so tearDown can pause, stop and destroy it. tearDown
 * then restores the saved cashier data, clears the shared AppState maps and cart, and stops the
 * local server. One test exchanges and clears a hung table; the other runs a full load, shows a
 * host-kept order on the map, and follows a free table into ordering and joining tables.
 */
package app.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import api.ApiConfig;
import app.db.DatabaseHelper;
import app.db.RestaurantAreaDao;
import app.pendingorder2.PendingOrderDao;
import app.pendingorder2.TableStatusDao;
import app.db.RestaurantTableDao;
import app.settings.AppSettings2;
import app.settings.ManagerHangReceipt;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.tableSelect.EvvoVelCombinedTableSelectActivity;
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.EvvoVelTakeOrderActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import config.AppConfig2;
import navigation.ActivityNavigator;
import server.LocalServer;

/** The table screen: reached from the bar menu's table functions, on the store's tables as the session loaded them. */
@RunWith(RobolectricTestRunner.class)
public class TableScreenTest {
    /**
     * Builds tables, cashiers, statuses and menu rows from inline JSON, so each test states its
     * data as field values.
     */
    private static final Gson GSON = new Gson();

    /**
     * Holds AppState.cashierData as it was before the test signs in; tearDown writes it back so
     * the next test starts from the same cashier data.
     */
    private CashierData appCashierData;

    @Before
    public void setUp() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        appCashierData = AppState.cashierData;
        // Both tables are emptied first, so the only area and tables are the ones inserted below;
        // the first test asserts exactly one area.
        RestaurantAreaDao.getInstance().delete(null, null);
        RestaurantTableDao.getInstance().delete(null, null);
        SdkRestaurantArea hall = new SdkRestaurantArea(1L);
        hall.setName("Hall");
        RestaurantAreaDao.getInstance().insert(hall);
        // Tables 11 to 14 are named T11 to T14, sit in area 1 and are enabled. They are inserted
        // before signing in because table() reads AppState.restaurantTables, which the class
        // comment says the session loads.
        for (long uid = 11; uid <= 14; uid++) {
            RestaurantTableDao.getInstance().insert(GSON.fromJson("{\"uid\":" + uid + ",\"restaurantAreaUid\":1,\"restaurantAreaName\":\"Hall\",\"name\":\"T"
                    + uid + "\",\"enable\":1}", SdkRestaurantTable.class));
        }
        // the cashier may join tables
        TestSession.signIn(null, GSON.fromJson("{\"uid\":1,\"sdkCashierAuths\":[{\"authUid\":1747121134672104048}]}", SdkCashier.class));
        // The printer manager is replaced for the tests' duration; tearDown sets it back to null.
        AppConfig2.printerManager = new RecordingPrinters();
    }

    @After
    public void tearDown() {
        // Each controller is driven through pause, stop and destroy in that lifecycle order, so no
        // activity from one test stays alive into the next.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // Clears the feature property the second test sets and the shared AppState that hanging,
        // exchanging and the cart fill. Without this, a table's receipts or the restaurant edition
        // start would carry into the next test.
        System.clearProperty("feature.isTableOrderEnabled");
        AppState.tableSameIds.clear();
        AppState.sameIdHangReceipts.clear();
        AppState.sellingManager.clearShoppingCart();
        AppConfig2.printerManager = null;
        AppState.cashierData = appCashierData;
        LocalServer.stop();
        LocalServer.reset();
    }

    /**
     * Looks a table up by uid in AppState.restaurantTables, the list the assertions read after the
     * screen has acted. An unknown uid fails the test rather than returning null.
     */
    private static SdkRestaurantTable table(long uid) {
        for (SdkRestaurantTable table : AppState.restaurantTables) {
            if (table.getUid() == uid) {
                return table;
            }
        }
        throw new AssertionError("no table " + uid);
    }

    /**
     * Filled by open and by the second test, and emptied only by tearDown's loop.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The table screen as the bar menu's function opens it from the sale screen (which leaves the bus after the test). */
    private TableActivity open(TableAction action) {
        // setup runs create, start and resume. openTables then asks the main activity to start the
        // table screen, and the recorded intent is replayed into a new TableActivity, because
        // Robolectric records started activities instead of launching them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        MainActivity main = controller.get();
        ActivityNavigator.openTables(main, action);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<TableActivity> tables = Robolectric.buildActivity(TableActivity.class, intent).setup();
        started.add(tables);
        return tables.get();
    }

    /**
     * Finds the adapter position whose item has the given uid and clicks it, passing that position
     * as both position and id. Because positions follow the adapter, the grid's order does not
     * matter. A uid not shown fails the test.
     */
    private static void tap(TableActivity screen, long tableUid) {
        GridView grid = screen.findViewById(R.id.table_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((SdkRestaurantTable) grid.getAdapter().getItem(i)).getUid() == tableUid) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("table " + tableUid + " not shown");
    }

    @Test
    public void ordersOfATableAreExchangedToAnEmptyTableAndThenCleared() {
        assertEquals(1, AppState.restaurantAreas.size());
        // Rice at 6 with quantity 2 gives an amount of 12, set explicitly on the product before it
        // is hung.
        Product dish = new Product(GSON.fromJson("{\"uid\":1,\"name\":\"Rice\",\"sellPrice\":6}", SdkProduct.class), new BigDecimal("2"));
        dish.setAmount(new BigDecimal("12"));
        AppState.sellingManager.state.products.add(dish);
        // Hangs the cart on table 11 for 3 people, which is why table 11 then shows in use with a
        // count of 3.
        ManagerHangReceipt.hangTablesWithPeople(AppState.sellingManager.state, 3, new ArrayList<>(Collections.singletonList(table(11))));

        TableActivity screen = open(TableAction.ExchangeTable);
        assertEquals(1, table(11).getShowState());
        assertEquals(3, table(11).getCnt());
        // In exchange mode the OK button is hidden, so the two taps that follow do the exchange by
        // themselves: the first picks the source, the second the target.
        assertEquals(View.GONE, screen.findViewById(R.id.ok_btn).getVisibility());
        // Tapping 11 and then the empty 13 moves the receipt: 11 returns to show state 0, 13 goes
        // to 1, and the receipt's table list now names T13.
        tap(screen, 11);
        tap(screen, 13);
        assertEquals(0, table(11).getShowState());
        assertEquals(1, table(13).getShowState());
        List<HangReceipt> moved = ManagerHangReceipt.getTableReceipts(table(13));
        assertEquals(1, moved.size());
        assertEquals("T13", moved.get(0).getSdkRestaurantTables().get(0).getName());

        // A second screen in Clear mode needs one tap. Afterwards table 13 is free, and its
        // receipts may come back either as null or as an empty list.
        TableActivity clear = open(TableAction.Clear);
        tap(clear, 13);
        assertEquals(0, table(13).getShowState());
        List<HangReceipt> left = ManagerHangReceipt.getTableReceipts(table(13));
        assertTrue(left == null || left.isEmpty());
    }

    // The restaurant edition starts on its table map (normal mode), where a table whose order the
    // host keeps shows in use and a table tapped opens its ordering screen, which lists the dishes of the full load
    @Test
    public void restaurantEditionStartsOnTheTableMapWhereATableOpensForOrdering() throws Exception {
        // the store's menu in the server stand-in, brought by the full load
        LocalServer.put("category", GSON.fromJson("{\"uid\":91,\"parentUid\":0,\"name\":\"Noodles\",\"enable\":1}", JsonObject.class));
        // Category 91 holds product 901 priced 12, and the category option puts it first in order;
        // the full load brings all three into the app.
        LocalServer.put("categoryOption", "sdkCategoryUid", GSON.fromJson("{\"sdkCategoryUid\":91,\"categoryOrder\":1}", JsonObject.class));
        LocalServer.put("product", GSON.fromJson("{\"uid\":901,\"name\":\"Beef noodles\",\"sellPrice\":\"12\",\"enable\":1,\"categoryUid\":91}", JsonObject.class));
        // A null sync time is cleared before the session starts, and the test waits until it is
        // set again, which marks the full load as finished.
        AppSettings2.setSyncDatetime(null);
        ManagerApp.startSession();
        RecordingPrinters.await(() -> AppSettings2.getSyncDatetime() != null);
        // Set before MainActivity is built, so its setup starts the table map instead of the sale
        // screen; tearDown clears the property.
        System.setProperty("feature.isTableOrderEnabled", "true");
        // the order the host took for table 13, kept as the ordering screen keeps it
        TableStatus status = GSON.fromJson("{\"uid\":130,\"tableUid\":13,\"pendingOrderUid\":1300,\"status\":\"Ordered\"}", TableStatus.class);
        // Order 1300 and status 130 point at each other and at table 13. The order's total of 13
        // is what the map shows as table 13's amount.
        PendingOrder order = GSON.fromJson("{\"uid\":1300,\"tableUid\":13,\"tableStatusUid\":130,\"peopleCount\":2,\"totalAmount\":13}", PendingOrder.class);
        PendingOrderDao.INSTANCE.insertOrUpdateExtend(new PendingOrderExtend(order, new ArrayList<>()));
        TableStatusDao.getInstance().insertOrUpdate(status);
        try {
            // Building MainActivity alone is enough: its setup starts TableActivity, and that
            // intent is checked and replayed.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            started.add(main);
            Intent map = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(TableActivity.class.getName(), map.getComponent().getClassName());
            ActivityController<TableActivity> tables = Robolectric.buildActivity(TableActivity.class, map).setup();
            started.add(tables);
            TableActivity screen = tables.get();
            // Table 13 shows in use with amount 13 from the stored order, while table 12, which
            // has no status, shows free.
            assertEquals(1, table(13).getShowState());
            assertEquals(0, new BigDecimal("13").compareTo(table(13).getAmount()));
            assertEquals(0, table(12).getShowState());

            // Tapping free table 12 starts the ordering screen with the table in the argu_table
            // extra. The map does not finish, so it stays below the ordering screen.
            tap(screen, 12);
            Intent ordering = shadowOf(screen).getNextStartedActivity();
            assertTrue(ordering.getComponent().getClassName().endsWith("EvvoVelTakeOrderActivity"));
            assertEquals(12L, ((SdkRestaurantTable) ordering.getSerializableExtra("argu_table")).getUid());
            assertFalse(screen.isFinishing());

            // The ordering screen, built from the captured intent, lists the loaded category first
            // and one dish. The sell price of 12 is shown with two decimals as 12.00.
            ActivityController<?> take = Robolectric.buildActivity(EvvoVelTakeOrderActivity.class, ordering).setup();
            started.add(take);
            ListView categories = take.get().findViewById(R.id.ctg_ls);
            assertEquals("Noodles", categories.getAdapter().getItem(0));
            GridView dishes = take.get().findViewById(R.id.product_gv);
            assertEquals(1, dishes.getAdapter().getCount());
            assertEquals("Beef noodles 12.00", ((TextView) dishes.getAdapter().getView(0, null, dishes)).getText().toString());
            // The table opened free is booked, so the ordering screen offers joining tables
            assertTrue(shows(take.get().getWindow().getDecorView(), take.get().getString(R.string.liantai)));
            // Titled with the table's name; "Join tables" lists the free tables by name, and those ticked are joined
            assertTrue(shows(take.get().getWindow().getDecorView(), "T12"));
            // Finds the view whose text is the join-tables label and clicks it. The picker intent
            // it starts is then replayed into EvvoVelCombinedTableSelectActivity.
            ArrayList<View> join = new ArrayList<>();
            take.get().getWindow().getDecorView().findViewsWithText(join, take.get().getString(R.string.liantai), View.FIND_VIEWS_WITH_TEXT);
            join.get(0).performClick();
            Intent pick = shadowOf(take.get()).getNextStartedActivity();
            ActivityController<EvvoVelCombinedTableSelectActivity> picker = Robolectric.buildActivity(EvvoVelCombinedTableSelectActivity.class, pick).setup();
            started.add(picker);
            // The picker's content root holds one page: child 0 is the list of table names and
            // child 1 is the confirm button.
            ViewGroup page = (ViewGroup) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0);
            ListView list = (ListView) page.getChildAt(0);
            List<Object> names = new ArrayList<>();
            for (int i = 0; i < list.getCount(); i++) {
                names.add(list.getItemAtPosition(i));
            }
            // T13 is missing because the host keeps its order; the list includes T12 itself as
            // well as the other free tables.
            assertEquals(Arrays.asList("T11", "T12", "T14"), names);
            // Ticks positions 0 and 2, T11 and T14, then confirms. The picker's result is handed
            // to the ordering screen by hand, because Robolectric does not deliver activity
            // results itself.
            list.performItemClick(null, 0, 0);
            list.performItemClick(null, 2, 2);
            page.getChildAt(1).performClick();
            shadowOf(take.get()).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
            // The count of 3 is table 12 plus the two tables ticked.
            assertTrue(shows(take.get().getWindow().getDecorView(), take.get().getString(R.string.combined_table_entry_count, 3)));
        } finally {
            // Removes the menu rows, status and order this test added, which setUp does not clear.
            DatabaseHelper.getDatabase().delete("product", "uid=?", new String[]{"901"});
            DatabaseHelper.getDatabase().delete("category", "uid=?", new String[]{"91"});
            DatabaseHelper.getDatabase().delete("categoryOption", "sdkCategoryUid=?", new String[]{"91"});
            TableStatusDao.getInstance().deleteByUids(Collections.singletonList(130L));
            PendingOrderDao.INSTANCE.deleteByUids(Collections.singletonList(1300L));
        }
    }

    /**
     * Searches the view tree for a visible TextView whose text equals the given text exactly. A
     * view that is not VISIBLE stops the search for its whole subtree, so text under a hidden
     * parent is not counted.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
