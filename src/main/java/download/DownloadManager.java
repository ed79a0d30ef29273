/*
 * Runs each download on the shared thread pool and relays the server download's outcome to a
 * DownloadCallback.
 */
package download;

import callback.DataSyncCallback;
import telvarix.TelvaRixConfig;
import thread.ThreadPool;

/** Fetches a DownloadTask's file (through the app's server) on a worker thread. */
public class DownloadManager {

    public void execute(final DownloadTask task, final DownloadCallback callback) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TelvaRixConfig.downloadFile(task.getLocalPath(), task.getUrl(), new DataSyncCallback() {
                    @Override
                    public void success() {
                        // Progress is reported once, as 100, right before success. A failure gets
                        // no progress update, only the server's message.
                        callback.updateProgress(100);
                        callback.success();
                    }

                    @Override
                    public void error(String message) {
                        callback.failure(message);
                    }
                });
            }
        });
    }
}
