/*
 * A single shared job that only flags the cash drawer to open: toPrintStrings returns null, so
 * nothing is printed.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;

import java.util.ArrayList;

public class OpenDrawerPrintJob extends PrintJob {

    private static final OpenDrawerPrintJob instance = new OpenDrawerPrintJob();

    private OpenDrawerPrintJob() {
        this.needOpenDrawer = true;
    }

    public static final OpenDrawerPrintJob getInstance() {
        return instance;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        return null;
    }
}
