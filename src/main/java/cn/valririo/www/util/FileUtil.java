package cn.valririo.www.util;

import android.os.Environment;

import java.io.File;

import cn.valririo.www.app.ManagerApp;

/** Where the app keeps its files, and small file checks. */
public class FileUtil {

    /** The app's external files directory, or its internal one when there is no external storage. */
    public static String getRootPath() {
        File dir = ManagerApp.getInstance().getExternalFilesDir(null);
        return (dir != null ? dir : ManagerApp.getInstance().getFilesDir()).getAbsolutePath();
    }

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static File getFile(String path) {
        return new File(path);
    }

    /** Creates dir and its parents; true when it exists afterwards. */
    public static boolean mkdirs(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
