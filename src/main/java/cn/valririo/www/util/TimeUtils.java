package cn.valririo.www.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date-time text in "yyyy-MM-dd HH:mm:ss" and conversions between patterns. */
public class TimeUtils {

    private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";

    public static String now() {
        return new SimpleDateFormat(DATETIME, Locale.US).format(new Date());
    }

    /** value (written in fromPattern) rewritten in toPattern; value unchanged when it does not parse. */
    public static String convertFormat(String value, String toPattern, String fromPattern) {
        if (value == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.US).parse(value);
            return new SimpleDateFormat(toPattern, Locale.US).format(date);
        } catch (ParseException e) {
            return value;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" text to epoch milliseconds; 0 for blank or unparsable text. */
    public static long parseToMillis(String datetime) {
        if (datetime == null || datetime.trim().isEmpty()) {
            return 0L;
        }
        try {
            return new SimpleDateFormat(DATETIME, Locale.US).parse(datetime.trim()).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}
