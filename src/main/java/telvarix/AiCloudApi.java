package telvarix;

import com.pospalai.bean.AiDeviceInfo;
import com.pospalai.bean.GetDeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequestHelper;
import app.settings.StoragePaths;
import callback.ApiCallback;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DeviceUtil;
import data.FreshMappingTable;
import data.FreshMappingV4Table;

/** The AI cloud's device calls (this device's info and name, the account's AI devices) and the mapping upload. */
public class AiCloudApi {
    private static final String TAG = "aiCloud";

    /** Drops the AI cloud requests still under way (before the recognition mode changes). */
    public static void reset() {
        ManagerApp.getRequestQueue().cancelAll(TAG);
    }

    public static void getDeviceInfo(ApiCallback callback) {
        ApiRequestHelper.request(ApiConfig.buildUrl(ApiConfig.apiHost, "/pos/v1/ai/getDeviceInfo"), ManagerApp.getInstance(),
                deviceParams(), GetDeviceInfo.class, null, callback, TAG);
    }

    public static void getDeviceList(ApiCallback callback) {
        ApiRequestHelper.request(ApiConfig.buildUrl(ApiConfig.apiHost, "/pos/v1/ai/getDeviceList"), ManagerApp.getInstance(),
                new HashMap<>(ApiConfig.DefaultParams), AiDeviceInfo[].class, null, callback, TAG);
    }

    public static void updateDeviceName(String deviceName, ApiCallback callback) {
        Map<String, Object> params = deviceParams();
        params.put("deviceName", deviceName);
        ApiRequestHelper.request(ApiConfig.buildUrl(ApiConfig.apiHost, "/pos/v1/ai/updateDeviceName"), ManagerApp.getInstance(),
                params, Object.class, null, callback, TAG);
    }

    /**
     * Uploads the till's mapping, written to the local mapping file in the format the mapping download imports, to
     * where that download reads it: the account's folder (new or old mapping format), in this device's subfolder for
     * type 0. Runs on its own thread.
     */
    public static void uploadMapping(final boolean backup, int type, String account, final TelvaRixConfig.UploadCallback callback) {
        String dir = "home/" + (TelvaRixConfig.useNewMapping() ? "fresh_mapping_new" : "fresh_mapping") + "/" + account + "/";
        if (type == 0) {
            dir = dir + ClickGuard.getDeviceUid() + "/";
        }
        final String remoteDir = dir;
        final String localPath = StoragePaths.downloadDir + File.separator + "localMapping.txt";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    writeMapping(new File(localPath));
                } catch (IOException e) {
                    callback.onComplete(false, e.getMessage());
                    return;
                }
                TelvaRixConfig.upload(backup, 300, "localMapping.txt", remoteDir, localPath, callback);
            }
        }).start();
    }

    /** The new format's lines (FreshMappingV4Table), else the old format's rows as one JSON array (FreshMappingTable). */
    private static void writeMapping(File file) throws IOException {
        String text = TelvaRixConfig.useNewMapping() ? String.join("\n", FreshMappingV4Table.getInstance().queryLines())
                : "[" + String.join(",", FreshMappingTable.getInstance().queryJson()) + "]";
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(text);
        }
    }

    private static Map<String, Object> deviceParams() {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("deviceId", DeviceUtil.getDeviceId());
        return params;
    }
}
