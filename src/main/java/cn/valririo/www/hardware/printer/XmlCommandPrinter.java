/*
 * Renders print content as an XML-style command string for the SdkCloudPrinter passed in,
 * appending TEXT, SIZE, DIRECTION, BC128 and QR tags to the commandBuilder inherited from
 * BaseCommandPrinter. The writeText and writeSizedText hooks ignore their output stream and only
 * append tags, so no bytes are written to a stream in this class. The readiness checks all report
 * the inherited printerReady flag.
 */
package cn.valririo.www.hardware.printer;

import android.text.TextUtils;

import config.AppConfig2;
import cn.valririo.www.mo.SdkCloudPrinter;
import logging.Logs;

import java.io.IOException;
import java.io.OutputStream;

public class XmlCommandPrinter extends BaseCommandPrinter {

    /**
     * Maps mode to scale factors: 1 doubles the height, 2 doubles both, 3 doubles the width, and
     * any other value keeps 1 by 1. Font 11 is chosen when localeCode is zh_TW or zh_HK in any
     * letter case, and 12 otherwise. Null or empty text appends no tag.
     */
    private void appendTextAuto(int x, int y, String text, int mode) {
        if (!TextUtils.isEmpty(text)) {
            Logs.printerLogger.d("chl", "TTTTT string = " + text + " ==x =" + x + " === y =" + y);

            int font = AppConfig2.localeCode.equalsIgnoreCase("zh_TW") ||
                    AppConfig2.localeCode.equalsIgnoreCase("zh_HK")?11:12;
            int w=1;
            int h=1;
            switch (mode){
                default:break;
                case 1: h=2;break;
                case 2:
                    w=2;
                    h=2;
                    break;
                case 3: w=2;break;
            }
            commandBuilder.append("<TEXT x='").append(x).append("' y='").append(y).append("' font='")
                    .append(font).append("' ")
                    .append("w='").append(w).append("' ")
                    .append("h='").append(h).append("' ")
                    .append("r='").append(0).append("'>")
                    .append(text)
                    .append("</TEXT>");
        }
    }

    /**
     * 自定义字  宽 和高
     * @throws IOException
     */
    private void appendSizedText(int x, int y, String text, int w, int h) throws IOException {
        // Builds the same tag as appendTextAuto, but the caller's w and h go in unchecked; null or
        // empty text appends nothing.
        if (!TextUtils.isEmpty(text)) {
            Logs.printerLogger.d("chl", "TTTTT string = " + text + " ==x =" + x + " === y =" + y);

            int font = AppConfig2.localeCode.equalsIgnoreCase("zh_TW") ||
                    AppConfig2.localeCode.equalsIgnoreCase("zh_HK")?11:12;

            commandBuilder.append("<TEXT x='").append(x).append("' y='").append(y).append("' font='")
                    .append(font).append("' ")
                    .append("w='").append(w).append("' ")
                    .append("h='").append(h).append("' ")
                    .append("r='").append(0).append("'>")
                    .append(text)
                    .append("</TEXT>");
        }
    }

    @Override
    protected boolean hasPrinter() {
        return printerReady;
    }


    @Override
    protected void setDirection(boolean isPOS) {
        // Writes direction value 0 for POS layout and 1 otherwise.
        if (isPOS){
            commandBuilder.append("<DIRECTION>0</DIRECTION> ");
        }else {
            commandBuilder.append("<DIRECTION>1</DIRECTION> ");
        }
    }

    @Override
    public void closePrinter() {

    }

    @Override
    protected boolean isInitedOK() {
        return printerReady;
    }

    @Override
    protected boolean isConnected() {
        return printerReady;
    }

    @Override
    protected void appendSize(int w, int h) {
        // Emits width and height as one comma-separated pair; for example, w 384 and h 600 give
        // <SIZE>384,600</SIZE>.
        commandBuilder.append("<SIZE>").append(w).append(",").append(h).append("</SIZE>");
    }

    @Override
    protected void appendBarcode(String barcode, int x, int y, int w, int h) {
        // Builds a barcode tag whose s, r and n attributes are fixed at 0, 0 and 1; only position,
        // height and width vary per call.
        commandBuilder.append("<BC128 ").append("x='").append(x).append("' ")
                .append("y='").append(y).append("' ")
                .append("h='").append(h).append("' ")
                .append("s='").append(0).append("' ")
                .append("r='").append(0).append("' ")
                .append("n='").append(1).append("' ")
                .append("w='").append(w).append("'>")
                .append(barcode)
                .append("</BC128>");
    }

    @Override
    protected void appendQr(String content, int x, int y) {
        // Only the position is sent, because the QR tag carries no size attribute.
        commandBuilder.append("<QR ").append("x='").append(x).append("' ").append("y='")
                .append(y).append("'>").append(content).append("</QR>");

    }

    @Override
    public String getName() {
        return BaseCommandPrinter.PRINTER_NAME;
    }

    public XmlCommandPrinter(SdkCloudPrinter device) {
        super(device);
    }

    @Override
    protected void writeText(OutputStream stream, int x, int y, String text, int type) throws IOException {
        appendTextAuto(x, y, text, type);
    }

    @Override
    protected void writeSizedText(OutputStream stream, int x, int y, int lineHeight, String text, int w, int h) throws IOException {
        appendSizedText(x, y, text, w, h);


    }
}
