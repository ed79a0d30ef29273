/*
 * An implementation converts bitmaps to printer bytes or monochrome and loads image files within
 * size bounds.
 */
package printcore;

import android.graphics.Bitmap;

/** Turns images into printer bytes. */
public interface BitmapCodec {
    byte[] toPrintBytes(Bitmap bitmap, int offset, String threshold);

    Bitmap toMonochrome(Bitmap src);

    Bitmap loadBitmap(String fileUrl, int maxWidth, int maxHeight);
}
