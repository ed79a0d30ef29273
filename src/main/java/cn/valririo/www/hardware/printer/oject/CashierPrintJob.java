/*
 * Builds cashier receipt output by handing rendering to an inner job chosen once in the
 * constructor: HandoverPrintJob when HandoverNotifier reports advanced mode (which also sets the
 * inherited advanced flag), otherwise HandoverPrinter. Flags held here are copied onto that
 * delegate just before each render. Every hang-order lookup returns null and the print action is
 * None.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.mo.CashierData;

import java.util.List;

import action.PrintAction;
import app.handover.HandoverNotifier;
import printlog.HangOrderSource;

public class CashierPrintJob extends PrintJob implements HangOrderSource {

    private cn.valririo.www.hardware.printer.CashierPrintJob receiptPrinter;

    private boolean cashDrawerFlag = false;
    private boolean reprintFlag = false;

    /**
     * needOpenDrawer is only stored here and reaches the delegate at render time, so changing it
     * before printing still takes effect.
     */
    public CashierPrintJob(CashierData cashierData, boolean needOpenDrawer) {
        this.needOpenDrawer = needOpenDrawer;

        if (HandoverNotifier.isAdvancedEnabled()) {
            this.isAdvancedMode = true;
            receiptPrinter = new HandoverPrintJob(cashierData);
        } else {
            receiptPrinter = new HandoverPrinter(cashierData);
        }
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // All settings are pushed on every call, so a flag changed between renders applies to the
        // next one; the width always comes from the printer passed in.
        receiptPrinter.setStampEnabled(cashDrawerFlag);
        receiptPrinter.setPrintEnabled(reprintFlag);
        receiptPrinter.setMaxLineLen(printer.getLineWidth());
        receiptPrinter.setNeedOpenDrawer(needOpenDrawer);
        return receiptPrinter.toPrintStrings(printer);
    }

    @Override
    public boolean allowUploadHistory() {
        return true;
    }

    public void setCashDrawerFlag(boolean cashDrawerFlag) {
        this.cashDrawerFlag = cashDrawerFlag;
    }

    /**
     * Cashier jobs carry no hang-order metadata, so this and the lookups below return null.
     */
    @Override
    public List<Long> getHangOrderUids() {
        return null;
    }

    @Override
    public PrintAction getPrintAction() {
        return PrintAction.None;
    }

    @Override
    public Long getPrinterUid() {
        return null;
    }

    @Override
    public String getProductDesc() {
        return null;
    }

    @Override
    public List<Long> getProductUids() {
        return null;
    }

    @Override
    public String getSn() {
        return null;
    }

    @Override
    public Long getTableUid() {
        return null;
    }

    @Override
    public String getWebOrderNo() {
        return null;
    }

}
