/*
 * Builds the same three test strings and closing "finish" entry as the configurable test job, but
 * the label width and height are fixed in code rather than read from resources.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import res.StringRes2;

import java.util.ArrayList;
import java.util.List;

/**
 * 固定标签尺寸
 */

public class FixedLabelTestJob extends TscJob {

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;

        List<String> result = new ArrayList<>();

        String printerTest = getResourceString(StringRes2.printer_test);
        // 内容
        result.add(printerTest);
        result.add(printerTest);
        result.add(printerTest);

        result.add("finish");

        return result;
    }

    @Override
    public int getLabelWidth() {
        // Fixed value, unaffected by any configuration.
        return 60;
    }

    @Override
    public int getLabelHeight() {
        return 40;
    }
}
