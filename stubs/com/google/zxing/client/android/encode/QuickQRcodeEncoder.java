// Stand-in for the zxing Android client's quick QR encoder (not in zxing core), drawn over zxing core.
package com.google.zxing.client.android.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public class QuickQRcodeEncoder {

    private static final int MARGIN = 1;
    private static final int MODULE_SIZE = 4;

    /** The quiet-zone margin in modules. */
    public static int c() {
        return MARGIN;
    }

    /** The printed size of one module in dots. */
    public static int d() {
        return MODULE_SIZE;
    }

    /** A QR code of the text at the given size; null when the text cannot be encoded. */
    public static Bitmap b(String text, int size) {
        try {
            return new QRCodeEncoder(text, size, BarcodeFormat.QR_CODE, ErrorCorrectionLevel.L, MARGIN).a();
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
