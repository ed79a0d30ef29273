/*
 * Tests ManagerHangReceipt on a till in device role 0: hanging a cart on a mark or on tables,
 * combining and exchanging tables, the pay flag, conversion to and from SocketHangOrder, and
 * applying hang jobs. It also tests HangOrderApi.completePay against the local server. Tests fill
 * the shared cart with cart, hang it, then clear the cart, so the hung receipt stays in
 * AppState.hangReceipts and sameIdHangReceipts. hall stores area 10 with tables A to D and signs
 * in again so they are loaded. tearDown deletes every hung receipt with its items and restores
 * areas, role, printers, properties and server.
 */
package app.settings;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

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

import com.igexin.sdk.PushManager;

import api.ApiConfig;
import app.checkout.SellingData;
import app.db.DatabaseHelper;
import app.db.DbHelper;
import app.db.HangOrderItemDao;
import app.db.PromotionComboGroupTable;
import app.db.RestaurantAreaDao;
import app.db.RestaurantTableDao;
import app.hang.HangReceiptHelper;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.TableInputConfigVo;
import config.AppConfig2;
import server.LocalServer;
import service.HangJobSender;

/** Hanging sales on marks and tables (ManagerHangReceipt), shared as socket orders and paid on the server. */
@RunWith(RobolectricTestRunner.class)
public class ManagerHangReceiptTest {

    /**
     * The loaded areas are replaced by the sign-ins here, so the previous list is put back in
     * tearDown.
     */
    private List<SdkRestaurantArea> savedAreas;
    private int savedRole;

    @Before
    public void setUp() {
        savedAreas = AppState.restaurantAreas;
        // no areas stored: the start loads none (a sale is hung on a mark number)
        RestaurantAreaDao.getInstance().delete(null, null);
        RestaurantTableDao.getInstance().delete(null, null);
        TestSession.signIn(null, new SdkCashier(1));
        savedRole = AppConfig.deviceRole;
        // Role 0 is kept for every test and the previous role is restored in tearDown.
        AppConfig.deviceRole = 0;
        AppConfig2.printerManager = new RecordingPrinters();
    }

    @After
    public void tearDown() {
        // Each hung receipt is deleted with its item rows before the list is replaced, so none
        // carries over to the next test.
        for (HangReceipt receipt : AppState.hangReceipts) {
            HangOrderItemDao.getInstance().deleteByReceipt(receipt);
            DbHelper.getInstance().delete(receipt);
        }
        AppState.hangReceipts = new ArrayList<>();
        AppState.sameIdHangReceipts.clear();
        AppState.tableSameIds.clear();
        AppState.restaurantAreas = savedAreas;
        RestaurantAreaDao.getInstance().delete("uid=?", new String[]{"10"});
        // Tables 1 to 4 are the ones hall stores.
        RestaurantTableDao.getInstance().delete("uid BETWEEN 1 AND 4", null);
        AppState.sellingManager.clearShoppingCart();
        AppState.cashierData = null;
        AppConfig.deviceRole = savedRole;
        AppConfig2.printerManager = null;
        // Set by the mark test to price the seat fee; cleared here so it does not leak.
        System.clearProperty("feature.isSeatFeeEnabled");
        LocalServer.stop();
        LocalServer.reset();
    }

    /**
     * Appends one product per name, with uids 100, 101 and on at 3.00 each, then sets the sale
     * amount to 3.00 times the count, for example 6.00 for two names.
     */
    private static void cart(String... names) {
        SellingData state = AppState.sellingManager.state;
        for (int i = 0; i < names.length; i++) {
            SdkProduct sdkProduct = new SdkProduct(100L + i);
            sdkProduct.setName(names[i]);
            sdkProduct.setSellPrice(new BigDecimal("3.00"));
            state.products.add(new Product(sdkProduct, BigDecimal.ONE));
        }
        state.amount = new BigDecimal("3.00").multiply(BigDecimal.valueOf(names.length));
    }

