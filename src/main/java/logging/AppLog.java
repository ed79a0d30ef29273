/*
 * Offers many static names over one private write path. Plain names log their parts at a fixed
 * priority under "AppLog"; tagged names first pull a tag out of the parts. write joins the parts,
 * prefixes the current order number when one is set, and sends one line to the system log.
 */
package logging;

import android.util.Log;

/**
 * Static debug log: every call joins its parts into one line and hands it to android.util.Log.
 * Methods named ...Tag/...WithTag/d take the log tag first.
 */
public class AppLog {

    private static final String TAG = "AppLog";

    /** Order being processed by the automatic web-order run; prefixed to each line while set. */
    public static volatile String currentOrderNo;

    /**
     * Starts at index from so that a tag taken from parts[0] is not repeated. Parts join without
     * separators, null as "null", and only the first Throwable in range adds its stack trace.
     */
    static String join(Object[] parts, int from) {
        StringBuilder sb = new StringBuilder();
        Throwable error = null;
        for (int i = from; i < parts.length; i++) {
            Object part = parts[i];
            if (part instanceof Throwable && error == null) {
                error = (Throwable) part;
            }
            sb.append(part);
        }
        if (error != null) {
            sb.append('\n').append(Log.getStackTraceString(error));
        }
        return sb.toString();
    }

    private static void write(int priority, String tag, Object[] parts, int from) {
        String message = join(parts, from);
        // Read once into a local so the null check and the prefix use the same value even if
        // another thread clears the field meanwhile; for example, order A17 turns "paid" into
        // "[A17] paid".
        String orderNo = currentOrderNo;
        if (orderNo != null) {
            message = "[" + orderNo + "] " + message;
        }
        Log.println(priority, tag, message);
    }

    private static String tagOf(Object[] parts) {
        // A tag is taken only when there are at least two parts and the first is non-null:
        // d("Pay", "ok") logs "ok" under Pay, while d("ok") logs "ok" under AppLog.
        return parts.length > 1 && parts[0] != null ? parts[0].toString() : TAG;
    }

    private static int from(Object[] parts) {
        // Skips parts[0] whenever there are two or more parts, even when tagOf fell back to the
        // default. So d(null, "x") logs just "x" under AppLog, and a Throwable in first place
        // becomes the tag through its toString and loses its stack trace.
        return parts.length > 1 ? 1 : 0;
    }

    public static void i(Object... parts) {
        write(Log.INFO, TAG, parts, 0);
    }

    public static void info(Object... parts) {
        write(Log.INFO, TAG, parts, 0);
    }

    public static void infoValue(Object... parts) {
        write(Log.INFO, TAG, parts, 0);
    }

    public static void infoLong(Object... parts) {
        write(Log.INFO, TAG, parts, 0);
    }

    public static void infoParts(Object... parts) {
        write(Log.INFO, TAG, parts, 0);
    }

    public static void infoWithArgs(Object... parts) {
        write(Log.INFO, TAG, parts, 0);
    }

    public static void infoWithPrefix(Object... parts) {
        write(Log.INFO, TAG, parts, 0);
    }

    public static void infoWithTag(Object... parts) {
        write(Log.INFO, tagOf(parts), parts, from(parts));
    }

    public static void debug(Object... parts) {
        write(Log.DEBUG, TAG, parts, 0);
    }

    public static void debugValue(Object... parts) {
        write(Log.DEBUG, TAG, parts, 0);
    }

    public static void debugAll(Object... parts) {
        write(Log.DEBUG, TAG, parts, 0);
    }

    public static void debugTag(Object... parts) {
        write(Log.DEBUG, tagOf(parts), parts, from(parts));
    }

    public static void d(Object... parts) {
        write(Log.DEBUG, tagOf(parts), parts, from(parts));
    }

    public static void log(Object... parts) {
        write(Log.DEBUG, TAG, parts, 0);
    }

    public static void logValue(Object... parts) {
        write(Log.DEBUG, TAG, parts, 0);
    }

    public static void logValues(Object... parts) {
        write(Log.DEBUG, TAG, parts, 0);
    }

    public static void logParts(Object... parts) {
        write(Log.DEBUG, TAG, parts, 0);
    }

    public static void logKeyValue(Object... parts) {
        write(Log.DEBUG, TAG, parts, 0);
    }

    public static void logWithTag(Object... parts) {
        write(Log.DEBUG, tagOf(parts), parts, from(parts));
    }

    public static void logTagged(Object... parts) {
        write(Log.DEBUG, tagOf(parts), parts, from(parts));
    }

    public static void logTag(Object... parts) {
        write(Log.DEBUG, tagOf(parts), parts, from(parts));
    }

    public static void print(Object... parts) {
        write(Log.DEBUG, TAG, parts, 0);
    }

    public static void printTag(Object... parts) {
        write(Log.DEBUG, tagOf(parts), parts, from(parts));
    }

    public static void error(Object... parts) {
        write(Log.ERROR, TAG, parts, 0);
    }

    public static void logError(Object... parts) {
        write(Log.ERROR, TAG, parts, 0);
    }

    public static void logException(Object... parts) {
        write(Log.ERROR, TAG, parts, 0);
    }

    public static void printException(Object... parts) {
        write(Log.ERROR, TAG, parts, 0);
    }
}
