/*
 * Drives the web-order list the way a cashier would. Each test stores one order in the local
 * takeout database and on the local HTTP server, then opens the list fragment inside a
 * BaseActivity. It expands that order, builds its row holder and checkout holder through the
 * adapter, and clicks their views. Background work is waited for by polling the database, the
 * server's log of posted requests or the child fragments shown, while idling the main looper.
 * Session, printers, server and static AppState are set up before each test and put back after it,
 * because they are shared by every test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiConfig;
import app.db.TakeoutOrderDao;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopTextSelector;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.DeliverGoodsTypeFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeOutOrderFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import config.AppConfig2;
import server.LocalServer;

/** The web-order list's holders as its adapter makes them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebOrderHoldersTest {

    /**
     * Records each print job the code under test sends. It is installed as
     * AppConfig2.printerManager in setUp so tests can count and type-check the slips.
     */
    private RecordingPrinters printers;
    private BaseActivity activity;
    private TakeOutOrderFragment fragment;
    /**
     * Read when the test instance is built, before setUp signs in, so tearDown can put back the
     * cashier data the sign-in replaces.
     */
    private final CashierData cashierData = AppState.cashierData;

    @Before
    public void setUp() throws Exception {
        // The store and the posted-request log are cleared first. Then the server starts on port
        // 0, the operating system picks a free port, and the returned port is what the API base
        // URL is built from.
        LocalServer.reset();
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        ValririoAccount account = new ValririoAccount();
        account.setAccount("shop1");
        account.setValririoTocken(new ValririoTocken());
        // Signs in with an account that has an empty token and with a cashier parsed from JSON
        // that carries one auth entry.
        TestSession.signIn(account, null, JsonUtil.getGson().fromJson(
                "{\"uid\":1,\"sdkCashierAuths\":[{\"authUid\":1487628314963362472}]}", SdkCashier.class));
        printers = new RecordingPrinters();
        AppConfig2.printerManager = printers;
        // Turns on receive receipts so that accepting an order prints a slip, which
        // acceptCancelAndHangWebOrder counts.
        AppSettings2.setPrintReceiveReceipts(true);
    }

    @After
    public void tearDown() {
        // The activity is set only by open, so tests that never opened the list have nothing to
        // finish.
        if (activity != null) {
            activity.finish();
        }
        AppConfig2.printerManager = null;
        // Static state is put back one item at a time. Without this, delivery types, cargo types
        // or kdsMode set by one test would change the menus and dialogs of the next.
        AppState.cashierData = cashierData;
        AppState.deliverTypes.clear();
        AppConfig.shunFengCargoTypes = null;
        AppConfig.kdsMode = 0;
        AppSettings2.setPrintReceiveReceipts(false);
        // The server is stopped and then cleared, so a later test starts with no stored records
        // and no posted requests.
        LocalServer.stop();
        LocalServer.reset();
    }

    /**
     * extra is spliced in just before the closing brace, so it must be empty or start with a
     * comma. A key it repeats, such as orderSource, comes later in the JSON and replaces the
     * default value when Gson binds to the class.
     */
    private static void storeOrder(long id, String orderNo, int state, int payType, String extra) {
        ProductOrderAndItems order = JsonUtil.getGson().fromJson("{\"id\":" + id + ",\"orderNo\":\"" + orderNo + "\",\"state\":" + state
                + ",\"payType\":" + payType + ",\"deliveryType\":0,\"orderSource\":\"ZIYING_WAIMAI\",\"totalAmount\":20,\"totalQuantity\":1"
                + ",\"customerAddress\":\"Road 1\"" + extra + "}", ProductOrderAndItems.class);
        // Every stored order gets exactly one item: one unit of product 77.
        Item item = new Item();
        item.setOrderId(id);
        item.setProductUid(77L);
        item.setProductName("Rice");
        item.setProductQuantity(BigDecimal.ONE);
        order.setOrderItems(Collections.singletonList(item));
        TakeoutOrderDao.getInstance().insertOrder(order);
        // The server copy is the same order as a JSON tree, items included. Its uid is set to the
        // order number, which is the key under which it is put as a webOrder record.
        JsonObject known = JsonUtil.getGson().toJsonTree(order).getAsJsonObject();
        known.addProperty("uid", orderNo);
        LocalServer.put("webOrder", known);
    }

    /** The list screen over an activity, the order opened: its row and its checkout part (its last child, shown), as the adapter makes and binds them. */
    private RecyclerView.ViewHolder[] open(String orderNo) {
        // setup() runs the activity through create, start and resume, so fragments can be
        // committed to it.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        fragment = new TakeOutOrderFragment();
        // commitNow makes the fragment's view, list and adapter exist before getRecyclerView is
        // called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getRecyclerView();
        TakeOutOrderAdapter adapter = (TakeOutOrderAdapter) list.getAdapter();
        int p = 0;
        // Searches the adapter's items by order number. If the order is not listed, get runs past
        // the end and throws, which fails the test.
        while (!orderNo.equals(adapter.getItems().get(p).getOrder().getOrderNo())) {
            p++;
        }
        // Expanding inserts the order's child rows right after it. That is why the checkout part,
        // its last child, sits at p plus the child count; with p = 0 and three children it is at
        // position 3.
        adapter.expandParent(p);
        RecyclerView.ViewHolder[] holders = new RecyclerView.ViewHolder[2];
        int[] positions = {p, p + adapter.getItems().get(p).getChildList().size()};
        for (int i = 0; i < 2; i++) {
            // Holders are created and bound directly through the adapter, so they exist without a
            // layout pass or scrolling the list.
            holders[i] = adapter.createViewHolder(list, adapter.getItemViewType(positions[i]));
            adapter.bindViewHolder(holders[i], positions[i]);
        }
        ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).addView(holders[1].itemView);
        return holders;
    }

    /**
     * Polls for up to ten seconds, sleeping 20 ms each time and draining the main looper so
     * callbacks posted from background threads can run. On timeout it returns without failing, and
     * the assertion that follows reports the problem.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Pending transactions are run first, so a dialog committed without commitNow is found. The
     * method returns the first child fragment of the given type, or null if there is none.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        fragment.getChildFragmentManager().executePendingTransactions();
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void click(android.view.View view) {
        // The guard's last click time is reset so that clicks made back to back in a test are not
        // dropped by its time window.
        ClickGuard.resetClickTime();
        view.performClick();
    }

    /**
     * Reads the stored state afresh from the database each time, because the holders update it
     * from background callbacks.
     */
    private static int state(long id) {
        return TakeoutOrderDao.getInstance().findById(id).getState();
    }

    // The row's state button accepts a new order (one receive call; the stored state follows the server's and
    // the receive slip prints); Cancel on a cancelled order only says so; hanging to a table keeps subscribeHangReceipt=1
    @Test
    public void acceptCancelAndHangWebOrder() throws Exception {
        storeOrder(9001L, "W9001", 0, 1, "");
        RecyclerView.ViewHolder[] holders = open("W9001");
        OrderViewHolder row = (OrderViewHolder) holders[0];
        OrderDetailCheckoutViewHolder detail = (OrderDetailCheckoutViewHolder) holders[1];

        // The order was stored in state 0. The wait ends on any change, and the assertions then
        // check that the change went to 2 through exactly one receive call.
        click(row.orderItemStateLl);
        await(() -> state(9001L) != 0);
        assertEquals(1, LocalServer.posted("orderService/orderReceived").size());
        assertEquals(2, state(9001L));
        assertEquals(1, printers.jobs.size());

        // Changes only the holder's in-memory order, not the database, so Cancel sees a cancelled
        // order and stops at the toast.
        detail.order.setState(3);
        click(detail.orderCancelTv);
        assertEquals(activity.getString(R.string.takeout_order_canceed), ShadowToast.getTextOfLatestToast());
        assertTrue(LocalServer.posted("orderService/orderCancel").isEmpty());

        // Hanging to a table starts an activity for a result. The test replies RESULT_OK with no
        // data, and the holder then stores the hang flag.
        click(detail.hangOrderTv);
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, TakeoutOrderDao.getInstance().findById(9001L).getSubscribeHangReceipt());
    }

    // Delivering with a platform whose two cargo types come from the server opens the cargo dialog; the type
    // picked goes with the logistics order and the order is then delivering (101)
    @Test
    public void deliveryAsksTheCargoTypeAndSendsIt() throws Exception {
        storeOrder(9002L, "W9002", 100, 1, "");
        // Puts two cargo types, 1 and 32, for the same platform on the server. The dialog is
        // expected to list exactly these two.
        for (int type : new int[]{1, 32}) {
            JsonObject cargo = new JsonObject();
            cargo.addProperty("uid", type);
            cargo.addProperty("typeId", type);
            cargo.addProperty("typeName", "cargo" + type);
            cargo.addProperty("platForm", "ShunFeng");
            LocalServer.put("cargoType", cargo);
        }
        // Loads delivery types into the shared AppState list that tearDown clears.
        AppState.deliverTypes.addAll(Arrays.asList(JsonUtil.getGson().fromJson("[{\"typeId\":0},{\"typeId\":4}]", DeliverGoodsType[].class)));
        OrderDetailCheckoutViewHolder detail = (OrderDetailCheckoutViewHolder) open("W9002")[1];

        click(detail.orderDeliveryTv);
        await(() -> shown(DeliverGoodsTypeFragment.class) != null);
        AlertDialog dialog = (AlertDialog) shown(DeliverGoodsTypeFragment.class).getDialog();
        assertEquals(2, dialog.getListView().getCount());
        // Picks list position 1. The expected cargo type of 32 shows that the dialog lists the
        // types in the order the server returned them.
        dialog.getListView().performItemClick(null, 1, 1);
        await(() -> state(9002L) == 101);
        assertEquals(32, LocalServer.posted("pos/v1/logisticsOrder/addByProductOrder").get(0).get("cargoType").getAsInt());
        assertEquals(101, state(9002L));
        assertEquals("ShunFeng", TakeoutOrderDao.getInstance().findById(9002L).getLogisticsPlatform());
    }

    // At kdsMode 0 and in state 100 the reprint menu has neither KDS nor the delivery slip; picking the
    // receive slip prints one receipt
    @Test
    public void reprintMenuFollowsModeAndState() throws Exception {
        storeOrder(9003L, "W9003", 100, 1, "");
        OrderDetailCheckoutViewHolder detail = (OrderDetailCheckoutViewHolder) open("W9003")[1];

        // Unlike delivery, the reprint menu is committed without going through the server, so no
        // wait is needed before looking for it.
        click(detail.orderReprintTv);
        PopTextSelector selector = shown(PopTextSelector.class);
        // The menu entries are read from the selector's arguments rather than from its views.
        List<String> items = Arrays.asList(selector.requireArguments().getStringArray("items"));
        assertFalse(items.contains(activity.getString(R.string.reprint_order_kds)));
        assertFalse(items.contains(activity.getString(R.string.reprint_delivery_receipt)));
        String receive = activity.getString(R.string.reprint_receive_order);
        assertTrue(items.contains(receive));

        // Calls the selector's listener directly with the receive slip's index and text, as a tap
        // on that entry would.
        selector.getOnSelectListener().onSelect(items.indexOf(receive), receive);
        assertEquals(1, printers.jobs.size());
        assertTrue(printers.jobs.get(0) instanceof TicketPrinter);
    }

    private WarningDialogFragment warning() {
        WarningDialogFragment dialog = shown(WarningDialogFragment.class);
        assertNotNull(dialog);
        return dialog;
    }

    // Cancelling a delivery loads the platform's reasons; the one picked goes with one cancel request, the
    // order is stored back in state -1 and the logistics order is queried again
    @Test
    public void cancelDeliveryWithAReason() throws Exception {
        // The extra fields tie the order to logistics order 55 on the ShunFeng platform.
        storeOrder(9004L, "W9004", 101, 1, ",\"logisticsOrderUid\":55,\"logisticsOrderType\":0,\"logisticsPlatform\":\"ShunFeng\"");
        LocalServer.put("logisticsOrder", JsonUtil.getGson().fromJson(
                "{\"uid\":55,\"status\":1,\"distributionInfos\":[{\"currentStatus\":1,\"updateTime\":\"2026-12-16 10:00:00\"}]}", JsonObject.class));
        // Two cancel reasons, 3 and 4, for that platform. Picking index 1 with text r4 must send
        // reasonId 4.
        for (int id : new int[]{3, 4}) {
            LocalServer.put("deliverCancelReason", JsonUtil.getGson().fromJson(
                    "{\"uid\":" + id + ",\"reasonId\":" + id + ",\"reason\":\"r" + id + "\",\"platForm\":\"ShunFeng\"}", JsonObject.class));
        }
        OrderDetailCheckoutViewHolder detail = (OrderDetailCheckoutViewHolder) open("W9004")[1];
        // Opening the checkout part queries the logistics order once. Waiting for that first query
        // makes the later count of two mean that exactly one more query followed the cancel.
        await(() -> LocalServer.posted("pos/v1/logisticsOrder/queryByUid").size() == 1);

        click(detail.cancelDeliverTv);
        await(() -> shown(PopTextSelector.class) != null);
        shown(PopTextSelector.class).getOnSelectListener().onSelect(1, "r4");
        await(() -> LocalServer.posted("pos/v1/logisticsOrder/queryByUid").size() == 2);
        List<JsonObject> cancels = LocalServer.posted("pos/v1/logisticsOrder/cancel");
        assertEquals(1, cancels.size());
        assertEquals(4, cancels.get(0).get("reasonId").getAsInt());
        assertEquals(-1, state(9004L));
    }

    // Cancelling an order whose customer asked for a refund (status 11) asks agree/reject; agreeing stores
    // the server's answer (cancelled, refund status 12)
    @Test
    public void refundRequestIsDecidedOnCancel() throws Exception {
        storeOrder(9005L, "W9005", 2, 1, ",\"refundStauts\":11");
        OrderDetailCheckoutViewHolder detail = (OrderDetailCheckoutViewHolder) open("W9005")[1];

        click(detail.orderCancelTv);
        // The first warning confirms the cancel. OK on it opens a second warning, the refund
        // decision.
        warning().getDialog().findViewById(R.id.ok_btn).performClick();
        WarningDialogFragment refund = warning();
        assertEquals("客户申请退款", refund.requireArguments().getString("title"));
        refund.getDialog().findViewById(R.id.ok_btn).performClick();
        await(() -> state(9005L) == 3);
        assertEquals(3, state(9005L));
        assertEquals(12, (int) TakeoutOrderDao.getInstance().findById(9005L).getRefundStauts());
        // Agreeing to the refund goes through a different call than a plain cancel, so no
        // orderCancel request is posted.
        assertTrue(LocalServer.posted("orderService/orderCancel").isEmpty());
    }

    // Checking out an order paid online keeps its ticket and asks; the negative button prints the ticket
    @Test
    public void onlineCheckoutPrintsOnRequest() throws Exception {
        // Stored in state 2 with payType 2. The test expects checkout to store state 4 and print
        // nothing until the cashier asks for it.
        storeOrder(9006L, "W9006", 2, 2, "");
        OrderViewHolder row = (OrderViewHolder) open("W9006")[0];

        click(row.orderItemStateLl);
        await(() -> shown(WarningDialogFragment.class) != null);
        assertEquals(4, state(9006L));
        assertTrue(printers.jobs.isEmpty());
        // The negative button of the checkout warning is the one that prints the ticket.
        warning().getDialog().findViewById(R.id.cancel_btn).performClick();
        assertEquals(1, printers.jobs.size());
        assertTrue(printers.jobs.get(0) instanceof TicketPrinter);
    }

    // A delivery waiting for its rider opens the rider's position; with none known yet the cashier is told
    // so and the screen is left free
    @Test
    public void unknownRiderPositionIsReported() throws Exception {
        // The server's logistics order has two distribution entries, the later one in status 5,
        // matching its overall status.
        storeOrder(9007L, "W9007", 101, 1, ",\"logisticsOrderUid\":57,\"logisticsOrderType\":0,\"logisticsPlatform\":\"ShunFeng\"");
        LocalServer.put("logisticsOrder", JsonUtil.getGson().fromJson("{\"uid\":57,\"status\":5,\"distributionInfos\":["
                + "{\"currentStatus\":1,\"updateTime\":\"2026-12-16 10:00:00\"},{\"currentStatus\":5,\"updateTime\":\"2026-12-16 10:05:00\"}]}", JsonObject.class));
        OrderDetailCheckoutViewHolder detail = (OrderDetailCheckoutViewHolder) open("W9007")[1];
        // The rider button becomes clickable only after the holder has loaded the logistics order,
        // so the test waits for that before clicking.
        await(detail.llTakeDeliver::isClickable);

        detail.llTakeDeliver.performClick();
        String error = activity.getString(R.string.get_rider_position_error);
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // The latest dialog is no longer showing, so nothing is left covering the screen after the
        // error toast.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    // A platform order whose delivery was cancelled (-1, here and on the server) is checked out only after the
    // force confirmation; the order as the server has it then becomes the sale's ticket
    @Test
    public void forcedCheckoutUsesTheServersOrder() throws Exception {
        // The second orderSource key replaces the default, making this a platform order in state
        // -1 that is paid online.
        storeOrder(9008L, "W9008", -1, 2, ",\"orderSource\":\"MEITUAN_WAIMAI\"");
        OrderDetailCheckoutViewHolder detail = (OrderDetailCheckoutViewHolder) open("W9008")[1];

        click(detail.orderCheckoutTv);
        // No order query is posted before the cashier confirms the forced checkout.
        assertTrue(LocalServer.posted("orderService/queryProductOrderInfoForClient").isEmpty());
        warning().getDialog().findViewById(R.id.ok_btn).performClick();
        await(() -> shown(WarningDialogFragment.class) != null);
        assertEquals(4, state(9008L));
        // The server's copy of the order is now stored as a sale ticket under the order number.
        assertTrue(app.db.TicketDao.getInstance().existsBySn("W9008"));
    }
}
