/*
 * Drives a table order through real activities under Robolectric, from the main screen to the
 * table grid, then the ordering screen, then the main screen's pay fragment, with the API pointed
 * at a local HTTP server. Checking out on the ordering screen posts a notification on the bus, and
 * onHostNotice captures it into sent. The test then posts the host's acceptance itself, as a
 * code-0 action carrying the same callback data. After that, paying 12 on the pay fragment must
 * post completePay for the order uid taken from that capture. setUp seeds an area, table 91, a
 * cash method and a signed-in cashier, and tearDown undoes these and destroys every activity that
 * start created.
 */
package app.pendingorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.ApiConfig;
import app.db.CustomPayMethodTable;
import app.db.DatabaseHelper;
import app.db.ProductDao2;
import app.db.RestaurantAreaDao;
import app.db.RestaurantTableDao;
import app.pendingorder2.PendingOrderDao;
import app.settings.SettingStore;
import app.table.TableAction;
import app.table.TableActivity;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.hostclient.communication.common.NotifyType;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.communication.entity.NotifyInformation;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PendingOrderNotifyEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.EvvoVelTakeOrderActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import config.AppConfig2;
import navigation.ActivityNavigator;
import server.LocalServer;

/** A table's order, which the server keeps as its hang order, paid on the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class HangOrderPayTest {
    private static final Gson GSON = new Gson();
    /**
     * Filled on the bus by onHostNotice; the test expects exactly one entry after checkout and
     * reads the order uid from it.
     */
    private final List<ActionRequestCallbackData> sent = new ArrayList<>();
    /**
     * Every controller made by start, kept so tearDown can pause, stop and destroy each activity.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Read before the sign-in in setUp and written back in tearDown, so this test's cashier does
     * not stay in AppState.
     */
    private CashierData appCashierData;
    /**
     * Set from the captured notification; tearDown deletes the pending order with this uid, and it
     * is still 0 if the test fails before checkout.
     */
    private long hangOrderUid;

    /** What the till sends the host (code 300: an action). */
    @Subscribe
    public void onHostNotice(PendingOrderNotifyEvent event) {
        NotifyInformation information = event.getNotifyInformation();
        // Only action notifications with code 300 are kept; the acceptance the test posts uses
        // code 0, so it never lands in sent.
        if (information.getNotifyType() == NotifyType.NOTIFY_ACTION && information.getCode() == 300) {
            sent.add(information.getCallbackData());
        }
    }

    @Before
    public void setUp() throws Exception {
        // Points the API at the local server on the port that start returns, so the later
        // completePay call can be read back with posted.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        appCashierData = AppState.cashierData;
        // Areas and tables are emptied first, so the grid holds only T91 and the click at position
        // 0 picks it.
        RestaurantAreaDao.getInstance().delete(null, null);
        RestaurantTableDao.getInstance().delete(null, null);
        SdkRestaurantArea hall = new SdkRestaurantArea(1L);
        hall.setName("Hall");
        RestaurantAreaDao.getInstance().insert(hall);
        RestaurantTableDao.getInstance().insert(GSON.fromJson("{\"uid\":91,\"restaurantAreaUid\":1,\"restaurantAreaName\":\"Hall\",\"name\":\"T91\",\"enable\":1}",
                SdkRestaurantTable.class));
        SdkCustomerPayMethod cash = new SdkCustomerPayMethod();
        cash.setCode(1);
        cash.setUid(1);
        cash.setEnable(1);
        cash.setName("cash");
        // Cash is stored with code 1, and tearDown deletes it by that code.
        CustomPayMethodTable.getInstance().saveMethod(cash);
        // the restaurant edition, ordering at the table with its checkout
        System.setProperty("feature.isEnabled", "true");
        System.setProperty("feature.isTableOrderEnabled", "true");
        SettingStore.put("evvoVelCheckout", "1");
        TestSession.signIn(null, new SdkCashier(1L));
        // Printing goes to RecordingPrinters; its await is also used below to poll for the server
        // call.
        AppConfig2.printerManager = new RecordingPrinters();
        // Registered last, once the data and session the screens read are in place.
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
        app.host.HostSession.stop();
        // Each activity started by start goes through pause, stop and destroy before the shared
        // state below is reset.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        System.clearProperty("feature.isEnabled");
        System.clearProperty("feature.isTableOrderEnabled");
        SettingStore.put("evvoVelCheckout", "0");
        // Removes the rows this test made: the cash method, product 8501 saved during the test,
        // table 91's status and the pending order.
        DatabaseHelper.getDatabase().delete("custompaymethod", "code=?", new String[]{"1"});
        DatabaseHelper.getDatabase().delete("product", "uid=?", new String[]{"8501"});
        DatabaseHelper.getDatabase().delete("tablestatus", "tableUid=?", new String[]{"91"});
        PendingOrderDao.INSTANCE.deleteByUids(Collections.singletonList(hangOrderUid));
        AppState.sellingManager.clearShoppingCart();
        AppConfig2.printerManager = null;
        AppState.cashierData = appCashierData;
        LocalServer.stop();
        LocalServer.reset();
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before it is returned; the
        // controller is kept for tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static void idle() throws InterruptedException {
        // Runs the main looper 20 times with 10 ms sleeps, about 200 ms, so work handed back to
        // the main thread from other threads has time to arrive.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aTableOrderPaidOnThePayScreenCompletesItsHangOrderOnTheServer() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ActivityNavigator.openTables(main, TableAction.Normal);
        // openTables only records the next intent on the shadow, so each next screen is built by
        // hand from that intent, here and below.
        TableActivity tables = start(TableActivity.class, shadowOf(main).getNextStartedActivity());
        GridView grid = tables.findViewById(R.id.table_grid);
        grid.performItemClick(null, 0, 0);
        EvvoVelTakeOrderActivity ordering = start(EvvoVelTakeOrderActivity.class, shadowOf(tables).getNextStartedActivity());
        // One dish at 12 with quantity one is what makes the expected payment 12.
        SdkProduct dish = GSON.fromJson("{\"uid\":8501,\"name\":\"Dumplings\",\"sellPrice\":12,\"miniQty\":1,\"enable\":1,\"stock\":10}", SdkProduct.class);
        ProductDao2.getInstance().saveProduct(dish);
        ordering.productSellHelper().add(new Product(dish, BigDecimal.ONE), false);
        idle();
        // Resets the click guard so the checkout click is not dropped as too soon after an earlier
        // one.
        ClickGuard.reset();
        ordering.findViewById(R.id.checkout_tv).performClick();
        // Checkout must post exactly one action notification with code 300.
        assertEquals(1, sent.size());
        // the table's order is the hang order the server keeps for the table
        hangOrderUid = sent.get(0).getPendingOrderExtend().getOrder().getUid();
        JsonObject hangOrder = new JsonObject();
        hangOrder.addProperty("uid", hangOrderUid);
        hangOrder.addProperty("tableNo", "91;");
        // The server keeps this uid as the table's hang order; completePay must name it.
        LocalServer.put("hangOrder", hangOrder);
        // the host accepts the order: the table's orders are in the sale for checkout
        NotifyInformation accepted = new NotifyInformation();
        accepted.setNotifyType(NotifyType.NOTIFY_ACTION);
        // Code 0 with the first captured callback data is the host's reply to that same request.
        accepted.setCode(0);
        accepted.setCallbackData(sent.get(0));
        PendingOrderNotifyEvent event = new PendingOrderNotifyEvent();
        event.setNotifyInformation(accepted);
        BusProvider.getInstance().post(event);
        idle();
        // Handling the acceptance closes the ordering screen.
        assertTrue(ordering.isFinishing());

        main.openCheckoutPage();
        idle();
        PayFragment pay = (PayFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Keys 1, 2 and OK enter 12 and confirm; resetClickTime before each key keeps quick
        // presses from being ignored.
        for (String key : new String[]{"1", "2", "OK"}) {
            ClickGuard.resetClickTime();
            pay.postKeyboardInput(key);
            idle();
        }
        // Waits until the server has seen at least one completePay post.
        RecordingPrinters.await(() -> !LocalServer.posted("pos/v1/hangOrder/completePay").isEmpty());
        // compareTo is used further down so 12 and 12.00 both pass the amount check.
        JsonObject completed = LocalServer.posted("pos/v1/hangOrder/completePay").get(0);
        assertEquals(hangOrderUid, completed.get("hangOrderUid").getAsLong());
        // (the table is then checked out: its hang order's online copy is cleared)
        assertEquals(0, new BigDecimal("12").compareTo(completed.get("payAmount").getAsBigDecimal()));
    }
}
