/*
 * Exercises PendingOrderPrintManager, ChainPrintHelper and two slip jobs with a RecordingPrinters
 * manager for local jobs and LocalServer receiving the API posts at the configured base URL. The
 * test instance registers itself on the bus, so host print actions, taken as
 * PendingOrderNotifyEvent action types, and refresh event types land in lists the tests compare.
 * setUp must run before any order is handled; tearDown puts the settings, the global printer
 * manager and the cashier data back and stops the server, so tests do not leak state into each
 * other.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiConfig;
import app.checkout.SellingData;
import app.db.RestaurantAreaDao;
import app.pendingorder.ChainPrintHelper;
import app.pendingorder.PendingItemConverter;
import app.pendingorder.PendingOrderPrintManager;
import app.pendingorder.TableOrderActions;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import app.pendingorder2.PendingOrderDao;
import app.settings.AppSettings2;
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.objects.DishesStatus;
import cn.valririo.www.hostclient.objects.request.ModifyDishesStatusRequest;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PendingOrderNotifyEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import config.AppConfig2;
import server.LocalServer;

/** Kitchen slips of table orders (PendingOrderPrintManager): printed here in mode 0, sent to the host as print actions above 0. */
@RunWith(RobolectricTestRunner.class)
public class TableOrderSlipsTest {
    private static final Gson GSON = new Gson();

    /**
     * Local print jobs are read back from its jobs list.
     */
    private final RecordingPrinters printers = new RecordingPrinters();
    /**
     * Action types of host notices, in the order they were posted.
     */
    private final List<Integer> hostActions = new ArrayList<>();
    /**
     * JUnit creates a new instance for each test, so the manager and the lists start fresh every
     * time.
     */
    private final PendingOrderPrintManager manager = new PendingOrderPrintManager(new TableOrderActions(), new PendingItemConverter());

    private final List<Integer> refreshes = new ArrayList<>();

    @Subscribe
    public void onHostNotice(PendingOrderNotifyEvent event) {
        // Only the action type is kept, which is all the host print assertions compare.
        hostActions.add(event.getNotifyInformation().getCallbackData().getActionType());
    }

    @Subscribe
    public void onRefresh(RefreshEvent event) {
        refreshes.add(event.getType());
    }

    @Before
    public void setUp() throws Exception {
        // no host client left by an earlier class (a register answered after its end builds one): no host takes these actions
        app.host.HostClientManager.getInstance().stop();
        // The value start returns is used as the port of the API base URL, so posts can be read
        // back by path.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        AppConfig2.printerManager = printers;
        TestSession.signIn(null, new SdkCashier(1));
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
        // The mode is reset both in the stored settings and in memory, since signing in reloads it
        // from the settings.
        app.settings.SettingStore.put("kitchenPrintMode", "0");
        AppConfig2.kitchenPrintMode = 0;
        AppConfig.tableSidePayEnabled = false;
        AppSettings2.setSelfOrderAutoHang(false);
        AppConfig2.printerManager = null;
        AppState.cashierData = null;
        LocalServer.stop();
        LocalServer.reset();
    }

    private static Product product(long uid, int qty) {
        return new Product(GSON.fromJson("{\"uid\":" + uid + ",\"name\":\"Dish" + uid + "\",\"sellPrice\":5}", SdkProduct.class), BigDecimal.valueOf(qty));
    }

    private static PendingOrderExtend order(long uid) {
        // Every order sits on table 7 with a total and unpaid amount of 20 and no items.
        PendingOrder order = GSON.fromJson("{\"uid\":" + uid + ",\"tableUid\":7,\"orderNo\":\"12\",\"totalAmount\":20,\"unpaidAmount\":20,\"quantity\":1,\"peopleCount\":2}", PendingOrder.class);
        return new PendingOrderExtend(order, new ArrayList<>());
    }

