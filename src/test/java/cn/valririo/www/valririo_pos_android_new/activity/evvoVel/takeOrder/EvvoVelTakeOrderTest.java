/*
 * Robolectric tests of the table ordering screen, opened with a restaurant table as the table map
 * would open it. open builds the table from JSON with the given table status uid and pending order
 * uid, passes it in the intent, and records each controller. tearDown pauses, stops and destroys
 * each screen. The tests read and seed the shared AppState.sellingManager (cart, groupProducts and
 * state) directly. They also talk over the Otto bus: post plays a host's answer or a sync notice
 * as a PendingOrderNotifyEvent, and one test subscribes to catch what the screen sends out.
 * waitFor drains the main looper until a condition holds or 10 seconds pass.
 */
package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.pendingorder2.PendingOrderDao;
import app.pendingorder2.TableStatusDao;
import app.settings.SettingStore;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hostclient.communication.common.NotifyType;
import cn.valririo.www.hostclient.communication.entity.ActionItem;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.communication.entity.NotifyInformation;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PendingOrderNotifyEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;

/** Taking a table's order on the ordering screen (EvvoVelTakeOrderActivity), opened from the table map. */
@RunWith(RobolectricTestRunner.class)
public class EvvoVelTakeOrderTest {
    /**
     * Turns the JSON literals in the helpers into SdkRestaurantTable, SdkProduct and pending order
     * objects.
     */
    private static final Gson GSON = new Gson();
    /**
     * JUnit makes a new instance for each test, so this holds the cashier data as it was before
     * the test, and tearDown puts it back.
     */
    private final CashierData appCashierData = AppState.cashierData;

