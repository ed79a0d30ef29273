/*
 * Prints the stored text as the only line, exactly as given, with no line feed added; the printer
 * argument is not used.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * 仅包含一行文字的打印特性。
 *
 */

public class SingleTextPrintJob extends PrintJob {

    private String text;

    public SingleTextPrintJob(String text) {
        this.text = text;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter basePrinter) {
        List<String> result = new ArrayList<>();
        result.add(text);

        return result;
    }
}