    /**
     * Builds a new table object in area 10, not the instance loaded into AppState.restaurantAreas
     * that hall returns.
     */
    private static SdkRestaurantTable table(long uid, String name) {
        return JsonUtil.gson().fromJson("{\"uid\":" + uid + ",\"name\":\"" + name + "\",\"restaurantAreaUid\":10}",
                SdkRestaurantTable.class);
    }

    /**
     * Tables A(1), B(2), C(3), D(4) in area 10, stored and loaded by the start; returns the loaded area's table objects.
     * The area's name is blank: a mark is its area's stored name followed by the table's.
     */
    private static List<SdkRestaurantTable> hall() {
        RestaurantAreaDao.getInstance().insert(JsonUtil.gson().fromJson("{\"uid\":10,\"name\":\"\"}", SdkRestaurantArea.class));
        for (String name : new String[]{"A", "B", "C", "D"}) {
            // 'A' to 'D' give uids 1 to 4.
            RestaurantTableDao.getInstance().insert(table(name.charAt(0) - 'A' + 1, name));
        }
        // Signing in again loads the area and tables just stored.
        TestSession.signIn(null, new SdkCashier(1));
        return AppState.restaurantAreas.get(0).getSdkRestaurantTables();
    }

    @Test
    public void aCartHungOnMarkEightIsFoundByItsMarkAndTheSeatFeeCountsEachGuest() {
        cart("Tea", "Bun");

        ManagerHangReceipt.hangWithMarkNo("8", AppState.sellingManager.state, 2);
        // Clearing the cart afterwards leaves the hung receipt with its two products.
        AppState.sellingManager.clearShoppingCart();

        List<HangReceipt> found = ManagerHangReceipt.findHangReceiptsByMark("8");
        assertEquals(1, found.size());
        assertEquals("8", found.get(0).getMarkNO());
        assertEquals(2, found.get(0).getProducts().size());
        assertTrue(AppState.sellingManager.state.products.isEmpty());
        assertEquals(1, HangReceiptHelper.getAllHangReceipts().size());

        System.setProperty("feature.isSeatFeeEnabled", "true");
        // 4 guests at 2.00 each give 8.00.
        Product seatFee = ManagerHangReceipt.createSeatFeeProduct(table(1, "A"), 4, new BigDecimal("2.00"));
        assertEquals(0, new BigDecimal("8.00").compareTo(seatFee.getAmount()));
    }

    @Test
    public void combinedTablesNameTheirHostAndAnOrderMovesToAnEmptyTable() {
        List<SdkRestaurantTable> tables = hall();
        cart("Tea");
        // combining on a till that is its own host (device role 0) takes effect there
        ManagerHangReceipt.combineTables(AppState.sellingManager.state, new ArrayList<>(Arrays.asList(table(1, "A"), table(2, "B"))),
                new TableInputConfigVo.Builder().peopleCnt(2).build());
        AppState.sellingManager.clearShoppingCart();
        // The flags are read through Gson's JSON tree of the loaded table objects, after
        // refreshTableStates has updated them.
        ManagerHangReceipt.refreshTableStates();
        JsonObject a = JsonUtil.gson().toJsonTree(tables.get(0)).getAsJsonObject();
        JsonObject b = JsonUtil.gson().toJsonTree(tables.get(1)).getAsJsonObject();
        assertTrue(a.get("isHost").getAsBoolean());
        // B's combineMsg names its host table, A.
        assertEquals("A", b.get("combineMsg").getAsString());

        cart("Bun");
        ManagerHangReceipt.hangTablesWithPeople(AppState.sellingManager.state, 1, new ArrayList<>(Collections.singletonList(table(3, "C"))));
        AppState.sellingManager.clearShoppingCart();
        // Moving C's order to the empty D returns 0; that receipt is index 1, after the combined
        // one, and its mark and table become D's.
        assertEquals(0, ManagerHangReceipt.exchangeTables(tables.get(2), tables.get(3)));
        assertEquals("D", AppState.hangReceipts.get(1).getMarkNO());
        assertEquals(4L, AppState.hangReceipts.get(1).getSdkRestaurantTables().get(0).getUid());

        cart("Rice");
        // Rice is hung on D, which already holds the moved order.
        ManagerHangReceipt.hangTablesWithPeople(AppState.sellingManager.state, 1, new ArrayList<>(Collections.singletonList(table(4, "D"))));
        AppState.sellingManager.clearShoppingCart();
        // Table 4 now has two orders.
        assertTrue(HangReceiptHelper.hasMultipleOrders(4));
    }

