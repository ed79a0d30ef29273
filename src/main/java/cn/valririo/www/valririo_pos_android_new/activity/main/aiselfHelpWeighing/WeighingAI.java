/*
 * Builds and drives the settings screen for AI-assisted weighing: the active recognition mode, how
 * matches are chosen and shown, which USB camera is used and at what resolution, and upkeep of
 * study lists and product mappings. onCreateView binds the views, registers for bus events, loads
 * saved values in initData and then attaches the checkbox listeners in bindSettingListeners. Most
 * choices open a PopValueSelector with an integer request code, and the choice comes back through
 * onSettingEvent, which branches on that same code to apply the value and often persist it.
 * Long-running work such as downloads, model loads and cloud syncs reports through callbacks that
 * return to the UI thread to hide the loading indicator and show a result. invokeCallback writes
 * the screen's remaining values to settings.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.AiModelFile;
import cn.valririo.www.otto.ActivityLifeEvent;
import cn.valririo.www.otto.AiEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.PopStudyListSyncMode;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AccountAuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.AiIdentifyAreasSetting;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopTextInput;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopValueSelector;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DeviceUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.BrotherUser;
import cn.valririo.www.vo.ai.AiFreshMapping;

import com.google.gson.reflect.TypeToken;
import com.pospalai.bean.AiDeviceInfo;
import com.pospalai.bean.GetDeviceInfo;
import com.pospalai.bean.PictureCount;
import com.serenegiant.usb.DeviceFilter;

import app.settings.AppSettings2;
import app.settings.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.belrero.ResultCallback;

import ailabel.ModeLabels;

import aimodel.AiModel;
import aimodel.ModelHolder;
import aimodel.TfliteModel;

import aisync.AiSyncManager;
import aisync.ModelLoadCallback;

import telvarix.AiCloudApi;
import telvarix.TelvaRixConfig;
import telvarix.StudyDataManager;
import telvarix.SyncTargetCallback;

import callback.ApiCallback;
import api.ApiRequestHelper;
import callback.DataSyncCallback;

import camera.SettingsManager;

import app.belrero.BrotherUserCache;
import app.belrero.VipServiceHelper;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import app.db.AiCalculateRodsTable;
import data.FreshMappingTable;
import data.FreshMappingV4Table;

import download.ModelDownloadDialog;

import downloader.FileDownloader;

import json.JsonParser;

import logging.AppLog;

import aisync.ServerUrlProvider;

import api.ApiConfig;
import thread.ThreadPool;

import u.EventManager;

import logger.AppLogger;

/**
 * Extends SettingFragment, which supplies isViewLocked, rootView, isAlive, registerEventBus and
 * the loading, toast and warning helpers used throughout.
 */
public class WeighingAI extends SettingFragment {
    /**
     * Views injected by ButterKnife in onCreateView; they stay null until bind runs, so no method
     * that touches them may be called earlier.
     */
    @BindView(R.id.recognition_mode_rv)
    RecyclerView recognitionModeRv;
    @BindView(R.id.real_time_study_ll)
    LinearLayout real_time_study_ll;
    @BindView(R.id.real_time_study_cb)
    CheckBox realTimeStudyCb;
    @BindView(R.id.backup_study_list_ll)
    LinearLayout backup_study_list_ll;
    @BindView(R.id.clear_study_list_ll)
    LinearLayout clear_study_list_ll;
    @BindView(R.id.synchronous_study_list_ll)
    LinearLayout synchronous_study_list_ll;
    @BindView(R.id.matching_algorithm_rv)
    RecyclerView matchingAlgorithmRv;
    @BindView(R.id.threshold_value_et)
    EditText thresholdValueEt;
    @BindView(R.id.fresh_show_count_ll)
    LinearLayout freshShowCountLl;
    @BindView(R.id.fresh_show_count_tv)
    TextView freshShowCountTv;
    @BindView(R.id.camera_resolution_ll)
    LinearLayout cameraResolutionLl;
    @BindView(R.id.camera_resolution_tv)
    TextView cameraResolutionTv;
    @BindView(R.id.product_camera_ll)
    LinearLayout productCameraLl;
    @BindView(R.id.product_camera_tv)
    TextView productCameraTv;
    @BindView(R.id.identify_areas_setting_ll)
    LinearLayout identifyAreasSettingLl;
    @BindView(R.id.import_preset_data_ll)
    LinearLayout importPresetDataLl;

    /**
     * Mapping rows (sync, upload, clear) are made visible only for the tflite recognition mode in
     * setRecognitionMode.
     */
    @BindView(R.id.sync_mapping_ll)
    LinearLayout syncMappingLl;
    @BindView(R.id.upload_mapping_ll)
    LinearLayout uploadMappingLl;
    @BindView(R.id.clear_mapping_ll)
    LinearLayout clearMappingLl;
    @BindView(R.id.model_download_ll)
    LinearLayout modelDownloadLl;
    @BindView(R.id.matching_algorithm_ll)
    LinearLayout matchingAlgorithmLl;
    @BindView(R.id.model_download_tv)
    TextView modelDownloadTv;
    @BindView(R.id.threshold_value_ll)
    LinearLayout thresholdValueLl;
    @BindView(R.id.fresh_threshold_value_ll)
    LinearLayout freshThresholdValueLl;
    @BindView(R.id.fresh_threshold_value_tv)
    TextView freshThresholdValueTv;
    @BindView(R.id.recognition_speed_ll)
    LinearLayout recognitionSpeedLl;
    @BindView(R.id.recognition_speed_tv)
    TextView recognitionSpeedTv;
    //-----------------4.0-----------------------
    @BindView(R.id.v4_use_gpu_ll)
    LinearLayout v4_use_gpu_ll;
    /**
     * GPU toggle used by the v4 modes; its row is shown only for the fresh and snack v4 modes.
     */
    @BindView(R.id.v4_use_gpu_cb)
    CheckBox v4_use_gpu_cb;
    @BindView(R.id.device_name_tv)
    TextView device_name_tv;

    /**
     * Display labels for recognition speed; recognitionSpeedIndex indexes this array, so the
     * stored index must stay within its length or setting the label throws.
     */
    private String[] speedValues;
    private String[] recognitionModeNames;
    /**
     * Raw mode values from resources, parallel to recognitionModeNames: index i in one names the
     * same mode as index i in the other, and both setRecognitionMode and the mode branch of
     * onSettingEvent depend on that.
     */
    private String[] recognitionModes;
    private String recognitionMode;
    private String[] freshShowCountValues;
    private String freshShowCount;
    private String cameraResolution;
    private String[] cameraResolutions;
    private String[] productCameraNames;
    /**
     * Position of the saved product camera in productCameraNames, used to pre-check the chooser;
     * it stays 0 when the saved value matches none of the attached devices.
     */
    private int productCameraIndex = 0;
    /**
     * Set once initData has run; invokeCallback checks it, so settings are not overwritten from
     * fields that were never loaded.
     */
    private boolean initialized = false;
    /**
     * True while a preset-data import is running, which blocks a second import; showSyncResult
     * clears it on both success and error.
     */
    private boolean busy = false;
    private String[] matchingAlgorithms;
    private String matchingAlgorithm;
    private String[] freshThresholdValues;
    /**
     * Current custom threshold; its string form is compared against freshThresholdValues when the
     * selector opens, so both must be written the same way.
     */
    private float freshThreshold;
    private int recognitionSpeedIndex;
    private String[] thresholdSettings;
    /**
     * Holds the preset-import confirmation while it is open; a non-null value makes
     * importPresetData ignore further taps, and every outcome of the dialog resets it to null.
     */
    private WarningDialogFragment downloadDialog;
    /**
     * Set from the recognition mode when the model download button is pressed: 4 for the second
     * rods-fresh mode, 3 for the second rods mode, otherwise 1.
     */
    private int modelType = 1;
    /**
     * Set just before the real-time checkbox is flipped back in code, so its listener skips that
     * one callback instead of saving the reverted value again.
     */
    private boolean realTimeCheckGuard = false;
    /**
     * Coverage choice from the study-list sync mode dialog; it is kept in a field because
     * syncModel and the device-selection branch of onSettingEvent read it in a later step.
     */
    boolean coverage = false;

