/*
 * Gives the business log one instance behind several getters and many method names that differ
 * only in priority. Info-style names log at INFO, debug names and d at DEBUG, warn names at WARN
 * and error names at ERROR. Every path ends in emit, which builds the line and writes it once.
 */
package logger;

import android.util.Log;

/**
 * The app's business log (payments, sync, printing ...). One shared instance; each call joins
 * its parts into one line and hands it to android.util.Log under the tag "AppLogger".
 */
public class AppLogger {

    private static final String TAG = "AppLogger";
    /**
     * Created eagerly with the class, so every getter returns this same object from the first use
     * on.
     */
    private static final AppLogger INSTANCE = new AppLogger();

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public static AppLogger get() {
        return INSTANCE;
    }

    public static AppLogger getLogger() {
        return INSTANCE;
    }

    public static AppLogger instance() {
        return INSTANCE;
    }

    /**
     * The one static shortcut; it behaves like log on the instance.
     */
    public static void i(Object... parts) {
        INSTANCE.emit(Log.INFO, TAG, parts);
    }

    /**
     * Parts are appended with no separator, each through String.valueOf, so null prints as "null"
     * and a Throwable also prints its toString in place. Only the first Throwable gets its stack
     * trace, after a newline. Example: log("paid ", 5, ex) gives "paid 5" followed by ex's
     * toString, then ex's trace.
     */
    private void emit(int priority, String tag, Object[] parts) {
        StringBuilder sb = new StringBuilder();
        Throwable error = null;
        for (Object part : parts) {
            if (part instanceof Throwable && error == null) {
                error = (Throwable) part;
            }
            sb.append(part);
        }
        if (error != null) {
            sb.append('\n').append(Log.getStackTraceString(error));
        }
        Log.println(priority, tag, sb.toString());
    }

    public void log(Object... parts) {
        emit(Log.INFO, TAG, parts);
    }

    public void info(Object... parts) {
        emit(Log.INFO, TAG, parts);
    }

    public void logInfo(Object... parts) {
        emit(Log.INFO, TAG, parts);
    }

    public void logStatus(Object... parts) {
        emit(Log.INFO, TAG, parts);
    }

    public void logValues(Object... parts) {
        emit(Log.INFO, TAG, parts);
    }

    public void logEvent(Object... parts) {
        emit(Log.INFO, TAG, parts);
    }

    public void logDeviceEvent(Object... parts) {
        emit(Log.INFO, TAG, parts);
    }

    public void write(Object... parts) {
        emit(Log.INFO, TAG, parts);
    }

    public void writeLog(Object... parts) {
        emit(Log.INFO, TAG, parts);
    }

    public void debug(Object... parts) {
        emit(Log.DEBUG, TAG, parts);
    }

    public void logDebug(Object... parts) {
        emit(Log.DEBUG, TAG, parts);
    }

    public void d(Object... parts) {
        emit(Log.DEBUG, TAG, parts);
    }

    /** Tagged line: the first part is the tag. */
    public void detail(String tag, Object... parts) {
        // Unlike the other methods, the given tag replaces "AppLogger", and every part, none
        // skipped, goes into the message.
        emit(Log.INFO, tag, parts);
    }

    public void debugWithTag(String tag, Object... parts) {
        emit(Log.DEBUG, tag, parts);
    }

    public void warn(Object... parts) {
        emit(Log.WARN, TAG, parts);
    }

    public void logWarn(Object... parts) {
        emit(Log.WARN, TAG, parts);
    }

    public void error(Object... parts) {
        emit(Log.ERROR, TAG, parts);
    }

    public void logError(Object... parts) {
        emit(Log.ERROR, TAG, parts);
    }

    public void reportError(Object... parts) {
        emit(Log.ERROR, TAG, parts);
    }

    /** Lines go straight to the system log; only the console copy may be buffered. */
    public void flush() {
        System.out.flush();
    }
}
