/*
 * Shows a bare progress spinner and, once shown, downloads the given model files on a pool thread
 * through FileDownloader. A wrapping listener closes the dialog on the UI thread after the last
 * file or the first failure. It passes every callback on to the caller's listener.
 */
package download;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import java.util.List;

import cn.valririo.www.mo.AiModelFile;
import downloader.FileDownloader;
import thread.ThreadPool;

/**
 * A spinner shown while model files download (FileDownloader); it closes when they are all there or
 * one fails, then the listener hears how it went.
 */
public class ModelDownloadDialog extends Dialog {
    private final Activity activity;
    private final List<AiModelFile> files;
    private final FileDownloader.ModelUpdateListener listener;

    public ModelDownloadDialog(Activity activity, List<AiModelFile> files, boolean cancelable, int themeResId,
                               FileDownloader.ModelUpdateListener listener) {
        super(activity, themeResId);
        this.activity = activity;
        this.files = files;
        this.listener = listener;
        setCancelable(cancelable);
        // The only content is a ProgressBar, so the dialog shows no text, file name or percentage.
        setContentView(new ProgressBar(activity));
    }

    @Override
    public void show() {
        super.show();
        // Each call to show() submits its own download, so showing the dialog again while one runs
        // starts a second pass over the same files.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileDownloader.download(files, new FileDownloader.ModelUpdateListener() {
                    @Override
                    public void onConfirm() {
                        // dismiss has to run on the UI thread, so it is posted. The caller's
                        // onConfirm then runs on the pool thread and may run before the dialog is
                        // gone.
                        activity.runOnUiThread(ModelDownloadDialog.this::dismiss);
                        listener.onConfirm();
                    }

                    @Override
                    public void onSuccess(String path) {
                        // A finished file leaves the dialog open; only completion or an error
                        // closes it.
                        listener.onSuccess(path);
                    }

                    @Override
                    public void error(String msg) {
                        activity.runOnUiThread(ModelDownloadDialog.this::dismiss);
                        listener.error(msg);
                    }
                });
            }
        });
    }
}