    /**
     * Returns true, consuming the key, while the view is locked, so the base handling never sees
     * it; otherwise the superclass decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isViewLocked) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化一些默认值
     */
    protected void initData() {
        // The fragment instance is retained across activity re-creation, so the loaded arrays and
        // the busy and dialog fields survive a configuration change.
        setRetainInstance(true);
        initialized = true;
        speedValues = getResources().getStringArray(R.array.speed_values);
        recognitionModes = getResources().getStringArray(R.array.recognition_mode_fresh);
        // Display names are derived from the raw mode values, so both arrays have the same length
        // and order.
        recognitionModeNames = ModeLabels.INSTANCE.toDisplayNames(requireContext(), recognitionModes);
        recognitionMode = AppSettings2.getRecognitionModeValue();
        freshShowCountValues = getResources().getStringArray(R.array.fresh_show_count);
        matchingAlgorithms = getResources().getStringArray(R.array.matching_algorithm);
        matchingAlgorithm = AppSettings2.getMatchingAlgorithm();
        freshShowCount = AppSettings2.getFreshShowCount();
        freshThresholdValues = getResources().getStringArray(R.array.fresh_threshold_values);
        freshThreshold = AppSettings2.getFreshThresholdValue();
        recognitionSpeedIndex = AppSettings2.getRecognitionSpeedValue();
        thresholdSettings = getResources().getStringArray(R.array.threshold_settings);
        // The model info text comes from the rods table and is shown next to the model download
        // row.
        modelDownloadTv.setText(AiCalculateRodsTable.getInstance().getModelInfo());
        thresholdValueLl.setVisibility(View.VISIBLE);
        // The stored threshold is shown as editable text; invokeCallback reads the field back and
        // stores "50" when it was left empty.
        thresholdValueEt.setText(AppSettings2.getThresholdValue() + "");
        thresholdValueEt.requestFocus();
        SettingsManager settings = SettingsManager.INSTANCE;
        // The current resolution is held as width "x" height, for example 640 and 480 give
        // "640x480"; chooseCameraResolution and the resolution branch compare selector entries
        // against this exact string.
        cameraResolution = TelvaRixConfig.cameraWidth + "x" + TelvaRixConfig.cameraHeight;

        // Runs before the mode is applied so the product camera row is shown whenever a USB camera
        // is present, independent of the mode.
        loadCameraList();//加载USB相机列表
        // first=true applies the saved mode directly: no restart prompt, no binding check, only
        // the field, settings and row visibility are updated.
        setRecognitionMode(true, recognitionMode);
        // Request code 86 ties the matching algorithm selector to the algorithm branch of
        // onSettingEvent.
        setupSelector(86, matchingAlgorithmRv, matchingAlgorithms, matchingAlgorithm);
        // The locally saved name appears at once; getDeviceName may replace it when the server
        // answers.
        device_name_tv.setText(AppSettings2.getDeviceName());
        getDeviceName();//获取设备名称

    }

    /**
     * Asks the cloud API for this device's info and shows the returned device name; the result is
     * cast to GetDeviceInfo, which is what the device-info call returns on success.
     */
    private void getDeviceName() {
        AiCloudApi.getDeviceInfo(new ApiCallback() {
            @Override
            public void success(ApiRespondData result) {
                AppLog.info("dev---->" + result.getRaw());
                // The reply can arrive after the fragment has gone, so the label is updated only
                // when the call succeeded and the fragment is still alive.
                if (result.isSuccess() && isAlive()) {
                    GetDeviceInfo getDeviceInfo = (GetDeviceInfo) result.getResult();
                    String deviceName = getDeviceInfo.getDeviceName();
                    device_name_tv.setText(deviceName);
                }
            }

            // Errors are ignored, leaving the locally saved name on screen.
            @Override
            public void error(ApiRespondData error) {

            }
        });
    }

    /**
     * Download dialog from the most recent syncMapping call.
     */
    ModelDownloadDialog downloadTask;
    /**
     * Other devices of the account, in the same order as deviceNames; the device-selection branch
     * of onSettingEvent picks from it by selector position, so the two arrays must stay aligned.
     */
    AiDeviceInfo[] aiDeviceInfos;
    String[] deviceNames;

    /**
     * 加载USB摄像头列表
     */
    private void loadCameraList() {
        // Lists attached USB cameras and fills productCameraNames with one entry per device,
        // pre-selecting the one saved in settings.
        List<UsbDevice> deviceList = DeviceFilter.getCameraDeviceList(getActivity());
        // With no USB camera the product camera row stays hidden and productCameraNames stays
        // null.
        if (!CollectionUtil.isNotEmpty(deviceList)) {
            return;
        }
        productCameraLl.setVisibility(View.VISIBLE);
        productCameraNames = new String[deviceList.size()];
        String lastSelctPro = AppSettings2.getProductCameraDevice();
        for (int i = 0; i < deviceList.size(); i++) {
            // Each entry reads like "ProductId=1,VendorId=2"; the saved choice is compared as this
            // exact text, so changing the format would lose the saved selection.
            String productCamera = "ProductId=" + deviceList.get(i).getProductId() + "," + "VendorId=" + deviceList.get(i).getVendorId();
            productCameraNames[i] = productCamera;
            if (productCamera.equals(lastSelctPro)) {
                productCameraIndex = i;
                // The label is set only on a match; with no match it keeps its layout text.
                productCameraTv.setText(productCameraNames[i]);
            }
        }

    }

    /**
     * 提示模型更新
     */
    private void confirmModelUpdate(String message) {
        // Shows the confirmation, then on confirm refreshes the model for the current mode; a mode
        // that is neither tflite nor a v4 model does nothing on confirm.
        BaseDialogFragment confirmUpdate = WarningDialogFragment.newInstance(message);
        confirmUpdate.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(Intent data) {
                if (getString(R.string.recognition_mode_tflite).equals(recognitionMode)) {
                    showLoading();
                    // A new TfliteModel is built for the default type in the model directory and
                    // then updated for the stored model type and the lower-cased account name.
                    String type = TfliteModel.Companion.defaultType();
                    final TfliteModel modelUpdater = new TfliteModel(getContext(), type, StoragePaths.modelDir);
                    String merchantName = AppState.sdkUser.getAccount().toLowerCase();
                    modelUpdater.update(AppSettings2.getModelType(), merchantName, new ResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            // Records the update result as 1 or 0, then reloads the model either
                            // way, passing the updater and true to ServerUrlProvider.loadModel.
                            AppSettings2.setFreshModelKey(success ? 1 : 0);
                            ServerUrlProvider.loadModel((BaseActivity) getActivity(), modelUpdater, true, null);
                        }
                    });
                } else if (TelvaRixConfig.isV4Model()) {
                    showLoading();
                    // The holder is kept in the aiModel field so the release callback below
                    // reloads that same instance.
                    aiModel = TelvaRixConfig.getModelHolder();
                    if (aiModel != null) {
                        // The current model is released before ServerUrlProvider.loadModel loads
                        // the same holder again with true.
                        aiModel.release(new ResultCallback() {
                            @Override
                            public void onResult(boolean success) {
                                ServerUrlProvider.loadModel((BaseActivity) getActivity(), aiModel, true, null);
                            }
                        });
                    } else {
                        // With no holder for this mode the loading indicator is removed and a
                        // toast names the mode.
                        hideLoading();
                        toast("当前模式不支持该操作：" + recognitionMode);
                    }
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
        // The confirmation is shown on the hosting activity, which is cast to BaseActivity.
        confirmUpdate.show((BaseActivity) getActivity());
    }

