/*
 * Checks, under Robolectric, that the older daily statement screen opened from the summary history
 * shows the chosen range, and that committing it both prints the cashier summary and posts it to a
 * local server. The test points the API at that server, signs in, and stores a test network
 * printer's address as the receipt printer setting. It then builds the new statement screen only
 * to capture the intent the navigator starts from it. Every screen is built through open, which
 * records its controller so tearDown can destroy it before resetting the printer setting, the
 * print manager and the server.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import cn.valririo.www.app.TestSession;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.await;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.ApiConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.TestPrinters;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.dailySummary.NewDailyStatementActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkUser;
import config.AppConfig2;
import navigation.ActivityNavigator;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DailyStatementOldTest {

    /**
     * Controllers of every screen the test built; tearDown destroys each one so that no screen
     * outlives the test on the shared bus.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        // the screens leave the bus (they would hear a later class's answers)
        screens.forEach(org.robolectric.android.controller.ActivityController::destroy);
        // Clearing the stored printer address and reloading the app drops the test printer
        // configured in the test body.
        app.settings.AppSettings2.setPrinterIpInfo("");
        cn.valririo.www.app.ManagerApp.getInstance().reload();
        AppConfig2.printerManager = null;
        // Stops the local server and resets it, so a later test sees none of the posts recorded
        // here.
        LocalServer.stop();
        LocalServer.reset();
    }

    // The summary history opens the old statement on the chosen range; committing with Print ticked prints the summary
    @Test
    public void summaryHistoryShowsTheRangeAndCommitPrintsIt() throws Exception {
        // Port 0 lets the server bind any free port; the base URL is built from the port that
        // start returns.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // the app's own print core, with the receipt printer of the settings
        AppConfig2.printerManager = null;
        TestSession.signIn(JsonUtil.gson().fromJson("{\"id\":1,\"company\":\"Shop\"}", SdkUser.class),
                JsonUtil.gson().fromJson("{\"uid\":3,\"name\":\"Ann\"}", SdkCashier.class));
        TestPrinters.NetPrinter printer = new TestPrinters.NetPrinter();
        // The test printer becomes the receipt printer through the same IP setting the app reads,
        // and the reload on the next line applies it.
        app.settings.AppSettings2.setPrinterIpInfo(printer.address());
        cn.valririo.www.app.ManagerApp.getInstance().reload();

        // This screen is only the activity the navigator starts from; the range travels in the
        // next intent it starts.
        NewDailyStatementActivity from = open(Robolectric.buildActivity(NewDailyStatementActivity.class).setup());
        ActivityNavigator.openSummaryHistory(from, "2026-12-15 08:00:00", "2026-12-15 20:00:00");
        Intent opened = shadowOf(from).getNextStartedActivity();
        DailyStatementActivity activity = open(Robolectric.buildActivity(DailyStatementActivity.class, opened).setup());
        // Waiting for the sale summary post shows the screen has loaded, so the first cashier
        // summaries request can be checked for the range start as its startDate.
        await(() -> !LocalServer.posted("auth/mobile/shop/product/sale/summary/get").isEmpty());
        assertEquals("2026-12-15 08:00:00",
                LocalServer.posted("auth/mobile/shop/dailycashiersummaries/get").get(0).get("startDate").getAsString());
        TextView start = activity.findViewById(R.id.start_datetime_tv);
        // The label shows the start to the minute without seconds, so the wait and the assert
        // compare that shorter form.
        await(() -> start.getText().toString().equals("2026-12-15 08:00"));
        assertEquals("2026-12-15 08:00", start.getText().toString());

        activity.onClick(activity.findViewById(R.id.commit_btn));
        await(() -> shown(activity.getSupportFragmentManager(), WarningDialogFragment.class) != null);
        assertNotNull(shown(activity.getSupportFragmentManager(), WarningDialogFragment.class));
        // the summary (CashierSummaryPrintJob) as printed: its range, and a wrapped line breaks before a number, not
        // in it, with no empty line after it
        assertTrue(printer.text(), printer.await("Gift sales payments"));
        String text = printer.text();
        assertTrue(text, text.contains("2026-12-15 08:00"));
        // The balance figure must sit alone on the line before the separator, and the separator
        // must follow the promotions heading directly, with no blank line between them.
        assertTrue(text, text.contains("Gift balance:\n0.00\n---") && text.contains("\nPromotions:\n---"));
        // The amounts carry the symbol the screens show (nothing picked: the stored pick's default, ¥)
        assertTrue(text, text.matches("(?s).*Sales payments +¥0\\.00.*"));
        printer.close();
        // The commit posts the summary exactly once.
        assertEquals(1, LocalServer.posted("auth/mobile/shop/dailycashiersummaries/add").size());
    }

    /**
     * Records the controller for tearDown and returns its activity.
     */
    private <A extends android.app.Activity> A open(org.robolectric.android.controller.ActivityController<A> screen) {
        screens.add(screen);
        return screen.get();
    }
}
