/*
 * An implementation draws QR codes, barcodes and EAN codes as bitmaps at the sizes asked, reports
 * the QR margin and module size, and tells whether a text is an EAN code.
 */
package printcore;

import android.graphics.Bitmap;
import android.text.TextPaint;

/** QR codes and barcodes drawn for printing. */
public interface BarcodeEncoder {
    int getQrCodeMargin();

    int getQrCodeModuleSize();

    Bitmap encodeQrCode(String content, int size);

    Bitmap encodeBarcode(String text, int barcodeWidth, int barcodeHeight, boolean showText);

    Bitmap encodeQuickQrCode(String text, int qrCodeSize);

    Bitmap encodeEan(String text);

    Bitmap encodeBarcodeWithPaint(String barcode, int imageWidth, int imageHeight, boolean showText, TextPaint barcodePaint);

    boolean isEanCode(String text);
}
