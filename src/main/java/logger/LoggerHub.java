package logger;

/** Access point to the shared business log. */
public class LoggerHub {

    public static AppLogger getLogger() {
        return AppLogger.getInstance();
    }
}
