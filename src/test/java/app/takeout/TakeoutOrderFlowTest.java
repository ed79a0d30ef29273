/*
 * Runs web takeout orders through the auto dispatcher against a local HTTP server and the takeout
 * order table. It then checks the state events on the Otto bus, the stored states, the requests
 * the server received and the recorded print jobs. setUp points the API at a fresh server port,
 * signs in a shop account, swaps the app's printer manager for a recording one and registers the
 * test on the bus; tearDown undoes each step and deletes the test orders. storedOrder first writes
 * each order to the table, and then either the session start or dispatch hands it to a dispatcher.
 */
package app.takeout;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import api.ApiConfig;
import app.db.DatabaseHelper;
import app.db.TakeoutOrderDao;
import app.settings.AppSettings2;
import app.settings.SettingStore;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob2;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import config.AppConfig2;
import printing.PrinterManager;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderTakeAwayInfo;
import server.LocalServer;

/** Web orders step through their server states (the stand-in keeps each order's state) automatically. */
@RunWith(RobolectricTestRunner.class)
public class TakeoutOrderFlowTest {

    /**
     * Filled by onOrderEvent; both tests poll its size to know when the dispatcher has reported.
     */
    private final List<TakeOutOrderAutoEvent> events = new ArrayList<>();

    @Subscribe
    public void onOrderEvent(TakeOutOrderAutoEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        LocalServer.reset();
        // Port 0 lets the server take any free port; the returned port goes into the base URL,
        // whose trailing slash lets relative paths such as orderService/orderReceived resolve
        // under it.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        ValririoAccount account = new ValririoAccount();
        account.setAccount("shop1");
        account.setValririoTocken(new ValririoTocken());
        // Kept so tearDown can write the cashier data back into AppState after the sign-in below.
        appCashierData = AppState.cashierData;
        TestSession.signIn(account, null, new SdkCashier());
        // Receipt printing starts off so only the prints a test turns on reach the recorder; the
        // first test enables it again.
        AppSettings2.setPrintReceiveReceipts(false);
        // The app-wide printer manager is saved and replaced by the recorder, whose jobs list the
        // test reads as printed; tearDown puts the saved one back.
        appPrinterManager = AppConfig2.printerManager;
        AppConfig2.printerManager = printers;
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        // The id range covers every id storedOrder is given in this class (9001, 9002, 9003 and
        // 9005), so no test order outlives its test.
        DatabaseHelper.getDatabase().delete("takeoutorder", "id BETWEEN 9001 AND 9005", null);
        BusProvider.getInstance().unregister(this);
        // Settings that the tests turn on are switched back off, so the next test starts from the
        // same values.
        AppSettings2.setAutoReceive(false);
        SettingStore.put("autoKitchenPrint", "0");
        SettingStore.put("skipLowIncomeOrder", "0");
        AppConfig2.printerManager = appPrinterManager;
        AppState.cashierData = appCashierData;
        // the nameless cashier 0 the session stored would be taken for the open-table cashier (uid 0) of later kitchen prints
        data.CashierDao.getInstance().delete("uid=?", new String[]{"0"});
        LocalServer.stop();
        LocalServer.reset();
    }

    /** The amounts the takeout table stores as numbers (it reads each back as a BigDecimal). */
    private static final String ZERO_AMOUNTS = ",\"totalQuantity\":1,\"taxFee\":0,\"serviceFee\":0,\"shippingFee\":0,"
            + "\"originalPrice\":12.5,\"packageFee\":0,\"totalProfit\":0,\"discount\":0,\"customerMoneyAfterPayment\":0,"
            + "\"usedPoint\":0,\"pointAfterUsed\":0,\"pointToMoney\":0,\"poiReceive\":0,\"activityFeeShopPart\":0,"
            + "\"activityFeePlatFormPart\":0";

    private final RecordingPrinters printers = new RecordingPrinters();
    /**
     * The same list object as the recorder's, so jobs recorded after the swap appear here.
     */
    private final List<PrintJob> printed = printers.jobs;
    private PrinterManager appPrinterManager;
    private CashierData appCashierData;

    /**
     * Parses the order from JSON with the app's Gson, adds one item (product uid 77, quantity
     * one), writes it to the takeout table and returns it so the caller can adjust fields before
     * queueing. For example, storedOrder(9005L, "W9005", 1, 2) stores state 1 and payType 2 with
     * delivery type 3 and a total of 12.5.
     */
    private static ProductOrderAndItems storedOrder(long id, String orderNo, int state, int payType) {
        ProductOrderAndItems order = JsonUtil.getGson().fromJson("{\"id\":" + id + ",\"orderNo\":\"" + orderNo + "\",\"state\":" + state
                + ",\"payType\":" + payType + ",\"deliveryType\":3,\"orderSource\":\"ZIYING_WAIMAI\",\"totalAmount\":12.5" + ZERO_AMOUNTS + "}",
                ProductOrderAndItems.class);
        Item item = new Item();
        item.setOrderId(id);
        item.setProductUid(77L);
        item.setProductName("dish");
        item.setProductQuantity(BigDecimal.ONE);
        List<Item> items = new ArrayList<>();
        items.add(item);
        order.setOrderItems(items);
        TakeoutOrderDao.getInstance().insertOrder(order);
        return order;
    }

