/*
 * Parses the terminal's signature string into points and sizes a white bitmap to the drawn extent.
 * It strokes consecutive points as black lines, then writes the image as JPEG or PNG.
 */
package paxutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the terminal's signature data ("x,y^x,y^...", the point 0,65535 lifts the pen) into an image file.
 */
public class SignatureSaver {

    public static void save(String signData, String format, String filename) throws Exception {
        List<int[]> points = new ArrayList<>();
        int maxX = 1, maxY = 1;
        for (String part : signData.split("\\^")) {
            String[] xy = part.trim().split(",");
            // Pieces that are not "x,y", such as an empty trailing piece, are skipped; a
            // non-numeric value throws NumberFormatException out of save.
            if (xy.length != 2) {
                continue;
            }
            int x = Integer.parseInt(xy[0].trim());
            int y = Integer.parseInt(xy[1].trim());
            points.add(new int[]{x, y});
            // Pen-up points are kept out of the extent so that y=65535 doesn't size the image.
            if (y != 65535) {
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }
        }
        // A 10-pixel margin is added: max 300,120 gives a 310×130 image, and no points give 11×11.
        Bitmap bitmap = Bitmap.createBitmap(maxX + 10, maxY + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
        int[] last = null;
        for (int[] p : points) {
            if (p[1] == 65535) {
                // Clearing last ends the stroke, so the next point starts a new line instead of
                // joining the previous one.
                last = null;
                continue;
            }
            if (last != null) {
                canvas.drawLine(last[0], last[1], p[0], p[1], paint);
            }
            last = p;
        }
        // Any format other than jpg or jpeg gives PNG, for which the quality 100 has no effect.
        Bitmap.CompressFormat compress = "jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format)
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(filename)) {
            bitmap.compress(compress, 100, out);
        }
    }
}
