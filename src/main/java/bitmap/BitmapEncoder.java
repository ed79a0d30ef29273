package bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/** Encodes a bitmap as an ESC/POS raster image (GS v 0), dark pixels printed. */
public class BitmapEncoder {

    private static final int DEFAULT_THRESHOLD = 128;

    /**
     * offset: blank dots left of the image; threshold: luminance (0-255) below which a pixel
     * prints, 128 when blank or not a number. Transparent pixels never print.
     */
    public byte[] encode(Bitmap bitmap, int offset, String threshold) {
        int limit = parseThreshold(threshold);
        int left = Math.max(0, offset);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int bw = (w + left + 7) / 8;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] head = {0x1d, 0x76, 0x30, 0x00, (byte) (bw & 0xff), (byte) (bw >> 8), (byte) (h & 0xff), (byte) (h >> 8)};
        buf.write(head, 0, head.length);
        for (int y = 0; y < h; y++) {
            for (int xb = 0; xb < bw; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit - left;
                    if (x >= 0 && x < w && isDark(bitmap.getPixel(x, y), limit)) {
                        b |= 0x80 >> bit;
                    }
                }
                buf.write(b);
            }
        }
        return buf.toByteArray();
    }

    static boolean isDark(int c, int limit) {
        int lum = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
        return Color.alpha(c) > 127 && lum < limit;
    }

    private static int parseThreshold(String threshold) {
        try {
            return threshold == null || threshold.trim().isEmpty() ? DEFAULT_THRESHOLD : Integer.parseInt(threshold.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_THRESHOLD;
        }
    }
}
