/*
 * Downloads AI model files for the logged-in account. Each public method builds a URL from a fixed
 * store path, the lower-cased account name and a file name. download then submits one
 * TelvaRixConfig.downloadFile call to the thread pool, saving under StoragePaths.modelDir with
 * that file name. The caller's callback gets an empty AiRespondData on success or the message on
 * failure, on whatever thread the downloader calls back on.
 */
package hex;

import java.io.File;
import java.util.Locale;

import app.settings.StoragePaths;
import callback.DataSyncCallback;
import cn.valririo.www.app.AppState;
import cn.valririo.www.vo.ai.AiRespondData;
import telvarix.TelvaRixConfig;
import thread.ThreadPool;

/**
 * Fetches the AI model files of the account into StoragePaths.modelDir on a worker thread: the frozen
 * graph from the model store (files.example/models/ACCOUNT/) and the zipped models from the fresh
 * model store (aimodel.example/fresh_models/ACCOUNT/).
 */
public class HexDownloader {

    private static final HexDownloader INSTANCE = new HexDownloader();

    public interface DownloadCallback {
        void success(AiRespondData data);

        void error(String error);
    }

    public static HexDownloader getInstance() {
        return INSTANCE;
    }

    private static String account() {
        return AppState.valririoAccount.getAccount().toLowerCase(Locale.ROOT);
    }

    public void downloadFrozenGraph(DownloadCallback callback) {
        download("https://files.example/models/" + account() + "/frozen_inference_graph.rknn", "frozen_inference_graph.rknn", callback);
    }

    public void downloadNamedModel(String fileName, DownloadCallback callback) {
        download("https://aimodel.example/fresh_models/" + account() + "/" + fileName, fileName, callback);
    }

    public void downloadModel2(DownloadCallback callback) {
        // The zip is saved as it is; nothing here unpacks it.
        downloadNamedModel("model2.zip", callback);
    }

    public void downloadModel5(DownloadCallback callback) {
        downloadNamedModel("model5.zip", callback);
    }

    private void download(final String url, final String fileName, final DownloadCallback callback) {
        // The call returns at once. Each call queues its own download, so two calls for the same
        // file may run together on the same target path.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TelvaRixConfig.downloadFile(StoragePaths.modelDir + File.separator + fileName, url, new DataSyncCallback() {
                    @Override
                    public void success() {
                        // Success carries only an empty AiRespondData; the saved path follows from
                        // modelDir and the file name.
                        callback.success(new AiRespondData());
                    }

                    @Override
                    public void error(String message) {
                        callback.error(message);
                    }
                });
            }
        });
    }
}