    /**
     * Every screen a test opened. Each one stays registered on the bus until it is destroyed in
     * tearDown.
     */
    private final List<ActivityController<EvvoVelTakeOrderActivity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // the screens opened leave the bus (a screen left on it hears later classes' events)
        for (ActivityController<EvvoVelTakeOrderActivity> screen : opened) {
            // The lifecycle is run in order, from pause through stop to destroy.
            screen.pause().stop().destroy();
        }
        // The shared cart and its groups are emptied, so the lines a test added are not seen by
        // the next one.
        AppState.sellingManager.clearShoppingCart();
        AppState.sellingManager.groupProducts.clear();
        AppState.cashierData = appCashierData;
    }

    private EvvoVelTakeOrderActivity open(long tableStatusUid) {
        // Opens a table whose status has pendingOrderUid 0.
        return open(tableStatusUid, 0L);
    }

    private EvvoVelTakeOrderActivity open(long tableStatusUid, long pendingOrderUid) {
        // Table uid 7, named A1, with status BookedUp and 2 people. The status uid and pending
        // order uid are spliced into the JSON.
        SdkRestaurantTable table = GSON.fromJson("{\"uid\":7,\"name\":\"A1\",\"tableStatus\":{\"uid\":" + tableStatusUid
                + ",\"tableUid\":7,\"status\":\"BookedUp\",\"peopleCount\":2,\"pendingOrderUid\":" + pendingOrderUid + "}}", SdkRestaurantTable.class);
        // The table status uid is also given as its own extra, next to the table under
        // "argu_table".
        Intent intent = new Intent().putExtra("argu_table", table).putExtra("tableStatusUid", tableStatusUid);
        ActivityController<EvvoVelTakeOrderActivity> screen = Robolectric.buildActivity(EvvoVelTakeOrderActivity.class, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    private static void addDish(EvvoVelTakeOrderActivity activity, long uid, String name, BigDecimal qty) {
        SdkProduct sdkProduct = GSON.fromJson("{\"uid\":" + uid + ",\"name\":\"" + name + "\",\"sellPrice\":12}", SdkProduct.class);
        // Goes through the screen's sell helper, as adding a dish on the screen would. The line
        // then shows in groupProducts, possibly later, so waitFor is used.
        activity.productSellHelper().add(new Product(sdkProduct, qty), false);
        assertTrue(waitFor(() -> lineOf(uid) >= 0));
    }

    /** The sale list's row of the dish, -1 when it has none. */
    private static int lineOf(long uid) {
        // The scan returns the first group whose main product has the uid. Groups with no main
        // product are skipped.
        List<GroupProduct> groups = AppState.sellingManager.groupProducts;
        for (int i = 0; i < groups.size(); i++) {
            Product main = groups.get(i).getMainProduct();
            if (main != null && main.getSdkProduct().getUid() == uid) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the minus of the sale list's row (as drawn by the screen's adapter). */
    private static void tapMinus(EvvoVelTakeOrderActivity activity, int row) {
        ListView saleLs = activity.findViewById(R.id.sale_ls);
        // A row view is built from the screen's adapter with no view to reuse. Its minus button
        // then carries the adapter's click listener for that row.
        View view = saleLs.getAdapter().getView(row, null, saleLs);
        // The guard is cleared before each tap, so taps made in quick succession are not dropped.
        ClickGuard.reset();
        view.findViewById(R.id.del_iv).performClick();
    }

    private static boolean waitFor(BooleanSupplier condition) {
        // The deadline is 10,000 ms from the first check.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round runs the main looper's pending tasks and then sleeps 10 ms, giving
            // background work time to post its results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last drain and check follow the loop, so a condition met by the final tasks still
        // counts. The method returns false on timeout, and callers assert on it.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Wraps the type, code, callback data and action item in a NotifyInformation inside a
     * PendingOrderNotifyEvent. It idles the main looper after posting, so main-thread subscribers
     * have handled the event before the method returns.
     */
    private static void post(NotifyType type, int code, ActionRequestCallbackData callbackData, ActionItem actionItem) {
        NotifyInformation information = new NotifyInformation();
        information.setNotifyType(type);
        information.setCode(code);
        information.setCallbackData(callbackData);
        information.setActionItem(actionItem);
        PendingOrderNotifyEvent event = new PendingOrderNotifyEvent();
        event.setNotifyInformation(information);
        BusProvider.getInstance().post(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orderButtonPlacesTheDishesOnTheTableWhichThenShowsInUse() {
        List<ActionRequestCallbackData> sent = new ArrayList<>();
        // Keeps only NOTIFY_ACTION events with code 300, meaning the order the screen sends out
        // rather than the answer played back.
        Object host = new Object() {
            @Subscribe
            public void onSent(PendingOrderNotifyEvent event) {
                if (event.getNotifyInformation().getNotifyType() == NotifyType.NOTIFY_ACTION && event.getNotifyInformation().getCode() == 300) {
                    sent.add(event.getNotifyInformation().getCallbackData());
                }
            }
        };
        // Registered before the screen opens. It is unregistered in finally, so a failed test does
        // not leave it listening.
        BusProvider.getInstance().register(host);
        try {
            // a line left in the shared cart (another sale) is not the table's: the table's order starts empty
            AppState.sellingManager.state.products.add(new Product(GSON.fromJson("{\"uid\":500,\"name\":\"Tea\",\"sellPrice\":3}", SdkProduct.class), BigDecimal.ONE));
            EvvoVelTakeOrderActivity activity = open(71L);
            addDish(activity, 501L, "Dumplings", BigDecimal.ONE);
            // The same dish is added twice. Each order item must be uid 501 and the quantities
            // must add up to 2, whether they are kept as one line or two.
            addDish(activity, 501L, "Dumplings", BigDecimal.ONE);

            // Cleared so the checkout tap is not dropped after the taps made while adding.
            ClickGuard.reset();
            activity.findViewById(R.id.checkout_tv).performClick();
            assertEquals(1, sent.size());
            BigDecimal ordered = BigDecimal.ZERO;
            for (PendingOrderItem item : sent.get(0).getPendingOrderExtend().getOrderItems()) {
                assertEquals(501L, item.getProductUid());
                ordered = ordered.add(item.getQuantity());
            }
            // compareTo is used because BigDecimal.equals also compares scale: 2 and 2.00 are not
            // equal under equals.
            assertEquals(0, new BigDecimal(2).compareTo(ordered));

            // the host accepts the order
            post(NotifyType.NOTIFY_ACTION, 0, sent.get(0), null);
            // Once the answer is handled, the local record of table status 71 reads Ordered, and
            // its pending order is stored.
            TableStatus status = TableStatusDao.getInstance().query("uid=?", new String[]{"71"}).get(0);
            assertEquals(TableInStatus.Ordered, status.getStatus());
            assertNotNull(PendingOrderDao.INSTANCE.queryByUid(status.getPendingOrderUid()));
            assertTrue(activity.isFinishing());
            // The screen closes with RESULT_OK for the table map.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        } finally {
            BusProvider.getInstance().unregister(host);
        }
    }

    // A table whose order is already placed is checked out with no new dishes
    @Test
    public void checkoutWithNoNewDishesTakesTheTablesOrderIntoTheSale() {
        // The evvoVelCheckout setting is turned on for this test only and set back to "0" in
        // finally.
        SettingStore.put("evvoVelCheckout", "1");
        // A placed order 7501 for table 7 under status 75, with one Rice line at 12.
        PendingOrder order = GSON.fromJson("{\"uid\":7501,\"tableUid\":7,\"tableStatusUid\":75,\"totalAmount\":12,\"quantity\":1}", PendingOrder.class);
        PendingOrderItem rice = GSON.fromJson("{\"uid\":7502,\"pendingOrderUid\":7501,\"productUid\":7503,\"isNullCodeProduct\":true,\"productName\":\"Rice\",\"sellPrice\":12,\"quantity\":1,\"subTotal\":12}", PendingOrderItem.class);
        // Stored before the screen opens, so the screen can load the table's order from the local
        // DAO.
        PendingOrderDao.INSTANCE.insertOrUpdateExtend(new PendingOrderExtend(order, new ArrayList<>(java.util.Collections.singletonList(rice))));
        // as the table map leaves it: the sale's table (the checkout flow reads the first)
        AppState.sellingManager.state.restaurantTables = new ArrayList<>(java.util.Collections.singletonList(new SdkRestaurantTable()));
        try {
            // The uids match the stored order, so the screen opens on an already placed order with
            // nothing new added.
            EvvoVelTakeOrderActivity activity = open(75L, 7501L);
            ClickGuard.reset();
            activity.findViewById(R.id.checkout_tv).performClick();
            assertTrue(activity.isFinishing());
            // Checking out returns a result intent with "checkout" set to true, instead of sending
            // a new order.
            assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("checkout", false));
        } finally {
            // The setting, the stored order and the selling state fields are all reset, so later
            // tests see no table or pending orders.
            SettingStore.put("evvoVelCheckout", "0");
            PendingOrderDao.INSTANCE.deleteByUids(java.util.Collections.singletonList(7501L));
            AppState.sellingManager.state.restaurantTables = null;
            AppState.sellingManager.state.pendingOrders = null;
        }
    }

    @Test
    public void minusOneTakesOneOffAndTakesALineOfOneAway() {
        // The minus taps below run under this signed-in cashier and its one listed auth.
        TestSession.signIn(null, GSON.fromJson("{\"uid\":3,\"sdkCashierAuths\":[{\"authUid\":1533391464052506157}]}", SdkCashier.class));
        EvvoVelTakeOrderActivity activity = open(72L);
        addDish(activity, 601L, "Soup", new BigDecimal(3));
        addDish(activity, 602L, "Rice", BigDecimal.ONE);

        // The Soup line holds 3, so one minus leaves 2, as checked next.
        tapMinus(activity, lineOf(601L));
        assertEquals(0, new BigDecimal(2).compareTo(AppState.sellingManager.groupProducts.get(lineOf(601L)).getMainProduct().getQty()));
        tapMinus(activity, lineOf(602L));
        // The Rice line holds 1, so minus removes it. The removal may happen later, so it is
        // awaited, and the Soup line must remain.
        assertTrue(waitFor(() -> lineOf(602L) < 0));
        assertTrue(lineOf(601L) >= 0);
    }

    // Taking dishes off twice from a changed order that still has ordered dishes keeps its one table
    @Test
    public void minusTwiceOnAChangedOrderKeepsItsTableOnce() {
        TestSession.signIn(null, GSON.fromJson("{\"uid\":3,\"sdkCashierAuths\":[{\"authUid\":1533391464052506157}]}", SdkCashier.class));
        EvvoVelTakeOrderActivity activity = open(74L);
        addDish(activity, 701L, "Noodles", new BigDecimal(3));
        // The selling state's table list is saved here and restored in finally.
        List<SdkRestaurantTable> tables = AppState.sellingManager.state.restaurantTables;
        try {
            // Marks the sale as changed and the Noodles line as already ordered, with exactly one
            // table in the state. Two minus taps must then leave that list at one table.
            AppState.sellingManager.modified = true;
            AppState.sellingManager.state.pendingItems.add(AppState.sellingManager.groupProducts.get(lineOf(701L)).getMainProduct());
            AppState.sellingManager.state.restaurantTables = new ArrayList<>(java.util.Collections.singletonList(new SdkRestaurantTable()));

            tapMinus(activity, lineOf(701L));
            tapMinus(activity, lineOf(701L));
            assertEquals(1, AppState.sellingManager.state.restaurantTables.size());
        } finally {
            AppState.sellingManager.modified = false;
            AppState.sellingManager.state.pendingItems.clear();
            AppState.sellingManager.state.restaurantTables = tables;
        }
    }

    @Test
    public void anotherTerminalDeletingTheOrderWarnsAndClosesTheScreen() {
        EvvoVelTakeOrderActivity activity = open(73L);
        // Action 2006 for another table status (99) is ignored, and the screen stays open.
        post(NotifyType.NOTIFY_SYNC, 0, null, new ActionItem(2006, "{\"tableStatusUid\":99}"));
        assertFalse(activity.isFinishing());

        // The same action for this screen's status (73) raises a warning, which must be confirmed.
        post(NotifyType.NOTIFY_SYNC, 0, null, new ActionItem(2006, "{\"tableStatusUid\":73}"));
        String warning = activity.getString(R.string.other_extension_has_invalidate_warning);
        // Only a warning dialog showing this exact message is confirmed. Any other dialog is left
        // alone.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WarningDialogFragment) {
                Dialog dialog = ((WarningDialogFragment) fragment).getDialog();
                if (warning.equals(((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString())) {
                    dialog.findViewById(R.id.ok_btn).performClick();
                }
            }
        }
        assertTrue(activity.isFinishing());
        // After confirming, the screen finishes with result code 1.
        assertEquals(1, shadowOf(activity).getResultCode());
    }
}
