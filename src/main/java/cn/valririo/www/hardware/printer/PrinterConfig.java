/*
 * Keeps constant layout tables as static arrays and turns the print template named in AppConfig2
 * into an integer paper width for callers.
 */
package cn.valririo.www.hardware.printer;

import config.AppConfig2;

public class PrinterConfig {
    private static final int[] magicCodes = {
            0x2303, 0x2551, 0x2305, 0x811E, 0x7584, 0x0055, 0x0500
    };

    public static final int[] pageSizes = {0x0680, 0x1F00};
    public static final int[] fontSizes = {0x18, 0x08};
    public static final int[] lineSpacings = {0x24, 0x0C};
    public static final int[] barcodeWidths = {0x12, 0x08, 0x06};
    public static final int[] qrWidths = {0x1b, 0x0C, 0x09};
    public static final int[] leftMargins = {0x5, 0x5, 0x8, 0xA};
    public static final int[] topMargins = {0x8, 0x8, 0xE, 0xE};

    /**
     * Reads AppConfig2.printTemplate on each call; any template not listed keeps the starting
     * value 32, the same result as "58mm".
     */
    public static int getPaperWidth() {
        int mode = 32;
        switch (AppConfig2.printTemplate) {
            default:
                break;
            case "58mm":
                mode = 32;
                break;
            case "80mm":
                mode = 48;
                break;
            case "110mm":
                mode = 64;
                break;
            case "针式基础模板":
                mode = 106;
                break;
        }
        return mode;
    }
}
