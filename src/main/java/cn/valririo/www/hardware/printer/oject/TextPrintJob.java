/*
 * Passes prebuilt print lines straight through. Lines given with a job class take priority;
 * otherwise the lines come from the SdkPrinterJob. The chosen lines are scanned for advanced
 * layout tags, and advanced mode is turned on at the first match. Advanced mode is only ever set
 * here, never cleared.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.mo.SdkPrinterJob;
import cn.valririo.www.util.CollectionUtils;

import java.util.List;

public class TextPrintJob extends PrintJob {
    private SdkPrinterJob printerJob;
    private List<String> lines;
    private Class jobClass;

    public TextPrintJob() {

    }

    public TextPrintJob(SdkPrinterJob printerJob) {
        this.printerJob = printerJob;
    }

    public TextPrintJob(Class jobClass, List<String> lines) {
        this.jobClass = jobClass;
        this.lines = lines;
    }

    /**
     * A line counts as advanced if it contains "-font<", "-align<" or "#table{".
     */
    private boolean checkAdvancedTags(String line) {
        // 判断其中是否有高级标签
        if (line.contains("-font<")
                || line.contains("-align<")
                || line.contains("#table{")) {
            isAdvancedMode = true;
            return true;
        }
        return false;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        List<String> printLines = null;
        if (CollectionUtils.isNotEmpty(lines)) {
            printLines = lines;
            // The scan stops at the first advanced line, since one match is enough to set the
            // mode.
            for (String line : printLines) {
                if (checkAdvancedTags(line)) {
                    break;
                }
            }
        } else {
            // This branch reads printerJob, which only the one-argument constructor sets. The
            // returned list may be null or empty when the job carries no lines.
            printLines = printerJob.getJob();
            if (CollectionUtils.isNotEmpty(printLines)) {
                for (String line : printLines) {
                    if (checkAdvancedTags(line)) {
                        break;
                    }
                }
            }
        }
        return printLines;
    }
}
