// Stand-in for the Luban image-compression library (not served by the Maven registry): it compresses nothing and
// hands the original file to the listener, or the error when the file is missing.
package top.zibin.luban;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;

public class Luban {

    private String path;
    private OnCompressListener listener;

    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban load(String path) {
        this.path = path;
        return this;
    }

    public Luban ignoreBy(int sizeKb) {
        return this;
    }

    public Luban setTargetDir(String dir) {
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        listener.onStart();
        File file = new File(path);
        if (file.exists()) {
            listener.onSuccess(file);
        } else {
            listener.onError(new FileNotFoundException(path));
        }
    }
}
