/*
 * Supplies default TSC label settings for subclasses to override. Size, gap and reverse printing
 * come from AppConfig2; the margin is 1, Bline is off with height and margin 4, one copy is
 * printed and no extra string is added. defaultConfig is a shared instance whose toPrintStrings
 * returns an empty list, so it carries only these defaults.
 */
package cn.valririo.www.hardware.printer.oject;

import androidx.annotation.Nullable;

import cn.valririo.www.hardware.printer.AbstractPrinter;

import java.util.Collections;
import java.util.List;

import config.AppConfig2;

public abstract class TscJob extends PrintJob {
    public static final TscJob defaultConfig = new EmptyTscJob();

    public int getPrintCnt() {
        return 1;
    }

    public boolean getReversePrint() {
        return AppConfig2.reversePrint;
    }

    public int getLabelWidth() {
        return AppConfig2.labelWidth;
    }

    public int getLabelHeight() {
        return AppConfig2.labelHeight;
    }

    public int getLabelGap() {
        return AppConfig2.labelGap;
    }

    public int getLabelMargin() {
        return 1;
    }

    public boolean getLabelBline() {
        return false;
    }

    public int getLabelBlineHeight() {
        return 4;
    }

    public int getLabelBlineMargin() {
        return 4;
    }

    @Nullable
    public String getAddString() {
        return null;
    }

    private static class EmptyTscJob extends TscJob {
        @Override
        public List<String> toPrintStrings(AbstractPrinter printer) {
            return Collections.emptyList();
        }
    }
}
