/*
 * A print job that yields no lines: toPrintStrings returns null for any printer.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;

import java.util.List;

public class EmptyPrintJob2 extends PrintJob {

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        return null;
    }
}
