package app.belrero;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import api.ApiConfig;
import app.db.DatabaseHelper;
import cn.valririo.www.app.AppState;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkUser;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BrotherUserCacheTest {

    // CORE-15
    @Test
    public void cardOfAnotherStoreIsBlockedAndTheToastNamesThatStore() throws Exception {
        ContentValues rule = new ContentValues();
        rule.put("uid", 40L);
        rule.put("allowDiffStoreUse", 0);
        DatabaseHelper.getDatabase().insert("shoppingcardrule", null, rule);
        TestSession.signIn(JsonUtil.gson().fromJson("{\"id\":1}", SdkUser.class), null);
        JsonObject store = new JsonObject();
        store.addProperty("userId", 2);
        store.addProperty("account", "StoreB");
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        System.setProperty("feature.isShoppingCardStoreLimitEnabled", "true");
        try {
            LocalServer.put("brotherUser", store);
            assertFalse(BrotherUserCache.INSTANCE.shouldBlockCardUse(41L, 2, 2));
            assertFalse(BrotherUserCache.INSTANCE.shouldBlockCardUse(40L, 1, 1));
            assertTrue(BrotherUserCache.INSTANCE.shouldBlockCardUse(40L, 2, 2));
            long end = System.currentTimeMillis() + 10_000;
            while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(ShadowToast.getTextOfLatestToast().contains("StoreB"));
        } finally {
            System.clearProperty("feature.isShoppingCardStoreLimitEnabled");
            LocalServer.stop();
            LocalServer.reset();
        }
    }
}
