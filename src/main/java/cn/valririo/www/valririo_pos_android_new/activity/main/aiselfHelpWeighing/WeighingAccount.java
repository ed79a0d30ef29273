/*
 * Shows the signed-in account on a settings page and runs account and sync actions from its
 * buttons. The views are bound in onCreateView, and one click handler routes each button. Logout
 * clears config, state, preferences and the database on a worker thread, then finishes the
 * activity. Sync asks the system service to sync at most once every five minutes. Data sync clears
 * the sync tables and starts a sync after a dialog is confirmed. A hidden upload button appears on
 * the sixth tap of the account text. Sync progress arrives as bus events in onProgress, which ends
 * the loading state at 100 or -1.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import logging.AppLog;

import app.sync.SyncHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopManualSync;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.ClickGuard;

import com.squareup.otto.Subscribe;

import app.settings.AppSettings2;
import app.settings.ErrorMessages;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import app.db.DatabaseHelper;

public class WeighingAccount extends SettingFragment {

    @BindView(R.id.account_tv)
    TextView accountTv;
    @BindView(R.id.logout)
    Button   logout;
    @BindView(R.id.sync)
    Button   sync;
    @BindView(R.id.data_sync)
    Button   data_sync;
    @BindView(R.id.about_ll)
    LinearLayout aboutLl;
    @BindView(R.id.data_upload)
    Button       data_upload;

    /**
     * Counts taps on the account text and is never reset in this class; the check is for equality,
     * so only the sixth tap reveals the upload button and later taps leave it shown.
     */
    private int tapCount = 0;

    private Unbinder unbinder;

    /**
     * Shows a loading view, then clears local data on a worker thread so the UI thread is not
     * blocked. Afterwards it hides loading and finishes the host activity with result -12345 on
     * the UI thread. If the fragment has no activity by then, nothing is hidden or finished.
     */
    private void clearAccount() {
        AppLog.i("清除账号信息中……");
        showLoading(getString(R.string.account_clearing));

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfig.clearConfig();
                AppState.clear();
                AppConfig.resetPreferences();
                DatabaseHelper.clearDatabase();
                ManagerApp.restartApp(1);
                AppLog.i("清除账号信息完成");

                // The activity is read after the clearing, so it reflects whether the fragment is
                // still attached at that moment; the cast expects a BaseActivity host.
                final BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            activity.setResult(-12345);
                            activity.finish();
                        }
                    });
                }
            }
        });

        thread.start();
    }

    /**
     * Clearing happens only from the confirm callback; cancel and dismiss do nothing, so the
     * account stays as it is.
     */
    private void confirmLogout() {
        BaseDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(R.string.warning, R.string.comfirm_account_logout);
        warningDialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(Intent intent) {
                clearAccount();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
        warningDialogFragment.show(this);
    }

    @OnClick({R.id.account_tv, R.id.logout, R.id.sync, R.id.data_sync, R.id.data_upload})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_tv:
                tapCount++;
                // Taps one to five change nothing; the sixth sets the upload button to VISIBLE.
                if (tapCount == 6) {
                    data_upload.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.logout:
                // A tap that ClickGuard reports as fast returns before the network check, so no
                // dialog opens for it.
                if (ClickGuard.isFastClick()) {
                    return;
                }

                // When offline, the logout confirmation is never shown; a network warning dialog
                // appears instead.
                if (!ErrorMessages.isNetworkAvailable()) {
                    NetWarningDialogFragment.newInstance().show(this);
                    return;
                }

                confirmLogout();
                break;
            case R.id.sync:
                // With no service instance the tap does nothing, not even a toast.
                if (SystemService.getInstance() != null) {
                    // Both times are in whole seconds. For example, a last sync at 10:00:00 and a
                    // tap at 10:04:30 give 270, below 300, so the wait toast shows. At 10:05:00
                    // the difference is exactly 300 and a sync starts.
                    long lastQuerySync = DateUtil.toMillis(AppSettings2.getQuerySyncDatetime()) / 1000;
                    long nowMillis = System.currentTimeMillis() / 1000;
                    long timeMillis = nowMillis - lastQuerySync;
                    long querySyncWait = 5 * 60;
                    if (timeMillis >= querySyncWait) {
                        SystemService.getInstance().syncNow();
                        // The stored time changes only when a sync starts, so refused taps do not
                        // extend the wait.
                        AppSettings2.setQuerySyncDatetime(DateUtil.getDateTimeStr());
                        showToast(R.string.start_sync);
                    } else {
                        showToast(R.string.query_sync_time_less);
                    }
                }
                break;
            case R.id.data_sync:
                //显示手动同步弹窗
                BaseDialogFragment manualSyncDialog = new PopManualSync();
                manualSyncDialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {

                    @Override
                    public void onConfirm(Intent intent) {
                        //开始同步
                        if (!ErrorMessages.isNetworkAvailable()) {
                            // The network check runs after the dialog is confirmed; when offline,
                            // no tables are cleared.
                            showToast(R.string.net_error_warning);
                        } else {
                            // Nothing on this path hides the loading view; it stays until
                            // onProgress gets 100 or -1.
                            showLoading(R.string.start_sync);
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Sync tables are cleared before the sync starts, and both run
                                    // on a worker thread off the UI thread.
                                    DatabaseHelper.clearSyncTables();
                                    DatabaseHelper.startSync();
                                }
                            });

                            thread.start();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                manualSyncDialog.show(this);
                break;
            case R.id.data_upload:
                // Nothing in this method hides the loading view shown here.
                showLoading("数据上传中...");
                SyncHelper.getInstance().resetAllDebugData();
                break;
            default:
                break;
        }
    }

    @Override
    public void invokeCallback() {
        // do nothing
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come before afterViewBound and before accountTv is used below, since the
        // fields are null until then.
        rootView = inflater.inflate(R.layout.fragment_setting_account, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        afterViewBound();
        // Registering lets onProgress receive ProgressEvent posts.
        registerEventBus();

        // Reads AppState.valririoAccount, so the account must be set before this view is created.
        accountTv.setText(getString(R.string.current_account_str) + AppState.valririoAccount.getAccount());

        return rootView;
    }

    @Override
    public boolean isPageVisible() {
        return super.isPageVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields and detaches the click listeners; a second call throws
        // IllegalStateException.
        unbinder.unbind();
    }

    @Subscribe
    public void onProgress(final ProgressEvent result) {
        // The handling is posted to the UI thread, so events posted from a worker thread can still
        // touch the views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int progress = result.getProgress();
                AppLog.i("XXXXXX progress = "+result.getProgress());
                // Only 100 and -1 end a sync; any other value is only logged. Both endings clear
                // the syncing flag and the queue, but only success calls onSyncComplete.
                if (progress == 100) {
                    hideLoading();
                    showToast(R.string.sync_success);
                    DatabaseHelper.onSyncComplete();
                    DatabaseHelper.setSyncing(false);
                    DatabaseHelper.syncQueue.clear();
                } else if (progress == -1) {
                    hideLoading();
                    showToast(R.string.sync_fail);
                    DatabaseHelper.setSyncing(false);
                    DatabaseHelper.syncQueue.clear();
                }
            }
        });
    }
}
