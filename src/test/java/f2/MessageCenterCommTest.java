package f2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import api.ApiConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.vo.MessageRemindItemsResult;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterCommTest {

    private ApiRespondData<?> answer;

    @Subscribe
    public void onHttpRespond(ApiRespondData<?> data) {
        if ("remind".equals(data.getTag())) {
            answer = data;
        }
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    // UI1-29
    @Test
    public void remindItemsComeInPagesOfTheDay() throws Exception {
        LocalServer.start(0);
        ApiConfig.setBaseUrl(System.getProperty(LocalServer.URL_PROPERTY));
        for (int i = 1; i <= 3; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("uid", i);
            item.addProperty("customerName", "C" + i);
            item.addProperty("remindDate", "2026-12-17");
            LocalServer.put("remindItem", item);
        }
        JsonObject other = new JsonObject();
        other.addProperty("uid", 9);
        other.addProperty("remindDate", "2026-12-18");
        LocalServer.put("remindItem", other);

        BusProvider.getInstance().register(this);
        MessageCenterComm.queryNeedRemindItems(2, 2, "2026-12-17", "remind");
        long end = System.currentTimeMillis() + 10_000;
        while (answer == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        BusProvider.getInstance().unregister(this);

        assertNotNull(answer);
        MessageRemindItemsResult page = (MessageRemindItemsResult) answer.getResult();
        assertEquals(2, page.getPageSize());
        assertEquals(1, page.getRemindItems().size());
        assertEquals("C3", page.getRemindItems().get(0).getCustomerName());
    }
}
