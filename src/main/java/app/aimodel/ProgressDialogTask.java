/*
 * Runnable that replaces the activity's loading indicator with a ProgressDialog listing the files
 * to download, wired to a DownloadDialogListener. It holds the file list and the task that the
 * listener and the download callback read later. For type 4, cancelling the dialog is turned off.
 */
package app.aimodel;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

import java.util.List;

import dialog.ProgressDialog;

class ProgressDialogTask implements Runnable {

        final List fileList;
        final ModelUpdateTask task;

        ProgressDialogTask(ModelUpdateTask task, List list) {
            this.task = task;
            this.fileList = list;
        }

        @Override
        public void run() {
            task.activity.hideLoading();

            ProgressDialog progressDialog = new ProgressDialog(task.activity, fileList, true, R.style.TransParentDialogStyle, new DownloadDialogListener(this));
            progressDialog.show();
            if (task.type == 4) {
                progressDialog.setAllowCancel(false);
            }
        }
    }
