package cn.valririo.www.hardware.printer;

import printing.PrinterManager;
import cn.valririo.www.hardware.printer.oject.PrintJob;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A printer as the jobs see it: its line width in characters and the control tokens a job may put
 * into its lines. Printing renders a job's lines and hands them to {@link #writeLines}.
 */
public abstract class AbstractPrinter {
    public final String LF = "\n";
    public final String LINE_FEED = "\n";
    /** ESC ! n: double height, double height and width, back to normal. */
    public final String DH_STR = "\u001b!\u0010";
    public final String DHDW_STR = "\u001b!\u0030";
    public final String CLR_H_STR = "\u001b!\u0000";
    public final String CLR_HW_STR = "\u001b!\u0000";
    /** ESC B n t: beep 3 times, 200 ms each. */
    public final String BEEP = "\u001bB\u0003\u0002";
    /** GS V 1: partial cut. */
    public final String CUT_RECEIPT = "\u001dV\u0001";

    protected int lineWidth = 32;
    protected long index;
    protected int type;
    /** How the printer is reached (2 USB serial, 4 Bluetooth, ...). */
    protected int connectType;
    protected volatile int status;
    public volatile boolean isPrintable = true;
    protected PrintUtil things;
    /** The job the print queue runs on this printer now. */
    public volatile PrintJob currentPrintJob;
    private final List<SupportPrintType> supportPrintTypes = new CopyOnWriteArrayList<>();

    protected AbstractPrinter() {
    }

    protected AbstractPrinter(int type) {
        this.type = type;
    }

    public abstract String getName();

    /** The job types this printer takes (filled when it registers with the manager). */
    public List<SupportPrintType> getSupportPrintTypes() {
        return supportPrintTypes;
    }

    public String getShowName() {
        return getName();
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public long getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public abstract boolean initPrinter();

    public abstract void closePrinter();

    protected abstract boolean hasPrinter();

    protected abstract boolean isConnected();

    protected abstract boolean isInitedOK();

    protected abstract InputStream getPrinterInputStream();

    protected abstract OutputStream getPrinterOutputStream();

    /** Writes a job's rendered lines to this printer. */
    protected abstract void writeLines(PrintJob job, List<String> lines) throws IOException;

    /**
     * Prints a job once: inits the printer if needed, renders the lines, writes them. False when
     * the printer can't be made ready.
     */
    public boolean print(PrintJob job) throws Exception {
        sendJobStatus(job, 1);
        if (PrinterManager.dataProvider != null) {
            PrinterManager.dataProvider.onJobStarted(job, this);
        }
        if (!isInitedOK()) {
            initPrinter();
            if (!isInitedOK()) {
                sendPrinterStatus(4);
                sendJobStatus(job, 4);
                return false;
            }
        }
        boolean ok = doPrint(job);
        sendJobStatus(job, ok ? 2 : 4);
        return ok;
    }

    protected boolean doPrint(PrintJob job) throws Exception {
        things = new PrintUtil(this);
        job.setMaxLineLen(getLineWidth());
        List<String> lines = job.toPrintStrings(this);
        if ((lines == null || lines.isEmpty()) && job.skipWhenNullOrEmpty() && !job.isNeedOpenDrawer()) {
            return true;
        }
        if (lines == null) {
            lines = new java.util.ArrayList<>();
        }
        writeLines(job, lines);
        onFinishOneJob();
        return completePrint();
    }

    /** Sends what the finished jobs left with the printer; true when it went out. */
    public boolean completePrint() {
        return true;
    }

    public void onFinishOneJob() {
    }

    public boolean paperFeed() {
        return true;
    }

    public void shutdown() {
        closePrinter();
    }

    protected void sendPrinterStatus(int status) {
        sendPrinterStatus(status, getShowName());
    }

    /** The printer's status changed: a device event with the contents (the printer's name, or why it failed). */
    protected void sendPrinterStatus(int status, String contents) {
        int old = this.status;
        this.status = status == 1 ? 0 : status;
        isPrintable = status != 4;
        if (old != this.status && PrinterManager.eventSink != null) {
            PrinterManager.eventSink.postDeviceEvent(this, status, contents);
        }
    }

    protected void sendJobStatus(PrintJob job, int status) {
        if (job != null) {
            job.setStatus(status);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((AbstractPrinter) obj).index == index;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() * 31 + Long.hashCode(index);
    }

    /** The printer can't print (e.g. its connection is gone). */
    public static class PrinterException extends Exception {
        public PrinterException(String message) {
            super(message);
        }
    }
}
