/*
 * Builds print content as tagged text in the inherited `printBuffer` instead of device commands,
 * for a printer reached through a cloud service. Each text, font, QR, barcode and page-width call
 * appends tags and plain text to the buffer. The output stream handed back is a `CloudPrintStream`
 * for `cloudPrinter`. Connection, init and printer checks all report the same `available` flag.
 * Cutting and closing have no effect, and no input stream is offered, so no status is read back
 * from the printer.
 */
package cn.valririo.www.hardware.printer;

import android.text.TextUtils;

import cn.valririo.www.mo.SdkCloudPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CloudTextPrintJob extends BaseCommandPrinter {

    private final String lineBreak = "\r\n";

    public CloudTextPrintJob(SdkCloudPrinter printer) {
        super(printer);
    }

    /**
     * Picks one tag pair by `fontSize`: 1 gives `FH2`, 2 gives `FS2`, 3 gives `FW2`, and any other
     * value writes the text untagged. Null or empty text adds nothing, not even a line break.
     */
    private void appendTextLine(int align, int blankLineNum, String text, int fontSize) {

        if (!TextUtils.isEmpty(text)) {
            if (fontSize == 1) {
                printBuffer.append("<FH2>").append(text).append("</FH2>").append(lineBreak);
            } else if (fontSize == 2) {
                printBuffer.append("<FS2>").append(text).append("</FS2>").append(lineBreak);
            } else if (fontSize == 3) {
                printBuffer.append("<FW2>").append(text).append("</FW2>").append(lineBreak);
            } else {
                printBuffer.append(text).append(lineBreak);
            }
        }

    }

    private void appendFontSizeLine(int align, int blankLineNum, String text, int level, int levelFontName) throws IOException {
        if (!TextUtils.isEmpty(text)) {
            // The tag name carries the level number, so level 2 yields `<FS2>text</FS2>` followed
            // by `\r\n`.
            printBuffer.append("<").append("FS").append(level).append(">").append(text).append("</").append("FS").append(level).append(">").append(lineBreak);
        }
    }

    @Override
    public String getName() {
        return printerName;
    }

    @Override
    protected boolean hasPrinter() {
        return available;
    }

    @Override
    protected InputStream getPrinterInputStream() {

        return null;
    }

    /** The command text goes to the cloud print service for this printer's serial number. */
    @Override
    protected OutputStream getPrinterOutputStream() {
        return new CloudPrintStream(cloudPrinter);
    }

    @Override
    public void closePrinter() {

    }

    @Override
    protected void handleCutter(boolean isFullCut) {

    }

    @Override
    protected void appendQrCode(String content, int baseLine, int align) {
        // 生成二维码
        printBuffer.append("<QR>").append(content).append("</QR>").append(lineBreak);
    }

    @Override
    protected void appendBarLine(String code, int baseLine, int align, int blankLineNum, int barType) {
        // 生成条码
        printBuffer.append("<BR2>").append(code).append("</BR2>");
        // The line break is appended as a separate step, so each barcode ends its own line just as
        // QR and text lines do.
        printBuffer.append(lineBreak);
    }

    @Override
    protected void appendPageWidth(int pageWidth, int fontSizeLevel) {
        // Zero-pads to three digits, so a width of 58 becomes `"058"` and 80 becomes `"080"`.
        // Widths of 1000 or more are written in full. No line break follows this tag.
        String pageWidthStr = String.format("%03d", pageWidth);
        printBuffer.append("<PW>").append(pageWidthStr).append("</PW>");
    }

    @Override
    protected void printFontLine(OutputStream outputStream, int align, int blankLineNum, int outWidth, String text, int level, int levelFontName) throws IOException {
        appendFontSizeLine(align, blankLineNum, text, level, levelFontName);
    }

    @Override
    protected void printTextLine(OutputStream outputStream, int align, int blankLineNum, String text, int fontSize) throws IOException {
        appendTextLine(align, blankLineNum, text, fontSize);
    }

    @Override
    protected boolean isConnected() {
        // Connection state is not queried from the device; it mirrors the same `available` flag
        // used by `hasPrinter` and `isInitedOK`.
        return available;
    }

    @Override
    protected boolean isInitedOK() {

        return available;
    }
}
