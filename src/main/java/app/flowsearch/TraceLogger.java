package app.flowsearch;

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
    }

    public static void log(String tag, Object... parts) {
        trace(tag, parts);
    }
}
