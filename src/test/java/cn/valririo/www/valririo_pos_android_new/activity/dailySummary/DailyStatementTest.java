/*
 * Robolectric tests of the daily statement screen, run against LocalServer over HTTP and a test
 * network printer. Each test points ApiConfig at a freshly started LocalServer and signs in a
 * shop. It then stores the printer's address in the settings and reloads ManagerApp before
 * building the screen. The screen is driven by clicks, and the tests wait on what the server
 * recorded as posted and on the text the printer received. tearDown destroys the screen, clears
 * the printer address, reloads again, nulls the printer manager and stops and resets the server,
 * so the next class starts without them.
 */
package cn.valririo.www.valririo_pos_android_new.activity.dailySummary;

import cn.valririo.www.app.TestSession;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.await;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import api.ApiConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkUser;
import config.AppConfig2;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DailyStatementTest {

    /**
     * Kept as a field so tearDown can destroy the screen built inside a test.
     */
    private org.robolectric.android.controller.ActivityController<NewDailyStatementActivity> screen;

    @After
    public void tearDown() {
        // the screen leaves the bus (it would hear a later class's answers)
        screen.destroy();
        // The address is cleared and the app reloaded, so the printer set by a test does not
        // remain in the settings.
        app.settings.AppSettings2.setPrinterIpInfo("");
        cn.valririo.www.app.ManagerApp.getInstance().reload();
        // Both tests set this to null themselves; it is set back here too, so no manager built
        // during the test is left behind.
        AppConfig2.printerManager = null;
        LocalServer.stop();
        LocalServer.reset();
    }

    // Search fills the summary list; a range over 3 days is refused; commit with Print ticked prints one summary
    @Test
    public void searchFillsListAndCommitPrintsOneSummary() throws Exception {
        // LocalServer.start(0) returns the port it bound. The base URL ends in "/" so that paths
        // such as "auth/mobile/shop/..." are appended directly.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // the app's own print core, with the receipt printer of the settings
        AppConfig2.printerManager = null;
        TestSession.signIn(JsonUtil.gson().fromJson("{\"id\":1,\"company\":\"Shop\"}", SdkUser.class), null);
        cn.valririo.www.hardware.printer.TestPrinters.NetPrinter printer = new cn.valririo.www.hardware.printer.TestPrinters.NetPrinter();
        // The receipt printer's address comes from this test printer. The reload follows so that
        // the app works from the updated settings.
        app.settings.AppSettings2.setPrinterIpInfo(printer.address());
        cn.valririo.www.app.ManagerApp.getInstance().reload();

        screen = Robolectric.buildActivity(NewDailyStatementActivity.class).setup();
        NewDailyStatementActivity activity = screen.get();
        TextView start = activity.findViewById(R.id.start_time_tv);
        RecyclerView list = activity.findViewById(R.id.summary_rv);

        // A start five days back gives a range longer than 3 days. The search is refused with a
        // toast and nothing is posted to getByType.
        start.setText(DateUtil.getDateByOffset(-5) + " 08:00");
        activity.findViewById(R.id.search_btn).performClick();
        assertEquals(activity.getString(R.string.summaries_commit_time_error_4), ShadowToast.getTextOfLatestToast());
        assertEquals("The range cannot be longer than 3 days", ShadowToast.getTextOfLatestToast());
        assertTrue(LocalServer.posted("auth/mobile/shop/dailycashiersummaries/getByType").isEmpty());

        // Midnight today keeps the range inside the limit, so this search reaches the server.
        start.setText(DateUtil.getToday() + " 00:00");
        activity.findViewById(R.id.search_btn).performClick();
        // The list fills only after the server answers on another thread. await polls until the
        // adapter has rows, and the assert below reports a failure if it never does.
        await(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(list.getAdapter().getItemCount() > 0);

        activity.findViewById(R.id.commit_btn).performClick();
        // The warning dialog is taken as the sign that the commit has finished.
        await(() -> shown(activity.getSupportFragmentManager(), WarningDialogFragment.class) != null);
        assertNotNull(shown(activity.getSupportFragmentManager(), WarningDialogFragment.class));
        // The first post to getAndAdd carries the statement number. That number is what must
        // appear on the printed summary.
        String number = LocalServer.posted("auth/mobile/shop/dailycashiersummaries/getAndAdd").get(0).get("number").getAsString();
        assertTrue(number, number.startsWith("DH"));
        // the summary (DailySummaryPrintJob) is printed once
        assertTrue(printer.text(), printer.await("\u5355\u53f7\uff1a" + number));
        // The printer is closed before counting, so every piece of text it received is included.
        printer.close();
        // The limit -1 keeps trailing empty strings, so the number of pieces minus one equals the
        // number of times the marker occurs. With marker M, "xM" splits to ["x",""], which counts
        // 1; without the limit it would give ["x"] and count 0.
        assertEquals(1, printer.text().split("\u65e5\u7ed3\u5c0f\u7968", -1).length - 1);
    }

    // Commit with Print ticked and no search first prints the summary the server gave back
    @Test
    public void commitWithoutSearchPrintsTheSubmittedSummary() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        AppConfig2.printerManager = null;
        TestSession.signIn(JsonUtil.gson().fromJson("{\"id\":1,\"company\":\"Shop\"}", SdkUser.class), null);
        cn.valririo.www.hardware.printer.TestPrinters.NetPrinter printer = new cn.valririo.www.hardware.printer.TestPrinters.NetPrinter();
        app.settings.AppSettings2.setPrinterIpInfo(printer.address());
        cn.valririo.www.app.ManagerApp.getInstance().reload();

        screen = Robolectric.buildActivity(NewDailyStatementActivity.class).setup();
        NewDailyStatementActivity activity = screen.get();
        // Commit is pressed with no search before it, so only the server's answer to getAndAdd can
        // supply the number that gets printed.
        activity.findViewById(R.id.commit_btn).performClick();
        await(() -> shown(activity.getSupportFragmentManager(), WarningDialogFragment.class) != null);
        String number = LocalServer.posted("auth/mobile/shop/dailycashiersummaries/getAndAdd").get(0).get("number").getAsString();
        assertTrue(printer.text(), printer.await("\u5355\u53f7\uff1a" + number));
        printer.close();
    }
}
