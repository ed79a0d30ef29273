/*
 * Runs table-order flows of this till against a local HTTP server (LocalServer) and a host service
 * (HostService) on free ports in one Robolectric process. startHost points the API at LocalServer,
 * starts HostService, signs in as an extension and waits for the client connection; tests then
 * drive screens or extra HostClient instances and check the frames HostService received, the
 * requests LocalServer got and what the table map shows. Work from other threads reaches the main
 * looper, so waitFor idles it while polling. Global state is undone in tearDown or each test's
 * finally, and each test's hall gets its own table uids.
 */
package app.host;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import api.ApiConfig;
import app.settings.AppSettings2;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.hostclient.objects.request.AddPendingOrderRequest;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PendingOrderNotifyEvent;
import hostservice.HostService;
import server.LocalServer;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.ProductTicketPrinter;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.EvvoVelTakeOrderActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import config.AppConfig2;

/**
 * A restaurant extension (HostClientManager) registers at the server stand-in, which names the host service
 * stand-in (hostservice.HostService) on this machine; the host keeps the frames it received.
 */
@RunWith(RobolectricTestRunner.class)
public class HostClientTest {

    @After
    public void tearDown() throws Exception {
        // Stops the session, the client and cluster managers, HostService and LocalServer in that
        // order, clears the table-order flag set by signIn and the printer manager some tests
        // replace, and resets LocalServer for the next test.
        HostSession.stop();
        HostClientManager.getInstance().stop();
        HostClusterManager.getInstance().stop();
        System.clearProperty("feature.isTableOrderEnabled");
        AppConfig2.printerManager = null;
        HostService.stop();
        LocalServer.stop();
        LocalServer.reset();
    }

    /**
     * Returns HostService's port so tests can connect more clients to the same host. The base URL
     * must point at LocalServer before signIn, since the registration the sign-in makes is posted
     * to that server.
     */
    private int startHost() throws Exception {
        // the database outlives a test: the tickets an earlier test left unsent would go up with this session's
        app.db.DatabaseHelper.getDatabase().delete("ticket", "sentState=? OR sentState=? OR sentState=?", new String[]{"1", "5", "6"});
        // Port 0 lets LocalServer pick a free port, which start returns and the URL is built from;
        // HostService.start(0, ...) likewise picks its own port and names the host device HOST-1.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        int port = HostService.start(0, "HOST-1");
        signIn(1);
        // The session starts in the background; actions are sent only once HostClientManager
        // reports a connection.
        waitFor(() -> HostClientManager.getInstance().isConnected());
        return port;
    }

    /** Signs in a till of the table-order edition in the given role (0 host till, 1 extension) and starts its session. */
    static void signIn(int role) {
        signIn(role, new SdkCashier(11L));
    }

    static void signIn(int role, SdkCashier cashier) {
        // Builds account shop1 with user 7 and an empty token, turns table order on through the
        // system property tearDown clears, stores the role, and passes account, a user parsed from
        // JSON and the cashier to TestSession; that user's company name is what the table bill
        // test later finds printed.
        ValririoAccount account = new ValririoAccount();
        account.setAccount("shop1");
        account.setUserId(7);
        account.setValririoTocken(new ValririoTocken());
        System.setProperty("feature.isTableOrderEnabled", "true");
        AppSettings2.setTerminalRole(role);
        cn.valririo.www.app.TestSession.signIn(account, new com.google.gson.Gson().fromJson("{\"account\":\"shop1\",\"company\":\"Harbour\"}", cn.valririo.www.vo.SdkUser.class), cashier);
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper each round so callbacks posted from
     * other threads run; on expiry the test fails with "timed out", and one last idle after
     * success runs work posted by the step that met the condition.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first frame of the type the host received. */
    static JsonObject nextFrame(String type) throws InterruptedException {
        // Waits for at least one frame of the type and returns the earliest; later frames of that
        // type are ignored.
        waitFor(() -> !HostService.received(type).isEmpty());
        return HostService.received(type).get(0);
    }

    private static TableStatus table(long tableUid, long statusUid) {
        // A status for the given table with the given status uid and row version 3.
        TableStatus status = new TableStatus();
        status.setTableUid(tableUid);
        status.setUid(statusUid);
        status.setRowVersion(3);
        return status;
    }

    @Test
    public void extensionRegistersAndLogsInToTheHost() throws Exception {
        startHost();
        // The login frame carries the account from signIn and the device id HostService was
        // started with; LocalServer holds one extension record, and the register response kept in
        // settings names HOST-1.
        JsonObject login = nextFrame("login");
        assertEquals("shop1", login.get("account").getAsString());
        assertEquals("HOST-1", login.get("hostDeviceId").getAsString());
        assertEquals(1, LocalServer.all("extension").size());
        assertTrue(AppSettings2.getLastHostRegisterResponse().contains("HOST-1"));
    }

    // The app's end (its background service destroyed) stops the host connection started with the session
    @Test
    public void appEndStopsTheHostConnection() throws Exception {
        startHost();
        // Creating and destroying the background service plays the app's end; the session must be
        // gone and the client no longer connected.
        org.robolectric.Robolectric.buildService(cn.valririo.www.service.SystemService.class).create().destroy();
        waitFor(() -> HostSession.getCurrent() == null && !HostClientManager.getInstance().isConnected());
    }

    @Test
    public void tableOrderPlacedOnClientReachesTheHost() throws Exception {
        startHost();
        AddPendingOrderRequest request = new AddPendingOrderRequest();
        // The status asks for a pre-order ticket, but the frame checked below must not carry that
        // true value on to the host.
        TableStatus status = table(5L, 50L);
        status.setAdditionalInfo("{\"isPrintPreOrderTicket\":true}");
        request.setTableStatus(status);
        // Starts at -1 and is set by the callback; the host's answer must bring it to 0, awaited
        // at the end.
        AtomicInteger code = new AtomicInteger(-1);
        HostClientManager.getInstance().sendAction(new ActionRequestCallbackData(2002, "t"), request,
                info -> code.set(info.getCode()));

        JsonObject action = nextFrame("action");
        assertEquals(2002, action.get("actionType").getAsInt());
        // The cashier id is the one signIn gave (11), and the body's table status keeps table uid
        // 5.
        assertEquals(11, action.get("cashierId").getAsLong());
        JsonObject sentStatus = action.getAsJsonObject("body").getAsJsonObject("tableStatus");
        assertEquals(5, sentStatus.get("tableUid").getAsLong());
        assertFalse(sentStatus.get("additionalInfo").getAsString().contains("true"));
        waitFor(() -> code.get() == 0);
    }

    @Test
    public void withoutHostTheCallerIsToldConnectFailed() {
        // With the client stopped there is no host, and sendAction reports through the bus since
        // its callback is null. The subscriber is removed in finally right after the call, so the
        // single event with code 300 must arrive before sendAction returns.
        HostClientManager.getInstance().stop();
        List<PendingOrderNotifyEvent> events = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void on(PendingOrderNotifyEvent event) {
                events.add(event);
            }
        };
        BusProvider.getInstance().register(subscriber);
        try {
            HostClientManager.getInstance().sendAction(new ActionRequestCallbackData(2002, "t"), new AddPendingOrderRequest(), null);
        } finally {
            BusProvider.getInstance().unregister(subscriber);
        }
        assertEquals(1, events.size());
        assertEquals(300, events.get(0).getNotifyInformation().getCode());
    }

