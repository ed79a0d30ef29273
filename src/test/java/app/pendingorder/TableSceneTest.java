/*
 * Tests TableOrderLoader.loadTableOrders, which takes a table's statuses and pending orders and
 * fills the shared sale in AppState.sellingManager.state. The order and seatFee helpers build
 * pending orders from JSON, each with one item whose uid is the order uid with a 1 appended.
 * tearDown clears the cart so each test starts from an empty sale.
 */
package app.pendingorder;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import app.checkout.SellingData;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.vo.SdkRestaurantTable;

/** A table's orders loaded into the sale. */
@RunWith(RobolectricTestRunner.class)
public class TableSceneTest {
    private static final Gson GSON = new Gson();

    @After
    public void tearDown() {
        AppState.sellingManager.clearShoppingCart();
    }

    /**
     * deposit is placed into the JSON as given, so passing "null" leaves the order without a
     * deposit; price is used as the order total and as the item's price and subtotal.
     */
    private static PendingOrderExtend order(long uid, long statusUid, String remark, String deposit, String price) {
        return GSON.fromJson("{\"order\":{\"uid\":" + uid + ",\"tableStatusUid\":" + statusUid + ",\"remark\":\"" + remark + "\",\"deposit\":" + deposit
                + ",\"totalAmount\":" + price + "},\"orderItems\":[{\"uid\":" + uid + "1,\"pendingOrderUid\":" + uid + ",\"productUid\":" + uid
                + ",\"productName\":\"D\",\"isNullCodeProduct\":true,\"sellPrice\":" + price + ",\"quantity\":1,\"subTotal\":" + price + "}]}", PendingOrderExtend.class);
    }

    @Test
    public void tableOrdersLoadIntoTheSaleWithPeopleRemarksAndDepositTakenOff() {
        // Tables 8 and 9 have 2 and 3 people, so the expected peopleCnt 5 is their sum.
        List<TableStatus> statuses = Arrays.asList(GSON.fromJson("{\"uid\":81,\"tableUid\":8,\"peopleCount\":2,\"status\":\"Ordered\"}", TableStatus.class),
                GSON.fromJson("{\"uid\":82,\"tableUid\":9,\"peopleCount\":3,\"status\":\"Ordered\"}", TableStatus.class));
        SdkRestaurantTable table = GSON.fromJson("{\"uid\":8,\"name\":\"A1\",\"tableStatus\":{\"uid\":81,\"tableUid\":8,\"status\":\"Ordered\"}}", SdkRestaurantTable.class);
        TableOrderLoader loader = new TableOrderLoader();
        // Orders 801 and 802 belong to status 81 and order 803 to status 82, so both tables'
        // orders load into one sale.
        loader.loadTableOrders(statuses, Arrays.asList(order(801, 81, "a", "50", "120"), order(802, 81, "a", "null", "50"), order(803, 82, "b", "null", "30")),
                null, table, true);

        SellingData state = AppState.sellingManager.state;
        assertEquals(5, state.peopleCnt);
        // The remarks a, a and b give "a，b": the repeated a shows once, and the parts are joined
        // with a full-width comma.
        assertEquals("a，b", state.remark);
        // Three items, one from each order, each kept as its own line.
        assertEquals(3, state.resultPlus.size());
        // The totals are 120 + 50 + 30 = 200; taking off the deposit of 50 on order 801 gives 150.
        assertEquals(0, new BigDecimal("150").compareTo(state.totalAmount));
    }

    // A table with no orders yet (and no paid ones) loads into an empty sale with its table and people
    @Test
    public void tableWithoutOrdersLoadsAnEmptySale() {
        List<TableStatus> statuses = Arrays.asList(GSON.fromJson("{\"uid\":81,\"tableUid\":8,\"peopleCount\":2,\"status\":\"Ordered\"}", TableStatus.class));
        SdkRestaurantTable table = GSON.fromJson("{\"uid\":8,\"name\":\"A1\",\"tableStatus\":{\"uid\":81,\"tableUid\":8,\"status\":\"Ordered\"}}", SdkRestaurantTable.class);
        // With an empty order list the sale still gets the table and its 2 people.
        new TableOrderLoader().loadTableOrders(statuses, java.util.Collections.emptyList(), null, table, true);

        SellingData state = AppState.sellingManager.state;
        assertEquals(2, state.peopleCnt);
        assertEquals(0, state.resultPlus.size());
        assertEquals(1, state.restaurantTables.size());
    }

    /**
     * All seat-fee orders hang on status 81 and use the same fixed product uid, which the test
     * filters on.
     */
    private static PendingOrderExtend seatFee(long uid, String price, String qty, String amount) {
        return GSON.fromJson("{\"order\":{\"uid\":" + uid + ",\"tableStatusUid\":81,\"totalAmount\":" + amount + "},\"orderItems\":[{\"uid\":" + uid
                + "1,\"pendingOrderUid\":" + uid + ",\"productUid\":999912388869479999,\"productName\":\"Seat\",\"isNullCodeProduct\":true,\"sellPrice\":"
                + price + ",\"quantity\":" + qty + ",\"subTotal\":" + amount + "}]}", PendingOrderExtend.class);
    }

    // Seat fees of 10 x 1 and 20 x 3 merge into one line of qty 4 and amount 70
    @Test
    public void seatFeeLinesMergeIntoOneLineKeepingTheirAmount() {
        List<TableStatus> statuses = Arrays.asList(GSON.fromJson("{\"uid\":81,\"tableUid\":8,\"peopleCount\":4,\"status\":\"Ordered\"}", TableStatus.class));
        SdkRestaurantTable table = GSON.fromJson("{\"uid\":8,\"name\":\"A1\",\"tableStatus\":{\"uid\":81,\"tableUid\":8,\"status\":\"Ordered\"}}", SdkRestaurantTable.class);
        // The lines are 10 x 1 = 10 and 20 x 3 = 60.
        new TableOrderLoader().loadTableOrders(statuses, Arrays.asList(seatFee(811, "10", "1", "10"), seatFee(812, "20", "3", "60")), null, table, true);

        List<cn.valririo.www.mo.Product> seat = new java.util.ArrayList<>();
        for (cn.valririo.www.mo.Product p : AppState.sellingManager.state.products) {
            if (p.getSdkProduct().getUid() == 999912388869479999L) {
                seat.add(p);
            }
        }
        assertEquals(1, seat.size());
        assertEquals(0, new BigDecimal("4").compareTo(seat.get(0).getQty()));
        // The merged amount keeps the lines' sum, 70, rather than qty times one price: 4 x 10 = 40
        // and 4 x 20 = 80 would both fail.
        assertEquals(0, new BigDecimal("70").compareTo(seat.get(0).getAmount()));
    }
}
