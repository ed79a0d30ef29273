package app.flowsearch;

import logger.AppLogger;

/** Step-by-step timing lines of the scan and search flow, written to the app log under the caller's tag. */
public class TraceLogger {

    public static void trace(String tag, Object... parts) {
        AppLogger.getInstance().detail(tag, parts);
    }

    public static void log(String tag, Object... parts) {
        AppLogger.getInstance().detail(tag, parts);
    }
}
