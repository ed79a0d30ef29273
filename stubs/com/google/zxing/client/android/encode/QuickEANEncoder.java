// Stand-in for the zxing Android client's quick barcode encoder (not in zxing core), drawn over zxing core.
package com.google.zxing.client.android.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

public class QuickEANEncoder {

    private static final int DEFAULT_WIDTH = 380;
    private static final int DEFAULT_HEIGHT = 100;

    /** An EAN-13 barcode of the text at the default size, with the digits under it. */
    public static Bitmap a(String text) {
        return c(text, DEFAULT_WIDTH, DEFAULT_HEIGHT, true);
    }

    /** EAN-13 when the text is one, else Code 128; the text is drawn under the bars when showText. */
    public static Bitmap c(String text, int width, int height, boolean showText) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(Math.max(12, height / 5f));
        return d(text, width, height, showText, paint);
    }

    public static Bitmap d(String text, int width, int height, boolean showText, TextPaint paint) {
        int textHeight = showText ? (int) Math.ceil(paint.getFontSpacing()) : 0;
        int barHeight = Math.max(1, height - textHeight);
        Bitmap bars;
        try {
            BarcodeFormat format = e(text) ? BarcodeFormat.EAN_13 : BarcodeFormat.CODE_128;
            bars = QRCodeEncoder.toBitmap(new MultiFormatWriter().encode(text, format, width, barHeight));
        } catch (WriterException | IllegalArgumentException ex) {
            return null;
        }
        if (!showText) {
            return bars;
        }
        Bitmap result = Bitmap.createBitmap(bars.getWidth(), barHeight + textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bars, 0, 0, null);
        float x = (bars.getWidth() - paint.measureText(text)) / 2f;
        canvas.drawText(text, Math.max(0, x), barHeight + textHeight - paint.descent(), paint);
        return result;
    }

    /** True for 13 digits whose last digit is the EAN-13 check digit of the first 12. */
    public static boolean e(String text) {
        if (text == null || !text.matches("\\d{13}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            int digit = text.charAt(i) - '0';
            sum += (i % 2 == 0) ? digit : digit * 3;
        }
        return (10 - sum % 10) % 10 == text.charAt(12) - '0';
    }
}
