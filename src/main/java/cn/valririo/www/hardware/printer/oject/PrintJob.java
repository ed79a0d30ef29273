package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import config.AppConfig2;

/**
 * A unit of printing: renders itself to printer lines (text plus the printer's control tokens)
 * for the printer it is sent to.
 */
public abstract class PrintJob {
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

    protected AbstractPrinter printer;
    protected PrintUtil printUtil;
    protected int maxLineLen;
    protected boolean needOpenDrawer;
    protected boolean isAdvancedMode;
    protected long uid = SEQ.incrementAndGet();
    protected boolean reprint;
    protected boolean isKdsJob;
    protected int status;
    /** The job's template is a label JSON whose items were parsed. */
    protected boolean hasReceiptLabelPrintItems;
    /** Whoever queued the job waits for its outcome (a PrintEvent with the job's uid). */
    protected boolean haveToTrace;

    public abstract List<String> toPrintStrings(AbstractPrinter printer);

    /** Loads what the job needs before it is rendered. */
    public void prepare() {
    }

    /** Reads what the job needs from its print template besides the template text; most jobs need nothing. */
    public void initClientPrintTemplateOtherData(Object printTemplate) {
    }

    public void setHaveToTrace(boolean haveToTrace) {
        this.haveToTrace = haveToTrace;
    }

    public void setHasReceiptLabelPrintItems(boolean hasReceiptLabelPrintItems) {
        this.hasReceiptLabelPrintItems = hasReceiptLabelPrintItems;
    }

    /** The printer the job is being printed on (its uid); 0 before it is given to one. */
    public long getIndex() {
        return printer == null ? 0 : printer.getIndex();
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setMaxLineLen(int maxLineLen) {
        this.maxLineLen = maxLineLen;
    }

    public int getPrintTimes() {
        return reprint ? AppConfig2.reprintTimes : 1;
    }

    public boolean isNeedOpenDrawer() {
        return needOpenDrawer;
    }

    public void setNeedOpenDrawer(boolean needOpenDrawer) {
        this.needOpenDrawer = needOpenDrawer;
    }

    public boolean getIsKdsJob() {
        return isKdsJob;
    }

    public boolean isReprint() {
        return reprint;
    }

    public void setReprint(boolean reprint) {
        this.reprint = reprint;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** A job whose rendering yields nothing is dropped instead of printed as an empty slip. */
    public boolean skipWhenNullOrEmpty() {
        return true;
    }

    /** The print log may upload the job's content to the order history (receipts, kitchen and hang slips do). */
    public boolean allowUploadHistory() {
        return false;
    }

    /** A short summary of what the job prints (e.g. its tables), for the print log; null when it gives none. */
    public String getPrintAbstract() {
        return null;
    }

    /** The uids of the products the job prints, for the print log; null when it prints none. */
    public List<Long> getProductUids() {
        return null;
    }

    /** The kind of slip the job prints (a receipt's ticket type); 0 by default. */
    public int getType() {
        return 0;
    }

    public String getResourceString(int resId) {
        return AppConfig2.context.getString(resId);
    }

    public String getResourceString(int resId, Object... args) {
        return AppConfig2.context.getString(resId, args);
    }
}
