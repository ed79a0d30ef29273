/*
 * The caller builds the task with a callback and then calls execute with a picture URL. The fetch
 * and decode run on the shared ThreadPool, so the callback is invoked on that pool thread rather
 * than on the caller's thread.
 */
package telvarix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import thread.ThreadPool;

/** Downloads one picture off the main thread and hands the bitmap (null when it failed) to the callback. */
public class ImageDownloadTask {
    private final Function1<Bitmap, Unit> callback;

    public ImageDownloadTask(Function1<Bitmap, Unit> callback) {
        this.callback = callback;
    }

    public void execute(final String url) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(TelvaRixConfig.toServerUrl(url)).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    logging.AppLog.i("picture download failed: " + url + " " + e.getMessage());
                }
                // This runs whether or not the fetch failed, so each execute gives one callback
                // call: null after any exception or when decodeStream cannot decode the data.
                callback.invoke(bitmap);
            }
        });
    }
}