    /**
     * A placed order's selling data: the given products and table A1 (uid 7) with table status 71.
     */
    private static ActionRequestCallbackData placed(Product... products) {
        SellingData sellingData = new SellingData();
        sellingData.resultPlus = new ArrayList<>(Arrays.asList(products));
        sellingData.restaurantTables = new ArrayList<>(Arrays.asList(GSON.fromJson("{\"uid\":7,\"name\":\"A1\",\"tableStatus\":{\"uid\":71,\"tableUid\":7}}", SdkRestaurantTable.class)));
        ActionRequestCallbackData data = new ActionRequestCallbackData(2016, "test");
        data.setSellingData(sellingData);
        return data;
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper each round so work posted to it
     * runs; on timeout it returns without failing and leaves that to the caller's assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * A one-unit item priced 5 whose product uid equals its own uid; printRefund becomes its
     * refundDishIsPrint flag.
     */
    private static PendingOrderItem item(long uid, long orderUid, boolean printRefund) {
        return GSON.fromJson("{\"uid\":" + uid + ",\"pendingOrderUid\":" + orderUid + ",\"productUid\":" + uid + ",\"productName\":\"Dish" + uid
                + "\",\"isNullCodeProduct\":true,\"sellPrice\":5,\"quantity\":1,\"subTotal\":5,\"refundDishIsPrint\":" + printRefund + "}", PendingOrderItem.class);
    }

    private static ModifyDishesStatusRequest dishes(long orderUid, DishesStatus status) {
        return GSON.fromJson("{\"pendingOrderUid\":" + orderUid + ",\"pendingOrderItemUids\":[411,412],\"dishesStatus\":\"" + status + "\"}",
                ModifyDishesStatusRequest.class);
    }

    private ProductTicketPrinter onlySlip() {
        assertEquals(printers.jobs.toString(), 1, printers.jobs.size());
        ProductTicketPrinter slip = (ProductTicketPrinter) printers.jobs.get(0);
        printers.jobs.clear();
        return slip;
    }

    /**
     * Returns once at least one post has reached the path or 10 s have passed, so a count of 0
     * means nothing arrived in time.
     */
    private static int uploads(String path) throws InterruptedException {
        await(() -> !LocalServer.posted(path).isEmpty());
        return LocalServer.posted(path).size();
    }

    @Test
    public void placedOrderPrintsHereInModeZeroAndGoesToTheHostAboveZero() throws Exception {
        // With no products handleSellingSuccess returns false and queues no slip.
        assertFalse(manager.handleSellingSuccess(order(31), placed()));
        assertTrue(printers.jobs.isEmpty());

        assertTrue(manager.handleSellingSuccess(order(31), placed(product(1, 2), product(2, 1))));
        ProductTicketPrinter slip = (ProductTicketPrinter) printers.jobs.get(0);
        assertEquals(2, slip.products.size());
        // The order is also saved to the server once, and mode 0 sends nothing to the host.
        assertEquals(1, uploads("pos/v1/hangOrder/saveHangOrder"));
        assertTrue(hostActions.isEmpty());

        // the kitchen print mode 2 stored in the settings, as the start loads it
        app.settings.SettingStore.put("kitchenPrintMode", "2");
        // Signing in again reloads the stored mode.
        TestSession.signIn(null, new SdkCashier(1));
        printers.jobs.clear();
        assertTrue(manager.handleSellingSuccess(order(32), placed(product(1, 2))));
        // Mode 2 posts these three host actions in this order and queues nothing locally; the list
        // was empty before, so it must equal exactly these three.
        assertEquals(Arrays.asList(ChainPrintHelper.ACTION_KITCHEN_PRINT, ChainPrintHelper.ACTION_LABEL_PRINT, ChainPrintHelper.ACTION_COMBINED_PRINT), hostActions);
        assertTrue(printers.jobs.isEmpty());
    }

    @Test
    public void hungSelfServiceOrderIsMarkedHungOnTheServerAndTheScreensAreTold() throws Exception {
        AppConfig.tableSidePayEnabled = true;
        AppSettings2.setSelfOrderAutoHang(true);
        // The inserted area and the sign-in below change shared state; finally deletes the area
        // and puts this saved list back.
        List<SdkRestaurantArea> areas = AppState.restaurantAreas;
        // a dining area, as the start loads it
        RestaurantAreaDao.getInstance().insert(new SdkRestaurantArea(936L));
        try {
            TestSession.signIn(null, new SdkCashier(1));
            SellingData sale = placed(product(1, 1)).getSellingData();
            sale.selfServiceOrder = GSON.fromJson("{\"orderNo\":\"S36\"}", SyncSelfServiceOrder.class);
            manager.saveSellingOrder(order(36), sale, false, null);
            // Saving a self-service order with auto hang and table-side pay on posts exactly one
            // refresh event, of type 47.
            assertEquals(Collections.singletonList(47), refreshes);
            assertEquals(1, uploads("pos/v1/selfServiceOrder/updateSelfServiceOrderStatus"));
            // The single status update sent for the order carries status 2.
            assertEquals(2, LocalServer.posted("pos/v1/selfServiceOrder/updateSelfServiceOrderStatus").get(0).get("status").getAsInt());
        } finally {
            RestaurantAreaDao.getInstance().delete("uid=?", new String[]{"936"});
            AppState.restaurantAreas = areas;
        }
    }

    // Table A1 of area "Hall" (the table as the load stores it, without its area's name), its placed
    // order's table bill through the store's template names the table and its area
    @Test
    public void theTableBillNamesTheTableAndItsArea() throws Exception {
        SdkRestaurantArea hall = new SdkRestaurantArea(1L);
        hall.setName("Hall");
        RestaurantAreaDao.getInstance().insert(hall);
        // The table row holds only the area uid, so the bill must look the area name up itself.
        app.db.RestaurantTableDao.getInstance().insert(GSON.fromJson("{\"uid\":7,\"restaurantAreaUid\":1,\"name\":\"A1\",\"enable\":1}", SdkRestaurantTable.class));
        // Stores an enabled print template, row 502 of type 5, whose text the bill is expected to
        // use; the part between the two #item markers is filled from the product line.
        app.db.DatabaseHelper.getDatabase().execSQL("INSERT INTO clientPrintTemplate (uid, userId, templateType, templateSize, name, metaData, "
                + "jsonData, isSystemDefault, thumbnailUrl, enable, createDatetime, sysUpdateDatetime) VALUES (502, 1, 5, 0, 'Bill', '{}', ?, 0, '', 1, '', '')",
                new Object[]{"Table #{桌号} in #{桌台区域名}\n#item\n#{商品名称} x #{数量}\n#item\n"});
        try {
            // Reloading and loading the areas brings the new area, table and template into the
            // shared app state the tables below are read from.
            cn.valririo.www.app.ManagerApp.getInstance().reload();
            cn.valririo.www.app.SessionLoader.loadAreas();
            AppConfig2.printerManager = printers;
            ActionRequestCallbackData data = placed(product(1, 2));
            // The order uses table 7 as loaded into AppState.restaurantTables rather than the JSON
            // table of placed().
            data.getSellingData().restaurantTables = new ArrayList<>();
            for (SdkRestaurantTable table : AppState.restaurantTables) {
                if (table.getUid() == 7) {
                    data.getSellingData().restaurantTables.add(table);
                }
            }
            manager.handleSellingSuccess(order(31), data);
            PrintJob bill = printers.jobs.get(printers.jobs.size() - 1);
            String text = String.join("", bill.toPrintStrings(new cn.valririo.www.hardware.printer.ThermalPrinter(null)));
            // The last recorded job is the bill: Dish1 x 2 comes from product 1 at quantity 2, and
            // Hall must have been found from the table's area uid.
            assertTrue(text, bill instanceof HangTicketPrintJob && text.startsWith("Table A1 in Hall\nDish1 x 2\n"));
        } finally {
            // Rows are deleted and state reloaded again so later tests do not see this table, area
            // or template.
            app.db.DatabaseHelper.deleteWhere("clientPrintTemplate", "uid=?", new String[]{"502"});
            RestaurantAreaDao.getInstance().delete("uid=?", new String[]{"1"});
            app.db.RestaurantTableDao.getInstance().delete("uid=?", new String[]{"7"});
            cn.valririo.www.app.SessionLoader.loadAreas();
            cn.valririo.www.app.ManagerApp.getInstance().reload();
        }
    }

    @Test
    public void tableTransferMovesTheGroupsOtherOrdersAndSumsThemOnTheSlip() throws Exception {
        // Mode 1 is stored and reloaded by signing in, and the transfer is expected to go to the
        // host as an action.
        app.settings.SettingStore.put("kitchenPrintMode", "1");
        TestSession.signIn(null, new SdkCashier(1));
        PendingOrderExtend other = order(52);
        // Order 52 sits on table status 72, which the source table's group lists beside its own
        // status 71, so it moves with the transferred order.
        other.getOrder().setTableStatusUid(72);
        other.getOrder().setTotalAmount(new BigDecimal("30"));
        other.setOrderItems(Arrays.asList(item(521, 52, false)));
        PendingOrderDao.INSTANCE.insertOrUpdateExtend(other);
        SdkRestaurantTable from = GSON.fromJson("{\"uid\":7,\"name\":\"A1\",\"tableStatus\":{\"uid\":71,\"groupTableStatuses\":[{\"uid\":71},{\"uid\":72}]}}",
                SdkRestaurantTable.class);
        SdkRestaurantTable to = GSON.fromJson("{\"uid\":8,\"name\":\"B1\",\"tableStatus\":{\"uid\":81}}", SdkRestaurantTable.class);
        PendingOrderExtend moved = order(51);
        moved.setOrderItems(new ArrayList<>(Arrays.asList(item(511, 51, false))));

        manager.switchTable(from, to, moved, null);

        // The moved order's total becomes 20 + 30 = 50, its own total plus the group order's;
        // compareTo ignores scale.
        assertEquals(0, new BigDecimal("50").compareTo(moved.getOrder().getTotalAmount()));
        assertEquals(Arrays.asList(ChainPrintHelper.ACTION_SWITCH_TABLE_PRINT), hostActions);
        assertEquals(1, uploads("pos/v1/hangOrder/updateHangOrderTableNo"));
        assertEquals(52, LocalServer.posted("pos/v1/hangOrder/updateHangOrderTableNo").get(0).get("hangOrderUid").getAsLong());
        // The other order is rebound on the server to table uid 8, written as 8 followed by a
        // semicolon.
        assertEquals("8;", LocalServer.posted("pos/v1/hangOrder/updateHangOrderTableNo").get(0).get("tableNo").getAsString());
    }

    @Test
    public void linkingTablesUploadsEachTablesFirstOrder() throws Exception {
        for (long uid : new long[]{91, 92, 93}) {
            PendingOrderExtend extend = order(uid);
            // Orders 91 and 92 share table status 900 and 93 sits on 901, so linking both statuses
            // uploads 91 and 93, the first order of each table, and not 92.
            extend.getOrder().setTableStatusUid(uid == 93 ? 901 : 900);
            PendingOrderDao.INSTANCE.insertOrUpdateExtend(extend);
        }
        manager.doLianTaiAction(Arrays.asList(GSON.fromJson("{\"uid\":900}", TableStatus.class), GSON.fromJson("{\"uid\":901}", TableStatus.class)));
        await(() -> LocalServer.posted("pos/v1/hangOrder/saveHangOrder").size() >= 2);
        assertEquals(2, LocalServer.posted("pos/v1/hangOrder/saveHangOrder").size());
        // Uploads may arrive in either order, so the uids are sorted before comparing.
        assertEquals(Arrays.asList(91L, 93L), LocalServer.posted("pos/v1/hangOrder/saveHangOrder").stream()
                .map(o -> o.getAsJsonObject("hangOrderTemp").get("uid").getAsLong()).sorted().collect(java.util.stream.Collectors.toList()));
    }

    // The change-table slip without a template lists the dishes moved and their total
    @Test
    public void tableChangeSlipListsTheDishesAndTheirTotal() {
        SdkRestaurantTable from = GSON.fromJson("{\"uid\":7,\"name\":\"A1\",\"restaurantAreaName\":\"Hall\"}", SdkRestaurantTable.class);
        SdkRestaurantTable to = GSON.fromJson("{\"uid\":8,\"name\":\"B1\",\"restaurantAreaName\":\"Hall\"}", SdkRestaurantTable.class);
        Product rice = product(1, 2);
        rice.setAmount(new BigDecimal("10"));
        Product soup = product(2, 1);
        soup.setAmount(new BigDecimal("5"));
        // Dish1 has quantity 2 and amount 10, Dish2 quantity 1 and amount 5, so the slip total
        // reads 10 + 5 = 15.00.
        String slip = String.join("", new KitchenTicketPrintJob2(from, to, Arrays.asList(rice, soup), 1, "", 12, true, null)
                .toPrintStrings(new cn.valririo.www.hardware.printer.ThermalPrinter(null)));
        assertTrue(slip, slip.contains("Dish1 x2"));
        assertTrue(slip, slip.contains("Dish2 x1"));
        assertTrue(slip, slip.contains("15.00"));
    }

    // In host print mode a ticket's receipt goes to the host, nothing prints here
    @Test
    public void hostPrintModeSendsTheReceiptToTheHost() {
        cn.valririo.www.mo.Ticket ticket = GSON.fromJson("{\"sdkTicket\":{\"uid\":3}}", cn.valririo.www.mo.Ticket.class);
        // The setting goes back to 0 in finally even if the call throws, so the second call below
        // runs with 0.
        AppConfig.useHostPrinter = 2;
        try {
            ChainPrintHelper.printChainTicket(ticket, new ArrayList<>(), 0);
        } finally {
            AppConfig.useHostPrinter = 0;
        }
        assertEquals(Arrays.asList(ChainPrintHelper.ACTION_TICKET_PRINT), hostActions);
        assertTrue(printers.jobs.isEmpty());

        // With the setting at 0 the same ticket adds no host action and queues one local job.
        ChainPrintHelper.printChainTicket(ticket, new ArrayList<>(), 0);
        assertEquals(1, hostActions.size());
        assertEquals(1, printers.jobs.size());
    }
}
