/*
 * Returns one fixed line as a minimal print job, after binding the printer and a PrintUtil to the
 * job.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;

import java.util.ArrayList;

public class TestPrintJob extends PrintJob {

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);
        ArrayList<String> buffers = new ArrayList<>();

        buffers.add("ABD\n");
        return buffers;
    }
}
