/*
 * Connects screens to AiSyncManager for two jobs: loading a model, and replacing or extending the
 * loaded study list with one that another device backed up. Loading a ModelHolder runs on
 * AiSyncManager's single executor and reports from there. Syncing downloads a zip first, then
 * unpacks and learns it on a ThreadPool thread.
 */
package aisync;

import androidx.annotation.NonNull;

import java.io.File;

import aimodel.AiModel;
import aimodel.ModelHolder;
import callback.DataSyncCallback;
import cn.valririo.www.util.ZipUtil;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import download.DownloadCallback;
import download.DownloadManager;
import download.DownloadTask;
import telvarix.StudyDataManager;
import thread.ThreadPool;

/** Loads the AI model with its study list, and takes another device's study list over; callbacks may be null. */
public class ServerUrlProvider {

    /** Loads the model's study list (again when reload); a model without one (the tflite model) needs only the recognizer. */
    public static void loadModel(BaseActivity activity, AiModel model, boolean reload, final DataSyncCallback callback) {
        // A null model also lands here, since null is not a ModelHolder, so it reports success
        // once the recognizer exists.
        if (!(model instanceof ModelHolder)) {
            AiSyncManager.instance.initRecognizer();
            if (callback != null) {
                callback.success();
            }
            return;
        }
        AiSyncManager.instance.loadModel(activity, (ModelHolder) model, reload, new ModelLoadCallback() {
            @Override
            public void onLoaded(AiModel loaded) {
                // Loading leaves nothing further to wait for, so being loaded is reported as
                // success.
                success();
            }

            @Override
            public void success() {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void error(String message) {
                if (callback != null) {
                    callback.error(message);
                }
            }
        });
    }

    /**
     * Downloads the study list that the device (userId, deviceId) backed up, unzips it into the model's
     * folder and learns it: in place of the current list with coverage, added to it without.
     */
    public static void syncStudyList(BaseActivity activity, String userId, String deviceId, final boolean coverage, final ModelHolder holder, final DataSyncCallback callback) {
        // task keeps the local path the zip is saved to, which is read again once the download
        // succeeds.
        final DownloadTask task = new DownloadTask(activity, StudyDataManager.buildCustFileUrl(userId, deviceId, holder));
        new DownloadManager().execute(task, new DownloadCallback() {
            @Override
            public void updateProgress(int progress) {
            }

            @Override
            public void failure(@NonNull String reasonShort) {
                if (callback != null) {
                    callback.error(reasonShort);
                }
            }

            @Override
            public void success() {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Unpacks into the holder's folder, which is where StudyEngine.load
                            // looks for the study list file and the .feat files.
                            ZipUtil.unzip(new File(task.getLocalPath()), new File(holder.getLocalDir()), true);
                            StudyEngine engine = AiSyncManager.instance.getStudyEngine();
                            // No engine exists until a model has been loaded, or after unload; the
                            // unpacked files stay on disk, but nothing is learned.
                            if (engine == null) {
                                if (callback != null) {
                                    callback.error("识别未初始化，请稍后重试");
                                }
                                return;
                            }
                            // coverage true means append false, so the learned list is cleared
                            // first and the other device's list replaces it. A different client
                            // type makes load drop each image whose feature file length does not
                            // match this recognizer.
                            int result = engine.syncData(!coverage, StudyDataManager.isSameClientType(holder));
                            if (callback == null) {
                                return;
                            }
                            if (result == StudyEngine.SUCCESS) {
                                callback.success();
                            } else {
                                callback.error(engine.getErrorMessage(result));
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.error(e.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }
}
