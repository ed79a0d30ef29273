package api;

import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.app.ManagerApp;

/** Meituan pay-bill ("买单") calls. */
public class MeituanPayApi {

    /** Revokes the verification of a Meituan pay-bill order, so its ticket can be reversed. */
    public static ApiRequest<Object> revokeVerification(String orderNo) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("orderNo", orderNo);
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/meituan/maidan/revokeVerification"),
                params, null, "meituanRevoke" + orderNo);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }
}
