/*
 * Decides whether a newer AI model has to be downloaded, and starts that download. When the
 * learned list is enabled, each stored learned-list entry is parsed into an AiSyncCmd and handed
 * to SyncHelper, and no remote check is made. Otherwise, while autoCheck is still set, a pool
 * thread reads the remote file's Last-Modified header. It compares that value with the time saved
 * for the user in AiCalculateRodsTable and calls startUpdate when the two differ or no time is
 * saved. startUpdate is guarded by the static updating flag, which the dialog listener and the
 * download callback clear once a download ends.
 */
package app.aimodel;

import telvarix.TelvaRixConfig;

import app.sync.SyncHelper;

import cn.valririo.www.mo.AiSyncCmd;
import cn.valririo.www.mo.LearnedListManagement;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.ai.AiCalculateRods;

import app.db.AiCalculateRodsTable;
import data.LearnedListTable;

import json.JsonParser;

import logging.AppLog;

import cn.valririo.www.app.AppState;

import thread.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AiModelUpdater {

    /**
     * Cleared just before the first remote check is queued, so later calls skip the check until
     * something sets it to true again.
     */
    public static boolean autoCheck = true;
    /**
     * Set by startUpdate and cleared by DownloadDialogListener or ModelDownloadCallback. While it
     * is true, a second startUpdate only reports an error to its listener.
     */
    public static boolean updating = false;

    public static void checkAndUpdate(BaseActivity activity, final ModelUpdateListener listener) {
        if (TelvaRixConfig.isLearnedListEnabled()) {
            ArrayList<LearnedListManagement> learnList = LearnedListTable.getInstance().queryAll();
            if (CollectionUtil.isNotEmpty(learnList)) {
                for (LearnedListManagement learn : learnList) {
                    // An entry whose JSON yields null from fromJson is skipped, and the remaining
                    // entries are still replayed.
                    AiSyncCmd aiSyncCmd = JsonParser.fromJson(learn.getJson(), AiSyncCmd.class);
                    if (aiSyncCmd != null) {
                        SyncHelper.getInstance().handleAiSyncCmd(aiSyncCmd);
                    }
                }
            }
        } else if (autoCheck) {
            // The flag is cleared before the thread runs, so a check that fails still counts as
            // done.
            autoCheck = false;
            // 获取Rknn文件更新时间，并与本地记录的更新时间比对，如果不同则重新下载模型
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Without a cached account there is no path to build, so the listener gets
                        // an error and nothing is queried.
                        if (AppState.valririoAccount == null || AppState.valririoAccount.getAccount() == null) {
                            listener.error("账号缓存获取异常，请重启软件尝试");
                            return;
                        }
                        String rknnFileLastModifiedTime;
                        // 1 selects the collect-mode graph and 4 the fresh-model zip. The value
                        // travels through ModelUpdateTask and later picks the downloader call in
                        // DownloadDialogListener.onConfirm.
                        int modelFileType = 1;
                        // Lowercased with Locale.ROOT so the path does not change with the device
                        // language, for example a Turkish dotless i.
                        String account = AppState.valririoAccount.getAccount().toLowerCase(Locale.ROOT);
                        String filePath = null;
                        // Collect mode wins when both flags are on. With neither flag set,
                        // filePath stays null and the whole check is skipped.
                        if (TelvaRixConfig.isCollectEnabled()) {
                            filePath = "https://files.example/models/" + account + File.separator + "frozen_inference_graph.rknn";
                            modelFileType = 1;
                        } else if (TelvaRixConfig.isFreshModelEnabled()) {
                            filePath = "https://aimodel.example/fresh_models/" + account + File.separator + "model.zip";
                            modelFileType = 4;
                        }
                        if (StringUtil.isNotEmpty(filePath)) {
                            // 直接获取文件更新时间
                            AppLog.i("dbg---->filePath = " + filePath);
                            // Any IOException from the header request leaves the try block, so no
                            // comparison or update happens on that run.
                            rknnFileLastModifiedTime = fetchLastModified(filePath);
                            AppLog.i("dbg---->rknnModifiedTime = " + rknnFileLastModifiedTime);

                            // 获取本地更新时间
                            boolean needUpdate = rknnFileLastModifiedTime != null;
                            // Rows are matched by the user id converted to a string.
                            List<AiCalculateRods> rods = AiCalculateRodsTable.getInstance().queryRods("userId=?", new String[]{AppState.valririoAccount.getUserId() + ""});
                            // On the first run a row with a null time is saved and, when the
                            // server has the file, the download starts at once.
                            if (CollectionUtil.isEmpty(rods)) {
                                AppLog.i("dbg--->第一次插入数据库calculateRods");
                                AiCalculateRods aiCalculateRods = new AiCalculateRods();
                                aiCalculateRods.setUserId(AppState.valririoAccount.getUserId());
                                aiCalculateRods.setRknnLastModifiedTime(null);
                                AiCalculateRodsTable.getInstance().save(aiCalculateRods);
                            } else {
                                // Only the first row for the user is compared. Example: a server
                                // time of A against a stored A gives false, against a stored B
                                // gives true, and against no stored time gives true.
                                AiCalculateRods localData = rods.get(0);
                                AppLog.i("dbg--->server rknnTime = " + rknnFileLastModifiedTime + "  local rknnTime = " + localData.getRknnLastModifiedTime());
                                needUpdate = rknnFileLastModifiedTime != null && needsUpdate(rknnFileLastModifiedTime, localData.getRknnLastModifiedTime());
                            }
                            if (needUpdate) {
                                startUpdate(activity, account, modelFileType, listener);
                            }
                        }
                    } catch (IOException e) {
                        // The failure is only printed, and the listener is not called on this
                        // path.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Compares the two times as plain strings, not as dates, so any difference in text, including
     * formatting, counts as a change. An empty or null local time always means an update is
     * needed.
     */
    private static boolean needsUpdate(String rknnFileLastModifiedTime, String localLastModifiedTime) {
        if (StringUtil.isEmpty(localLastModifiedTime)) {
            AppLog.i("dbg---->本地没有时间记录则需要更新");
            return true;
        } else {
            return !localLastModifiedTime.equals(rknnFileLastModifiedTime);
        }
    }

    /**
     * Requests TelvaRixConfig.toServerUrl(filePath). The request is sent when the header is first
     * read, and Last-Modified is passed through DateUtil.formatLastModified. disconnect runs in
     * finally, so the connection is released even when formatting throws.
     */
    static String fetchLastModified(String filePath) throws IOException {
        AppLog.i("dbg---->getFileLastModifiedTime...filePath = " + filePath);
        URL url = new URL(TelvaRixConfig.toServerUrl(filePath));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        String lastModifiedTime;
        try {
            lastModifiedTime = DateUtil.formatLastModified(connection.getHeaderField("Last-Modified"));
        } finally {
            connection.disconnect();
        }
        AppLog.i("dbg---->getFileLastModifiedTime...lastModifiedTime = " + lastModifiedTime);
        return lastModifiedTime;
    }

    /**
     * Hands the work to a ModelUpdateTask on the thread pool. The flag test and its set are not
     * atomic, so callers rely on the flag only to catch a repeat call.
     */
    public static void startUpdate(BaseActivity activity, String account, int modelFileType, ModelUpdateListener listener) {
        if (!updating) {
            updating = true;
            ModelUpdateTask task = new ModelUpdateTask(modelFileType, account, activity, listener);
            ThreadPool.getInstance().execute(task);
        } else {
            listener.error("请勿重复更新");
        }
    }

    /**
     * Receives the outcome of an update. error and onSuccess end a run, and onConfirm is forwarded
     * when the user accepts the download in the progress dialog.
     */
    public interface ModelUpdateListener {
        void error(String error);

        void onSuccess(String message);

        void onConfirm();
    }
}
