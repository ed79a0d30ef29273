/*
 * Builds a test print: the localized test text three times, each ending in the printer's line
 * feed, then a bare line feed.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import res.ResIds;

import java.util.ArrayList;
import java.util.List;

public class TestPrintJob2 extends PrintJob {

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        List<String> lines = new ArrayList<>();
        String lf = printer.LF;
        String ts = getResourceString(ResIds.printer_test) + lf;
        lines.add(ts);
        lines.add(ts);
        lines.add(ts);
        lines.add(lf);
        return lines;
    }
}
