package downloader;

import java.io.File;
import java.util.List;

import app.settings.StoragePaths;
import callback.DataSyncCallback;
import cn.valririo.www.mo.AiModelFile;
import telvarix.TelvaRixConfig;

/**
 * Fetches model files one after another into StoragePaths.downloadDir under their own names, on the
 * calling thread. A file the store does not have fails with a "FileNotFound" message.
 */
public class FileDownloader {

    public interface ModelUpdateListener {
        /** Every file arrived. */
        void onConfirm();

        /** One file arrived; its local path. */
        void onSuccess(String path);

        void error(String msg);
    }

    public static void download(List<AiModelFile> files, ModelUpdateListener listener) {
        for (AiModelFile modelFile : files) {
            final String path = StoragePaths.downloadDir + File.separator + modelFile.getFileName();
            final String[] failure = new String[1];
            TelvaRixConfig.downloadFile(path, modelFile.getFilePath(), new DataSyncCallback() {
                @Override
                public void success() {
                }

                @Override
                public void error(String message) {
                    failure[0] = message != null && message.endsWith("404") ? "FileNotFound: " + modelFile.getFilePath() : message;
                }
            });
            if (failure[0] != null) {
                listener.error(failure[0]);
                return;
            }
            listener.onSuccess(path);
        }
        listener.onConfirm();
    }
}
