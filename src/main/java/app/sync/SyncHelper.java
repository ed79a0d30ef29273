package app.sync;

import java.io.File;
import java.util.ArrayList;

import callback.DataSyncCallback;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.AiSyncCmd;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import logging.AppLog;
import telvarix.StudyDataManager;
import telvarix.TelvaRixConfig;

/** Replays the AI cloud's study commands and uploads this device's data for support. */
public class SyncHelper {
    private static final SyncHelper instance = new SyncHelper();

    public static SyncHelper getInstance() {
        return instance;
    }

    /** Learns the command's pictures one after another into the loaded study list. */
    public void handleAiSyncCmd(AiSyncCmd aiSyncCmd) {
        if (CollectionUtil.isEmpty(aiSyncCmd.getParams())) {
            return;
        }
        StudyDataManager.studyParamsSequentially(aiSyncCmd, new ArrayList<>(aiSyncCmd.getParams()), new DataSyncCallback() {
            @Override
            public void success() {
                AppLog.i("ai sync command learned");
            }

            @Override
            public void error(String message) {
                AppLog.i("ai sync command failed: " + message);
            }
        });
    }

    /**
     * Uploads the local database to the account's debug folder for this device; the result is posted as a
     * ProgressEvent (100 done, -1 failed).
     */
    public void resetAllDebugData() {
        File database = ManagerApp.getInstance().getDatabasePath("valririo_pos.db");
        String account = AppState.valririoAccount == null ? "" : AppState.valririoAccount.getAccount();
        TelvaRixConfig.upload(false, 300, database.getName(), "debug/" + account + "/" + ClickGuard.getDeviceUid() + "/",
                database.getAbsolutePath(), new TelvaRixConfig.UploadCallback() {
                    @Override
                    public void onProgress(long progress) {
                    }

                    @Override
                    public void onComplete(boolean success, String error) {
                        ProgressEvent event = new ProgressEvent();
                        event.setProgress(success ? 100 : -1);
                        BusProvider.getInstance().post(event);
                    }
                });
    }
}
