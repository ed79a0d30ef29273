package cn.valririo.www.http.discountcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.app.ManagerApp;
import server.LocalServer;

/** Discount-code print tasks are paged from the server stand-in and marked printed. */
@RunWith(RobolectricTestRunner.class)
public class DiscountCodeCloudTaskApiTest {

    private static ApiRespondData await(AtomicReference<ApiRespondData> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    // ORD-35
    @Test
    public void taskPageCarriesDefaultsAndPagingAndPrintStateSendsOnlyTheState() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            JsonObject task = new JsonObject();
            task.addProperty("uid", 5);
            LocalServer.put("discountTask", task);
            AtomicReference<ApiRespondData> page = new AtomicReference<>();
            DiscountCodeCloudTaskApi.INSTANCE.queryTaskPage(ManagerApp.getApp(),
                    new DiscountCodeTaskPageRequest("2026-12-01 00:00:00", "2026-12-16 23:59:59", 1, 20), page::set);
            ApiRespondData answer = await(page);
            assertTrue(answer.isSuccess());
            assertEquals(1, ((DiscountCodeTaskPageResult) answer.getResult()).getTotalCount());
            assertEquals(1, ((DiscountCodeTaskPageResult) answer.getResult()).getResult().size()); // page 1 is the first page
            JsonObject sent = LocalServer.posted("pos/v1/discountcode/queryTaskPage").get(0);
            assertEquals("2026-12-01 00:00:00", sent.get("startTaskDateTime").getAsString());
            assertEquals(20, sent.get("pageSize").getAsInt());
            for (String key : ApiConfig.DefaultParams.keySet()) {
                assertTrue(key, sent.has(key));
            }

            AtomicReference<ApiRespondData> update = new AtomicReference<>();
            DiscountCodeCloudTaskApi.INSTANCE.updatePrintState(ManagerApp.getApp(),
                    new DiscountCodeUpdatePrintStateRequest(1), update::set);
            await(update);
            List<JsonObject> posted = LocalServer.posted("pos/v1/discountcode/updatePrintState");
            assertEquals(1, posted.get(0).get("printState").getAsInt());
            assertFalse(posted.get(0).has("taskUid"));
        } finally {
            LocalServer.stop();
            LocalServer.reset();
        }
    }
}
