package printcore;

/** Where the print core logs; the app installs one at start (PrinterConfigManager). */
public interface Logger {
    void logError(Object... data);

    void logInfo(Object... data);

    void logDebug(Object... data);

    void logConsole(Object... data);

    void logOperation(String message);

    void logDeviceInfo();

    void reportPrintEvent();

    void reportPrinterCount(int size);

    default void d(Object... data) {
        logDebug(data);
    }

    default void debug(Object... data) {
        logDebug(data);
    }

    /** Business log: kept even when verbose logging is off. */
    default void logBusiness(Object... data) {
        logInfo(data);
    }

    default void warn(Object... data) {
        logInfo(data);
    }

    default void e(Object... data) {
        logError(data);
    }

    default void error(Object... data) {
        logError(data);
    }
}
