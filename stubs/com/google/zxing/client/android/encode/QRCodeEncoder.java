// Stand-in for the zxing Android client's QR encoder (not in zxing core), drawn over zxing core.
package com.google.zxing.client.android.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes the text into a black-on-white bitmap with zxing core, always passing UTF-8 plus the
 * given level and margin as hints, unlike the zxing Android client, which picks a charset only
 * when needed.
 */
public class QRCodeEncoder {

    private final String contents;
    private final int dimension;
    private final BarcodeFormat format;
    private final ErrorCorrectionLevel level;
    private final int margin;

    public QRCodeEncoder(String contents, int dimension, BarcodeFormat format, ErrorCorrectionLevel level, int margin) {
        this.contents = contents;
        this.dimension = dimension;
        this.format = format;
        this.level = level;
        this.margin = margin;
    }

    /** Encodes the contents into a black-on-white bitmap of the given size. */
    public Bitmap a() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
        return toBitmap(matrix);
    }

    static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
