package bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Bitmap helpers for printing. */
public class BitmapUtil {

    /** A black-and-white copy: pixels darker than mid-grey become black, the rest white. */
    public static Bitmap toMonochrome(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = BitmapEncoder.isDark(pixels[i], 128) ? Color.BLACK : Color.WHITE;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }
}
