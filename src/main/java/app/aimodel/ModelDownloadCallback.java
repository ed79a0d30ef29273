/*
 * Handles the end of a download started from DownloadDialogListener. On success it saves a fresh
 * AiCalculateRods row with the user id for each recognised file in the dialog's file list. The
 * model files store the model time and the libusb zip stores the code time. It then reports
 * success to the task listener and clears AiModelUpdater.updating. On error it reports a prefixed
 * message and clears the same flag.
 */
package app.aimodel;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.AiModelFile;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.FileUtils;
import cn.valririo.www.vo.ai.AiCalculateRods;
import cn.valririo.www.vo.ai.AiRespondData;

import hex.HexDownloader;

import app.settings.StoragePaths;

import app.db.AiCalculateRodsTable;

import logging.AppLog;

import cn.valririo.www.app.AppState;

import java.io.File;
import java.util.List;

class ModelDownloadCallback implements HexDownloader.DownloadCallback {

        final DownloadDialogListener dialogListener;

        ModelDownloadCallback(DownloadDialogListener downloadDialogListener) {
            this.dialogListener = downloadDialogListener;
        }

        @Override
        public void success(AiRespondData data) {
            // 保存各个文件的更新时间
            for (AiModelFile file : (List<AiModelFile>) dialogListener.progressTask.fileList) {
                // This is the time that AiModelUpdater.checkAndUpdate later compares against the
                // server's Last-Modified value. Storing it stops the same file from being fetched
                // again.
                if ("frozen_inference_graph.rknn".equals(file.getFileName()) || "model.zip".equals(file.getFileName())) {
                    AiCalculateRods aiCalculateRods = new AiCalculateRods();
                    aiCalculateRods.setUserId(AppState.valririoAccount.getUserId());
                    aiCalculateRods.setRknnLastModifiedTime(file.getLastModifiedTime());
                    AiCalculateRodsTable.getInstance().save(aiCalculateRods);
                    AppLog.i("dbg---->保存模型更新时间成功" + file.getLastModifiedTime());
                } else if ("pspl_libusb.zip".equals(file.getFileName())) {
                    AiCalculateRods aiCalculateRods = new AiCalculateRods();
                    aiCalculateRods.setUserId(AppState.valririoAccount.getUserId());
                    aiCalculateRods.setCodeLastModifiedTime(file.getLastModifiedTime());
                    AiCalculateRodsTable.getInstance().save(aiCalculateRods);
                    AppLog.i("dbg---->保存代码更新时间成功" + file.getLastModifiedTime());
                }

            }

            // For type 4 the model directory is kept. Every other type deletes
            // StoragePaths.modelDir before success is reported.
            if (dialogListener.progressTask.task.type == 4) {
                dialogListener.progressTask.task.listener.onSuccess(ManagerApp.getInstance().getString(R.string.operation_success));
                AiModelUpdater.updating = false;
            } else {
                FileUtils.delete(new File(StoragePaths.modelDir));
                dialogListener.progressTask.task.listener.onSuccess(ManagerApp.getInstance().getString(R.string.operation_success));
                AiModelUpdater.updating = false;
            }
        }

        @Override
        public void error(String error) {
            // The error text is appended with no emptiness check, unlike the check in
            // DownloadDialogListener.error.
            StringBuffer errorMessageBd = new StringBuffer("更新失败：");
            errorMessageBd.append(error);
            dialogListener.progressTask.task.listener.error(errorMessageBd.toString());
            AiModelUpdater.updating = false;
        }

    }
