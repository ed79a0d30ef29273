/*
 * One call posts the device id, record id and picture count to the recordStudyCount endpoint under
 * the "aiCloud" tag, which AiCloudApi.reset also cancels.
 */
package telvarix;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequestHelper;
import callback.ApiCallback;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.DeviceUtil;
import logging.AppLog;

/** Study list bookkeeping on the AI cloud. */
public class SelectionUtil {

    /** Tells the AI cloud how many pictures this device's model (recordId) has learned, for the device list. */
    public static void recordStudyCount(int pictureCount, String recordId) {
        // The map is copied from DefaultParams, so the added keys leave the shared map unchanged.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("deviceId", DeviceUtil.getDeviceId());
        params.put("recordId", recordId);
        params.put("pictureCount", pictureCount);
        ApiRequestHelper.request(ApiConfig.buildUrl(ApiConfig.apiHost, "/pos/v1/ai/recordStudyCount"), ManagerApp.getInstance(),
                params, Object.class, null, new ApiCallback() {
                    // Success needs no handling, and a failure is only logged, so the caller never
                    // learns whether the count was stored.
                    @Override
                    public void success(ApiRespondData data) {
                    }

                    @Override
                    public void error(ApiRespondData data) {
                        AppLog.i("study count not recorded: " + data.getMessage());
                    }
                }, "aiCloud");
    }
}
