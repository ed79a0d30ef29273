// Stand-in for the Luban image-compression library (not served by the Maven registry): a picture larger than the
// ignoreBy size is scaled down by halves (to at most 1280 px a side) and saved as JPEG in the target folder; a smaller
// one is handed on as it is; a missing or unreadable file gives the error.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {

    private String path;
    private OnCompressListener listener;
    private int ignoreKb = 100;
    private String targetDir;

    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban load(String path) {
        this.path = path;
        return this;
    }

    public Luban ignoreBy(int sizeKb) {
        this.ignoreKb = sizeKb;
        return this;
    }

    public Luban setTargetDir(String dir) {
        this.targetDir = dir;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        listener.onStart();
        File file = new File(path);
        if (!file.exists()) {
            listener.onError(new FileNotFoundException(path));
            return;
        }
        if (file.length() <= ignoreKb * 1024L) {
            listener.onSuccess(file);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            listener.onError(new IOException("not a picture: " + path));
            return;
        }
        File out = new File(targetDir == null ? file.getParent() : targetDir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            listener.onSuccess(out);
        } catch (IOException e) {
            listener.onError(e);
        }
    }
}