    @Test
    public void queuedNewOrderIsAcceptedAutomaticallyAndWaitsForCheckout() throws Exception {
        // With auto receive on and auto checkout off, the order should be accepted and then stop
        // there.
        AppSettings2.setAutoReceive(true);
        AppSettings2.setAutoCheckOut(false);
        AppSettings2.setPrintReceiveReceipts(true);
        storedOrder(9005L, "W9005", 1, 2);
        // States 3, 4 and 100 are excluded, so the new order in state 1 is the one open order the
        // session will pick up.
        assertEquals(1, TakeoutOrderDao.getInstance().queryOrdersFull("state NOT IN (?,?,?)", new String[]{"3", "4", "100"}, 0, false, "id").size());
        // the session (signed in above) starts the dispatcher and hands it the stored open orders
        cn.valririo.www.app.ManagerApp.startSession();
        // Waits up to 20 seconds; idling the main looper each round runs work posted to the main
        // thread, and the loop ends once both an event and a print have arrived.
        long end = System.currentTimeMillis() + 20_000;
        while ((events.isEmpty() || printed.isEmpty()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        // There is exactly one event, moving the order from state 1 to 2, and the table holds the
        // same state.
        assertEquals(1, events.size());
        assertEquals("W9005", events.get(0).getOrderNo());
        assertEquals(2, (int) events.get(0).getState());
        assertEquals(2, (int) TakeoutOrderDao.getInstance().findById(9005L).getState());
        JsonObject accepted = LocalServer.posted("orderService/orderReceived").get(0);
        assertEquals("W9005", accepted.get("orderNo").getAsString());
        // With auto checkout off, no completion request follows the accept.
        assertTrue(LocalServer.posted("orderService/orderComplete").isEmpty());
        // The single job is the receive receipt enabled above.
        assertEquals(1, printed.size());
        assertTrue(printed.get(0) instanceof TicketPrinter);
    }

    /** Runs the queued orders through a dispatcher until the given number of state events came or the time is up. */
    private void dispatch(int eventCount, ProductOrderAndItems... orders) throws InterruptedException {
        LinkedBlockingQueue<ProductOrderAndItems> queue = new LinkedBlockingQueue<>();
        WebOrderAutoDispatcher dispatcher = new WebOrderAutoDispatcher(queue);
        dispatcher.start();
        try {
            for (ProductOrderAndItems order : orders) {
                queue.add(order);
            }
            // Waits at most 10 seconds; a timeout does not throw, so the assertions that follow
            // decide the result.
            long end = System.currentTimeMillis() + 10_000;
            while (events.size() < eventCount && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } finally {
            // Shut down in finally so the dispatcher's thread does not outlive the test, even if
            // the wait is interrupted.
            dispatcher.shutdown();
        }
    }

    @Test
    public void kitchenPrintIsLocalWhileLowIncomeAndUnapprovedReservationsAreLeftAlone() throws Exception {
        SettingStore.put("autoKitchenPrint", "1");
        SettingStore.put("skipLowIncomeOrder", "1");
        AppSettings2.setAutoCheckOut(true);
        // This order is marked low income through its take-away info; with skipping on, it should
        // produce no event.
        ProductOrderAndItems lowIncome = storedOrder(9001L, "W9001", 2, 2);
        lowIncome.setOrderSource("MEITUAN_WAIMAI");
        lowIncome.setTakeAwayInfo(JsonUtil.getGson().fromJson("{\"lowIncomeOrder\":1}", ProductOrderTakeAwayInfo.class));
        // It has the same state 5 and delivery type 0 as cooked but is reserved one hour ahead
        // (3,600,000 ms), so it should stay untouched.
        ProductOrderAndItems reservation = storedOrder(9002L, "W9002", 5, 2);
        reservation.setDeliveryType(0);
        reservation.setReservationTime(new Date(System.currentTimeMillis() + 3_600_000L));
        // The only order expected to move: state 5, delivery type 0 and no reservation time.
        ProductOrderAndItems cooked = storedOrder(9003L, "W9003", 5, 2);
        cooked.setDeliveryType(0);

        dispatch(1, lowIncome, reservation, cooked);

        assertEquals(1, events.size());
        assertEquals("W9003", events.get(0).getOrderNo());
        // The cooked order goes straight to state 100, both in the event and in the table, while
        // the reservation keeps state 5.
        assertEquals(100, (int) events.get(0).getState());
        assertEquals(100, (int) TakeoutOrderDao.getInstance().findById(9003L).getState());
        assertEquals(5, (int) TakeoutOrderDao.getInstance().findById(9002L).getState());
        assertEquals(1, printed.size());
        assertTrue(printed.get(0) instanceof KitchenTicketPrintJob2);
        // Neither a completion request nor an order info query reached the server, so the kitchen
        // ticket was printed without asking it.
        assertTrue(LocalServer.posted("orderService/orderComplete").isEmpty());
        assertTrue(LocalServer.posted("orderService/queryProductOrderInfoForClient").isEmpty());
    }
}
