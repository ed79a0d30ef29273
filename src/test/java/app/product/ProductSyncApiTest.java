/*
 * Tests ProductSyncApi and ProductImageMatcher against the local server and the app's own
 * database. The resync test seeds three local rows, asks the server for uids 1 and 2 only and
 * persists the reply, so row 3 keeps its seeded name. The matching test runs the cover matcher
 * twice, once with the server up and once after stopping it, and checks the processed and failed
 * counts. Each server test deletes its rows and stops and resets the server in finally.
 */
package app.product;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiConfig;
import app.db.DatabaseHelper;
import app.db.ProductDao2;
import app.voice.ProductImageMatcher;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.http.vo.SyncData;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ProductSyncApiTest {

    // Search letters are the initials of each character's pinyin; other characters stay as they are
    @Test
    public void pinyinGivesTheInitialsOfTheName() {
        assertEquals("pg", ProductSyncApi.INSTANCE.toPinyin("苹果"));
        assertEquals("pgA1", ProductSyncApi.INSTANCE.toPinyin("苹果A1"));
    }

    /**
     * Server-side product; its barcode, for example 6901 for uid 1, is the same one the local rows
     * get.
     */
    private static JsonObject product(long uid, String name) {
        JsonObject p = new JsonObject();
        p.addProperty("uid", uid);
        p.addProperty("name", name);
        p.addProperty("barcode", "690" + uid);
        p.addProperty("sellPrice", "3");
        p.addProperty("enable", 1);
        return p;
    }

    @Test
    public void resyncByUidReplacesTheLocalRowsWithTheServers() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            LocalServer.put("product", product(1, "Apple"));
            LocalServer.put("product", product(2, "Pear"));
            LocalServer.put("product", product(3, "Plum"));
            for (long uid = 1; uid <= 3; uid++) {
                // Local rows named old1 to old3 with price 1, so a replaced row shows the server's
                // name.
                DatabaseHelper.getDatabase().execSQL("INSERT INTO product (uid, name, barcode, sellPrice, enable) VALUES (?, ?, ?, ?, 1)",
                        new Object[]{uid, "old" + uid, "690" + uid, "1"});
            }

            AtomicReference<ApiRespondData<SyncData>> reply = new AtomicReference<>();
            ProductSyncApi.INSTANCE.queryByProductUids(new ArrayList<>(Arrays.asList(1L, 2L))).setSuccessListener(reply::set);
            // Polls up to 100 times at 50 ms, about 5 s, running the main looper each time so the
            // success listener can be called.
            for (int i = 0; i < 100 && reply.get() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(reply.get());
            List<String> tables = new ArrayList<>();
            // The request body lists the tables to sync, and the assert checks their order too.
            LocalServer.posted("pos/v1/productSync/queryByProductUids").get(0).getAsJsonArray("tables").forEach(t -> tables.add(t.getAsString()));
            assertEquals(Arrays.asList("product", "productcommonattribute", "productimage", "productUnitExchange"), tables);

            // Persisting the reply writes the server's rows over the local rows with the same uid.
            ProductSyncApi.INSTANCE.persistSyncResults(reply.get().getResult().getSyncDefinitionItemExecuteResults());
            assertEquals("Apple", ProductDao2.getInstance().listWhere("uid=?", new String[]{"1"}).get(0).getName());
            assertEquals("Pear", ProductDao2.getInstance().listWhere("uid=?", new String[]{"2"}).get(0).getName());
            // uid 3 was not asked for, so its row keeps the seeded name.
            assertEquals("old3", ProductDao2.getInstance().listWhere("uid=?", new String[]{"3"}).get(0).getName());
        } finally {
            DatabaseHelper.getDatabase().execSQL("DELETE FROM product WHERE uid IN (1, 2, 3)");
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    /** A weighed product without a cover, as the matcher looks for. */
    private static void insertLocal(long uid) {
        DatabaseHelper.getDatabase().execSQL("INSERT INTO product (uid, name, barcode, sellPrice, enable) VALUES (?, ?, ?, ?, 1)",
                new Object[]{uid, "p" + uid, "690" + uid, "1"});
        DatabaseHelper.getDatabase().execSQL("INSERT INTO cate (productUid, isWeighing) VALUES (?, 1)", new Object[]{uid});
    }

    private static void runUntilIdle() throws InterruptedException {
        // Up to 200 rounds of 20 ms, about 4 s, stopping as soon as the matcher reports it is no
        // longer running.
        for (int i = 0; i < 200 && ProductImageMatcher.INSTANCE.getCurrentState().isRunning(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void coverMatchingWorksThroughTheProductsOneByOneAndCountsFailures() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            LocalServer.put("product", product(11, "p11"));
            // Only 11 is on the server; 12 and 13 exist only locally, yet none of the three counts
            // as a failed request below.
            insertLocal(11);
            insertLocal(12);
            insertLocal(13);
            ValririoAccount account = new ValririoAccount();
            account.setAccount("shop1");
            TestSession.signIn(account, null, null);

            // startMatching returns true when it starts; right after, nothing is processed yet and
            // all three products without a cover are counted.
            assertTrue(ProductImageMatcher.INSTANCE.startMatching());
            assertEquals(0, ProductImageMatcher.INSTANCE.getCurrentState().getProcessedCount());
            assertEquals(3, ProductImageMatcher.INSTANCE.getCurrentState().getTotalCount());
            // A second start while a run is going returns false.
            assertFalse(ProductImageMatcher.INSTANCE.startMatching());
            runUntilIdle();
            ProductImageMatcher.State done = ProductImageMatcher.INSTANCE.getCurrentState();
            assertFalse(done.isRunning());
            assertEquals(3, done.getProcessedCount());
            assertEquals(0, done.getFailedRequestCount());
            // After the run, none of the three products is listed as lacking a cover.
            assertTrue(ProductDao2.getInstance().listWithoutCoverImage().isEmpty());

            insertLocal(14);
            insertLocal(15);
            // The server is stopped before the second run, so each request for 14 and 15 fails.
            LocalServer.stop();
            assertTrue(ProductImageMatcher.INSTANCE.startMatching());
            runUntilIdle();
            // Only the two new products are processed, so the first three are not taken up again.
            assertEquals(2, ProductImageMatcher.INSTANCE.getCurrentState().getProcessedCount());
            assertEquals(2, ProductImageMatcher.INSTANCE.getCurrentState().getFailedRequestCount());
        } finally {
            AppState.valririoAccount = null;
            DatabaseHelper.getDatabase().execSQL("DELETE FROM product WHERE uid BETWEEN 11 AND 15");
            DatabaseHelper.getDatabase().execSQL("DELETE FROM cate WHERE productUid BETWEEN 11 AND 15");
            // The matcher's attempt rows are removed by the same uid range as the products.
            DatabaseHelper.getDatabase().execSQL("DELETE FROM productImageMatchAttempt WHERE productUid BETWEEN 11 AND 15");
            LocalServer.stop();
            LocalServer.reset();
        }
    }
}
