// Stand-in for the PAX POSLink SDK (com.pax.poslink.peripheries.POSLinkPrinter): the terminal's own printer.
// No terminal is attached here, so print() reports an error to the listener.
package com.pax.poslink.peripheries;

import android.content.Context;
import android.graphics.Typeface;

import com.pax.poslink.CommSetting;

import java.util.HashMap;
import java.util.Map;

public class POSLinkPrinter {
    private static POSLinkPrinter instance;
    private int gray;
    private int printWidth;
    private Typeface typeface;

    public static synchronized POSLinkPrinter getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkPrinter();
        }
        return instance;
    }

    public void setGray(int gray) {
        this.gray = gray;
    }

    public void setPrintWidth(int printWidth) {
        this.printWidth = printWidth;
    }

    public void setTypeFace(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * The data, copies and setting are ignored and onSuccess is never called, so every print
     * fails; the gray, print width and typeface stored by the setters are never read.
     */
    public void print(String data, int copies, CommSetting setting, PrintListener listener) {
        listener.onError(new ProcessResult("-1", "terminal not connected"));
    }

    public interface PrintListener {
        void onSuccess();

        void onError(ProcessResult result);
    }

    public static class RecommendWidth {
        public static final Map<String, Integer> MODEL_MAP_RECOMMEND_WIDTH = new HashMap<>();
    }

    /** Builds the terminal's print markup: each add* appends a tag or a line of text. */
    public static class PrintDataFormatter {
        private final StringBuilder sb = new StringBuilder();

        private PrintDataFormatter tag(String tag) {
            sb.append('\\').append(tag);
            return this;
        }

        public PrintDataFormatter addHeader() { return tag("H"); }
        public PrintDataFormatter addTrailer() { return tag("T"); }
        public PrintDataFormatter addDisclaimer() { return tag("D"); }
        public PrintDataFormatter addLeftAlign() { return tag("L"); }
        public PrintDataFormatter addCenterAlign() { return tag("C"); }
        public PrintDataFormatter addRightAlign() { return tag("R"); }
        public PrintDataFormatter addBigFont() { return tag("B"); }
        public PrintDataFormatter addSmallFont() { return tag("S"); }
        public PrintDataFormatter addLineSeparator() { return tag("n"); }

        public PrintDataFormatter addContent(String content) {
            sb.append(content);
            return this;
        }

        public String build() {
            return sb.toString();
        }
    }
}
