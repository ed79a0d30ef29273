package stats;

import logger.AppLogger;
import printrecord.PrintRecordInfo;
import printrecord.PrinterRecord;

/** Print statistics: each finished print is counted and logged with the running total. */
public class PrintStatLogger {

    private static int finishedCount;

    public static synchronized void record(PrinterRecord record, PrintRecordInfo info) {
        finishedCount++;
        AppLogger.getInstance().logStatus("prints finished:", finishedCount, record, info);
    }
}
