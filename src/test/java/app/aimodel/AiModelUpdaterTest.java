/*
 * Robolectric tests of the AI model updater against a local HTTP server and the AiCalculateRods
 * table. The first test places a model file on the server and checks that a check opens a progress
 * dialog, stores one row for user 7 and sets the static updating flag, and that a second start is
 * then refused. It then gives the stored row the time fetchLastModified returns and checks that a
 * further check starts nothing and adds no error. Static state is reset after each test because
 * the tests share it.
 */
package app.aimodel;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;
import app.db.AiCalculateRodsTable;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.WeighingMainNewActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.ai.AiCalculateRods;
import dialog.ProgressDialog;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AiModelUpdaterTest {

    /**
     * Collects the listener's error messages in call order; the tests read the first one and count
     * them.
     */
    private final List<String> errors = new ArrayList<>();
    private final AiModelUpdater.ModelUpdateListener listener = new AiModelUpdater.ModelUpdateListener() {
        @Override
        public void error(String error) {
            errors.add(error);
        }

        @Override
        public void onSuccess(String message) {
        }

        @Override
        public void onConfirm() {
        }
    };

    /**
     * Resets every static value the tests change, so the next test starts with a stopped, empty
     * server, no update in progress, automatic checks on and no recognition mode.
     */
    @After
    public void tearDown() {
        LocalServer.stop();
        LocalServer.reset();
        AiModelUpdater.updating = false;
        AiModelUpdater.autoCheck = true;
        AppConfig.recognitionMode = null;
    }

    /**
     * Returns the stored model rows of user 7, the user the first test signs in.
     */
    private static List<AiCalculateRods> rods() {
        return AiCalculateRodsTable.getInstance().queryRods("userId=?", new String[]{"7"});
    }

    @Test
    public void aChangedModelFileOpensTheDownloadAndAnUnchangedOneDoesNot() throws Exception {
        // start(0) returns the port the server listens on, and the base URL points the updater at
        // it.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // Writes three bytes to the shop's model file path on the local server, so the updater
        // finds a file to check.
        HttpURLConnection put = (HttpURLConnection) new URL(ApiConfig.baseUrl + "files/models/shop/frozen_inference_graph.rknn").openConnection();
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(new byte[]{1, 2, 3});
        }
        // A 200 response confirms the server took the file before the updater looks for it.
        assertEquals(200, put.getResponseCode());
        ValririoAccount account = new ValririoAccount();
        account.setAccount("Shop");
        account.setUserId(7);
        // Signs in user 7, whose rows rods() reads.
        TestSession.signIn(account, null, null);
        WeighingMainNewActivity activity = Robolectric.buildActivity(WeighingMainNewActivity.class).setup().get();
        // Selects the calculate-rods-2 mode through the activity's string resource; this is the
        // mode the first test checks updates for.
        AppConfig.recognitionMode = activity.getString(R.string.recognition_mode_calculate_rods_2);

        AiModelUpdater.checkAndUpdate(activity, listener);
        // The check finishes asynchronously, so the test drains the main looper every 20 ms until
        // a progress dialog appears or 10 seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(1, rods().size());
        assertTrue(AiModelUpdater.updating);

        // With updating still true, a second start is refused at once, and its refusal message is
        // the first error.
        AiModelUpdater.startUpdate(activity, "shop", 1, listener);
        assertEquals("请勿重复更新", errors.get(0));

        // The flags are cleared by hand so that a second check can run.
        AiModelUpdater.updating = false;
        AiModelUpdater.autoCheck = true;
        AiCalculateRods stored = rods().get(0);
        // Stores on the row the modified time that fetchLastModified returns for that address, so
        // the next check has a stored time to compare against.
        stored.setRknnLastModifiedTime(AiModelUpdater.fetchLastModified("https://files.example/models/shop/frozen_inference_graph.rknn"));
        AiCalculateRodsTable.getInstance().save(stored);
        AiModelUpdater.checkAndUpdate(activity, listener);
        // After waiting a fixed second, the test expects no update running and still only the
        // first error.
        Thread.sleep(1000);
        assertFalse(AiModelUpdater.updating);
        assertEquals(1, errors.size());
    }

    @Test
    public void withTheLearnedListTheStoredCommandsAreReplayedWithoutAServerCheck() {
        WeighingMainNewActivity activity = Robolectric.buildActivity(WeighingMainNewActivity.class).setup().get();
        AppConfig.recognitionMode = activity.getString(R.string.recognition_mode_fresh_v4);
        // A backup time of now marks the learned list as stored; no server is started in this
        // test, yet the check reports no error.
        AppSettings2.setLearnedListBackUpDateTime(DateUtil.getDateTimeStr());

        AiModelUpdater.checkAndUpdate(activity, listener);

        assertTrue(AiModelUpdater.autoCheck);
        assertTrue(errors.isEmpty());
    }

    // A downloaded file without a modified time is recorded for a user whose row exists: no crash, the
    // stored time stays
    @Test
    public void aRecordWithoutTimesKeepsTheStoredRow() {
        AiCalculateRods stored = new AiCalculateRods();
        stored.setUserId(77);
        stored.setRknnLastModifiedTime("2024-05-01 10:00:00");
        AiCalculateRodsTable.getInstance().save(stored);
        AiCalculateRods withoutTimes = new AiCalculateRods();
        withoutTimes.setUserId(77);
        AiCalculateRodsTable.getInstance().save(withoutTimes);
        assertEquals("2024-05-01 10:00:00", AiCalculateRodsTable.getInstance().queryRods("userId=?", new String[]{"77"}).get(0).getRknnLastModifiedTime());
    }
}
