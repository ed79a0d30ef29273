/*
 * Turns a web page's print model into printer lines. Values from the data map replace their
 * placeholders, the text is split into lines, and any placeholder that is still left is erased.
 * Each call binds the printer and a new PrintUtil to the job before it builds the lines.
 */
package cn.valririo.www.hardware.printer.oject.h5;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.printer.oject.PrintJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Prints a web page's template: each #{name} takes its value (a missing value prints empty), one printed line per template line. */
public class WebTemplateJob extends PrintJob {
    private final WebTemplateData webTemplateData;

    public WebTemplateJob(WebTemplateData webTemplateData) {
        this.webTemplateData = webTemplateData;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);
        List<String> lines = new ArrayList<>();
        String text = webTemplateData == null ? null : webTemplateData.getTemplate();
        // With no template or no model, the result is an empty list.
        if (text == null) {
            return lines;
        }
        Map<String, String> data = webTemplateData.getData();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                text = text.replace("#{" + entry.getKey() + "}", entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // Removing "\r" keeps CRLF text from leaving carriage returns in the lines. split without
        // a limit drops trailing empty lines, so "a\n\n" gives only "a".
        for (String line : text.replace("\r", "").split("\n")) {
            // This erases placeholders that had no data entry: "Total #{x}" prints "Total ".
            lines.add(line.replaceAll("#\\{[^}]*\\}", "") + printer.LF);
        }
        return lines;
    }
}
