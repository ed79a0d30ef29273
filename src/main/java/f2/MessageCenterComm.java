package f2;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.db.DatabaseHelper;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.MessageRemindItemsResult;
import cn.valririo.www.vo.SdkTicketAdd;

/**
 * The message centre's server calls, answered on the bus under the caller's tag, and its unread count
 * (scheduled price changes not yet read).
 */
public class MessageCenterComm {

    public static final String REMIND_ITEMS_PATH = "pos/v1/productReminder/queryNeedRemindItems";

    private static int unreadCount = -1;

    /** Looks a ticket up on the server by its number; the answer's result is an SdkTicketAdd. */
    public static void queryTicketDetails(String sn, String tag) {
        Map<String, Object> params = new HashMap<>();
        params.put("sn", sn);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.ticketBaseUrl, "pos/v1/ticket/queryTicketDetails"), params,
                SdkTicketAdd.class, tag));
    }

    /** Asks for one page (from 1) of the customers due a reminder on the date (yyyy-MM-dd). */
    public static void queryNeedRemindItems(int pageIndex, int pageSize, String date, String tag) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("queryDate", date);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(REMIND_ITEMS_PATH), params,
                MessageRemindItemsResult.class, tag));
    }

    /** The price schedules were marked read: count the unread ones again. */
    public static synchronized void notifyPriceScheduleRead() {
        unreadCount = countUnread();
    }

    public static synchronized int getUnreadCount() {
        if (unreadCount < 0) {
            unreadCount = countUnread();
        }
        return unreadCount;
    }

    private static int countUnread() {
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getDatabase().rawQuery(
                    "SELECT COUNT(*) FROM productPriceSchedule WHERE isRead=?", new String[]{"0"});
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
