/*
 * Drives the message screens against a local HTTP server. The reminder list fragment is shown, and
 * its buttons and scrolling trigger POSTs; the tests check both what the list shows and the bodies
 * the server recorded. Each test points the API base URL at a freshly started server. The
 * after-test hook stops and clears it, so recorded posts and stored items don't carry into the
 * next test. Asynchronous replies are waited for with await on a condition over the adapter or the
 * recorded posts.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.await;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.show;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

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
        // Stopping comes before reset; both run even after a failed test, since JUnit runs After
        // methods regardless of the outcome.
        LocalServer.stop();
        LocalServer.reset();
    }

    // Tomorrow asks for page 1 of tomorrow's reminders
    @Test
    public void tomorrowLoadsFirstPageOfTomorrow() throws Exception {
        // The port returned by start, called with 0, becomes the base URL, so the screen's
        // requests reach this in-process server.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        JsonObject item = new JsonObject();
        item.addProperty("uid", 1);
        item.addProperty("customerName", "Ann");
        item.addProperty("remindDate", DateUtil.getTomorrowDate());
        // One reminder dated tomorrow is stored under remindItem for the server to return.
        LocalServer.put("remindItem", item);

        MessageRemindItemsFragment fragment = show(MessageRemindItemsFragment.Companion.create());
        RecyclerView.Adapter<?> list = ((RecyclerView) fragment.requireView().findViewById(R.id.messages_recycle_view)).getAdapter();
        // The count is taken before the tap so the check does not depend on how many rows, footer
        // included, the first load produced.
        int before = list.getItemCount();
        fragment.requireView().findViewById(R.id.tomorrow_btn).performClick();
        // Waits for any change, then requires exactly one more row: the single stored reminder.
        await(() -> list.getItemCount() != before);
        assertEquals(before + 1, list.getItemCount());
        List<JsonObject> posted = LocalServer.posted(MessageCenterComm.REMIND_ITEMS_PATH);
        // The tomorrow request is the latest post on the reminder path; it must carry tomorrow's
        // date and page index 1.
        JsonObject last = posted.get(posted.size() - 1);
        assertEquals(DateUtil.getTomorrowDate(), last.get("queryDate").getAsString());
        assertEquals(1, last.get("pageIndex").getAsInt());
    }

    // After a full first page, an empty next page ends the list: its footer stops loading
    @Test
    public void anEmptyNextPageEndsTheList() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // Ten reminders for today, uids 1 to 10, fill the first page; the test treats ten as a
        // full page.
        for (int uid = 1; uid <= 10; uid++) {
            JsonObject item = new JsonObject();
            item.addProperty("uid", uid);
            item.addProperty("customerName", "Ann");
            item.addProperty("remindDate", DateUtil.getToday());
            LocalServer.put("remindItem", item);
        }

        MessageRemindItemsFragment fragment = show(MessageRemindItemsFragment.Companion.create());
        RecyclerView rows = fragment.requireView().findViewById(R.id.messages_recycle_view);
        RecyclerView.Adapter list = rows.getAdapter();
        // Eleven adapter items are the ten rows plus the footer at position 10.
        await(() -> list.getItemCount() == 11);
        // Measuring and laying out at 480 by 100 pixels gives the list a real size, and scrolling
        // down by 10000 reaches its end so the next page is asked for.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 100);
        rows.scrollBy(0, 10_000);
        // A holder of the footer's view type is made by hand and rebound on every poll, so its
        // text reflects the adapter's current footer state.
        RecyclerView.ViewHolder footer = list.createViewHolder(rows, list.getItemViewType(10));
        await(() -> {
            list.bindViewHolder(footer, 10);
            // Done once the second page request has been posted and the footer text has turned
            // into the dash.
            return LocalServer.posted(MessageCenterComm.REMIND_ITEMS_PATH).size() == 2 && "—".equals(((TextView) footer.itemView).getText().toString());
        });
        assertEquals("—", ((TextView) footer.itemView).getText().toString());
    }

    // A ticket looked up by its number under a screen's own tag asks the ticket-detail path
    @Test
    public void aTicketLookupAsksTheTicketDetailPath() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");

        // Looks up ticket 1001 under a caller tag; the only post on the ticket-detail path must
        // carry it as sn.
        MessageCenterComm.queryTicketDetails("1001", "history_queryTicket");
        await(() -> LocalServer.posted("pos/v1/ticket/queryTicketDetails").size() == 1);
        List<JsonObject> posted = LocalServer.posted("pos/v1/ticket/queryTicketDetails");
        assertEquals(1, posted.size());
        assertEquals("1001", posted.get(0).get("sn").getAsString());
    }
}
