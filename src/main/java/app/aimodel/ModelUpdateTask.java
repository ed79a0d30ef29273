/*
 * Runs as a Runnable that reads the server's last-modified time of one model file, with the file
 * name chosen by type and the host by whether type is 1. On an IOException it clears
 * AiModelUpdater.updating and passes the message to the listener. On success it posts a
 * ProgressDialogTask with the one-file list to the activity's UI thread.
 */
package app.aimodel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.AiModelFile;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/**
 * Reads the server times of the model files of one type (1 frozen graph, 2 and 5 the numbered
 * models, 3 and 4 model.zip, 6 model_old.zip), then shows them in the download dialog.
 */
class ModelUpdateTask implements Runnable {

    final int type;
    final String account;
    final BaseActivity activity;
    final AiModelUpdater.ModelUpdateListener listener;

    ModelUpdateTask(int type, String account, BaseActivity activity, AiModelUpdater.ModelUpdateListener listener) {
        this.type = type;
        this.account = account;
        this.activity = activity;
        this.listener = listener;
    }

    private String fileName() {
        // Types 3 and 4, and any other unlisted type, fall to model.zip.
        switch (type) {
            case 1:
                return "frozen_inference_graph.rknn";
            case 2:
                return "model2.zip";
            case 5:
                return "model5.zip";
            case 6:
                return "model_old.zip";
            default:
                return "model.zip";
        }
    }

    @Override
    public void run() {
        String name = fileName();
        // Type 1 is fetched from one host and every other type from another; account is a path
        // segment in both.
        String url = type == 1 ? "https://files.example/models/" + account + "/" + name
                : "https://aimodel.example/fresh_models/" + account + "/" + name;
        List<AiModelFile> files = new ArrayList<>(1);
        try {
            files.add(new AiModelFile(url, name, AiModelUpdater.fetchLastModified(url)));
        } catch (IOException e) {
            // Clears the shared flag before reporting, so it does not stay set after a failed
            // read.
            AiModelUpdater.updating = false;
            listener.error(e.getMessage());
            return;
        }
        // The dialog is shown from the UI thread, since views must be touched there.
        activity.runOnUiThread(new ProgressDialogTask(this, files));
    }
}
