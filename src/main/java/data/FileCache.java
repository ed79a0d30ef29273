package data;

import java.io.File;

import cn.valririo.www.app.ManagerApp;

/** Data kept in files of the app's cache folder, one file a key. */
public class FileCache {

    private static File file(String key) {
        return new File(ManagerApp.getInstance().getCacheDir(), key);
    }

    public static boolean contains(String key) {
        return file(key).exists();
    }

    public static void remove(String key) {
        file(key).delete();
    }
}
