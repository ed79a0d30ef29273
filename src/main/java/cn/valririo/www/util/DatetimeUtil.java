package cn.valririo.www.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** "yyyy-MM-dd HH:mm:ss" text of now and of days around now. */
public class DatetimeUtil {

    private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";

    public static String getDateTimeStr() {
        return getDatetimeNearStr(0);
    }

    /** Now moved by days (negative: the past). */
    public static String getDatetimeNearStr(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(DATETIME, Locale.US).format(c.getTime());
    }
}
