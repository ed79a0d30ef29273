package cn.valririo.www.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import api.ApiConfig;

/** Image paths and URLs, bitmap files and crops, and table labels for receipts. */
public class ImagePathUtil {

    /** A server image path with forward slashes and no leading slash ("" for null). */
    public static String normalizePath(String path) {
        if (path == null) {
            return "";
        }
        String p = path.trim().replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    /** The full URL of a server image path; a path that already is a URL is kept. */
    public static String buildImageUrl(String path) {
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            return path;
        }
        String host = ApiConfig.getImageHost();
        if (host == null) {
            host = "";
        }
        return (host.endsWith("/") || host.isEmpty() ? host : host + "/") + normalizePath(path);
    }

    /** The part of bitmap inside rect (clamped to the bitmap). */
    public static Bitmap crop(Rect rect, Bitmap bitmap) {
        int left = Math.max(0, rect.left);
        int top = Math.max(0, rect.top);
        int right = Math.min(bitmap.getWidth(), rect.right);
        int bottom = Math.min(bitmap.getHeight(), rect.bottom);
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    /** Writes the bitmap as PNG to path, creating its directory. */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The image file at path, scaled down by powers of two to fit maxWidth × maxHeight; null when unreadable. */
    public static Bitmap loadBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while ((maxWidth > 0 && bounds.outWidth / (sample * 2) >= maxWidth)
                || (maxHeight > 0 && bounds.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