    @Test
    public void exchangeRefusesAnEmptyOrCombinedSourceAndAnOccupiedTargetAndPayFlagsAreRead() {
        List<SdkRestaurantTable> tables = hall();
        cart("Tea");
        ManagerHangReceipt.hangTablesWithPeople(AppState.sellingManager.state, 2,
                new ArrayList<>(Arrays.asList(table(1, "A"), table(2, "B"))));
        AppState.sellingManager.clearShoppingCart();
        cart("Bun");
        ManagerHangReceipt.hangTablesWithPeople(AppState.sellingManager.state, 1, new ArrayList<>(Collections.singletonList(table(3, "C"))));
        AppState.sellingManager.clearShoppingCart();

        // D to C is refused with 1 because D has no order.
        assertEquals(1, ManagerHangReceipt.exchangeTables(tables.get(3), tables.get(2)));
        // A to D is refused with 2 because A is combined with B.
        assertEquals(2, ManagerHangReceipt.exchangeTables(tables.get(0), tables.get(3)));
        // C to A is refused with 4 because A is occupied.
        assertEquals(4, ManagerHangReceipt.exchangeTables(tables.get(2), tables.get(0)));
        assertFalse(ManagerHangReceipt.hasPaidHang(tables.get(2)));
        // Flag 2 on C's receipt, index 1, makes hasPaidHang true for C.
        ManagerHangReceipt.updatePayFlag(AppState.hangReceipts.get(1).getUid(), "[]", 2);
        assertTrue(ManagerHangReceipt.hasPaidHang(tables.get(2)));
    }

    @Test
    public void aReceiptSentAsSocketOrderComesBackWithItsItemsMarkAndTables() {
        hall();
        cart("Tea", "Bun");
        ManagerHangReceipt.hangTablesWithPeople(AppState.sellingManager.state, 2, new ArrayList<>(Collections.singletonList(table(3, "C"))));
        AppState.sellingManager.clearShoppingCart();
        HangReceipt hung = AppState.hangReceipts.get(0);
        // a cart line has no hang flag yet
        hung.getProducts().get(0).setFlag(null);

        // The receipt goes out as a socket order and is turned straight back into a receipt.
        SocketHangOrder sent = ManagerHangReceipt.receiptToSocketOrder(hung, 1);
        HangReceipt back = ManagerHangReceipt.socketOrderToReceipt(sent, false);

        // The socket order's CID is this device's push client id.
        assertEquals(PushManager.getInstance().getClientid(ManagerApp.getInstance()), sent.getCID());
        assertEquals("C", back.getMarkNO());
        assertEquals(3L, back.getSdkRestaurantTables().get(0).getUid());
        assertEquals(2, back.getProducts().size());
        // The items come back in the cart's order, uids 100 then 101.
        assertEquals(100L, back.getProducts().get(0).getSdkProduct().getUid());
        assertEquals(101L, back.getProducts().get(1).getSdkProduct().getUid());
    }

