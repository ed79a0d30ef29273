package cn.valririo.www.valririo_pos_android_new.activity.message;

import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.await;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.show;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import api.ApiConfig;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import f2.MessageCenterComm;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    // UI1-29: Tomorrow asks for page 1 of tomorrow's reminders
    @Test
    public void tomorrowLoadsFirstPageOfTomorrow() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        JsonObject item = new JsonObject();
        item.addProperty("uid", 1);
        item.addProperty("customerName", "Ann");
        item.addProperty("remindDate", DateUtil.getTomorrowDate());
        LocalServer.put("remindItem", item);

        MessageRemindItemsFragment fragment = show(MessageRemindItemsFragment.Companion.create());
        RecyclerView.Adapter<?> list = ((RecyclerView) fragment.requireView().findViewById(R.id.messages_recycle_view)).getAdapter();
        int before = list.getItemCount();
        fragment.requireView().findViewById(R.id.tomorrow_btn).performClick();
        await(() -> list.getItemCount() != before);
        assertEquals(before + 1, list.getItemCount());
        List<JsonObject> posted = LocalServer.posted(MessageCenterComm.REMIND_ITEMS_PATH);
        JsonObject last = posted.get(posted.size() - 1);
        assertEquals(DateUtil.getTomorrowDate(), last.get("queryDate").getAsString());
        assertEquals(1, last.get("pageIndex").getAsInt());
    }
}
