/*
 * Robolectric tests of TableOrderHelper. The first opens tables from a plain BaseActivity: a table
 * with a stored status continues that status and its people count, while a free table gets a new
 * status uid written back into it. findTableStatus answers only when the table-order feature
 * property is set. The second resubmits a history ticket, collects the PendingOrderNotifyEvent the
 * helper posts on the Otto bus, and checks the order sent. tearDown clears the property and the
 * shared cart so state does not pass between tests.
 */
package app.tableorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.squareup.otto.Subscribe;

import org.robolectric.shadows.ShadowLooper;

import app.pendingorder2.TableStatusDao;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PendingOrderNotifyEvent;
import cn.valririo.www.valririo_pos_android_new.activity.history.HistoryOrderActivityNew;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketItem;

/** Opening a table for ordering: an ordered table goes on with its status, a free one starts a new one. */
@RunWith(RobolectricTestRunner.class)
public class TableOpeningTest {
    private static final Gson GSON = new Gson();

    @After
    public void tearDown() {
        System.clearProperty("feature.isTableOrderEnabled");
        AppState.sellingManager.clearShoppingCart();
    }

    /**
     * Each built table carries a seating fee of 5 and an embedded status with uid 1 for 3 people.
     * Uid 1 lets the free-table case show that a new status replaced it, and 3 lets the ordered
     * case show the stored count of 4 won.
     */
    private static SdkRestaurantTable table(long uid) {
        return GSON.fromJson("{\"uid\":" + uid + ",\"name\":\"T" + uid + "\",\"seatingFee\":5,\"tableStatus\":{\"uid\":1,\"tableUid\":" + uid + ",\"peopleCount\":3}}",
                SdkRestaurantTable.class);
    }

    @Test
    public void orderedTableOpensOnItsStatusAndAFreeTableOnANewOne() {
        // Stored status 51 for table 5 is Ordered with 4 people, so opening table 5 continues
        // status 51 and sets the cart's people count to 4.
        TableStatusDao.getInstance().insertOrUpdate(GSON.fromJson("{\"uid\":51,\"tableUid\":5,\"status\":\"Ordered\",\"peopleCount\":4}", TableStatus.class));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        TableOrderHelper.INSTANCE.openTable(activity, table(5), 0L, false, null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertTrue(opened.getComponent().getClassName().endsWith("EvvoVelTakeOrderActivity"));
        assertEquals(51L, opened.getLongExtra("tableStatusUid", 0L));
        assertEquals(4, AppState.sellingManager.state.peopleCnt);

        // Table 6 has no stored status, so the helper gives it a new uid, different from the
        // embedded 1, and sets the same uid on the table object.
        SdkRestaurantTable free = table(6);
        TableOrderHelper.INSTANCE.openTable(activity, free, 0L, false, null);
        long newUid = shadowOf(activity).getNextStartedActivity().getLongExtra("tableStatusUid", 0L);
        assertNotEquals(1L, newUid);
        assertEquals(newUid, free.getTableStatus().getUid());

        // Without the property, findTableStatus returns null even though status 51 is stored; with
        // the property set, it returns that status.
        assertNull(TableOrderHelper.INSTANCE.findTableStatus(Collections.singletonList(table(5))));
        System.setProperty("feature.isTableOrderEnabled", "true");
        assertEquals(51L, TableOrderHelper.INSTANCE.findTableStatus(Collections.singletonList(table(5))).getUid());
    }

    @Test
    public void reusedTicketIsPlacedAgainWithoutTheSeatFeeAndWithItsGroupPrice() throws Exception {
        // Collects the callback data of each event posted on the bus. The anonymous subscriber is
        // unregistered in finally so it does not receive events from other tests.
        List<ActionRequestCallbackData> sent = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onHostNotice(PendingOrderNotifyEvent event) {
                sent.add(event.getNotifyInformation().getCallbackData());
            }
        };
        BusProvider.getInstance().register(listener);
        try {
            // Ticket 3 is for 2 people on table 5, with one discount detail taking 20 off an
            // original 100.
            Ticket ticket = GSON.fromJson("{\"sdkTicket\":{\"uid\":3,\"peopleNum\":2,\"discountDetails\":[{\"activityType\":3,"
                    + "\"activityPartOriginalTotalAmount\":100,\"discountTotalAmount\":20}]},\"sdkRestaurantTables\":[" + GSON.toJson(table(5)) + "]}", Ticket.class);
            // Rice at 60 and Soup at 40 are marked as a promotion group, and together they make
            // the original 100. The third line, Seat at 5, is expected to be left out, leaving 2
            // order items.
            List<SdkTicketItem> items = Arrays.asList(
                    GSON.fromJson("{\"uid\":31,\"sdkProduct\":{\"uid\":1,\"name\":\"Rice\",\"sellPrice\":60},\"quantity\":1,\"totalAmount\":60,"
                            + "\"discountDetails\":[{\"discountType\":\"PROMOTION_GROUP\"}]}", SdkTicketItem.class),
                    GSON.fromJson("{\"uid\":32,\"sdkProduct\":{\"uid\":2,\"name\":\"Soup\",\"sellPrice\":40},\"quantity\":1,\"totalAmount\":40,"
                            + "\"discountDetails\":[{\"discountType\":\"PROMOTION_GROUP\"}]}", SdkTicketItem.class),
                    GSON.fromJson("{\"uid\":33,\"sdkProduct\":{\"uid\":88881238886947888,\"name\":\"Seat\",\"sellPrice\":5},\"quantity\":1,\"totalAmount\":5}", SdkTicketItem.class));
            // Built without setup, because the helper only needs it as an activity.
            HistoryOrderActivityNew activity = Robolectric.buildActivity(HistoryOrderActivityNew.class).get();

            TableOrderHelper.INSTANCE.resubmitHistoryOrder(activity, ticket, items, true);
            // Sending completes asynchronously, so the test sleeps 20 ms at a time and runs the
            // main looper's pending work until an event arrives or 10 seconds pass.
            long end = System.currentTimeMillis() + 10_000;
            while (sent.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }

            assertEquals(1, sent.size());
            assertEquals(2, sent.get(0).getPendingOrderExtend().getOrderItems().size());
            assertTrue(sent.get(0).isPrintKitchenReceipt());
            // The reused ticket's table no longer carries a table status after resubmission.
            assertNull(ticket.getSdkRestaurantTables().get(0).getTableStatus());
            Product grouped = sent.get(0).getSellingData().originalProducts.get(0);
            // The group price is 80, the original 100 less the discount of 20. The order total is
            // also 80, not 100 and not 105 with the seat line, and the first order item carries 80
            // as its group sell price.
            assertEquals(0, new BigDecimal("80").compareTo(grouped.getTicketItemStandardPackage().getPrice()));
            // the group counts once at its price, and the order keeps the ticket's people
            assertEquals(0, new BigDecimal("80").compareTo(sent.get(0).getPendingOrderExtend().getOrder().getTotalAmount()));
            assertEquals(2, sent.get(0).getPendingOrderExtend().getOrder().getPeopleCount());
            assertEquals(0, new BigDecimal("80").compareTo(sent.get(0).getPendingOrderExtend().getOrderItems().get(0).getPromotionComboGroupSellPrice()));
        } finally {
            BusProvider.getInstance().unregister(listener);
        }
    }
}
