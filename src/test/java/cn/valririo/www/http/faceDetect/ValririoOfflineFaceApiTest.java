/*
 * Runs ValririoOfflineFaceApi.queryAllFaceInfo against a LocalServer that holds three member face
 * rows, then checks what lands in CustomerFaceDao. Every row is stored, only rows with a non-empty
 * feature come back from query, and the newest update time is kept as the last query time. The
 * listener's outcome is captured in an AtomicReference while the main looper is idled. tearDown
 * puts back the shared account and stops and resets the server.
 */
package cn.valririo.www.http.faceDetect;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import api.ApiConfig;
import app.db.CustomerFaceDao;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.ValririoAccount;
import server.LocalServer;

/** Members' faces fetched from the face service are kept here for offline recognition. */
@RunWith(RobolectricTestRunner.class)
public class ValririoOfflineFaceApiTest {
    /**
     * This is read when the test instance is built, before the test signs in with its own account,
     * so tearDown can restore it.
     */
    private final ValririoAccount appAccount = AppState.valririoAccount;

    @After
    public void tearDown() {
        AppState.valririoAccount = appAccount;
        LocalServer.stop();
        LocalServer.reset();
    }

    private static void face(String customerUid, String feature, String updateTime) {
        JsonObject row = new JsonObject();
        row.addProperty("customerUid", customerUid);
        row.addProperty("feature", feature);
        row.addProperty("updateTime", updateTime);
        // Each row is stamped with the API's own FaceSdkVersion and VALRIRIO_AI_OFFLINE constants
        // rather than literal values.
        row.addProperty("faceLibVersion", ValririoOfflineFaceApi.FaceSdkVersion);
        row.addProperty("thirdPartyType", ValririoOfflineFaceApi.VALRIRIO_AI_OFFLINE);
        LocalServer.put("customerFace", row);
    }

    @Test
    public void fetchedFacesAreKeptAndOnlyThoseWithAFeatureGoToTheLibrary() throws Exception {
        // start(0) returns the port the server listens on, and the API's base URL is pointed
        // there.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        ValririoAccount account = new ValririoAccount();
        account.setAccount("Shop");
        account.setPassword("pw");
        TestSession.signIn(account, null, null);
        face("11", "AQID", "2026-12-01 10:00:00");
        // Member 12 has an empty feature: it is still stored but is left out of the query below.
        face("12", "", "2026-12-02 10:00:00");
        face("13", "BAUG", "2026-12-03 10:00:00");

        AtomicReference<String> outcome = new AtomicReference<>();
        ValririoOfflineFaceApi.INSTANCE.queryAllFaceInfo(new QueryFaceApiListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void success() {
                outcome.set("ok");
            }

            @Override
            public void error(String msg) {
                outcome.set(msg);
            }
        });
        // The main looper is idled between 10 ms sleeps so callbacks posted to it can run. After
        // 10 s the loop gives up, leaving outcome null, and the first assert fails.
        long end = System.currentTimeMillis() + 10_000;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("ok", outcome.get());
        // Three rows are stored, two of them with a feature, and lastQueryTime is the newest of
        // the three update times.
        assertEquals(3, CustomerFaceDao.count());
        assertEquals(2, CustomerFaceDao.query(null, null).size());
        assertEquals("2026-12-03 10:00:00", CustomerFaceDao.lastQueryTime());
        // A guider face id built from 12 and 3456 is recognized as a guider id, and parsing
        // G:12:3456 yields its last field, 3456.
        assertTrue(ValririoOfflineFaceApi.INSTANCE.isGuiderFaceId(ValririoOfflineFaceApi.INSTANCE.buildGuiderFaceId(12, 3456L)));
        assertEquals(Long.valueOf(3456L), ValririoOfflineFaceApi.INSTANCE.parseGuiderUid("G:12:3456"));
    }
}
