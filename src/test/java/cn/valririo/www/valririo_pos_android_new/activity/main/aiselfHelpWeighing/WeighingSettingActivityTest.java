/*
 * Robolectric tests of the weighing settings hub, which opens straight on the page whose menu
 * title is passed in the "target" extra. They cover the scale page and Bluetooth shortcut, and
 * leaving the hub from its top level. They also cover the account page's sync-now limit, manual
 * product sync, logout while offline, and the scale log page. Every controller built through open
 * is kept in screens, so tearDown can pause, stop and destroy it and then stop and reset the local
 * HTTP server. Tests that reach the network first point ApiConfig at that server on the port it
 * picked.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;
import app.checkout.SellingManager;
import app.db.DatabaseHelper;
import app.db.ProductDao2;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopManualSync;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import server.LocalServer;
import sync.FirstApiSync;
import weighing.ProductSync;

@RunWith(RobolectricTestRunner.class)
public class WeighingSettingActivityTest {

    /**
     * Holds every hub this test built, so tearDown closes each one even when an assertion fails
     * partway.
     */
    private final List<ActivityController<WeighingSettingActivity>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<WeighingSettingActivity> screen : screens) {
            // Each screen is taken down in lifecycle order before the server is stopped and reset,
            // so the next test starts with no live hub and an empty server.
            screen.pause().stop().destroy();
        }
        LocalServer.stop();
        LocalServer.reset();
    }

    /** Opens the hub on the menu row titled by the string and returns the page it shows. */
    private Fragment open(WeighingSettingActivity[] holder, int titleRes) {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The target extra carries the menu title text resolved from the resource, not the
        // resource id itself.
        Intent intent = new Intent(app, WeighingSettingActivity.class).putExtra("target", app.getString(titleRes));
        screens.add(Robolectric.buildActivity(WeighingSettingActivity.class, intent).setup());
        WeighingSettingActivity activity = screens.get(screens.size() - 1).get();
        // Idling the looper for 300 ms lets the delayed switch to the target page run before the
        // content fragment is read. The one-element holder hands the activity back, since the
        // method already returns the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        holder[0] = activity;
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_ll);
    }

    /** The page's own click handler (ButterKnife's debounce is left out), then the posted work. */
    private static void press(WeighingAccount page, int id) {
        // Resetting the click guard's stored time keeps a press made right after an earlier one
        // from being ignored as a repeat.
        ClickGuard.resetClickTime();
        page.onClick(page.requireView().findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same as press, but through performClick on any view, such as one inside the manual sync
     * dialog.
     */
    private static void click(View root, int id) {
        ClickGuard.resetClickTime();
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void targetOpensItsPageAndBluetoothOpensTheSystemSettings() {
        WeighingSettingActivity[] a = new WeighingSettingActivity[1];
        assertTrue(open(a, R.string.menu_scale) instanceof WeighingDevices);

        // The Bluetooth row goes through the activity's own onClick and is expected to start the
        // system Bluetooth settings screen.
        a[0].onClick(a[0].findViewById(R.id.bluetooth_tv));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(a[0]).getNextStartedActivity().getAction());
    }

    // Leaving the hub from its top level starts a new sale session and hands back RESULT_OK
    @Test
    public void leavingTheTopLevelRestartsTheSession() throws Exception {
        WeighingSettingActivity[] a = new WeighingSettingActivity[1];
        open(a, R.string.menu_scale);
        // Keeps the current selling manager so the test can prove that leaving replaced it with a
        // new one.
        SellingManager before = AppState.sellingManager;

        a[0].onBackPressed();
        // Finishing does not happen at once, so the loop sleeps 20 ms and idles up to 100 times,
        // about two seconds, before asserting.
        for (int i = 0; i < 100 && !a[0].isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a[0].isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a[0]).getResultCode());
        assertNotSame(before, AppState.sellingManager);
    }

    private Fragment openAccount(WeighingSettingActivity[] a) {
        ValririoAccount account = new ValririoAccount();
        account.setAccount("Shop");
        // The account page is opened with a signed-in account named Shop.
        TestSession.signIn(account, null, null);
        return open(a, R.string.menu_account);
    }

    @Test
    public void syncNowRunsAtMostOnceInFiveMinutes() throws Exception {
        // LocalServer.start(0) returns the port it bound, which becomes the API base URL.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        Robolectric.buildService(SystemService.class).create();
        // Setting the last query-sync time to the epoch puts the first press outside the
        // five-minute window. The second press, right after, falls inside it and shows the
        // too-soon toast.
        AppSettings2.setQuerySyncDatetime("1970-01-01 00:00:00");
        WeighingSettingActivity[] a = new WeighingSettingActivity[1];
        WeighingAccount page = (WeighingAccount) openAccount(a);

        press(page, R.id.sync);
        assertEquals(a[0].getString(R.string.start_sync), ShadowToast.getTextOfLatestToast());
        // The first sync is expected to queue every load class, not just one group.
        assertEquals(FirstApiSync.getAllLoadClasses(), DatabaseHelper.syncClasses);
        press(page, R.id.sync);
        assertEquals(a[0].getString(R.string.query_sync_time_less), ShadowToast.getTextOfLatestToast());
    }

    private static PopManualSync openManualSync(Fragment account) {
        press((WeighingAccount) account, R.id.data_sync);
        // The dialog is found by its tag in the page's child fragment manager, so it must be the
        // account page that shows it.
        return (PopManualSync) account.getChildFragmentManager().findFragmentByTag("PopManualSync");
    }

    // A manual sync of products only empties and reloads the product tables from the server; with
    // nothing picked it warns and stays open; logging out offline shows the network dialog
    @Test
    public void manualProductSyncReloadsOnlyTheProductTables() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        JsonObject p = new JsonObject();
        p.addProperty("uid", 41);
        p.addProperty("name", "Server apple");
        p.addProperty("barcode", "6941");
        p.addProperty("sellPrice", "5");
        p.addProperty("enable", 1);
        // The server holds product 41, while the local table holds product 42, which the server
        // lacks. After a product sync, 41 should be present and 42 gone.
        LocalServer.put("product", p);
        DatabaseHelper.getDatabase().execSQL("INSERT INTO product (uid, name, barcode, sellPrice, enable) VALUES (42, 'old', '6942', '1', 1)");
        WeighingSettingActivity[] a = new WeighingSettingActivity[1];
        Fragment account = openAccount(a);

        PopManualSync pop = openManualSync(account);
        // OK with nothing selected only warns, and the dialog stays added.
        click(pop.getDialog().getWindow().getDecorView(), R.id.ok_btn);
        assertEquals(a[0].getString(R.string.select_sync_data_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(pop.isAdded());

        click(pop.getDialog().getWindow().getDecorView(), R.id.product_ll);
        click(pop.getDialog().getWindow().getDecorView(), R.id.ok_btn);
        assertEquals(FirstApiSync.getProductClasses(), DatabaseHelper.syncClasses);
        // The sync finishes off the main thread, so the loop polls up to 100 times, 50 ms apart
        // (about five seconds), for the success toast.
        for (int i = 0; i < 100 && !a[0].getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(a[0].getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Server apple", ProductDao2.getInstance().listWhere("uid=?", new String[]{"41"}).get(0).getName());
        assertTrue(ProductDao2.getInstance().listWhere("uid=?", new String[]{"42"}).isEmpty());

        ConnectivityManager cm = (ConnectivityManager) a[0].getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, logout is expected to show the network warning dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        press((WeighingAccount) account, R.id.logout);
        assertTrue(account.getChildFragmentManager().findFragmentByTag("NetWarningDialogFragment") instanceof NetWarningDialogFragment);
    }

    // The scale log page shows the last 200 lines of the log, newest first
    @Test
    public void scaleLogsShowTheLast200LinesNewestFirst() {
        for (int i = 0; i < 205; i++) {
            ProductSync.writeSyncLog("line " + i);
        }
        WeighingSettingActivity[] a = new WeighingSettingActivity[1];
        WeighingScaleSetting page = (WeighingScaleSetting) open(a, R.string.menu_product_sync);
        ClickGuard.resetClickTime();
        page.onClick(page.requireView().findViewById(R.id.weighing_scale_logs_ll));
        shadowOf(Looper.getMainLooper()).idle();

        Fragment logs = a[0].getSupportFragmentManager().findFragmentById(R.id.content_ll);
        String[] lines = ((TextView) logs.requireView().findViewById(R.id.content_tv)).getText().toString().split("\n");
        assertEquals(200, lines.length);
        assertTrue(lines[0].endsWith("line 204"));
        assertTrue(lines[199].endsWith("line 5"));
    }
}
