package app.checkout;

import cn.valririo.www.app.ManagerApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Ticket numbers for sales without a mark number, and dropping a screen's unanswered requests.
 */
public class TicketSnUtil {
    private static long lastSn;

    /** A number from the current time to the millisecond, always above the one given before. */
    public static synchronized String build() {
        long sn = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()));
        if (sn <= lastSn) {
            sn = lastSn + 1;
        }
        lastSn = sn;
        return String.valueOf(sn);
    }

    /** Cancels the queued server requests made under this tag. */
    public static void cancelByTag(String tag) {
        if (tag != null) {
            ManagerApp.getRequestQueue().cancelAll(tag);
        }
    }
}
