package app.flowsearch;

<<<<<<< HEAD
import logger.AppLogger;

/** Step-by-step timing lines of the scan and search flow, written to the app log under the caller's tag. */
public class TraceLogger {

    public static void trace(String tag, Object... parts) {
        AppLogger.getInstance().detail(tag, parts);
    }

    public static void log(String tag, Object... parts) {
        AppLogger.getInstance().detail(tag, parts);
=======
import cn.valririo.www.app.AppConfig;
import logging.AppLog;

/** Scan-timing trace: one log line a call (tag first, then the parts), written only while scan tracing is on. */
public class TraceLogger {

    public static void trace(String tag, Object... parts) {
        if (!AppConfig.scanTraceEnabled) {
            return;
        }
        Object[] line = new Object[parts.length + 1];
        line[0] = tag;
        System.arraycopy(parts, 0, line, 1, parts.length);
        AppLog.logWithTag(line);
>>>>>>> main-part
    }
}
