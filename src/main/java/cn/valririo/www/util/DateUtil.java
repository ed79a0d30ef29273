package cn.valririo.www.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Dates as the app stores and shows them: "yyyy-MM-dd HH:mm:ss" for date-times and "yyyy-MM-dd"
 * for dates, in the device time zone. Offsets are signed: -7 days is a week ago.
 */
public class DateUtil {

    public static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE = "yyyy-MM-dd";
    public static final String TIME = "HH:mm:ss";

    private static String fmt(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static String fmt(String pattern, long millis) {
        return fmt(pattern, new Date(millis));
    }

    /** Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or a millisecond count; null if none fits. */
    private static Date parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String t = text.trim().replace('T', ' ').replace('/', '-');
        if (t.matches("\\d{12,}")) {
            return new Date(Long.parseLong(t));
        }
        for (String p : new String[]{DATETIME, "yyyy-MM-dd HH:mm", DATE}) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setLenient(false);
            try {
                return f.parse(t.length() > p.length() ? t.substring(0, p.length()) : t);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    private static long offsetMillis(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis();
    }

    // ---------------------------------------------------------------- now

    public static String getDateTimeStr() {
        return fmt(DATETIME, System.currentTimeMillis());
    }

    public static String getToday() {
        return fmt(DATE, System.currentTimeMillis());
    }

    public static String getYesterdayDate() {
        return getDateByOffset(-1);
    }

    public static String getTomorrowDate() {
        return getDateByOffset(1);
    }

    public static String getTimeStr() {
        return fmt(TIME, System.currentTimeMillis());
    }

    /** Date as the e-invoice gateway wants it: yyyyMMdd. */
    public static String currentDate() {
        return fmt("yyyyMMdd", System.currentTimeMillis());
    }

    public static String timestamp() {
        return fmt("yyyyMMddHHmmss", System.currentTimeMillis());
    }

    /** A number for a printed slip: the current time to the millisecond. */
    public static String getSerialNumber() {
        return fmt("yyyyMMddHHmmssSSS", System.currentTimeMillis());
    }

    public static String getLogTime() {
        return fmt("yyyy-MM-dd HH:mm:ss.SSS", System.currentTimeMillis());
    }

    public static String currentDateTimeIso() {
        return fmt("yyyy-MM-dd'T'HH:mm:ss", System.currentTimeMillis());
    }

    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- offsets from now

    public static String getDateByOffset(int days) {
        return fmt(DATE, offsetMillis(days));
    }

    /** The date days from today (negative: back, as the ticket retention gives it). */
    public static String offsetDate(int days) {
        return getDateByOffset(days);
    }

    /** Date-time days from getDateTimeStr (negative: back, as the ticket retention gives it). */
    public static String offsetDatetime(int days) {
        return fmt(DATETIME, offsetMillis(days));
    }

    public static String dateTimeStrOffsetDays(int days) {
        return fmt(DATETIME, offsetMillis(days));
    }

    public static long millisDaysAgo(int days) {
        return offsetMillis(days);
    }

    public static String getDatetimeNearStr(int minutes) {
        return fmt(DATETIME, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes));
    }

    public static String getDateTimeBefore(long millis) {
        return fmt(DATETIME, System.currentTimeMillis() - millis);
    }

    // ---------------------------------------------------------------- parse and format

    public static Date parseDateTime(String text) {
        return parse(text);
    }

    /** Milliseconds of a stored date-time, 0 when it cannot be read. */
    public static long toMillis(String text) {
        Date d = parse(text);
        return d == null ? 0L : d.getTime();
    }

    public static String formatDateTime(Date date) {
        return date == null ? null : fmt(DATETIME, date);
    }

    /** The date in the pattern; the name "onlyTime" stands for the time of day ("HH:mm"). */
    public static String formatDate(Date date, String pattern) {
        return date == null ? null : fmt("onlyTime".equals(pattern) ? "HH:mm" : pattern, date);
    }

    public static String formatDateTime(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    /** A stored date-time in the pattern; the text as given when it doesn't parse. */
    public static String formatDateTime(String text, String pattern) {
        Date d = parse(text);
        return d == null ? text : formatDate(d, pattern);
    }

    /** A stored date-time shortened for display: "MM-dd HH:mm". */
    public static String formatDateTime(String text) {
        Date d = parse(text);
        return d == null ? (text == null ? "" : text) : fmt("MM-dd HH:mm", d);
    }

    public static String toDateTimeStr(Object value) {
        if (value instanceof Date) {
            return fmt(DATETIME, (Date) value);
        }
        if (value instanceof Number) {
            return fmt(DATETIME, ((Number) value).longValue());
        }
        Date d = value == null ? null : parse(value.toString());
        return d == null ? "" : fmt(DATETIME, d);
    }

    /** The date part of a stored date or date-time. */
    public static String formatDate(String text) {
        Date d = parse(text);
        return d == null ? (text == null ? "" : text) : fmt(DATE, d);
    }

    /** month is 1-based. */
    public static String formatDate(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /** An HTTP Last-Modified header (RFC 1123) as a local date-time; null when absent. */
    public static String formatLastModified(String header) {
        if (header == null) {
            return null;
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return fmt(DATETIME, http.parse(header));
        } catch (ParseException e) {
            return header;
        }
    }

    public static String addDays(String date, int days) {
        Date d = parse(date);
        if (d == null) {
            return date;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DATE, days);
        return fmt(DATE, c.getTime());
    }

    public static String addDateTime(String text, String pattern, int calendarField, int amount) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(text));
            c.add(calendarField, amount);
            return f.format(c.getTime());
        } catch (ParseException e) {
            return text;
        }
    }

    // ---------------------------------------------------------------- compare

    private static int compare(String a, String b) {
        Date da = parse(a);
        Date db = parse(b);
        if (da == null || db == null) {
            throw new IllegalArgumentException("not a date: " + (da == null ? a : b));
        }
        return da.compareTo(db);
    }

    /** a strictly before b; false when either cannot be read. */
    public static boolean isDateBefore(String a, String b) {
        try {
            return compare(a, b) < 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isBeforeOrEqual(String a, String b) {
        try {
            return compare(a, b) <= 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isToday(String text) {
        Date d = parse(text);
        return d != null && fmt(DATE, d).equals(getToday());
    }

    /** Whole calendar days from a to b (negative when b is earlier). */
    public static int daysBetween(String a, String b) throws ParseException {
        Date da = parse(a);
        Date db = parse(b);
        if (da == null || db == null) {
            throw new ParseException("not a date: " + (da == null ? a : b), 0);
        }
        Date dayA = parse(fmt(DATE, da));
        Date dayB = parse(fmt(DATE, db));
        return (int) Math.round((dayB.getTime() - dayA.getTime()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /** Minutes from a stored date-time until now; 0 when it cannot be read. */
    public static long elapsedMinutes(String since) {
        Date d = parse(since);
        return d == null ? 0L : TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - d.getTime());
    }

    /** Unit text of a timed price: 60 → 小时, 1440 → 天, else "N分钟". */
    public static String getTimeUnitName(Integer minutes) {
        if (minutes == null) {
            return "";
        }
        if (minutes == 60) {
            return "小时";
        }
        if (minutes == 24 * 60) {
            return "天";
        }
        return minutes + "分钟";
    }
}
