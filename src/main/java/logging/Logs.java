package logging;

import logger.AppLogger;

/** Named loggers of the app's subsystems. */
public class Logs {

    public static final AppLogger printerLogger = AppLogger.getInstance();
}
