package cn.valririo.www.valririo_pos_android_new.activity.message;

import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.await;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.show;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import api.ApiConfig;
import app.db.DatabaseHelper;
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

    // UI1-29: stored price schedules are listed and the unread badge clears
    @Test
    public void priceSchedulesListedAndMarkedRead() {
        for (int i = 1; i <= 2; i++) {
            ContentValues schedule = new ContentValues();
            schedule.put("uid", i);
            schedule.put("executionTime", "2026-12-20 08:00:00");
            DatabaseHelper.getDatabase().insert("productPriceSchedule", null, schedule);
            ContentValues detail = new ContentValues();
            detail.put("productPriceScheduleUid", i);
            detail.put("productName", "P" + i);
            detail.put("presetPrice", "9.5");
            detail.put("executionTime", "2026-12-20 08:00:00");
            DatabaseHelper.getDatabase().insert("productPriceScheduleDetail", null, detail);
        }
        MessageCenterComm.notifyPriceScheduleRead();
        assertEquals(2, MessageCenterComm.getUnreadCount());

        MessageProductPriceScheduleFragment fragment = show(new MessageProductPriceScheduleFragment());
        RecyclerView list = fragment.requireView().findViewById(R.id.data_rv);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.empty_rl).getVisibility());
        assertEquals(0, MessageCenterComm.getUnreadCount());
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
