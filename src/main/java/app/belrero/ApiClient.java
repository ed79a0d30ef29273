package app.belrero;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.settings.ErrorMessages;
import cn.leapad.valririo.sync.entity.SyncStockFlow;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;

/** Server calls of the sale part that more screens share, and whether the server can be reached. */
public class ApiClient {

    /** The stock flows with these uids, fetched from the server. */
    public static ApiRequest<SyncStockFlow[]> fetchStockFlows(List<Long> uids, String requestTag) {
        String url = ApiConfig.buildUrl("auth/stockflow/queryStockFlowsByUids");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("stockFlowUids", uids);
        ApiRequest<SyncStockFlow[]> request = new ApiRequest<>(url, params, SyncStockFlow[].class, requestTag);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    /** Online: the app is not in offline mode and a network is connected. */
    public static boolean isOnline() {
        return !AppState.offlineMode && ErrorMessages.isNetworkAvailable();
    }
}
