package app.wanyou;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.db.CloudSyncManager;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.WanYouSyncData;

/**
 * Sends the refund/reversal records of the WanYou card system. A record stays in CloudSyncManager until
 * the server took it, so a failed send is tried again later.
 */
public class WanYouSender {
    private static final WanYouSender INSTANCE = new WanYouSender();

    public static WanYouSender getInstance() {
        return INSTANCE;
    }

    /** Posts the record's reverse body; once accepted the stored record is removed. */
    public void send(final WanYouSyncData record) {
        Map<String, Object> body = new Gson().fromJson(record.getReverseJson(), new TypeToken<Map<String, Object>>() {
        }.getType());
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, "wanyou/order/reverse"), body, null,
                "wanYouReverse" + record.getUid());
        request.setSuccessListener(data -> {
            if (data.isSuccess()) {
                CloudSyncManager.getInstance().delete("uid=?", new String[]{String.valueOf(record.getUid())});
            }
        });
        ManagerApp.getRequestQueue().add(request);
    }
}