    // The extension takes every item off one of the two orders of a table (3002, quantity 0): that order
    // leaves the group, the other order stays hung on the table with its items
    @Test
    public void anOrderOfATableEmptiedByAnItemChangeLeavesTheOtherOrderOfTheTable() {
        hall();
        cart("Tea");
        ManagerHangReceipt.hangTablesWithPeople(AppState.sellingManager.state, 2, new ArrayList<>(Collections.singletonList(table(3, "C"))));
        AppState.sellingManager.clearShoppingCart();
        HangReceipt first = AppState.hangReceipts.get(0);
        cart("Bun");
        // The second cart is hung locally into the first receipt's same-id group on table C.
        ManagerHangReceipt.hangReceiptLocally(first, AppState.sellingManager.state, false);
        AppState.sellingManager.clearShoppingCart();
        HangReceipt added = AppState.hangReceipts.get(1);
        assertEquals(2, AppState.sameIdHangReceipts.get(first.getSameId()).size());

        // Quantity 0 for the only item of the added order empties that order.
        ManagerHangReceipt.applyHangJob(HangJobSender.ACTION_HANG_ITEM_CHANGE, "{\"socketHangItemChanges\":[{\"hangOrderUid\":"
                + added.getUid() + ",\"hangOrderItemUid\":" + added.getProducts().get(0).getHangItemUid() + ",\"quantity\":0}]}");

        // Both the main list and the same-id group are left with only the first order.
        assertEquals(Collections.singletonList(first), AppState.hangReceipts);
        assertEquals(Collections.singletonList(first), AppState.sameIdHangReceipts.get(first.getSameId()));
        assertEquals("Tea", first.getProducts().get(0).getSdkProduct().getName());
    }

    // The items of a client's hang job (3001) that belong to a promotion group keep the group's rule on the
    // host till
    @Test
    public void aClientHangJobsGroupItemsKeepTheirPromotionRule() {
        PromotionComboGroupTable.getInstance();
        // Group 9950 points to promotion rule 9951.
        DatabaseHelper.getDatabase().execSQL("INSERT INTO promotioncombogroup (uid, userId, promotionRuleUid, comboName) VALUES (?, ?, ?, ?)",
                new Object[]{9950L, 1, 9951L, "Set"});
        try {
            String order = "{\"uid\":9901,\"sameId\":9902,\"markNO\":\"8\",\"datetime\":\"2026-12-17 10:00:00\",\"count\":1,"
                    + "\"netAmount\":6,\"items\":[{\"uid\":9911,\"productUid\":9001,\"productName\":\"Rice\",\"quantity\":1,"
                    + "\"productSellingPrice\":6,\"discount\":100,\"existingRemarks\":[],\"groupUId\":9950,\"groupBatchUId\":0,\"netAmount\":6}]}";
            // hangAction 1 with one item in group 9950 must be applied with status success.
            assertEquals("success", ManagerHangReceipt.applyHangJob(HangJobSender.ACTION_HANG_JOB,
                    "{\"hangAction\":1,\"markNO\":\"8\",\"sdkSocketOrder\":" + order + "}").getStatus());

            // The item's group uid 9950 leads to the group's rule 9951 on the hung product.
            assertEquals(9951L, AppState.hangReceipts.get(0).getProducts().get(0).getPromotionUid());
        } finally {
            DatabaseHelper.getDatabase().delete("promotioncombogroup", "uid=?", new String[]{"9950"});
        }
    }

    @Test
    public void completePayPostsTheOrderCustomerMethodAndAmount() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        JsonObject order = new JsonObject();
        order.addProperty("uid", 77L);
        // The server holds order 77, which completePay must update.
        LocalServer.put("hangOrder", order);

        HangOrderApi.completePay(77L, 5L, 2, new BigDecimal("12.00"));

        // The test waits up to 10 s for payAmount to appear on the stored order, running the main
        // looper meanwhile.
        long end = System.currentTimeMillis() + 10_000;
        while (!LocalServer.all("hangOrder").get(0).has("payAmount") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        JsonObject stored = LocalServer.all("hangOrder").get(0);
        // The arguments are stored on order 77 as customerUid 5, payMethodCode 2 and payAmount
        // 12.00.
        assertEquals(5L, stored.get("customerUid").getAsLong());
        assertEquals(2, stored.get("payMethodCode").getAsInt());
        assertEquals(0, new BigDecimal("12.00").compareTo(stored.get("payAmount").getAsBigDecimal()));
    }
}