    @Test
    public void anotherDeviceAlreadyHostingEndsRegistrationWithoutFetchingTheHost() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // LocalServer already holds a host on another device (OTHER); registerHost must call
        // onRegistered once without asking GetHost2 and leave that host record as it was.
        JsonObject other = new JsonObject();
        other.addProperty("deviceUid", "OTHER");
        other.addProperty("ipList", "10.0.0.9");
        LocalServer.put("host", other);
        AtomicInteger registered = new AtomicInteger();
        HostClusterManager.getInstance().registerHost(false, new HostClusterManager.HostCallback() {
            @Override
            public void onReady() {
            }

            @Override
            public void onRegistered() {
                registered.incrementAndGet();
            }

            @Override
            public void onError(String message) {
                // An error adds 100, so a total of exactly 1 means one onRegistered and no error.
                registered.addAndGet(100);
            }
        });
        waitFor(() -> registered.get() != 0);
        assertEquals(1, registered.get());
        assertEquals(0, LocalServer.posted("pos/v1/HostExtension/GetHost2").size());
        assertEquals("OTHER", LocalServer.all("host").get(0).get("deviceUid").getAsString());
    }

    // The host till (role 0) fetches its host with the session and logs in on the cluster line; a first fetch
    // that finds no host does not stop a later one
    @Test
    public void hostTillConnectsWithTheSessionAfterAFetchThatFoundNoHost() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // Host till sign-in with no HostService running: GetHost2 is asked once, and the looper is
        // then idled for about 400 ms so a late connection would show; the cluster stays
        // unconnected.
        signIn(0);
        waitFor(() -> LocalServer.posted("pos/v1/HostExtension/GetHost2").size() == 1);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(HostClusterManager.getInstance().isConnected());

        // With HostService up, a second sign-in asks GetHost2 again (2 in all) and connects both
        // managers; the cluster's login is the login frame that has a clusterMode field, and that
        // field is false.
        HostService.start(0, "HOST-1");
        signIn(0);
        waitFor(() -> HostClusterManager.getInstance().isReady() && HostClientManager.getInstance().isConnected());
        JsonObject login = HostService.received("login").stream().filter(frame -> frame.has("clusterMode")).findFirst().get();
        assertEquals("shop1", login.get("account").getAsString());
        assertFalse(login.get("clusterMode").getAsBoolean());
        assertEquals(2, LocalServer.posted("pos/v1/HostExtension/GetHost2").size());
    }

    // Dishes ordered on a table's ordering screen reach the host, which takes them; the order prints its
    // hang receipt (the handler the session started) and is uploaded
    @Test
    public void dishesOrderedOnTheOrderingScreenAreTakenByTheHostPrintedAndUploaded() throws Exception {
        startHost();
        // RecordingPrinters takes the place of the printer manager and collects the print jobs in
        // printers.jobs; tearDown sets the manager back to null.
        RecordingPrinters printers = new RecordingPrinters();
        AppConfig2.printerManager = printers;
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Table 5 (A5), already booked under status 50, is handed to the ordering screen in the
        // intent along with the status uid.
        SdkRestaurantTable table = gson.fromJson("{\"uid\":5,\"name\":\"A5\",\"tableStatus\":{\"uid\":50,\"tableUid\":5,\"status\":\"BookedUp\"}}", SdkRestaurantTable.class);
        android.content.Intent intent = new android.content.Intent().putExtra("argu_table", table).putExtra("tableStatusUid", 50L);
        org.robolectric.android.controller.ActivityController<EvvoVelTakeOrderActivity> controller =
                org.robolectric.Robolectric.buildActivity(EvvoVelTakeOrderActivity.class, intent).setup();
        EvvoVelTakeOrderActivity screen = controller.get();
        try {
            // Two of Rice at 6; add works in the background, so the test waits until the sale's
            // resultPlus holds the product.
            screen.productSellHelper().add(new Product(gson.fromJson("{\"uid\":1,\"name\":\"Rice\",\"sellPrice\":6}", SdkProduct.class), new java.math.BigDecimal("2")), false);
            waitFor(() -> !AppState.sellingManager.state.resultPlus.isEmpty());
            // ClickGuard is reset right before the checkout click so the click is taken; the
            // screen finishes once the order is handed over.
            ClickGuard.reset();
            screen.findViewById(R.id.checkout_tv).performClick();
            waitFor(screen::isFinishing);

            // The last action frame the host got is the order: action type 2015, on status 50.
            JsonObject order = HostService.received("action").get(HostService.received("action").size() - 1);
            assertEquals(2015, order.get("actionType").getAsInt());
            assertEquals(50, order.getAsJsonObject("body").getAsJsonObject("order").get("tableStatusUid").getAsLong());
            // The print and the saveHangOrder upload both come after the screen closes, so both
            // are awaited; the first job is the product ticket.
            waitFor(() -> !printers.jobs.isEmpty() && !LocalServer.posted("pos/v1/hangOrder/saveHangOrder").isEmpty());
            assertTrue(printers.jobs.get(0) instanceof ProductTicketPrinter);
        } finally {
            // Screen and sale are cleared, then status 50 and its pending orders deleted, so later
            // tests' maps and lists do not show table 5 in use.
            controller.pause().stop().destroy();
            AppState.sellingManager.clearShoppingCart();
            AppState.sellingManager.groupProducts.clear();
            app.pendingorder2.TableStatusDao.getInstance().deleteByUids(java.util.Collections.singletonList(50L));
            for (cn.valririo.www.hostclient.objects.PendingOrder kept : app.pendingorder2.PendingOrderDao.INSTANCE.queryOrders("tableStatusUid=?", new String[]{"50"})) {
                app.pendingorder2.PendingOrderDao.INSTANCE.deleteByUids(java.util.Collections.singletonList(kept.getUid()));
            }
        }
    }

    // In table mode an extension's hang reaches the host till (another device here, answering as a host till
    // does: the hung orders it keeps by sameId), whose answer the extension applies, so its hang list shows the order
    @Test
    public void anExtensionListsWhatItHungFromTheHostTillsAnswer() throws Exception {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Area 71 with one table H1 (711) is stored before the host starts and removed in finally.
        app.db.RestaurantAreaDao.getInstance().insert(gson.fromJson("{\"uid\":71,\"name\":\"Hall\"}", cn.valririo.www.vo.SdkRestaurantArea.class));
        app.db.RestaurantTableDao.getInstance().insert(gson.fromJson("{\"uid\":711,\"restaurantAreaUid\":71,\"name\":\"H1\",\"enable\":1}", SdkRestaurantTable.class));
        int port = startHost();
        // A second client acting as the host till: for each forhost frame it takes the
        // sdkSocketOrder out of the request text, returns it grouped under its own sameId with
        // status success, the table version type and an empty table map, sets mode 2 and writes
        // the frame back; every other frame goes to the normal handling.
        HostClient hostTill = new HostClient() {
            @Override
            protected void onFrame(JsonObject frame) {
                if (!"forhost".equals(frame.get("type").getAsString())) {
                    super.onFrame(frame);
                    return;
                }
                JsonObject dto = frame.getAsJsonObject("body");
                JsonObject order = com.google.gson.JsonParser.parseString(dto.get("request").getAsString()).getAsJsonObject().getAsJsonObject("sdkSocketOrder");
                JsonObject sameIdMap = new JsonObject();
                com.google.gson.JsonArray group = new com.google.gson.JsonArray();
                group.add(order);
                sameIdMap.add(order.get("sameId").getAsString(), group);
                JsonObject respond = new JsonObject();
                respond.addProperty("status", "success");
                respond.addProperty("versionType", cn.valririo.www.mo.HangJob.VERSIONTYPE_TABLE);
                respond.add("sameIdMap", sameIdMap);
                respond.add("tableUidMap", new JsonObject());
                dto.addProperty("mode", 2);
                dto.addProperty("response", respond.toString());
                JsonObject answer = new JsonObject();
                answer.addProperty("type", "forhost");
                answer.add("body", dto);
                write(answer);
            }
        };
        // Logged in as device HOST-TILL with clusterMode false on its login frame, then pointed at
        // HostService's port and started.
        hostTill.login("shop1", 1, "1", (byte) 3, "HOST-TILL", "host", "token", null);
        hostTill.loginFrame.addProperty("clusterMode", false);
        hostTill.setServers(java.util.Collections.singletonList(new server.HostServerInfo("127.0.0.1", port)));
        hostTill.start();
        org.robolectric.android.controller.ActivityController<cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity> controller =
                org.robolectric.Robolectric.buildActivity(cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity.class).setup();
        try {
            // The main screen is up and the host till connected before anything is hung.
            waitFor(hostTill::isConnected);
            cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity main = controller.get();
            // One Rice is added and hung; once the host till's answer is applied,
            // sameIdHangReceipts holds the order.
            AppState.sellingManager.addProduct(new Product(gson.fromJson("{\"uid\":1,\"name\":\"Rice\",\"sellPrice\":6}", SdkProduct.class), java.math.BigDecimal.ONE), -1, true, false);
            main.hangOrder();
            waitFor(() -> !AppState.sameIdHangReceipts.isEmpty());
            // A second hangOrder opens the hang list, which shows one entry: the mark number of
            // the hung receipt.
            main.hangOrder();
            androidx.appcompat.app.AlertDialog list = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals(1, list.getListView().getAdapter().getCount());
            assertEquals(AppState.sameIdHangReceipts.values().iterator().next().get(0).getMarkNO(), list.getListView().getAdapter().getItem(0));
        } finally {
            // The global hang maps and the cart are cleared, and the table and area removed, so
            // later tests start without this hang.
            controller.pause().stop().destroy();
            hostTill.stop();
            AppState.sameIdHangReceipts.clear();
            AppState.tableSameIds.clear();
            AppState.sellingManager.clearShoppingCart();
            app.db.RestaurantTableDao.getInstance().delete("uid=?", new String[]{"711"});
            app.db.RestaurantAreaDao.getInstance().delete("uid=?", new String[]{"71"});
        }
    }

    // An extension whose registration keeps failing (no host) is told on its ordering screen once the retries
    // are used up (RefreshEvent 45)
    @Test
    public void theOrderingScreenTellsTheCashierTheHostConnectionFailed() throws Exception {
        // No HostService runs here, so every registration fails. For each of 11 RegisterExtension
        // posts the test waits for the post, then advances the looper by 5 × 10 s so the next
        // retry comes due; after the last one the ordering screen shows the warning dialog with
        // its fixed message.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        signIn(1);
        SdkRestaurantTable table = new com.google.gson.Gson().fromJson("{\"uid\":5,\"name\":\"A5\"}", SdkRestaurantTable.class);
        org.robolectric.android.controller.ActivityController<EvvoVelTakeOrderActivity> controller = org.robolectric.Robolectric.buildActivity(
                EvvoVelTakeOrderActivity.class, new android.content.Intent().putExtra("argu_table", table)).setup();
        try {
            for (int attempt = 1; attempt <= 11; attempt++) {
                int sent = attempt;
                waitFor(() -> LocalServer.posted("pos/v1/HostExtension/RegisterExtension").size() >= sent);
                for (int i = 0; i < 5; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
                }
            }
            android.app.Dialog warning = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertNotNull(warning);
            assertEquals("注册分机失败，请检查网络或主机连接", ((android.widget.TextView) warning.findViewById(android.R.id.message)).getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    // On the host till (role 0) two dishes at A1 ordered and checked out from the table map
    // reach the host service and keep A1 in use; paid in cash they save one ticket of their total and free A1
    @Test
    public void theHostTillOrdersAndChecksOutATableWhichIsFreeOncePaid() throws Exception {
        // Area 72 with A1 (721), dishes at 12 and 3 and cash as pay method code 1, with
        // evvoVelCheckout set to 1 and put back to 0 in finally; the order is worth 12 + 3 = 15.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        app.db.RestaurantAreaDao.getInstance().insert(gson.fromJson("{\"uid\":72,\"name\":\"Hall\"}", cn.valririo.www.vo.SdkRestaurantArea.class));
        app.db.RestaurantTableDao.getInstance().insert(gson.fromJson("{\"uid\":721,\"restaurantAreaUid\":72,\"name\":\"A1\",\"enable\":1}", SdkRestaurantTable.class));
        SdkProduct noodles = gson.fromJson("{\"uid\":8701,\"name\":\"Noodles\",\"sellPrice\":12,\"enable\":1}", SdkProduct.class);
        SdkProduct tea = gson.fromJson("{\"uid\":8702,\"name\":\"Tea\",\"sellPrice\":3,\"enable\":1}", SdkProduct.class);
        app.db.ProductDao2.getInstance().saveProduct(noodles);
        app.db.ProductDao2.getInstance().saveProduct(tea);
        cn.valririo.www.vo.SdkCustomerPayMethod cash = gson.fromJson("{\"uid\":1,\"code\":1,\"name\":\"Cash\",\"enable\":1}", cn.valririo.www.vo.SdkCustomerPayMethod.class);
        app.db.CustomPayMethodTable.getInstance().saveMethod(cash);
        app.settings.SettingStore.put("evvoVelCheckout", "1");
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // As host till, HostService starts before signIn(0), and both the cluster and the client
        // must be ready before screens open.
        HostService.start(0, "HOST-1");
        signIn(0);
        AppConfig2.printerManager = new RecordingPrinters();
        // Every screen the test builds is kept here so finally destroys it, including the maps
        // inUse opens.
        List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();
        try {
            waitFor(() -> HostClusterManager.getInstance().isReady() && HostClientManager.getInstance().isConnected());
            org.robolectric.android.controller.ActivityController<cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity> mc =
                    org.robolectric.Robolectric.buildActivity(cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity.class).setup();
            started.add(mc);
            cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity main = mc.get();
            // MainActivity starts the table map itself; the test builds the map from that recorded
            // intent and taps grid position 0, which inUse also reads.
            android.content.Intent map = shadowOf(main).getNextStartedActivity();
            org.robolectric.android.controller.ActivityController<app.table.TableActivity> tc = org.robolectric.Robolectric.buildActivity(app.table.TableActivity.class, map).setup();
            started.add(tc);
            ((android.widget.GridView) tc.get().findViewById(R.id.table_grid)).performItemClick(null, 0, 0);
            android.content.Intent ordering = shadowOf(tc.get()).getNextStartedActivity();
            org.robolectric.android.controller.ActivityController<EvvoVelTakeOrderActivity> oc = org.robolectric.Robolectric.buildActivity(EvvoVelTakeOrderActivity.class, ordering).setup();
            started.add(oc);
            EvvoVelTakeOrderActivity take = oc.get();
            // Two dishes, one each; the wait for two lines in resultPlus lets both adds finish
            // before checkout.
            take.productSellHelper().add(new Product(noodles, java.math.BigDecimal.ONE), false);
            take.productSellHelper().add(new Product(tea, java.math.BigDecimal.ONE), false);
            waitFor(() -> AppState.sellingManager.state.resultPlus.size() == 2);
            ClickGuard.reset();
            take.findViewById(R.id.checkout_tv).performClick();
            waitFor(take::isFinishing);
            // The host got an order frame (2015), and the map opened now shows A1 in use (1).
            assertTrue(HostService.received("action").stream().anyMatch(a -> a.get("actionType").getAsInt() == 2015));
            assertEquals(1, inUse(map, started));
            // Robolectric hands no result between activities built this way, so the ordering
            // screen is destroyed and its result given to the map by hand; the map then finishes,
            // and its result goes to MainActivity, which opens the pay screen.
            started.remove(oc);
            oc.pause().stop().destroy();
            shadowOf(tc.get()).receiveResult(ordering, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
            assertTrue(tc.get().isFinishing());
            shadowOf(main).receiveResult(map, shadowOf(tc.get()).getResultCode(), shadowOf(tc.get()).getResultIntent());
            cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment pay = payScreen(main);
            // Cash 15 typed on the keypad pays the full 15.00; one ticket of that total is
            // uploaded and A1 is then shown free.
            keyIn(pay, "1", "5", "OK");
            waitFor(() -> LocalServer.posted("pos/v1/ticket/upload").size() == 1);
            JsonObject ticket = LocalServer.posted("pos/v1/ticket/upload").get(0).getAsJsonArray("tickets").get(0).getAsJsonObject();
            assertEquals(0, new java.math.BigDecimal("15").compareTo(ticket.get("totalAmount").getAsBigDecimal()));
            waitFor(() -> inUse(map, started) == 0);
        } finally {
            // Screens are destroyed first; then the settings, cart, cached tables and orders, and
            // the rows this test wrote are undone.
            for (org.robolectric.android.controller.ActivityController<?> controller : started) {
                controller.pause().stop().destroy();
            }
            app.settings.SettingStore.put("evvoVelCheckout", "0");
            AppState.sellingManager.clearShoppingCart();
            AppState.sellingManager.state.restaurantTables = null;
            AppState.sellingManager.state.pendingOrders = null;
            app.db.DatabaseHelper.getDatabase().delete("custompaymethod", "code=?", new String[]{"1"});
            app.db.DatabaseHelper.getDatabase().delete("product", "uid in (8701, 8702)", null);
            app.db.DatabaseHelper.getDatabase().delete("tablestatus", "tableUid=?", new String[]{"721"});
            app.db.RestaurantTableDao.getInstance().delete("uid=?", new String[]{"721"});
            app.db.RestaurantAreaDao.getInstance().delete("uid=?", new String[]{"72"});
        }
    }

    // On an extension, A1's order exchanged to A2 on the map moves at the host, prints the transfer slip, and
    // the map shows A2 in use and A1 free
    @Test
    public void anExtensionExchangesATablesOrderAtTheHostWhichPrintsTheSlip() throws Exception {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Extension on area 73; orderTwoAtA1 orders two Rice at A1 (731) from a fresh sale screen
        // and map.
        addHall(73);
        startHost();
        RecordingPrinters printers = new RecordingPrinters();
        AppConfig2.printerManager = printers;
        List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();
        try {
            android.content.Intent map = orderTwoAtA1(started, 73, gson.fromJson("{\"uid\":8711,\"name\":\"Rice\",\"sellPrice\":6,\"enable\":1,\"attribute2\":\"y\"}", SdkProduct.class));
            // Jobs from the order are cleared so the checks below see only what the exchange
            // printed.
            printers.jobs.clear();
            printers.printerJobs.clear();
            // The map reopened with the ExchangeTable action: the first tap picks A1, the second
            // the target A2; the host then gets action 2010 and this map marks A2 in use.
            android.content.Intent exchange = new android.content.Intent(map).putExtra(app.table.TableActivity.EXTRA_ACTION, "ExchangeTable");
            org.robolectric.android.controller.ActivityController<app.table.TableActivity> ec = org.robolectric.Robolectric.buildActivity(app.table.TableActivity.class, exchange).setup();
            started.add(ec);
            android.widget.GridView grid = ec.get().findViewById(R.id.table_grid);
            grid.performItemClick(null, at(ec.get(), 731), 0);
            grid.performItemClick(null, at(ec.get(), 732), 0);
            waitFor(() -> HostService.received("action").stream().anyMatch(a -> a.get("actionType").getAsInt() == 2010));
            waitFor(() -> ((SdkRestaurantTable) grid.getAdapter().getItem(at(ec.get(), 732))).getShowState() == 1);
            // A fresh map reloads state: A1 free (0), A2 in use (1), and A2's pending order,
            // looked up locally by the uid on its status, now has table uid 732.
            org.robolectric.android.controller.ActivityController<app.table.TableActivity> again = org.robolectric.Robolectric.buildActivity(app.table.TableActivity.class, map).setup();
            started.add(again);
            android.widget.Adapter tables = ((android.widget.GridView) again.get().findViewById(R.id.table_grid)).getAdapter();
            assertEquals(0, ((SdkRestaurantTable) tables.getItem(at(again.get(), 731))).getShowState());
            assertEquals(1, ((SdkRestaurantTable) tables.getItem(at(again.get(), 732))).getShowState());
            long orderUid = ((SdkRestaurantTable) tables.getItem(at(again.get(), 732))).getTableStatus().getPendingOrderUid();
            assertEquals(732L, app.pendingorder2.PendingOrderDao.INSTANCE.queryByUid(orderUid).getTableUid());
            // The exchange's printing arrives later; its first printer job is the kitchen slip.
            waitFor(() -> !printers.printerJobs.isEmpty());
            assertTrue(printers.printerJobs.get(0) instanceof cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob2);
        } finally {
            leaveHall(started, 73, 8711);
        }
    }

    // Another till's order on A1, exchanged to A2 at the host, reaches this till as the host's change (6004),
    // and its open map shows A1 in use, then A2 in use and A1 free
    @Test
    public void anotherTillsExchangeAtTheHostShowsOnThisTillsMap() throws Exception {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Area 74 with A1 (741) and A2 (742); this till opens its map first and then watches that
        // same open adapter.
        addHall(74);
        int port = startHost();
        HostClient other = new HostClient();
        List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();
        try {
            org.robolectric.android.controller.ActivityController<cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity> mc =
                    org.robolectric.Robolectric.buildActivity(cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity.class).setup();
            started.add(mc);
            org.robolectric.android.controller.ActivityController<app.table.TableActivity> tc =
                    org.robolectric.Robolectric.buildActivity(app.table.TableActivity.class, shadowOf(mc.get()).getNextStartedActivity()).setup();
            started.add(tc);
            android.widget.Adapter tables = ((android.widget.GridView) tc.get().findViewById(R.id.table_grid)).getAdapter();
            // A second client TILL-2 logs in at HostService's port and sends its own order on A1:
            // status 7410, order 7411, two at 6 for a total of 12.
            other.login("shop1", 1, "1", (byte) 6, "TILL-2", "till2", "token", null);
            other.setServers(java.util.Collections.singletonList(new server.HostServerInfo("127.0.0.1", port)));
            other.start();
            waitFor(other::isConnected);
            TableStatus status = gson.fromJson("{\"uid\":7410,\"tableUid\":741,\"status\":\"BookedUp\"}", TableStatus.class);
            AddPendingOrderRequest add = new AddPendingOrderRequest();
            add.setTableStatus(status);
            add.setOrder(gson.fromJson("{\"uid\":7411,\"tableUid\":741,\"tableStatusUid\":7410,\"peopleCount\":2,\"totalAmount\":12}", cn.valririo.www.hostclient.objects.PendingOrder.class));
            add.setOrderItems(java.util.Collections.singletonList(gson.fromJson("{\"uid\":7412,\"pendingOrderUid\":7411,\"productUid\":1,\"quantity\":2,\"sellPrice\":6}",
                    cn.valririo.www.hostclient.objects.PendingOrderItem.class)));
            other.sendAction(new ActionRequestCallbackData(2015, "till2"), add, 11);
            // This till placed nothing, so A1 in use on its open map can come only from what the
            // host passed on.
            waitFor(() -> ((SdkRestaurantTable) tables.getItem(at(tc.get(), 741))).getShowState() == 1);
            // The same status, cloned and moved to A2 with the order's uid, is sent as exchange
            // 2010 with the order's lines.
            TableStatus moved = status.clone();
            moved.setPendingOrderUid(7411);
            moved.setTableUid(742);
            other.sendAction(new ActionRequestCallbackData(2010, "till2"), new cn.valririo.www.hostclient.objects.request.HuanTaiAndModifyPendingOrderRequest(moved, add.getOrderItems()), 11);
            // The open map turns A2 in use carrying the order's 12, and A1 free, with no
            // reopening.
            waitFor(() -> ((SdkRestaurantTable) tables.getItem(at(tc.get(), 742))).getShowState() == 1);
            assertEquals(0, ((SdkRestaurantTable) tables.getItem(at(tc.get(), 741))).getShowState());
            assertEquals(0, new java.math.BigDecimal("12").compareTo(((SdkRestaurantTable) tables.getItem(at(tc.get(), 742))).getAmount()));
        } finally {
            // TILL-2 is stopped and the screens destroyed; dropHall then clears the rows, since
            // this test saved no dish.
            other.stop();
            for (org.robolectric.android.controller.ActivityController<?> controller : started) {
                controller.pause().stop().destroy();
            }
            dropHall(74);
        }
    }

    // On an extension, A1 (with dishes) and A2 joined on the map are joined at the host, which groups their
    // statuses under A1's; the map shows both combined (A2 naming A1) and A1's order is uploaded as joined
    @Test
    public void anExtensionJoinsTablesAtTheHostWhichGroupsThem() throws Exception {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Area 75; orderTwoAtA1 leaves two Rice (12) on A1 (751).
        addHall(75);
        startHost();
        AppConfig2.printerManager = new RecordingPrinters();
        List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();
        try {
            android.content.Intent map = orderTwoAtA1(started, 75, gson.fromJson("{\"uid\":8751,\"name\":\"Rice\",\"sellPrice\":6,\"enable\":1}", SdkProduct.class));
            // The map reopened with the CombineTable action: A1 and A2 tapped and OK pressed; it
            // closes once the join (2100) has reached the host.
            android.content.Intent combine = new android.content.Intent(map).putExtra(app.table.TableActivity.EXTRA_ACTION, "CombineTable");
            org.robolectric.android.controller.ActivityController<app.table.TableActivity> cc = org.robolectric.Robolectric.buildActivity(app.table.TableActivity.class, combine).setup();
            started.add(cc);
            android.widget.GridView grid = cc.get().findViewById(R.id.table_grid);
            grid.performItemClick(null, at(cc.get(), 751), 0);
            grid.performItemClick(null, at(cc.get(), 752), 0);
            cc.get().findViewById(R.id.ok_btn).performClick();
            waitFor(cc.get()::isFinishing);
            assertTrue(HostService.received("action").stream().anyMatch(a -> a.get("actionType").getAsInt() == 2100));
            org.robolectric.android.controller.ActivityController<app.table.TableActivity> again = org.robolectric.Robolectric.buildActivity(app.table.TableActivity.class, map).setup();
            started.add(again);
            android.widget.Adapter tables = ((android.widget.GridView) again.get().findViewById(R.id.table_grid)).getAdapter();
            // A fresh map shows both joined (3): A1 as the head, A2 naming A1, and A2's status
            // grouped under A1's status uid.
            SdkRestaurantTable a1 = (SdkRestaurantTable) tables.getItem(at(again.get(), 751));
            SdkRestaurantTable a2 = (SdkRestaurantTable) tables.getItem(at(again.get(), 752));
            assertTrue(a1.getShowState() == 3 && a1.isHost());
            assertTrue(a2.getShowState() == 3 && "A1".equals(a2.getCombineMsg()));
            assertEquals(a1.getTableStatus().getUid(), a2.getTableStatus().getGroupUid());
            // The joined order is uploaded through saveHangOrder after the join.
            waitFor(() -> !LocalServer.posted("pos/v1/hangOrder/saveHangOrder").isEmpty());
        } finally {
            leaveHall(started, 75, 8751);
        }
    }

    // On an extension, A1's two dishes (26.00) checked out and paid in cash end at the host (2006): it no
    // longer holds A1's order, and the second till, told by the host's change, shows A1 free
    @Test
    public void aTablePaidAtAnExtensionLeavesTheHostAndTheOtherTill() throws Exception {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Area 77 and cash as pay method code 1, with evvoVelCheckout set to 1 and put back to 0
        // in finally.
        addHall(77);
        app.db.CustomPayMethodTable.getInstance().saveMethod(gson.fromJson("{\"uid\":1,\"code\":1,\"name\":\"Cash\",\"enable\":1}", cn.valririo.www.vo.SdkCustomerPayMethod.class));
        app.settings.SettingStore.put("evvoVelCheckout", "1");
        int port = startHost();
        AppConfig2.printerManager = new RecordingPrinters();
        // TILL-2 records every frame before the normal handling; the list is copy-on-write so the
        // test can read it while frames are added.
        List<JsonObject> told = new java.util.concurrent.CopyOnWriteArrayList<>();
        HostClient other = new HostClient() {
            @Override
            protected void onFrame(JsonObject frame) {
                told.add(frame);
                super.onFrame(frame);
            }
        };
        List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();
        try {
            other.login("shop1", 1, "1", (byte) 6, "TILL-2", "till2", "token", null);
            other.setServers(java.util.Collections.singletonList(new server.HostServerInfo("127.0.0.1", port)));
            other.start();
            waitFor(other::isConnected);
            // Two Fish at 13 on A1 (771) make 26.00; the order is then read from the local store
            // for its uid and status uid.
            android.content.Intent map = orderTwoAtA1(started, 77, gson.fromJson("{\"uid\":8771,\"name\":\"Fish\",\"sellPrice\":13,\"enable\":1}", SdkProduct.class));
            cn.valririo.www.hostclient.objects.PendingOrder order = app.pendingorder2.PendingOrderDao.INSTANCE.queryOrders("tableUid=?", new String[]{"771"}).get(0);
            // openOrdering put the sale screen, the map and the ordering screen at 0, 1 and 2; the
            // ordering screen is removed and destroyed, and its result is handed on by hand to
            // reach the pay screen.
            cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity main = (cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity) started.get(0).get();
            android.app.Activity tables = (android.app.Activity) started.get(1).get();
            android.app.Activity take = (android.app.Activity) started.get(2).get();
            started.remove(2).pause().stop().destroy();
            shadowOf(tables).receiveResult(take.getIntent(), shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
            shadowOf(main).receiveResult(map, shadowOf(tables).getResultCode(), shadowOf(tables).getResultIntent());
            cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment pay = payScreen(main);
            // Cash 26 pays in full; the host then tells TILL-2 of a 6004 change whose actionData
            // deletes A1's status uid.
            keyIn(pay, "2", "6", "OK");
            waitFor(() -> told.stream().anyMatch(f -> f.has("actionType") && f.get("actionType").getAsInt() == 6004
                    && f.get("actionData").toString().contains("\"deleteTableStatusUIds\":[" + order.getTableStatusUid() + "]")));
            java.util.concurrent.BlockingQueue<cn.valririo.www.hostclient.communication.entity.NotifyInformation> answers = new java.util.concurrent.LinkedBlockingQueue<>();
            // TILL-2 asks the host with action 2005 for the order's uid; the answer, awaited for
            // up to 10 s, holds no pending order extends, so the host no longer keeps the order.
            ActionRequestCallbackData query = new ActionRequestCallbackData(2005, "till2");
            query.setNotifyCallback(answers::add);
            other.sendAction(query, java.util.Collections.singletonList(order.getUid()), 11);
            assertTrue(answers.poll(10, java.util.concurrent.TimeUnit.SECONDS).getCallbackData().getPendingOrderExtends().isEmpty());
            // A fresh map on this till shows A1 free.
            org.robolectric.android.controller.ActivityController<app.table.TableActivity> again = org.robolectric.Robolectric.buildActivity(app.table.TableActivity.class, map).setup();
            started.add(again);
            assertEquals(0, ((SdkRestaurantTable) ((android.widget.GridView) again.get().findViewById(R.id.table_grid)).getAdapter().getItem(at(again.get(), 771))).getShowState());
        } finally {
            other.stop();
            app.settings.SettingStore.put("evvoVelCheckout", "0");
            AppState.sellingManager.state.restaurantTables = null;
            AppState.sellingManager.state.pendingOrders = null;
            app.db.DatabaseHelper.getDatabase().delete("custompaymethod", "code=?", new String[]{"1"});
            leaveHall(started, 77, 8771);
        }
    }

    // With A1's order at the host, tapping A2 then A3 on the join map keeps A1 shown in use with its amount
    @Test
    public void theJoinMapKeepsAHostTableInUseAfterTaps() throws Exception {
        addHall(76);
        // Area 76; orderTwoAtA1 leaves two Rice (12) on A1 (761).
        startHost();
        AppConfig2.printerManager = new RecordingPrinters();
        List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();
        try {
            android.content.Intent map = orderTwoAtA1(started, 76, new com.google.gson.Gson().fromJson("{\"uid\":8761,\"name\":\"Rice\",\"sellPrice\":6,\"enable\":1}", SdkProduct.class));
            org.robolectric.android.controller.ActivityController<app.table.TableActivity> cc = org.robolectric.Robolectric.buildActivity(app.table.TableActivity.class,
                    new android.content.Intent(map).putExtra(app.table.TableActivity.EXTRA_ACTION, "CombineTable")).setup();
            started.add(cc);
            android.widget.GridView grid = cc.get().findViewById(R.id.table_grid);
            // On the join map A2 and A3 are tapped, and the join is never confirmed.
            grid.performItemClick(null, at(cc.get(), 762), 0);
            grid.performItemClick(null, at(cc.get(), 763), 0);
            // A1's item in the same adapter must still show in use (1) with its 12 after those
            // taps.
            SdkRestaurantTable a1 = (SdkRestaurantTable) grid.getAdapter().getItem(at(cc.get(), 761));
            assertEquals(1, a1.getShowState());
            assertEquals(0, new java.math.BigDecimal("12").compareTo(a1.getAmount()));
        } finally {
            leaveHall(started, 76, 8761);
        }
    }

    // On an extension, A2 joined on A1's ordering screen and two dishes ordered: the host
    // links the tables (2100), then takes one order on A1's status, which leads A2's; the map shows both joined, with its amount.
    // A tea then checked out on A2's ordering screen brings the group's dishes into the sale; paid, both are free.
    // A1 then ordered again is on a new status, alone
    @Test
    public void tablesJoinedOnTheOrderingScreenAreOrderedAsOne() throws Exception {
        // Area 78 with A1 (781) and A2 (782), cash as pay method code 1, and HostService started
        // before an extension sign-in whose cashier carries a join right.
        addHall(78);
        app.db.CustomPayMethodTable.getInstance().saveMethod(new com.google.gson.Gson().fromJson("{\"uid\":1,\"code\":1,\"name\":\"Cash\",\"enable\":1}", cn.valririo.www.vo.SdkCustomerPayMethod.class));
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        HostService.start(0, "HOST-1");
        // the cashier may join tables
        signIn(1, new com.google.gson.Gson().fromJson("{\"uid\":11,\"sdkCashierAuths\":[{\"authUid\":1747121134672104048}]}", SdkCashier.class));
        waitFor(() -> HostClientManager.getInstance().isConnected());
        AppConfig2.printerManager = new RecordingPrinters();
        SdkProduct rice = new com.google.gson.Gson().fromJson("{\"uid\":8781,\"name\":\"Rice\",\"sellPrice\":6,\"enable\":1}", SdkProduct.class);
        List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();
        try {
            // openOrdering opens A1's ordering screen; started index 1 is the map, whose intent
            // reopens it later.
            EvvoVelTakeOrderActivity take = openOrdering(started, 781).get();
            android.content.Intent map = started.get(1).get().getIntent();
            ArrayList<android.view.View> join = new ArrayList<>();
            // The join button is found by its text in the screen's view tree and tapped; the table
            // picker it starts is built from the recorded intent.
            take.getWindow().getDecorView().findViewsWithText(join, take.getString(R.string.liantai), android.view.View.FIND_VIEWS_WITH_TEXT);
            join.get(0).performClick();
            android.content.Intent pick = shadowOf(take).getNextStartedActivity();
            org.robolectric.android.controller.ActivityController<?> pc = org.robolectric.Robolectric.buildActivity(
                    cn.valririo.www.valririo_pos_android_new.activity.evvoVel.tableSelect.EvvoVelCombinedTableSelectActivity.class, pick).setup();
            started.add(pc);
            // The picker's page is the first child of the content view; its first child lists
            // table names and its second confirms. A2 is picked and confirmed, and the picker's
            // result is handed back to the ordering screen.
            android.view.ViewGroup page = (android.view.ViewGroup) ((android.view.ViewGroup) pc.get().findViewById(android.R.id.content)).getChildAt(0);
            android.widget.ListView list = (android.widget.ListView) page.getChildAt(0);
            for (int i = 0; i < list.getCount(); i++) {
                if ("A2".equals(list.getItemAtPosition(i))) {
                    list.performItemClick(null, i, i);
                }
            }
            page.getChildAt(1).performClick();
            shadowOf(take).receiveResult(pick, shadowOf(pc.get()).getResultCode(), shadowOf(pc.get()).getResultIntent());
            // Two Rice at 6 are ordered on the joined A1 and checked out.
            app.db.ProductDao2.getInstance().saveProduct(rice);
            take.productSellHelper().add(new Product(rice, new java.math.BigDecimal("2")), false);
            waitFor(() -> !AppState.sellingManager.state.resultPlus.isEmpty());
            ClickGuard.reset();
            take.findViewById(R.id.checkout_tv).performClick();
            waitFor(take::isFinishing);

            // Walks the action frames in order: link ends as the last join (2100), and order as
            // the last 2015 seen after some join.
            JsonObject link = null;
            JsonObject order = null;
            for (JsonObject action : HostService.received("action")) {
                link = action.get("actionType").getAsInt() == 2100 ? action : link;
                order = action.get("actionType").getAsInt() == 2015 && link != null ? action : order;
            }
            com.google.gson.JsonArray models = link.getAsJsonObject("body").getAsJsonArray("models");
            // The join names A1 first and A2 second; A1's status uid is the lead, and the order
            // sits on that status with its groupUid also the lead.
            assertEquals(781, models.get(0).getAsJsonObject().getAsJsonObject("tableStatus").get("tableUid").getAsLong());
            assertEquals(782, models.get(1).getAsJsonObject().getAsJsonObject("tableStatus").get("tableUid").getAsLong());
            long lead = models.get(0).getAsJsonObject().getAsJsonObject("tableStatus").get("uid").getAsLong();
            assertEquals(lead, order.getAsJsonObject("body").getAsJsonObject("tableStatus").get("uid").getAsLong());
            assertEquals(lead, order.getAsJsonObject("body").getAsJsonObject("tableStatus").get("groupUid").getAsLong());
            org.robolectric.android.controller.ActivityController<app.table.TableActivity> again = org.robolectric.Robolectric.buildActivity(app.table.TableActivity.class, map).setup();
            started.add(again);
            android.widget.Adapter tables = ((android.widget.GridView) again.get().findViewById(R.id.table_grid)).getAdapter();
            // Both tables show joined (3) and the group's amount, 2 × 6 = 12.
            for (long uid : new long[]{781, 782}) {
                SdkRestaurantTable table = (SdkRestaurantTable) tables.getItem(at(again.get(), uid));
                assertEquals(3, table.getShowState());
                assertEquals(0, new java.math.BigDecimal("12").compareTo(table.getAmount()));
            }
            // A2 tapped, a tea ordered and checked out there: the sale holds the group's dishes, and paid, both are free
            app.settings.SettingStore.put("evvoVelCheckout", "1");
            // A Tea at 2 is saved and ordered on A2, reached by tapping A2 on the map.
            SdkProduct tea = new com.google.gson.Gson().fromJson("{\"uid\":8782,\"name\":\"Tea\",\"sellPrice\":2,\"enable\":1}", SdkProduct.class);
            app.db.ProductDao2.getInstance().saveProduct(tea);
            ((android.widget.GridView) again.get().findViewById(R.id.table_grid)).performItemClick(null, at(again.get(), 782), 0);
            android.content.Intent ordering = shadowOf(again.get()).getNextStartedActivity();
            org.robolectric.android.controller.ActivityController<EvvoVelTakeOrderActivity> oc = org.robolectric.Robolectric.buildActivity(EvvoVelTakeOrderActivity.class, ordering).setup();
            started.add(oc);
            EvvoVelTakeOrderActivity a2 = oc.get();
            a2.productSellHelper().add(new Product(tea, java.math.BigDecimal.ONE), false);
            waitFor(() -> AppState.sellingManager.state.resultPlus.size() == 1);
            ClickGuard.reset();
            a2.findViewById(R.id.checkout_tv).performClick();
            waitFor(a2::isFinishing);
            // The ordering screen is closed and results passed back by hand, map then
            // MainActivity, as in the host till test.
            started.remove(oc);
            oc.pause().stop().destroy();
            cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity main = (cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity) started.get(0).get();
            shadowOf(again.get()).receiveResult(ordering, shadowOf(a2).getResultCode(), shadowOf(a2).getResultIntent());
            shadowOf(main).receiveResult(map, shadowOf(again.get()).getResultCode(), shadowOf(again.get()).getResultIntent());
            cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment pay = payScreen(main);
            StringBuilder sale = new StringBuilder();
            // The sale now lists the group's two Rice and the Tea: 12 + 2 = 14, paid with cash 14.
            AppState.sellingManager.state.resultPlus.forEach(p -> sale.append(p.getSdkProduct().getName()).append(' ').append(p.getQty().intValue()).append(';'));
            assertEquals("Rice 2;Tea 1;", sale.toString());
            assertEquals(0, new java.math.BigDecimal("14").compareTo(AppState.sellingManager.state.totalAmount));
            keyIn(pay, "1", "4", "OK");
            waitFor(() -> LocalServer.posted("pos/v1/ticket/upload").size() == 1);
            // Each round opens a fresh map, since the test reads statuses only from a newly built
            // map; every map opened is kept in started so finally destroys it.
            waitFor(() -> {
                org.robolectric.android.controller.ActivityController<app.table.TableActivity> now = org.robolectric.Robolectric.buildActivity(app.table.TableActivity.class, map).setup();
                started.add(now);
                android.widget.Adapter shown = ((android.widget.GridView) now.get().findViewById(R.id.table_grid)).getAdapter();
                return ((SdkRestaurantTable) shown.getItem(at(now.get(), 781))).getShowState() == 0 && ((SdkRestaurantTable) shown.getItem(at(now.get(), 782))).getShowState() == 0;
            });
            // A1 opened and ordered again sits on a new status of its own, and A2 stays free
            org.robolectric.android.controller.ActivityController<app.table.TableActivity> next = org.robolectric.Robolectric.buildActivity(app.table.TableActivity.class, map).setup();
            started.add(next);
            ((android.widget.GridView) next.get().findViewById(R.id.table_grid)).performItemClick(null, at(next.get(), 781), 0);
            org.robolectric.android.controller.ActivityController<EvvoVelTakeOrderActivity> reopened =
                    org.robolectric.Robolectric.buildActivity(EvvoVelTakeOrderActivity.class, shadowOf(next.get()).getNextStartedActivity()).setup();
            started.add(reopened);
            // A1 reopened from a fresh map; one Rice ordered and checked out there.
            reopened.get().productSellHelper().add(new Product(rice, java.math.BigDecimal.ONE), false);
            waitFor(() -> AppState.sellingManager.state.resultPlus.size() == 1);
            ClickGuard.reset();
            reopened.get().findViewById(R.id.checkout_tv).performClick();
            waitFor(reopened.get()::isFinishing);
            // The last action's status is new: neither the lead nor grouped (groupUid 0).
            JsonObject status = HostService.received("action").get(HostService.received("action").size() - 1).getAsJsonObject("body").getAsJsonObject("tableStatus");
            assertTrue(status.get("uid").getAsLong() != lead && status.get("groupUid").getAsLong() == 0);
            org.robolectric.android.controller.ActivityController<app.table.TableActivity> last = org.robolectric.Robolectric.buildActivity(app.table.TableActivity.class, map).setup();
            started.add(last);
            tables = ((android.widget.GridView) last.get().findViewById(R.id.table_grid)).getAdapter();
            // A1 in use on its own, A2 free.
            assertEquals(1, ((SdkRestaurantTable) tables.getItem(at(last.get(), 781))).getShowState());
            assertEquals(0, ((SdkRestaurantTable) tables.getItem(at(last.get(), 782))).getShowState());
        } finally {
            app.settings.SettingStore.put("evvoVelCheckout", "0");
            AppState.sellingManager.state.restaurantTables = null;
            AppState.sellingManager.state.pendingOrders = null;
            app.db.DatabaseHelper.getDatabase().delete("custompaymethod", "code=?", new String[]{"1"});
            app.db.DatabaseHelper.getDatabase().delete("product", "uid=?", new String[]{"8782"});
            leaveHall(started, 78, 8781);
        }
    }

    // The lines of a new table order carry the time they were ordered
    @Test
    public void theLinesOfANewTableOrderCarryTheirOrderTime() {
        // A sale with one product goes through buildPendingOrderExtend with fixed other arguments
        // and an empty extend; both times on its first line must be set.
        app.checkout.SellingData sale = new app.checkout.SellingData();
        sale.products.add(new Product(new SdkProduct(8801L), java.math.BigDecimal.ONE));
        cn.valririo.www.hostclient.objects.PendingOrderItem line = new app.pendingorder.PendingItemConverter().buildPendingOrderExtend(sale, 1L, 2L, null,
                cn.valririo.www.hostclient.objects.PendingOrderSourceType.Normal, 0L, "", java.math.BigDecimal.ZERO,
                new cn.valririo.www.hostclient.objects.PendingOrderExtend(null, new ArrayList<>())).getOrderItems().get(0);
        assertNotNull(line.getCreatedDateTime());
        assertNotNull(line.getUpdatedDateTime());
    }

    // On an extension, the member picked on A1's ordering screen is on A1's order at the host,
    // and A1 checked out and paid in cash looks the member up and saves the ticket with the member
    @Test
    public void theMemberPickedOnATablesOrderReachesTheHostAndTheCheckout() throws Exception {
        // Area 79, cash code 1 and evvoVelCheckout 1 on an extension; LocalServer holds member
        // 3091 with a balance of 50, which both the member search and the checkout lookup read.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        addHall(79);
        app.db.CustomPayMethodTable.getInstance().saveMethod(gson.fromJson("{\"uid\":1,\"code\":1,\"name\":\"Cash\",\"enable\":1}", cn.valririo.www.vo.SdkCustomerPayMethod.class));
        app.settings.SettingStore.put("evvoVelCheckout", "1");
        startHost();
        AppConfig2.printerManager = new RecordingPrinters();
        LocalServer.put("customer", gson.fromJson("{\"uid\":3091,\"name\":\"Ann\",\"number\":\"3091\",\"money\":50,\"enable\":1}", JsonObject.class));
        SdkProduct fish = gson.fromJson("{\"uid\":8791,\"name\":\"Fish\",\"sellPrice\":13,\"enable\":1}", SdkProduct.class);
        List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();
        try {
            org.robolectric.android.controller.ActivityController<EvvoVelTakeOrderActivity> oc = openOrdering(started, 791);
            cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity main = (cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity) started.get(0).get();
            app.table.TableActivity tables = (app.table.TableActivity) started.get(1).get();
            android.content.Intent map = tables.getIntent();
            EvvoVelTakeOrderActivity take = oc.get();
            android.content.Intent ordering = take.getIntent();
            ClickGuard.reset();
            // Tapping the member area opens a search dialog; its custom view's first child is the
            // input. 3091 typed and confirmed sets the sale's customer once the lookup answers.
            take.findViewById(R.id.customer_rl).performClick();
            androidx.appcompat.app.AlertDialog search = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((android.widget.EditText) ((android.view.ViewGroup) search.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("3091");
            search.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> AppState.sellingManager.state.customer != null);
            // Two Fish at 13 are ordered after the member is set, so the order the host gets
            // carries member uid 3091.
            app.db.ProductDao2.getInstance().saveProduct(fish);
            take.productSellHelper().add(new Product(fish, new java.math.BigDecimal("2")), false);
            waitFor(() -> !AppState.sellingManager.state.resultPlus.isEmpty());
            ClickGuard.reset();
            take.findViewById(R.id.checkout_tv).performClick();
            waitFor(take::isFinishing);
            JsonObject order = HostService.received("action").get(HostService.received("action").size() - 1);
            assertEquals(3091, order.getAsJsonObject("body").getAsJsonObject("order").get("customerUid").getAsLong());
            // Results handed back by hand as in the other checkout tests.
            started.remove(oc);
            oc.pause().stop().destroy();
            shadowOf(tables).receiveResult(ordering, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
            shadowOf(main).receiveResult(map, shadowOf(tables).getResultCode(), shadowOf(tables).getResultIntent());
            cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment pay = payScreen(main);
            // Lookups are counted before paying, so the wait at the end sees a new one made by the
            // checkout.
            int lookups = LocalServer.posted("pos/v1/customer/queryCustomerByUid").size();
            // Cash 26 pays 2 × 13; the uploaded ticket carries the member.
            keyIn(pay, "2", "6", "OK");
            waitFor(() -> LocalServer.posted("pos/v1/ticket/upload").size() == 1);
            JsonObject ticket = LocalServer.posted("pos/v1/ticket/upload").get(0).getAsJsonArray("tickets").get(0).getAsJsonObject();
            assertEquals(3091, ticket.get("customerUid").getAsLong());
            // the order checked out at the host looks its member up
            waitFor(() -> LocalServer.posted("pos/v1/customer/queryCustomerByUid").size() > lookups);
        } finally {
            app.settings.SettingStore.put("evvoVelCheckout", "0");
            // The member is cleared with the other sale state so later tests do not inherit it.
            AppState.sellingManager.state.customer = null;
            AppState.sellingManager.state.restaurantTables = null;
            AppState.sellingManager.state.pendingOrders = null;
            app.db.DatabaseHelper.getDatabase().delete("custompaymethod", "code=?", new String[]{"1"});
            leaveHall(started, 79, 8791);
        }
    }

    // A1's two dishes checked out on an extension; the pay screen's pre-bill prints them with
    // the amount on the receipt printer, and the table is pre-settled as before. The table bill names the store
    @Test
    public void thePreBillOfATablePrintsItsDishesAndAmount() throws Exception {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Area 80 with dishes at 12 and 3; evvoVelCheckout and feature.isEnabled are set here and
        // undone in finally.
        addHall(80);
        SdkProduct noodles = gson.fromJson("{\"uid\":8801,\"name\":\"Noodles\",\"sellPrice\":12,\"enable\":1}", SdkProduct.class);
        SdkProduct tea = gson.fromJson("{\"uid\":8802,\"name\":\"Tea\",\"sellPrice\":3,\"enable\":1}", SdkProduct.class);
        app.db.ProductDao2.getInstance().saveProduct(noodles);
        app.db.ProductDao2.getInstance().saveProduct(tea);
        app.settings.SettingStore.put("evvoVelCheckout", "1");
        System.setProperty("feature.isEnabled", "true");
        // A store template of type 5 is written as raw SQL; its single line holds a placeholder
        // the table bill fills with the signed-in user's company name, as the check below shows.
        app.db.DatabaseHelper.getDatabase().execSQL("INSERT INTO clientPrintTemplate (uid, userId, templateType, templateSize, name, metaData, "
                + "jsonData, isSystemDefault, thumbnailUrl, enable, createDatetime, sysUpdateDatetime) VALUES (805, 1, 5, 0, 'Table bill', '{}', ?, 0, '', 1, '', '')",
                new Object[]{"Shop: #{店名}\n"});
        startHost();
        RecordingPrinters printers = new RecordingPrinters();
        AppConfig2.printerManager = printers;
        List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();
        try {
            org.robolectric.android.controller.ActivityController<EvvoVelTakeOrderActivity> oc = openOrdering(started, 801);
            cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity main = (cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity) started.get(0).get();
            app.table.TableActivity tables = (app.table.TableActivity) started.get(1).get();
            android.content.Intent map = tables.getIntent();
            EvvoVelTakeOrderActivity take = oc.get();
            android.content.Intent ordering = take.getIntent();
            take.productSellHelper().add(new Product(noodles, java.math.BigDecimal.ONE), false);
            take.productSellHelper().add(new Product(tea, java.math.BigDecimal.ONE), false);
            waitFor(() -> AppState.sellingManager.state.resultPlus.size() == 2);
            ClickGuard.reset();
            take.findViewById(R.id.checkout_tv).performClick();
            waitFor(take::isFinishing);
            // The order's table bill, through the store's template, names the signed-in store
            waitFor(() -> printers.jobs.stream().anyMatch(job -> job instanceof cn.valririo.www.hardware.printer.oject.HangTicketPrintJob));
            cn.valririo.www.hardware.printer.oject.PrintJob tableBill = printers.jobs.stream().filter(job -> job instanceof cn.valririo.www.hardware.printer.oject.HangTicketPrintJob).findFirst().get();
            // The job's print strings are made on a ThermalPrinter built with null and joined into
            // one text.
            String billed = String.join("", tableBill.toPrintStrings(new cn.valririo.www.hardware.printer.ThermalPrinter(null)));
            assertTrue(billed, billed.startsWith("Shop: Harbour\n"));
            // Results handed back by hand; payScreen waits for the pay screen to open.
            started.remove(oc);
            oc.pause().stop().destroy();
            shadowOf(tables).receiveResult(ordering, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
            shadowOf(main).receiveResult(map, shadowOf(tables).getResultCode(), shadowOf(tables).getResultIntent());
            payScreen(main);
            // The pre-bill button is visible on the pay screen; clicked after the click time is
            // cleared, it posts preSettleTable and produces exactly one print job.
            android.view.View preBill = main.findViewById(R.id.pre_ticket_print_tv);
            assertEquals(android.view.View.VISIBLE, preBill.getVisibility());
            printers.jobs.clear();
            ClickGuard.resetClickTime();
            preBill.performClick();
            waitFor(() -> !LocalServer.posted("pos/v1/hangOrder/preSettleTable").isEmpty());
            assertEquals(1, printers.jobs.size());
            // Without a store template the shipped one lists the dishes and the amount due, on 58 and 80 mm paper
            for (int width : new int[]{32, 48}) {
                cn.valririo.www.hardware.printer.ThermalPrinter paper = new cn.valririo.www.hardware.printer.ThermalPrinter(null);
                paper.setLineWidth(width);
                String bill = String.join("", printers.jobs.get(0).toPrintStrings(paper));
                assertTrue(bill, bill.matches("(?s).*\nNoodles +1 +12.00 +12.00\nTea +1 +3.00 +3.00\n.*\nDue: 15.00\n.*"));
            }
            // The store's pre-bill template names the table's area
            app.db.DatabaseHelper.getDatabase().execSQL("INSERT INTO clientPrintTemplate (uid, userId, templateType, templateSize, name, metaData, "
                    + "jsonData, isSystemDefault, thumbnailUrl, enable, createDatetime, sysUpdateDatetime) VALUES (804, 1, 4, 0, 'Bill', '{}', ?, 0, '', 1, '', '')",
                    new Object[]{"#{桌号} in #{桌台区域名}\n"});
            // The type 4 template is stored after the job was made, yet the same job now renders
            // "A1 in Hall", so the job reads the templates when it renders.
            String bill = String.join("", printers.jobs.get(0).toPrintStrings(new cn.valririo.www.hardware.printer.ThermalPrinter(null)));
            assertTrue(bill, bill.contains("A1 in Hall\n"));
            // preSettle carried 15, and preSettleTable carried A1's status uid, read from the
            // local pending order.
            assertEquals(0, new java.math.BigDecimal("15").compareTo(LocalServer.posted("pos/v1/hangOrder/preSettle").get(0).get("amount").getAsBigDecimal()));
            long a1 = app.pendingorder2.PendingOrderDao.INSTANCE.queryOrders("tableUid=?", new String[]{"801"}).get(0).getTableStatusUid();
            assertEquals(a1, LocalServer.posted("pos/v1/hangOrder/preSettleTable").get(0).get("tableStatusUid").getAsLong());
        } finally {
            System.clearProperty("feature.isEnabled");
            // Both templates are removed and the flag cleared so later bills do not pick them up.
            app.db.DatabaseHelper.deleteWhere("clientPrintTemplate", "uid in (804, 805)", null);
            app.settings.SettingStore.put("evvoVelCheckout", "0");
            AppState.sellingManager.state.restaurantTables = null;
            AppState.sellingManager.state.pendingOrders = null;
            leaveHall(started, 80, 8801);
            app.db.DatabaseHelper.getDatabase().delete("product", "uid=?", new String[]{"8802"});
        }
    }

    /** Hall {area} with tables A1 ({area}1), A2 ({area}2) and A3 ({area}3). */
    private static void addHall(int area) {
        // Table uids append 1, 2 and 3 to the area's digits, so area 73 gives 731, 732 and 733;
        // each test here passes a different area so its tables stay apart from another test's.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        app.db.RestaurantAreaDao.getInstance().insert(gson.fromJson("{\"uid\":" + area + ",\"name\":\"Hall\"}", cn.valririo.www.vo.SdkRestaurantArea.class));
        app.db.RestaurantTableDao.getInstance().insert(gson.fromJson("{\"uid\":" + area + "1,\"restaurantAreaUid\":" + area + ",\"name\":\"A1\",\"enable\":1}", SdkRestaurantTable.class));
        app.db.RestaurantTableDao.getInstance().insert(gson.fromJson("{\"uid\":" + area + "2,\"restaurantAreaUid\":" + area + ",\"name\":\"A2\",\"enable\":1}", SdkRestaurantTable.class));
        app.db.RestaurantTableDao.getInstance().insert(gson.fromJson("{\"uid\":" + area + "3,\"restaurantAreaUid\":" + area + ",\"name\":\"A3\",\"enable\":1}", SdkRestaurantTable.class));
    }

    /** The hall's tables, their statuses and orders, and the hall itself removed. */
    private static void dropHall(int area) {
        // The uid list is written into the SQL text; statuses go first, then the pending orders
        // one by one, then the tables and the area.
        String tables = "(" + area + "1, " + area + "2, " + area + "3)";
        app.db.DatabaseHelper.getDatabase().delete("tablestatus", "tableUid in " + tables, null);
        for (cn.valririo.www.hostclient.objects.PendingOrder kept : app.pendingorder2.PendingOrderDao.INSTANCE.queryOrders("tableUid in " + tables, null)) {
            app.pendingorder2.PendingOrderDao.INSTANCE.deleteByUids(java.util.Collections.singletonList(kept.getUid()));
        }
        app.db.RestaurantTableDao.getInstance().delete("uid in " + tables, null);
        app.db.RestaurantAreaDao.getInstance().delete("uid=?", new String[]{String.valueOf(area)});
    }

    /** Undoes orderTwoAtA1: its screens closed, the sale's cart emptied, the dish and the hall removed. */
    private static void leaveHall(List<org.robolectric.android.controller.ActivityController<?>> started, int area, long dishUid) {
        // Screens are destroyed before the cart is emptied and the rows removed.
        for (org.robolectric.android.controller.ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        AppState.sellingManager.clearShoppingCart();
        AppState.sellingManager.groupProducts.clear();
        app.db.DatabaseHelper.getDatabase().delete("product", "uid=?", new String[]{String.valueOf(dishUid)});
        dropHall(area);
    }

    /** From the start: the map, the hall's A1 tapped, two of the dish ordered (the ordering screen's checkout); gives the map's intent. */
    private static android.content.Intent orderTwoAtA1(List<org.robolectric.android.controller.ActivityController<?>> started, int area, SdkProduct dish)
            throws InterruptedException {
        // A1's uid is area × 10 + 1, e.g. 73 gives 731, matching addHall.
        org.robolectric.android.controller.ActivityController<EvvoVelTakeOrderActivity> oc = openOrdering(started, area * 10 + 1);
        app.db.ProductDao2.getInstance().saveProduct(dish);
        oc.get().productSellHelper().add(new Product(dish, new java.math.BigDecimal("2")), false);
        waitFor(() -> !AppState.sellingManager.state.resultPlus.isEmpty());
        ClickGuard.reset();
        oc.get().findViewById(R.id.checkout_tv).performClick();
        waitFor(oc.get()::isFinishing);
        // started holds the sale screen, map and ordering screen in that order, so index 1's
        // intent reopens the map.
        return started.get(1).get().getIntent();
    }

    /**
     * From the start: the map, the hall's table (uid) tapped; gives the ordering screen it opens. The screens are kept in
     * started, which they begin: the sale screen, the map, the ordering screen.
     */
    private static org.robolectric.android.controller.ActivityController<EvvoVelTakeOrderActivity> openOrdering(
            List<org.robolectric.android.controller.ActivityController<?>> started, long tableUid) {
        // The sale screen starts the map itself; the map is built from that recorded intent, the
        // table's grid position is tapped, and the ordering screen is built from the intent the
        // map records.
        org.robolectric.android.controller.ActivityController<cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity> mc =
                org.robolectric.Robolectric.buildActivity(cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity.class).setup();
        started.add(mc);
        android.content.Intent map = shadowOf(mc.get()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<app.table.TableActivity> tc = org.robolectric.Robolectric.buildActivity(app.table.TableActivity.class, map).setup();
        started.add(tc);
        ((android.widget.GridView) tc.get().findViewById(R.id.table_grid)).performItemClick(null, at(tc.get(), tableUid), 0);
        org.robolectric.android.controller.ActivityController<EvvoVelTakeOrderActivity> oc =
                org.robolectric.Robolectric.buildActivity(EvvoVelTakeOrderActivity.class, shadowOf(tc.get()).getNextStartedActivity()).setup();
        started.add(oc);
        return oc;
    }

    /** The position of the table (uid) on the map. */
    /** The pay screen the main screen shows once it opens. */
    private static cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment payScreen(cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity main) throws InterruptedException {
        // Waits until main_container holds a PayFragment, then returns it.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment);
        return (cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Keys typed on the pay screen's keyboard, one tap at a time. */
    private static void keyIn(cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment pay, String... keys) throws InterruptedException {
        // Each key clears ClickGuard's click time so taps in quick succession are taken, and
        // waitFor(() -> true) idles the main looper once so the key is handled before the next
        // one.
        for (String key : keys) {
            ClickGuard.resetClickTime();
            pay.postKeyboardInput(key);
            waitFor(() -> true);
        }
    }

    /**
     * Scans the map's grid adapter for the table's uid and returns its position, or -1 when the
     * uid is not on the map.
     */
    private static int at(app.table.TableActivity map, long uid) {
        android.widget.Adapter tables = ((android.widget.GridView) map.findViewById(R.id.table_grid)).getAdapter();
        for (int i = 0; i < tables.getCount(); i++) {
            if (((SdkRestaurantTable) tables.getItem(i)).getUid() == uid) {
                return i;
            }
        }
        return -1;
    }

    /** A1 as the table map opened now shows it (1: in use). */
    private static int inUse(android.content.Intent map, List<org.robolectric.android.controller.ActivityController<?>> started) {
        // Opens a fresh map, keeps it in started for cleanup and reads the showState at grid
        // position 0, the position the host till test tapped.
        org.robolectric.android.controller.ActivityController<app.table.TableActivity> tc = org.robolectric.Robolectric.buildActivity(app.table.TableActivity.class, map).setup();
        started.add(tc);
        return ((SdkRestaurantTable) ((android.widget.GridView) tc.get().findViewById(R.id.table_grid)).getAdapter().getItem(0)).getShowState();
    }
}