    /**
     * Three checks keep a second import from starting: the fragment must be alive, no import may
     * be running and no confirmation may be open.
     */
    private void importPresetData() {
        if (!isAlive() || busy || downloadDialog != null) {
            return;
        }
        // Older model versions cannot take preset data, so a warning is shown and no dialog opens.
        if (!StudyDataManager.isModelVersionSupported()) {
            showWarning(getString(R.string.import_preset_data_version_low), true, null);
            return;
        }
        // Storing the dialog in the field is what blocks repeat taps until one of the callbacks
        // clears it.
        downloadDialog = WarningDialogFragment.newInstance(R.string.import_preset_data_confirm);
        downloadDialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(@Nullable Intent data) {
                // Cleared first so a later tap can open a new dialog; liveness and busy are
                // checked again because time may have passed while the dialog was open.
                downloadDialog = null;
                if (!isAlive() || busy) {
                    return;
                }
                // The activity is captured now so the callbacks can still reach it, and dismiss
                // its loading indicator, after the fragment detaches.
                final BaseActivity baseActivity = (BaseActivity) getActivity();
                busy = true;
                // An event with a fixed id is recorded before the import starts.
                EventManager.getInstance().record(11000021L, null);
                showLoading(R.string.import_preset_data_loading);
                // Both callbacks post to the UI thread of the captured activity, because
                // showSyncResult touches views and dialogs.
                StudyDataManager.importPresetData(new DataSyncCallback() {
                    @Override
                    public void success() {
                        // The count is read after the import: 0 gives the empty message, and for
                        // example 12 gives the success message formatted with 12.
                        final int count = StudyDataManager.getPresetDataCount();
                        baseActivity.runOnUiThread(() -> showCount(baseActivity, count));
                    }

                    private void showCount(BaseActivity baseActivity, int count) {
                        String message = count > 0
                                ? baseActivity.getString(R.string.import_preset_data_success, count)
                                : baseActivity.getString(R.string.import_preset_data_empty);
                        showSyncResult(baseActivity, message);
                    }

                    @Override
                    public void error(final String message) {
                        // Failures end in the same showSyncResult path, showing the error message
                        // in place of a count.
                        baseActivity.runOnUiThread(() -> showFailure(baseActivity, message));
                    }

                    private void showFailure(BaseActivity baseActivity, String message) {
                        showSyncResult(baseActivity, message);
                    }
                });
            }

            @Override
            public void onCancel() {
                downloadDialog = null;
            }

            @Override
            public void onDismiss() {
                downloadDialog = null;
            }
        });
        downloadDialog.show(this);
    }

    /**
     * Closes a preset import. busy is reset before any early return, so a later import is allowed
     * even when nothing can be shown.
     */
    private void showSyncResult(BaseActivity baseActivity, String message) {
        busy = false;
        hideLoading();
        // With no activity attached to the fragment, the captured activity's dismissLoading is
        // called as well.
        if (getActivity() == null) {
            baseActivity.dismissLoading();
        }
        // The warning is shown only when both the fragment and the captured activity are still
        // active.
        if (!isAlive() || !baseActivity.isActive()) {
            return;
        }
        showWarning(message, true, null);
    }

    /**
     * Checks the terminal binding with a fixed code and reports through the given callback; the
     * recognition-mode branch of onSettingEvent waits for it before switching.
     */
    private void registerModelListener(VipServiceHelper.VipCallback vipCallback) {
        VipServiceHelper.checkTerminalBinding("2003", vipCallback);
    }

    /**
     * Resets the cloud API state, then applies the mode as a user change, first=false, so the
     * restart prompt can appear.
     */
    private void selectRecognitionMode(String mode) {
        AiCloudApi.reset();
        setRecognitionMode(false, mode);
    }

    /**
     * Applies a recognition mode: updates the field, shared config and settings, highlights the
     * mode in its selector and shows only the rows that mode uses; a user change may first require
     * a restart.
     */
    private void setRecognitionMode(boolean first, String mode) {
        if (!first) {
            // Switching to the close mode never prompts and is applied at once.
            if (!getString(R.string.recognition_mode_close).equals(mode)) {
                AiSyncManager manager = AiSyncManager.instance;
                // The prompt appears only when a current config exists and its mode name differs
                // from the requested one; with no current config the mode is applied directly.
                if (manager.getCurrentConfig() != null && !mode.equals(manager.getCurrentConfig().getModeName())) {
                    BaseDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(R.string.restart_now);
                    warningDialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onConfirm(@Nullable Intent data) {
                            // Confirming saves the mode and posts ActivityLifeEvent(2); the fields
                            // and rows on this screen are not updated here.
                            AppSettings2.setRecognitionModeValue(mode);
                            BusProvider.getInstance().post(new ActivityLifeEvent(2));
                        }

                        @Override
                        public void onCancel() {
                            // Cancel and dismiss both show a failure toast and leave the old mode.
                            toast("切换失败");
                        }

                        @Override
                        public void onDismiss() {
                            toast("切换失败");
                        }
                    });
                    warningDialogFragment.show(this);
                    // Returns before the assignment below, so a pending or declined switch keeps
                    // recognitionMode unchanged.
                    return;
                }
            }
        }
        // The field, AppConfig and settings are written together so all three hold the same mode.
        recognitionMode = mode;
        AppConfig.recognitionMode = recognitionMode;
        AppSettings2.setRecognitionModeValue(recognitionMode);
        // pos stays 0 when the mode is not in the list, so an unknown saved mode highlights the
        // first entry.
        int pos = 0;
        for (int i = 0; i < recognitionModes.length; i++) {
            if (recognitionModes[i].equals(recognitionMode)) {
                pos = i;
                break;
            }
        }
        // Code 55 links this selector to the mode branch of onSettingEvent; it is rebuilt on each
        // call so the highlight follows the applied mode.
        setupSelector(55, recognitionModeRv, recognitionModeNames, recognitionModeNames[pos]);
        // Every mode-dependent row is hidden first and the branches below show only those the mode
        // uses, so a mode matching neither branch ends with all of them hidden.
        modelDownloadLl.setVisibility(View.GONE);
        backup_study_list_ll.setVisibility(View.GONE);
        synchronous_study_list_ll.setVisibility(View.GONE);
        importPresetDataLl.setVisibility(View.GONE);
        clear_study_list_ll.setVisibility(View.GONE);
        thresholdValueLl.setVisibility(View.GONE);
        syncMappingLl.setVisibility(View.GONE);
        uploadMappingLl.setVisibility(View.GONE);
        identifyAreasSettingLl.setVisibility(View.GONE);
        clearMappingLl.setVisibility(View.GONE);
        freshShowCountLl.setVisibility(View.GONE);
        matchingAlgorithmLl.setVisibility(View.GONE);
        freshThresholdValueLl.setVisibility(View.GONE);
        recognitionSpeedLl.setVisibility(View.GONE);
        real_time_study_ll.setVisibility(View.GONE);
        v4_use_gpu_ll.setVisibility(View.GONE);
        // tflite mode shows model download, the mapping rows, identify areas, matching algorithm,
        // speed and real-time study.
        if (recognitionMode.equals(getString(R.string.recognition_mode_tflite))) {
            modelDownloadLl.setVisibility(View.VISIBLE);
            syncMappingLl.setVisibility(View.VISIBLE);//同步映射
            uploadMappingLl.setVisibility(View.VISIBLE);//上传映射
            identifyAreasSettingLl.setVisibility(View.VISIBLE);//识别区域设置
            clearMappingLl.setVisibility(View.VISIBLE);//清除映射
            matchingAlgorithmLl.setVisibility(View.VISIBLE);//匹配算法
            // The candidate-count row depends on the mapping format; the same test repeats just
            // below.
            freshShowCountLl.setVisibility(TelvaRixConfig.useNewMapping() ? View.VISIBLE : View.GONE);
            recognitionSpeedLl.setVisibility(View.VISIBLE);//识别速度
            real_time_study_ll.setVisibility(View.VISIBLE);//实时学习
            if (TelvaRixConfig.useNewMapping()) {
                freshShowCountLl.setVisibility(View.VISIBLE);//候选数量
            }
            // The custom threshold row appears only when the recognizer is in use.
            if (TelvaRixConfig.isUseRecognizer()) {
                freshThresholdValueLl.setVisibility(View.VISIBLE);//自定义阈值
            }
        } else if (recognitionMode.equals(getString(R.string.recognition_mode_fresh_v4)) || recognitionMode.equals(getString(R.string.recognition_mode_snack_v4))) {
            real_time_study_ll.setVisibility(View.VISIBLE);//实时学习
            modelDownloadLl.setVisibility(View.VISIBLE);
            identifyAreasSettingLl.setVisibility(View.VISIBLE);
            freshShowCountLl.setVisibility(View.VISIBLE);
            recognitionSpeedLl.setVisibility(View.VISIBLE);//识别速度
            synchronous_study_list_ll.setVisibility(View.VISIBLE);//同步学习列表
            backup_study_list_ll.setVisibility(View.VISIBLE);//备份学习列表
            clear_study_list_ll.setVisibility(View.VISIBLE);//清空学习列表
            v4_use_gpu_ll.setVisibility(View.VISIBLE);
            // Only the fresh v4 mode offers preset import.
            if (recognitionMode.equals(getString(R.string.recognition_mode_fresh_v4))) {
                importPresetDataLl.setVisibility(View.VISIBLE);//导入预设数据
            }
        }
    }

    /**
     * Model holder kept by confirmModelUpdate for the reload that follows its release.
     */
    AiModel aiModel = null;

    /**
     * type 0 downloads the file stored for this device under the account, using
     * ClickGuard.getDeviceUid(). Any other type downloads the account-wide file. useNewMapping
     * picks the fresh_mapping_new folder over fresh_mapping. For example, account "abc" with type
     * 1 and the old format gives .../home/fresh_mapping/abc/localMapping.txt.
     */
    private void syncMapping(int type, String account) {
        // The loading indicator stays up through download and import and is hidden on each result
        // path below.
        showLoading();
        String filePath = "";
        boolean useNew = TelvaRixConfig.useNewMapping();
        if (useNew) {
            filePath = "https://files.example" + "/" + "home/fresh_mapping_new" + "/" + account + File.separator + "localMapping" + ".txt";
        } else {
            filePath = "https://files.example" + "/" + "home/fresh_mapping" + "/" + account + File.separator + "localMapping" + ".txt";
        }
        if (type == 0) {
            if (useNew) {
                filePath = "https://files.example" + "/" + "home/fresh_mapping_new" + "/" + account + File.separator + ClickGuard.getDeviceUid() + File.separator + "localMapping" + ".txt";
            } else {
                filePath = "https://files.example" + "/" + "home/fresh_mapping" + "/" + account + File.separator + ClickGuard.getDeviceUid() + File.separator + "localMapping" + ".txt";
            }
        }

        AppLog.info("dev---->filePath = " + filePath);
        // A single-entry download list; the file is saved as localMapping.txt, the exact name the
        // import step looks for in the download folder.
        List<AiModelFile> aiModelFiles = new ArrayList<>(1);
        AiModelFile aiModelFile = new AiModelFile(filePath, "localMapping.txt", null);
        aiModelFiles.add(aiModelFile);

        // The listener's onConfirm runs after a successful download and performs the import; error
        // covers a failed download.
        downloadTask = new ModelDownloadDialog(getActivity(), aiModelFiles, true, R.style.TransParentDialogStyle, new FileDownloader.ModelUpdateListener() {
            @Override
            public void onConfirm() {
                AppLog.info("dev---->下载成功");
                // The processing label replaces the download progress while the file is read and
                // imported.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(getString(R.string.mapping_data_processing));
                    }
                });
                // Reading, parsing and database writes run on the thread pool, off the UI thread;
                // each UI update is posted back with runOnUiThread.
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(100);
                        String localMappingPath = StoragePaths.downloadDir + File.separator + "localMapping" + ".txt";
                        File localMappingFile = new File(StoragePaths.downloadDir + File.separator + "localMapping" + ".txt");
                        // A missing file ends in a toast instead of an exception.
                        if (localMappingFile.exists()) {
                            try {
                                // The old format is a JSON list read whole into memory; the new
                                // format is handed to the v4 mapping table.
                                if (!useNew) {
                                    StringBuffer sb = new StringBuffer();
                                    FileInputStream fis = new FileInputStream(localMappingPath);
                                    InputStreamReader isr = new InputStreamReader(fis);
                                    BufferedReader br = new BufferedReader(isr);
                                    String line;
                                    // Lines are joined without separators, so the file must be one
                                    // JSON array that stays valid once its line breaks are
                                    // removed.
                                    while ((line = br.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    fis.close();
                                    isr.close();
                                    br.close();
                                    // A TypeToken carries the generic list type so Gson builds
                                    // AiFreshMapping objects.
                                    List<AiFreshMapping> aiFreshMappings = JsonUtil.getGson().fromJson(sb.toString(), new TypeToken<ArrayList<AiFreshMapping>>() {
                                    }.getType());
                                    // A null or empty list skips the inserts but still ends in the
                                    // success message.
                                    if (CollectionUtil.isNotEmpty(aiFreshMappings)) {
                                        AppLog.info("dev---->aiFreshMappings.size() = " + aiFreshMappings.size());
                                        for (AiFreshMapping aiFreshMapping : aiFreshMappings) {
                                            // Entries are inserted one at a time into the old
                                            // mapping table.
                                            FreshMappingTable.getInstance().insert(aiFreshMapping);
                                        }
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            showWarning(ManagerApp.getInstance().getString(R.string.sync_mapping_success), true, null);
                                        }
                                    });
                                } else {
                                    // The v4 table reads the file itself and reports through its
                                    // own success and error callbacks.
                                    FreshMappingV4Table.getInstance().importMapping(localMappingFile, new DataSyncCallback() {
                                        @Override
                                        public void success() {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                    showWarning(ManagerApp.getInstance().getString(R.string.sync_mapping_success), true, null);
                                                }
                                            });
                                        }

                                        @Override
                                        public void error(String msg) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                    showWarning(msg, true, null);
                                                }
                                            });
                                        }
                                    });
                                }
                            } catch (final Exception e) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        toast(e.toString());
                                    }
                                });
                            } finally {
                                // The downloaded file is removed after the import call returns or
                                // throws, so a later sync cannot reuse a stale file.
                                if (localMappingFile.exists()) {
                                    localMappingFile.delete();
                                }
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    toast("找不到下载文件");
                                }
                            });
                        }
                    }
                });

            }

            @Override
            public void onSuccess(String m) {

            }

            @Override
            public void error(final String msg) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A message containing "FileNotFound" is shown as the no-mapping-list
                        // string; any other error text is shown as is.
                        if (msg.contains("FileNotFound")) {
                            toast(ManagerApp.getInstance().getString(R.string.no_mapping_list));
                        } else {
                            toast(msg);
                        }
                    }
                });
            }
        });
        downloadTask.show();
    }

    /**
     * Syncs a study list into the current model: the source is first resolved to a user id and
     * device id, which are then passed with the coverage flag to ServerUrlProvider.syncStudyList.
     */
    private void syncModel(final String sourceDeviceId) {
        AppLog.info("dev---->coverage = " + coverage);
        //选择同步
        ModelHolder holder = TelvaRixConfig.getModelHolder();
        // Without a model holder the mode is not supported and only a toast naming the mode is
        // shown.
        if (holder != null) {
            showLoading();
            StudyDataManager.resolveSyncTarget(sourceDeviceId, new SyncTargetCallback() {
                @Override
                public void onResolved(String userId, String deviceId) {
                    // The loading indicator is hidden once the target resolves; the sync results
                    // arrive through rootView.post on the UI thread.
                    hideLoading();
                    ServerUrlProvider.syncStudyList((BaseActivity) getActivity(), userId, deviceId, coverage, holder, new DataSyncCallback() {
                        @Override
                        public void success() {
                            // rootView.post runs the result on the UI thread without needing the
                            // activity reference.
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    showWarning(getString(R.string.synchronous_model_success), true, null);
                                }
                            });
                        }

                        @Override
                        public void error(final String message) {
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    showWarning(message, true, null);
                                }
                            });
                        }
                    });
                }

                @Override
                public void error(String error) {
                    hideLoading();
                    toast(error);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast("当前模式未做兼容：" + AppConfig.recognitionMode);
                }
            });
        }
    }

    /**
     * Saves the real-time study switch remotely as "1" or "0" under a fixed config key. On error
     * the checkbox is flipped back; the guard is set first so that flip does not call this method
     * again.
     */
    private void setRealTimeStudy(final boolean realTimeStudy) {
        showLoading();
        BrotherUserCache.INSTANCE.saveUserConfig(7560, realTimeStudy ? "1" : "0", new DataSyncCallback() {
            @Override
            public void success() {
                hideLoading();
            }

            @Override
            public void error(String message) {
                hideLoading();
                toast(message);
                realTimeCheckGuard = true;
                realTimeStudyCb.setChecked(!realTimeStudy);
            }
        });
    }

    /**
     * Remote save used for the matching algorithm; a failure only shows a toast and the local
     * value is not rolled back.
     */
    private void updateSetting(int key, String value) {
        showLoading();
        BrotherUserCache.INSTANCE.saveUserConfig(key, value, new DataSyncCallback() {
            @Override
            public void success() {
                hideLoading();
            }

            @Override
            public void error(String message) {
                hideLoading();
                toast(message);
            }
        });
    }

    /**
     * Uploads the local mapping for the given type and account; the click handlers use type 0 for
     * this device and 1 for the whole account. Progress is ignored and completion is shown on the
     * UI thread.
     */
    private void uploadMapping(int type, String account) {
        showLoading(getString(R.string.log_uploading));
        AiCloudApi.uploadMapping(false, type, account, new TelvaRixConfig.UploadCallback() {
            @Override
            public void onProgress(long downMax) {

            }

            @Override
            public void onComplete(boolean isSuccessful, String msg) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (isSuccessful) {
                            toastRes(R.string.upload_mapping_success);//上传映射表成功
                        } else {
                            toast(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes width and height as decimal strings from a "WxH" entry: for example "800" and "600"
     * store 800 and 600 in the shared config and in settings, show "800x600", then post AiEvent(9)
     * on the bus. Both callers pass entries that already passed filterResolutions, so the parse
     * sees digits.
     */
    private void applyCameraResolution(String width, String height) {
        SettingsManager settings = SettingsManager.INSTANCE;
        cameraResolution = width + "x" + height;
        TelvaRixConfig.cameraWidth = Integer.parseInt(width);
        TelvaRixConfig.cameraHeight = Integer.parseInt(height);
        AppSettings2.setCameraTargetWidth(TelvaRixConfig.cameraWidth);
        AppSettings2.setCameraTargetHeight(TelvaRixConfig.cameraHeight);
        cameraResolutionTv.setText(cameraResolution);
        BusProvider.getInstance().post(new AiEvent(9));
    }

    /**
     * Calls callback.success once a study model is loaded, loading one first when AiSyncManager
     * has none; clearStudyList and syncStudyList rely on it before using the study model.
     */
    private void ensureModelReady(final DataSyncCallback callback) {

        ModelHolder holder = TelvaRixConfig.getModelHolder();

        //模型没有加载上，先加载
        AiSyncManager manager = AiSyncManager.instance;
        // With no study model, the model is loaded for the current holder before continuing.
        if (manager.getStudyModel() == null) {
            showLoading();
            // On the load path each outcome is posted to the UI thread after the indicator is
            // hidden.
            manager.loadModel(getContext(), holder, true, new ModelLoadCallback() {
                @Override
                public void onLoaded(@NonNull AiModel model) {
                    // A freshly loaded model is passed to ServerUrlProvider.loadModel with false,
                    // and that call's result decides between success and error.
                    ServerUrlProvider.loadModel((BaseActivity) getActivity(), model, false, new DataSyncCallback() {
                        @Override
                        public void success() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    callback.success();
                                }
                            });
                        }

                        @Override
                        public void error(String message) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    callback.error(message);
                                }
                            });
                        }
                    });
                }

                // Plain success and error from loadModel are forwarded the same way.
                @Override
                public void success() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            callback.success();
                        }
                    });
                }

                @Override
                public void error(@Nullable String message) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            callback.error(message);
                        }
                    });
                }
            });
        } else {
            // Already loaded: success is called at once on the caller's thread, without posting.
            callback.success();
        }
    }


    /**
     * Two gates before deleting: a confirmation, then account authorization. Only an authorized
     * user in a v4 mode goes on; in any other case authorization ends with nothing done.
     */
    private void clearStudyList() {
        BaseDialogFragment confirmUpdate = WarningDialogFragment.newInstance(R.string.confirm_clear_study_list);
        confirmUpdate.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(Intent data) {
                final AccountAuthDialogFragment accountAuthDialogFragment = AccountAuthDialogFragment.newInstance(AccountAuthDialogFragment.AUTH_TYPE);
                accountAuthDialogFragment.setAuthCallback(new AccountAuthDialogFragment.AuthCallback() {
                    @Override
                    public void onAuthorized(boolean result) {
                        if (result && TelvaRixConfig.isV4Model()) {
                            // ensureModelReady makes sure getStudyModel() returns a model before
                            // clearStudyList is called on it.
                            ensureModelReady(new DataSyncCallback() {
                                @Override
                                public void success() {
                                    // The deletion is written to the app log before the call.
                                    showLoading("正在删除...");
                                    AppLogger.getInstance().write("清空4.0学习列表");
                                    AiSyncManager.instance.getStudyModel().clearStudyList(new ModelLoadCallback() {

                                        @Override
                                        public void onLoaded(@NonNull AiModel model) {

                                        }

                                        @Override
                                        public void success() {
                                            // Only success and error matter for a clear; both are
                                            // posted through rootView.
                                            rootView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                    toastRes(R.string.delete_success);
                                                }
                                            });
                                        }

                                        @Override
                                        public void error(@Nullable String message) {
                                            rootView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                    toast(message);
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void error(final String msg) {
                                    rootView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            toast(msg);
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onResult(String password) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                accountAuthDialogFragment.show(WeighingAI.this);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
        confirmUpdate.show((BaseActivity) getActivity());
    }

    /**
     * Keeps only "WxH" entries with a width of at most 1280 and an exact 4:3 ratio, tested as
     * width*3 == height*4 without division. For example "1280x960" passes (3840 == 3840),
     * "640x360" fails (1920 != 1440) and "1920x1440" fails on width. Returns null rather than an
     * empty array, so callers test for null only.
     */
    @Nullable
    private String[] filterResolutions(@Nullable String[] resolutions) {
        if (resolutions == null || resolutions.length == 0) {
            return null;
        }
        SettingsManager settings = SettingsManager.INSTANCE;
        List<String> list = new ArrayList<>(resolutions.length);
        for (String resolution : resolutions) {
            String[] size = resolution.split("x");
            // Entries that do not split into exactly two parts, or whose parts are not numbers,
            // are skipped.
            if (size.length == 2) {
                try {
                    int resolutionWidth = Integer.parseInt(size[0]);
                    int resolutionHeight = Integer.parseInt(size[1]);
                    if (resolutionWidth <= 1280 && resolutionWidth * 3 == resolutionHeight * 4) {
                        list.add(resolution);
                    }
                } catch (Exception e) {
                    // ignore invalid resolution
                }
            }
        }
        return list.isEmpty() ? null : list.toArray(new String[0]);
    }

    /**
     * Finds the chain's top-level account: it queries all related users and returns the account of
     * the first one with isTopLevelUser == 1, lower-cased. Every callback call runs on the UI
     * thread after the indicator is hidden; with no such user the error text says the store is not
     * part of a chain.
     */
    public void fetchMasterAccount(MasterAccountCallback callback) {
        showLoading();
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/queryAllBrotherUsers");
        // The request uses a copy of the default parameters, leaving the shared defaults
        // unchanged.
        HashMap params = new HashMap<>(ApiConfig.DefaultParams);
        ApiRequestHelper.request(url, ManagerApp.getInstance(), params, null, null, new ApiCallback() {
            @Override
            public void error(ApiRespondData error) {
                AppLog.info("dev----->" + error.getRaw());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        callback.onError(error.getVolleyErrorMessage());
                    }
                });
            }

            @Override
            public void success(ApiRespondData result) {
                if (result.isSuccess()) {
                    AppLog.info("dev----->" + result.getRaw());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // The user list is parsed from the "result" field of the raw reply.
                            List<BrotherUser> brotherUsers = JsonParser.parseList(result.getRaw(), "result", BrotherUser.class);
                            AppLog.info("dev----->brotherUsers.size = " + brotherUsers.size());
                            if (CollectionUtil.isNotEmpty(brotherUsers)) {
                                for (BrotherUser brotherUser : brotherUsers) {
                                    if (brotherUser.getIsTopLevelUser() == 1) {
                                        callback.onSuccess(brotherUser.getAccount().toLowerCase());
                                        // Returns after the first match, so onError is skipped and
                                        // later users are not looked at.
                                        return;
                                    }
                                }
                            }
                            callback.onError("非连锁门店");
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            callback.onError(result.getAllErrorMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Same role as realTimeCheckGuard for the GPU checkbox: set just before the box is flipped
     * back in code, so the listener skips that one callback.
     */
    boolean gpuToggleGuard = false;

    /**
     * Needs the arrays and values that initData loaded; labels and checked states are set before
     * the listeners are attached.
     */
    protected void bindSettingListeners() {
        cameraResolutionTv.setText(cameraResolution);
        freshShowCountTv.setText(freshShowCount);
        freshThresholdValueTv.setText(freshThreshold + "");
        // Uses the saved index directly as a position in speedValues.
        recognitionSpeedTv.setText(speedValues[recognitionSpeedIndex]);
        // The checked state is restored before the listener exists, so restoring it does not
        // trigger a remote save.
        realTimeStudyCb.setChecked(AppConfig.realTimeStudy);
        realTimeStudyCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A flip made in code is consumed here and the guard reset, so only user changes
                // reach setRealTimeStudy.
                if (realTimeCheckGuard) {
                    realTimeCheckGuard = false;
                    return;
                }
                setRealTimeStudy(isChecked);
            }
        });

        //-----------------4.0-----------------
        v4_use_gpu_cb.setChecked(AppSettings2.isV4UseGpu());
        // As with real-time study, the GPU state is restored before this listener is attached.
        v4_use_gpu_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (gpuToggleGuard) {
                    gpuToggleGuard = false;
                    return;
                }
                // A change of GPU use reloads the model, so the user must confirm first; cancel or
                // dismiss flips the box back.
                showWarning(getString(R.string.v4_use_gpu_notice), false, new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm(@Nullable Intent data) {
                        showLoading();
                        final AiModel model = TelvaRixConfig.getModelHolder();
                        if (model != null) {
                            // The setting is stored only when a model exists; the model is then
                            // released and reloaded with the same instance.
                            AppSettings2.setV4UseGpu(isChecked);
                            model.release(new ResultCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    ServerUrlProvider.loadModel((BaseActivity) getActivity(), model, true, null);
                                }
                            });
                        } else {
                            hideLoading();
                            toast("当前模式不支持该操作：" + recognitionMode);
                            // No model for this mode: the guard is set and the box is flipped
                            // back, so the listener does not prompt again.
                            gpuToggleGuard = true;
                            v4_use_gpu_cb.setChecked(!isChecked);
                        }

                    }

                    @Override
                    public void onCancel() {
                        gpuToggleGuard = true;
                        v4_use_gpu_cb.setChecked(!isChecked);
                    }

                    @Override
                    public void onDismiss() {
                        gpuToggleGuard = true;
                        v4_use_gpu_cb.setChecked(!isChecked);
                    }
                });
            }
        });
    }

    /**
     * ButterKnife attaches this handler only to the listed resource ids, so a case below whose id
     * is not in the list never receives clicks.
     */
    @OnClick({2131363424, 2131363871, 2131364984, 2131365976, 2131362225, 2131367261, 2131364281, 2131362740,
            2131367250, 2131364257, 2131367816, 2131362732, 2131363869, 2131367249, 2131367248, 2131367251, 2131367815,
            2131367814, 2131367817, 2131362734, 2131366283, 2131362483})
    public void onClick(View v) {
        // Each case opens a selector or dialog, or starts an action; values chosen in selectors
        // come back through onSettingEvent.
        switch (v.getId()) {
            case R.id.device_name_ll:
                String oldName = device_name_tv.getText().toString();
                // Code 105 routes the entered name to the device-name branch of onSettingEvent.
                PopTextInput textInput = PopTextInput.Companion.newInstance(105, oldName, 0L, 0);
                textInput.setTitleRes(R.string.device_name);
                textInput.show(this);
                break;
            case R.id.recognition_speed_ll:
                // Code 96 routes the chosen speed index to the speed branch.
                PopValueSelector  popValueSelector = PopValueSelector.Companion.newInstance(96, speedValues, recognitionSpeedIndex);
                popValueSelector.setTitle(R.string.recognition_speed);
                popValueSelector.show(this);
                break;
            case R.id.synchronous_study_list_ll:
                // ClickGuard.isFastClick drops quick repeat taps for the study-list, backup, clear
                // and model-download actions.
                if (ClickGuard.isFastClick()) {//防抖
                    return;
                }
                syncStudyList();
                break;
            case R.id.backup_study_list_ll:
                if (ClickGuard.isFastClick()) {//防抖
                    return;
                }
                confirmBackup();
                break;
            case R.id.import_preset_data_ll:
                // No fast-click check here; importPresetData has its own busy and open-dialog
                // guards.
                importPresetData();
                break;
            case R.id.camera_resolution_ll:
                //相机配置
                chooseCameraResolution();
                break;
            case R.id.product_camera_ll:
                // productCameraNames is filled only when a USB camera was found, which is also the
                // only case where this row is shown.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.choose_product_camera);

                dialog.setSingleChoiceItems(productCameraNames, productCameraIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLog.print("abc", "i" + which);
                        // The choice is saved as the entry text, the same text loadCameraList
                        // compares against on the next start.
                        productCameraIndex = which;
                        productCameraTv.setText(productCameraNames[productCameraIndex]);
                        AppSettings2.setProductCameraDevice(productCameraNames[productCameraIndex]);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.clear_study_list_ll:
                if (ClickGuard.isFastClick()) {//防抖
                    return;
                }
                clearStudyList();
                break;
            case R.id.sync_mapping_device_tv:
                // Sync calls pass the account lower-cased; the upload calls below pass it
                // unchanged.
                syncMapping(0, AppState.sdkUser.getAccount().toLowerCase());
                break;
            case R.id.sync_mapping_current_tv:
                syncMapping(1, AppState.sdkUser.getAccount().toLowerCase());
                break;
            case R.id.sync_mapping_master_tv:
                // The master account is looked up first, then its account-wide mapping is synced.
                fetchMasterAccount(new MasterAccountCallback() {
                    @Override
                    public void onSuccess(String account) {
                        // Called directly because fetchMasterAccount already delivers onSuccess on
                        // the UI thread.
                        syncMapping(1, account);
                    }

                    @Override
                    public void onError(final String message) {
                        // Errors show the message from fetchMasterAccount as a toast.
                        getActivity().runOnUiThread(() -> showError(message));
                    }

                    private void showError(String message) {
                        toast(message);
                    }
                });
                break;
            case R.id.upload_mapping_device_tv:
                uploadMapping(0, AppState.sdkUser.getAccount());
                break;
            case R.id.upload_mapping_current_tv:
                uploadMapping(1, AppState.sdkUser.getAccount());
                break;
            case R.id.upload_mapping_master_tv:
                fetchMasterAccount(new MasterAccountCallback() {
                    @Override
                    public void onSuccess(final String account) {
                        // Uploads the master account's account-wide mapping once it is known.
                        getActivity().runOnUiThread(() -> upload(account));
                    }

                    @Override
                    public void onError(final String message) {
                        getActivity().runOnUiThread(() -> showError(message));
                    }

                    private void upload(String account) {
                        uploadMapping(1, account);
                    }

                    private void showError(String message) {
                        toast(message);
                    }
                });
                break;
            case R.id.identify_areas_setting_tv:
                // The host must be a SettingActivity, since it is cast to one to show the
                // identify-areas fragment.
                getActivity().setTitle(R.string.identify_areas_setting);
                AiIdentifyAreasSetting fragment = new AiIdentifyAreasSetting();
                ((SettingActivity) getActivity()).showFragment(fragment);
                break;
            case R.id.clear_model_tv:
                clearModel();
                break;
            case R.id.model_download_btn:
                if (ClickGuard.isFastClick()) {//防抖
                    return;
                }
                // modelType follows the mode; any mode other than the two rods modes gets 1.
                if (recognitionMode.equals(getString(R.string.recognition_mode_calculate_rods_fresh_2))) {
                    modelType = 4;
                } else if (recognitionMode.equals(getString(R.string.recognition_mode_calculate_rods_2))) {
                    modelType = 3;
                } else {
                    modelType = 1;
                }
                // The same confirmation text is used for every mode; confirmModelUpdate decides
                // what happens.
                confirmModelUpdate(getString(R.string.confirm_update_model));
                break;
            case R.id.fresh_show_count_ll://候选数量
                // This selector is built from the current value rather than an index, so the
                // current count is found by its text.
                popValueSelector = PopValueSelector.Companion.newInstanceWithValue(85, freshShowCountValues, freshShowCount);
                popValueSelector.setTitle(R.string.fresh_show_count);
                popValueSelector.show(this);
                break;
            case R.id.fresh_threshold_value_ll:
                // Position 2 is the default when no entry matches; the match uses the float's
                // string form, for example 0.8f gives "0.8", so the array entries must be written
                // that way.
                int pos = 2;
                for (int i = 0; i < freshThresholdValues.length; i++) {
                    if (freshThresholdValues[i].equals(freshThreshold + "")) {
                        pos = i;
                        break;
                    }
                }
                // Code 92 routes the chosen threshold to the threshold branch.
                popValueSelector = PopValueSelector.Companion.newInstance(92, freshThresholdValues, pos);
                popValueSelector.setTitle(R.string.fresh_threshold_value);
                popValueSelector.show(this);
                break;
        }
    }

    /**
     * Clears the mapping table after a confirmation and account authorization; the table cleared
     * depends on whether the new mapping format is in use. The clear runs synchronously in the
     * callback and a success toast follows.
     */
    private void clearModel() {
        showWarning(getString(R.string.confirm_clear_study_list), false, new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(@Nullable Intent data) {
                AccountAuthDialogFragment accountAuthDialogFragment = AccountAuthDialogFragment.newInstance(AccountAuthDialogFragment.AUTH_TYPE);
                accountAuthDialogFragment.setAuthCallback(new AccountAuthDialogFragment.AuthCallback() {
                    @Override
                    public void onAuthorized(boolean result) {
                        if (result) {
                            if (TelvaRixConfig.useNewMapping()) {
                                FreshMappingV4Table.getInstance().clear();
                            } else {
                                FreshMappingTable.getInstance().clear();
                            }
                            toastRes(R.string.delete_success);
                        }
                    }

                    @Override
                    public void onResult(String password) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                accountAuthDialogFragment.show(WeighingAI.this);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Fetches the supported resolutions asynchronously, filters them, and opens selector 118 with
     * the current resolution pre-selected; pos stays -1 when the current value is not in the
     * filtered list. With no usable entry a toast is shown.
     */
    private void chooseCameraResolution() {
        SettingsManager settings = SettingsManager.INSTANCE;
        settings.getSupportedResolutions(false, new SettingsManager.ResolutionCallback() {
            @Override
            public void onResolutions(@Nullable String[] resolutions) {
                // The filtered list is kept in a field because the resolution branch of
                // onSettingEvent indexes into it later.
                cameraResolutions = filterResolutions(resolutions);
                if (cameraResolutions != null) {
                    int pos = -1;
                    for (int i = 0; i < cameraResolutions.length; i++) {
                        if (cameraResolutions[i].equals(cameraResolution)) {
                            pos = i;
                            break;
                        }
                    }
                    PopValueSelector popValueSelector = PopValueSelector.Companion.newInstance(118, cameraResolutions, pos);
                    popValueSelector.setTitle(R.string.camera_resolution);
                    popValueSelector.show(WeighingAI.this);
                } else {
                    toastRes(R.string.no_suitable_resolution);
                }
            }
        });
    }

    private void confirmBackup() {
        showWarning(getString(R.string.confirm_backed_up), false, new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(@Nullable Intent data) {
                // The loading message is shown before the holder check, so the null path below has
                // to hide it.
                showLoading(R.string.please_wait_is_being_backed_up);
                ModelHolder holder = TelvaRixConfig.getModelHolder();
                // Only modes with a model holder can back up. Otherwise the loading message is
                // dismissed again.
                if (holder != null) {
                    // Results are posted to the UI thread, success as a confirmation and failure
                    // as the error message.
                    StudyDataManager.backupStudyData(false, holder, new DataSyncCallback() {
                        @Override
                        public void success() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    showWarning(getString(R.string.backed_up_success), true, null);
                                }
                            });
                        }

                        @Override
                        public void error(final String message) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    showWarning(message, true, null);
                                }
                            });
                        }
                    });
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Makes sure a model is loaded, then asks for the source in selector 79: 0 base device, 1
     * current device, 2 a chosen device. PopStudyListSyncMode then supplies the coverage flag.
     * Choices 0 and 1 pass the selected label to syncModel; choice 2 fetches the device list and
     * opens selector 112, handled in onSettingEvent.
     */
    private void syncStudyList() {
        ensureModelReady(new DataSyncCallback() {
            @Override
            public void success() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Position -1 opens the selector with nothing pre-selected.
                        PopValueSelector  popValueSelector = PopValueSelector.Companion.newInstance(79, new String[]{
                                getString(R.string.sync_from_basedevice), //基础设备
                                getString(R.string.sync_from_current), //当前设备
                                getString(R.string.sync_from_specify_device)//指定设备
                        }, -1);
                        popValueSelector.setTitle(R.string.synchronous_model);
                        popValueSelector.setListener(new PopValueSelector.ValueSelectorListener() {
                            @Override
                            public void onSelected(final int valueInt, String valueString) {
                                AppLog.info("dev----->isCurrnetDevice = " + (valueInt == 0));
                                BaseDialogFragment frag = new PopStudyListSyncMode();
                                frag.setDialogCallback(new BaseDialogFragment.DialogCallback() {

                                    @Override
                                    public void onConfirm(Intent data) {
                                        // Without result data the coverage value from the previous
                                        // sync is kept.
                                        if (data != null) {
                                            coverage = data.getBooleanExtra("coverage", false);
                                        }
                                        AppLog.info("dev---->coverage = " + coverage);
                                        if (valueInt == 2) {
                                            showLoading();
                                            //指定设备
                                            AiCloudApi.getDeviceList(new ApiCallback() {
                                                @Override
                                                public void success(ApiRespondData result) {
                                                    hideLoading();
                                                    if (result.isSuccess()) {
                                                        // The result is cast to an AiDeviceInfo array, the
                                                        // shape the device-list call returns on success.
                                                        aiDeviceInfos = (AiDeviceInfo[]) result.getResult();
                                                        if (aiDeviceInfos != null && aiDeviceInfos.length > 0) {
                                                            // The current device is left out, so a device is
                                                            // never offered itself as a source.
                                                            String currentDeviceId = DeviceUtil.getDeviceId();
                                                            List<String> deviceNameList = new ArrayList<>();
                                                            List<AiDeviceInfo> newAiDeviceInfos = new ArrayList<>(aiDeviceInfos.length);
                                                            // The current model's type selects which picture
                                                            // count is shown per device.
                                                            AiModel model = TelvaRixConfig.getModelHolder();
                                                            for (AiDeviceInfo aiDeviceInfo : aiDeviceInfos) {
                                                                //去除自己
                                                                if (!aiDeviceInfo.getDeviceId().equals(currentDeviceId)) {
                                                                    int pictureCount = 0;
                                                                    List<PictureCount> pictureCounts = aiDeviceInfo.getPictureCounts();
                                                                    if (pictureCounts != null && pictureCounts.size() > 0) {
                                                                        for (PictureCount pc : pictureCounts) {
                                                                            // The count comes from the entry whose model type
                                                                            // matches; for example 25 pictures give the name
                                                                            // followed by the formatted count, while 0 or no
                                                                            // match gives the name alone.
                                                                            if (model.getModelType() == pc.getModelType()) {
                                                                                pictureCount = pc.getPictureCount();
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                    newAiDeviceInfos.add(aiDeviceInfo);
                                                                    deviceNameList.add(pictureCount > 0 ? aiDeviceInfo.getDeviceName() + getString(R.string.study_count_show, pictureCount) : aiDeviceInfo.getDeviceName());
                                                                }
                                                                AppLog.info("dev---->aiDeviceInfo.getDeviceName() = " + aiDeviceInfo.getDeviceName());
                                                            }
                                                            if (deviceNameList.size() > 0) {
                                                                // The filtered list replaces aiDeviceInfos in the
                                                                // same order as deviceNames, so selector position i
                                                                // refers to the same device in both.
                                                                aiDeviceInfos = newAiDeviceInfos.toArray(new AiDeviceInfo[deviceNameList.size()]);
                                                                deviceNames = deviceNameList.toArray(new String[deviceNameList.size()]);
                                                                // Code 112 routes the chosen device to
                                                                // onSettingEvent.
                                                                PopValueSelector popValueSelector = PopValueSelector.Companion.newInstance(112, deviceNames, -1);
                                                                popValueSelector.setTitle(R.string.sync_from_specify_device);
                                                                popValueSelector.show(WeighingAI.this);
                                                            } else {
                                                                // Shown when this device was the only one in the
                                                                // list.
                                                                toast("未找到其它设备");
                                                            }
                                                        } else {
                                                            toast("未找到其它设备");
                                                        }
                                                    } else {
                                                        toast(result.getAllErrorMessage());
                                                    }
                                                }

                                                @Override
                                                public void error(ApiRespondData result) {
                                                    toast(result.getAllErrorMessage());
                                                    hideLoading();
                                                }
                                            });
                                        } else {
                                            //同步学习列表
                                            syncModel(valueString);

                                        }

                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                                frag.show(WeighingAI.this);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        popValueSelector.show(WeighingAI.this);
                    }
                });
            }

            @Override
            public void error(final String msg) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(msg);
                    }
                });
            }
        });
    }

    /**
     * Otto subscriber for selector and input results; each block is keyed by the request code used
     * when the selector opened. The blocks are separate ifs, so an event runs only the block whose
     * code it carries.
     */
    @com.squareup.otto.Subscribe
    public void onSettingEvent(SettingEvent event) {
        AppLog.info("General onSettingEvent");
        if (event.getType() == 118) {
            // cameraResolutions is the filtered list last shown, so getValueInt indexes the same
            // entries the user saw.
            if (cameraResolutions != null && cameraResolutions.length > 0) {
                String resolution = cameraResolutions[event.getValueInt()];
                if (resolution != null) {
                    SettingsManager settings = SettingsManager.INSTANCE;
                    // resolution 格式为 宽x高
                    if (resolution.contains("x")) {
                        String[] size = resolution.split("x");
                        if (size.length == 2) {
                            int width = Integer.parseInt(size[0]);
                            // Widths above 960 need a second confirmation: for example 1280x960
                            // prompts, while 960x720 is applied at once.
                            if (width > 960) {
                                //分辨率大于960的，提示
                                WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(getString(R.string.please_choose_high_resolution_carefully));
                                warningDialogFragment.setPositiveText(getString(R.string.insist_on_high_resolution));
                                warningDialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onDismiss() {

                                    }

                                    @Override
                                    public void onConfirm(@Nullable Intent data) {
                                        // Applied only if the user insists; cancel or dismiss
                                        // keeps the old resolution.
                                        applyCameraResolution(size[0], size[1]);
                                    }
                                });
                                warningDialogFragment.show(this);
                            } else {
                                applyCameraResolution(size[0], size[1]);
                            }
                        }
                    }
                }
            }
        }
        if (event.getType() == 96) {//识别速度
            // Only the field and label change; invokeCallback stores the index later.
            recognitionSpeedIndex = event.getValueInt();
            recognitionSpeedTv.setText(speedValues[recognitionSpeedIndex]);
        }
        if (event.getType() == 92) {//自定义阈值
            // The threshold is parsed from the chosen entry and saved at once, as well as later in
            // invokeCallback.
            freshThreshold = Float.parseFloat(freshThresholdValues[event.getValueInt()]);
            freshThresholdValueTv.setText(freshThreshold + "");
            AppSettings2.setFreshThresholdValue(freshThreshold);
        }
        // A mode switch first checks the terminal binding. Success and warning both go on with the
        // chosen mode; failure shows the message and falls back to the close mode, which
        // setRecognitionMode applies without the restart prompt.
        if (event.getType() == 55) {//识别模式
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The indicator stays up until the binding check answers.
                    showLoading();
                }
            });
            registerModelListener(new VipServiceHelper.VipCallback() {
                @Override
                public void OnSuccess() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            selectRecognitionMode(recognitionModes[event.getValueInt()]);
                        }
                    });
                }

                @Override
                public void OnFail(final String message) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            toast(message);
                            setRecognitionMode(false, getString(R.string.recognition_mode_close));
                        }
                    });
                }

                @Override
                public void OnWarning(String msg) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            selectRecognitionMode(recognitionModes[event.getValueInt()]);
                        }
                    });
                }
            });
        }
        if (event.getType() == 86) {//匹配算法
            // The algorithm goes to the shared AppConfig and is saved remotely under a fixed key;
            // the candidate-count and threshold rows are then re-checked right after the change.
            matchingAlgorithm = matchingAlgorithms[event.getValueInt()];
            AppConfig.matchingAlgorithm = matchingAlgorithm;
            updateSetting(2801, matchingAlgorithm);
            freshShowCountLl.setVisibility(TelvaRixConfig.useNewMapping() ? View.VISIBLE : View.GONE);
            freshThresholdValueLl.setVisibility(TelvaRixConfig.isUseRecognizer() ? View.VISIBLE : View.GONE);
        }
        if (event.getType() == 85) {//候选数量
            // Only the field and label change; invokeCallback stores the count later.
            freshShowCount = freshShowCountValues[event.getValueInt()];
            freshShowCountTv.setText(freshShowCount);
        }
        if (event.getType() == 105) {//设备名称
            final String deviceName = event.getValueString();
            // Empty names are ignored. The label changes only after the server accepts the name,
            // so a failed rename keeps the old text.
            if (!TextUtils.isEmpty(deviceName)) {
                showLoading();
                AiCloudApi.updateDeviceName(deviceName, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            device_name_tv.setText(deviceName);
                        } else {
                            toast(result.getVolleyErrorMessage());
                        }
                    }

                    @Override
                    public void error(ApiRespondData result) {
                        toast(result.getVolleyErrorMessage());
                        hideLoading();
                    }
                });
            }

        }
        if (event.getType() == 112) {//选择门店同步学习列表的某个设备
            // The chosen position indexes the filtered device array built in syncStudyList.
            AiDeviceInfo deviceInfo = aiDeviceInfos[event.getValueInt()];
            ModelHolder holder = TelvaRixConfig.getModelHolder();
            // Without a model holder the sync cannot run and the mode is named in a toast.
            if (holder == null) {
                toast("当前模式未做兼容(：" + AppConfig.recognitionMode);
                return;
            }
            // Syncs from the chosen device under the logged-in account's user id, with the
            // coverage flag from the sync-mode dialog; results are posted through rootView.
            ServerUrlProvider.syncStudyList((BaseActivity) getActivity(), AppState.valririoAccount.getUserId() + "", deviceInfo.getDeviceId(), coverage, holder, new DataSyncCallback() {
                @Override
                public void success() {
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showWarning(getString(R.string.synchronous_model_success), true, null);
                        }
                    });
                }

                @Override
                public void error(final String message) {
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showWarning(message, true, null);
                        }
                    });
                }
            });

        }

    }


    /**
     * Writes the screen's current values to settings, skipped until initData has run. Empty
     * threshold text is stored as "50", the keyboard opened for the threshold field is hidden, and
     * the device name is taken from its label.
     */
    @Override
    public void invokeCallback() {
        if (!initialized) {
            return;
        }
        AppSettings2.setRecognitionModeValue(recognitionMode);
        AppSettings2.setMatchingAlgorithm(matchingAlgorithm);
        AppSettings2.setFreshShowCount(freshShowCount);
        String editTextStr = thresholdValueEt.getText().toString();
        AppSettings2.setThresholdValue(TextUtils.isEmpty(editTextStr) ? "50" : editTextStr);
        ClickGuard.hideKeyboard(thresholdValueEt);
        AppSettings2.setFreshThresholdValue(freshThreshold);
        AppSettings2.setRecognitionSpeedValue(recognitionSpeedIndex);
        AppSettings2.setDeviceNameValue(device_name_tv.getText().toString());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Order matters: views are bound before initData writes to them, the bus is registered so
     * selector results reach onSettingEvent, and bindSettingListeners reads the values initData
     * loaded.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weighing_ai, container, false);
        ButterKnife.bind(this, rootView);
        afterViewBound();
        registerEventBus();
        initData();
        bindSettingListeners();
        return rootView;
    }


    /**
     * Result of fetchMasterAccount: onSuccess with the lower-cased top-level account, or onError
     * with a message, both delivered on the UI thread.
     */
    private interface MasterAccountCallback {
        void onSuccess(String account);

        void onError(String message);
    }
}
