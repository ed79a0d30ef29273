/*
 * Builds a printer test label of three copies of the localized test string and a closing "finish"
 * entry. Its black-line settings come from AppConfig2: the special set is used when the printer
 * stored by toPrintStrings is a SpecialLabelPrinter. Its width, height and gap come from integer
 * resources.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.SpecialLabelPrinter;
import config.AppConfig2;
import res.ResIds;
import labelres.ResIntegers;

import java.util.ArrayList;
import java.util.List;

public class ConfigurableLabelTestJob extends TscJob {

    @Override
    public boolean getLabelBline() {
        // Before toPrintStrings has stored a printer, this.printer may be null, and instanceof is
        // false for null, so the regular setting is returned; the height and margin getters behave
        // the same way.
        if (this.printer instanceof SpecialLabelPrinter) {
            return AppConfig2.specialBlineEnabled;
        } else {
            return AppConfig2.blineEnabled;
        }
    }

    @Override
    public int getLabelBlineHeight() {
        if (this.printer instanceof SpecialLabelPrinter) {
            return AppConfig2.specialBlineHeight;
        } else {
            return AppConfig2.blineHeight;
        }
    }

    @Override
    public int getLabelBlineMargin() {
        if (this.printer instanceof SpecialLabelPrinter) {
            return AppConfig2.specialBlineMargin;
        } else {
            return AppConfig2.blineMargin;
        }
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;

        List<String> result = new ArrayList<>();

        String printerTest = getResourceString(ResIds.printer_test);
        // 内容
        result.add(printerTest);
        result.add(printerTest);
        result.add(printerTest);

        result.add("finish");

        return result;
    }

    @Override
    public int getLabelWidth() {
        return AppConfig2.context.getResources().getInteger(ResIntegers.default_label_width);
    }

    @Override
    public int getLabelHeight() {
        return AppConfig2.context.getResources().getInteger(ResIntegers.default_label_height);
    }

    @Override
    public int getLabelGap() {
        return AppConfig2.context.getResources().getInteger(ResIntegers.default_label_gap);
    }
}
