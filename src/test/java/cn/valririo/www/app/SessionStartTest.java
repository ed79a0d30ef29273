/*
 * Checks that the start rebuilds a session from the stored settings. In the first test, opening
 * MainActivity with an account stored without a token makes the start log in once against
 * LocalServer. It then runs the full load, signs in the last cashier and shows the search screen.
 * The second test calls ManagerApp.startSession directly to show which auto-login settings sign a
 * cashier in, and that an empty stored account gives no session. setUp removes stored tokens and
 * auto-login keys and clears the printer manager; tearDown deletes the rows the load inserted.
 */
package cn.valririo.www.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.settings.AppSettings2;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkRestaurantArea;
import config.AppConfig2;
import server.LocalServer;

/** The start restores the session the settings keep. */
@RunWith(RobolectricTestRunner.class)
public class SessionStartTest {

    /**
     * Set only by the first test; tearDown checks for null, since the second test opens no
     * activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // the settings of this start, not what an earlier test left in the store
        app.settings.SettingStore.init(org.robolectric.RuntimeEnvironment.getApplication());
        for (String key : new String[]{"sync_accessToken", "sync_refreshToken", "sync_datetime", "JobNumberAutoLogin", "autoLoginJobNumber"}) {
            app.settings.SettingStore.remove(key);
        }
        AppState.clear();
        // Cleared here so the non-null check after setup proves the start created the printer
        // manager.
        AppConfig2.printerManager = null;
        LocalServer.reset();
        api.ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppState.clear();
        LocalServer.reset();
        // what the load put into the tables stays out of later tests
        String[][] loaded = {{"cashier", "7"}, {"cashier", "8"}, {"userFixedPayMethod", "11"}, {"restaurantArea", "5"},
                {"restaurantTable", "51"}, {"productUnit", "31"}};
        for (String[] row : loaded) {
            app.db.DatabaseHelper.getDatabase().delete(row[0], "uid=?", new String[]{row[1]});
        }
        app.db.DatabaseHelper.getDatabase().delete("UserOption", "userId=?", new String[]{"1"});
        app.settings.SettingStore.remove("JobNumberAutoLogin");
        app.settings.SettingStore.remove("autoLoginJobNumber");
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    // A stored account without token and no data loaded: the start logs in, runs the full load, signs in the last cashier and shows the search screen
    @Test
    public void storedSessionIsSignedInWithItsDataLoaded() throws Exception {
        LocalServer.put("cashier", json("{\"uid\":7,\"name\":\"Ann\",\"jobNumber\":\"1001\",\"password\":\"1\"}"));
        LocalServer.put("userFixedPayMethod", json("{\"uid\":11,\"code\":1,\"name\":\"Cash\",\"enable\":1,\"showInClient\":1,\"orderNum\":1}"));
        LocalServer.put("userOption", "userId", json("{\"userId\":1,\"stockBelowZero\":1}"));
        LocalServer.put("productUnit", json("{\"uid\":31,\"name\":\"kg\",\"enable\":1}"));
        LocalServer.put("restaurantArea", json("{\"uid\":5,\"name\":\"Hall\"}"));
        LocalServer.put("restaurantTable", json("{\"uid\":51,\"restaurantAreaUid\":5,\"name\":\"T1\",\"number\":\"1\",\"enable\":1}"));
        // The account comes from TestSession, and the start is expected to restore it under the
        // name "shop1".
        ValririoAccount account = TestSession.account();
        AppSettings2.saveSyncAccount(account);
        AppSettings2.setCashierAutoLogin(true);
        // Cashier auto-login with the saved last cashier 7 makes the load sign Ann in.
        AppSettings2.saveLastSdkCashier(new SdkCashier(7));

        // setup runs the activity lifecycle, and with it the session start, before the assertions.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("shop1", AppState.valririoAccount.getAccount());
        assertNotNull(AppConfig2.printerManager);
        // The load runs after the activity is set up, so this waits until a cashier is signed in.
        RecordingPrinters.await(() -> AppState.cashierData != null);

        // Exactly one login request shows the start logged in once, with no retry or second login.
        assertEquals(1, LocalServer.posted("pos/v1/account/login").size());
        assertNotNull(AppSettings2.getSyncToken());
        assertEquals("Ann", AppState.cashierData.getLoginCashier().getName());
        SdkCustomerPayMethod cash = AppState.getCustomerPayMethod(1);
        assertEquals("Cash", cash.getName());
        // The cash method is enabled and shown in the client, so it is in the list given with
        // false as well as found by code 1.
        assertTrue(AppState.getCustomerPayMethods(false).contains(cash));
        assertEquals(Integer.valueOf(1), AppState.syncUserOption.getStockBelowZero());
        // The last area is taken because the list may hold other areas before the loaded Hall.
        SdkRestaurantArea hall = AppState.restaurantAreas.get(AppState.restaurantAreas.size() - 1);
        assertEquals("Hall", hall.getName());
        assertEquals("T1", hall.getSdkRestaurantTables().get(0).getName());
        // The unit map is keyed by Long, so 31L matches uid 31 where an int key would not.
        assertEquals("kg", AppState.productUnitMap.get(31L).getName());
        assertNotNull(AppSettings2.getSyncDatetime());
        // the cashier signed in by the load, the search screen (the bar menu) shows over the sale screen
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(
                cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.main_container) instanceof cn.valririo.www.valririo_pos_android_new.activity.main.MainSearchFragment);
    }

    // Without cashier auto-login the stored last cashier is not signed in; without an account nothing is
    @Test
    public void onlyTheAutoLoginSettingsSignACashierIn() {
        // An account and cashier 8 are stored without any server, so startSession restores the
        // account from the stored settings alone.
        TestSession.store(TestSession.account(), null, new SdkCashier(8));
        AppSettings2.setCashierAutoLogin(false);
        ManagerApp.startSession();
        assertEquals("shop1", AppState.valririoAccount.getAccount());
        assertNull(AppState.cashierData);

        // With job-number auto-login on, the start looks the cashier up by job number J8 in the
        // local table.
        AppSettings2.setJobNumberAutoLogin(true);
        AppSettings2.setAutoLoginJobNumber("J8");
        // Deleting uid 8 first lets the insert succeed when an earlier run left that row.
        data.CashierDao.getInstance().delete("uid=?", new String[]{"8"});
        SdkCashier byJob = new SdkCashier(8);
        byJob.setJobNumber("J8");
        data.CashierDao.getInstance().insert(byJob);
        ManagerApp.startSession();
        assertEquals(8, AppState.cashierData.getLoginCashier().getUid());

        AppState.clear();
        // An account with no fields stored in place of the real one must leave valririoAccount
        // null after the start.
        AppSettings2.saveSyncAccount(new ValririoAccount());
        ManagerApp.startSession();
        assertNull(AppState.valririoAccount);
    }
}
