/*
 * Turns a job's rendered lines into command text for a cloud printer. writeLines clears both
 * buffers, pulls out #QR{...} tokens, removes the ESC size, beep and cut codes, and passes each
 * text piece with a running y position to the text and label hooks. It then calls handleCutter and
 * writes both buffers as UTF-8. Every hook is empty here and getPrinterOutputStream returns null,
 * so a subclass decides what the buffers hold and where they go. The buffers are reused, so
 * getCommandText reflects the last job only.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.mo.SdkCloudPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A cloud printer that takes a command text instead of ESC/POS bytes. Job lines become calls of
 * the hooks below: text printers build printBuffer (tagged lines), label printers build
 * commandBuilder (positioned elements). The command text goes to the printer's output.
 */
public abstract class BaseCommandPrinter extends AbstractPrinter {
    public static final String PRINTER_NAME = "CloudPrinter";
    /**
     * Non-greedy, so the content stops at the first '}'; "#QR{abc}Total" gives QR content "abc"
     * and text "Total".
     */
    private static final Pattern QR = Pattern.compile("#QR\\{(.*?)\\}");
    /**
     * The y step: 30 for a normal line, 60 for either double size.
     */
    private static final int LINE_HEIGHT = 30;

    protected final SdkCloudPrinter cloudPrinter;
    protected final StringBuilder printBuffer = new StringBuilder();
    protected final StringBuilder commandBuilder = new StringBuilder();
    protected String printerName = PRINTER_NAME;
    protected boolean available;
    protected boolean printerReady;

    protected BaseCommandPrinter(SdkCloudPrinter cloudPrinter) {
        this.cloudPrinter = cloudPrinter;
        // A null cloud printer marks the printer unavailable and not ready from construction.
        this.available = cloudPrinter != null;
        this.printerReady = cloudPrinter != null;
    }

    @Override
    public boolean initPrinter() {
        // Does no setup; readiness is whatever the subclass's isInitedOK reports.
        return isInitedOK();
    }

    @Override
    protected InputStream getPrinterInputStream() {
        return null;
    }

    @Override
    protected OutputStream getPrinterOutputStream() {
        return null;
    }

    /** The command text built for the last job. */
    public String getCommandText() {
        // Text-printer output comes first, then label output; usually only one is filled.
        return printBuffer.toString() + commandBuilder;
    }

    @Override
    protected void writeLines(PrintJob job, List<String> lines) throws IOException {
        // Cleared so each job's command text starts empty.
        printBuffer.setLength(0);
        commandBuilder.setLength(0);
        OutputStream out = getPrinterOutputStream();
        setDirection(true);
        int y = 0;
        for (String raw : lines) {
            // Null lines and "finish" markers add nothing and do not move y.
            if (raw == null || raw.equals("finish")) {
                continue;
            }
            Matcher m = QR.matcher(raw);
            if (m.find()) {
                // Only the first QR token per line reaches the hooks, at the current y; y does not
                // move for it, and replaceAll then strips every token.
                appendQrCode(m.group(1), y, 1);
                appendQr(m.group(1), 0, y);
                raw = m.replaceAll("");
            }
            // One size applies to the whole raw line, and double height-and-width wins over double
            // height: 2, 1, otherwise 0.
            int size = raw.contains(DHDW_STR) ? 2 : raw.contains(DH_STR) ? 1 : 0;
            String text = raw.replace(DHDW_STR, "").replace(DH_STR, "").replace(CLR_H_STR, "")
                    .replace(BEEP, "").replace(CUT_RECEIPT, "");
            // Each non-empty piece gets its own row; "A\n\nB" at size 0 puts A at y and B at y +
            // 30.
            for (String piece : text.split("\n")) {
                if (piece.isEmpty()) {
                    continue;
                }
                printTextLine(out, 0, 0, piece, size);
                writeText(out, 0, y, piece, size);
                y += size == 0 ? LINE_HEIGHT : LINE_HEIGHT * 2;
            }
        }
        // A full cut is requested after every job, since the job's own cut codes were stripped.
        handleCutter(true);
        // With no stream, nothing is sent, but the command text stays readable through
        // getCommandText.
        if (out != null) {
            out.write(getCommandText().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    protected void handleCutter(boolean isFullCut) {
    }

    protected void setDirection(boolean isPOS) {
    }

    protected void appendQrCode(String content, int baseLine, int align) {
    }

    protected void appendBarLine(String code, int baseLine, int align, int blankLineNum, int barType) {
    }

    protected void appendPageWidth(int pageWidth, int fontSizeLevel) {
    }

    protected void printFontLine(OutputStream outputStream, int align, int blankLineNum, int outWidth, String text, int level, int levelFontName) throws IOException {
    }

    protected void printTextLine(OutputStream outputStream, int align, int blankLineNum, String text, int fontSize) throws IOException {
    }

    protected void appendSize(int w, int h) {
    }

    protected void appendBarcode(String barcode, int x, int y, int w, int h) {
    }

    protected void appendQr(String content, int x, int y) {
    }

    protected void writeText(OutputStream stream, int x, int y, String string, int type) throws IOException {
    }

    protected void writeSizedText(OutputStream stream, int x, int y, int lineHeight, String string, int w, int h) throws IOException {
    }
}
