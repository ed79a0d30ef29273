/*
 * Writes print-job events to the shared AppLogger singleton, one log call per event, each starting
 * with a fixed label. Start and progress entries name the job by its class's simple name and the
 * printer by getName(). Finished and canceled entries pass the record and info objects to the
 * logger as they are, and canceled adds its message.
 */
package printlog;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import logger.AppLogger;
import printrecord.PrintRecordInfo;
import printrecord.PrinterRecord;

/** The print core's job events, written to the app's operation log. */
public class PrintOperationLog {

    public static void logStarted(PrintJob job, AbstractPrinter printer) {
        AppLogger.getInstance().log("print start", job.getClass().getSimpleName(), "on", printer.getName());
    }

    public static void logProgress(PrintJob job, AbstractPrinter printer, int currentIndex, int totalCount, String message) {
        // currentIndex counts from zero and is shown counting from one, so index 2 of 5 logs
        // "3/5".
        AppLogger.getInstance().log("print", job.getClass().getSimpleName(), "on", printer.getName(),
                (currentIndex + 1) + "/" + totalCount, message);
    }

    public static void logFinished(PrinterRecord record, PrintRecordInfo info) {
        AppLogger.getInstance().log("print finished", record, info);
    }

    public static void logCanceled(PrinterRecord record, PrintRecordInfo info, String cancelMsg) {
        AppLogger.getInstance().log("print canceled", record, info, cancelMsg);
    }
}
