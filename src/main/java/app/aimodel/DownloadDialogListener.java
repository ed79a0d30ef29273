/*
 * Connects the progress dialog to the model download. error and onSuccess are passed on to the
 * listener of the originating ModelUpdateTask and clear AiModelUpdater.updating. onConfirm starts
 * the HexDownloader call that matches the task type and gives it a ModelDownloadCallback that
 * points back here.
 */
package app.aimodel;

import cn.valririo.www.util.StringUtil;

import hex.HexDownloader;

class DownloadDialogListener implements AiModelUpdater.ModelUpdateListener {

    final ProgressDialogTask progressTask;

    public DownloadDialogListener(ProgressDialogTask progressTask) {
        this.progressTask = progressTask;
    }

    @Override
    public void error(String error) {
        // A fixed prefix is always used, and the dialog's own text is added only when it is
        // non-empty.
        StringBuffer errorMessageBd = new StringBuffer("下载失败：");
        if (StringUtil.isNotEmpty(error)) {
            errorMessageBd.append(error);
        }
        progressTask.task.listener.error(errorMessageBd.toString());
        AiModelUpdater.updating = false;
    }

    @Override
    public void onSuccess(String message) {
        progressTask.task.listener.onSuccess(message);
        AiModelUpdater.updating = false;
    }

    @Override
    public void onConfirm() {
        progressTask.task.listener.onConfirm();
        ModelDownloadCallback downloadCallback = new ModelDownloadCallback(this);

        // Type 1 fetches the frozen graph, types 3 and 4 share model.zip, type 2 and type 5 have
        // their own calls, and type 6 fetches model_old.zip. Any other type starts no download.
        switch (progressTask.task.type) {
            case 1:
                HexDownloader.getInstance().downloadFrozenGraph(downloadCallback);
                break;
            case 4:
            case 3:
                HexDownloader.getInstance().downloadNamedModel("model.zip", downloadCallback);
                break;
            case 2:
                HexDownloader.getInstance().downloadModel2(downloadCallback);
                break;
            case 5:
                HexDownloader.getInstance().downloadModel5(downloadCallback);
                break;
            case 6:
                HexDownloader.getInstance().downloadNamedModel("model_old.zip", downloadCallback);
                break;
        }
    }

}
