package app.settings;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * The app's folders on shared storage, and small file helpers.
 */
public class StoragePaths {
    public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "pos";
    public static String baseDir = rootDir;
    public static String imageDir = rootDir + File.separator + "image";
    public static String cacheDir = rootDir + File.separator + "cache";
    public static String downloadDir = rootDir + File.separator + "download";
    public static String logDir = rootDir + File.separator + "log";
    public static String modelDir = rootDir + File.separator + "model";

    /** The shared-storage root with a trailing separator, or null when storage is not mounted. */
    public static String getRootPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** The file's text (UTF-8), or null when it is missing or unreadable. */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
