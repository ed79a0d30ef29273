package cn.valririo.www.hardware.printer;

import cn.valririo.www.hardware.printer.oject.PrintJob;

import java.util.ArrayList;
import java.util.List;

/** Prints the receipt text a payment terminal returned with its pay result, line by line. */
public class PayResultPrinter extends PrintJob {
    private final String payResult;

    public PayResultPrinter(String payResult) {
        this.payResult = payResult;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        List<String> lines = new ArrayList<>();
        if (payResult == null || payResult.trim().isEmpty()) {
            return lines;
        }
        for (String line : payResult.replace("\r", "").split("\n", -1)) {
            lines.add(line + printer.LF);
        }
        return lines;
    }
}
