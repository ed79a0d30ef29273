/*
 * Turns an AddGratuityInfo into request parameters by a Gson round trip, merges them over the
 * default parameters and queues the call on the app's request queue.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.pay.AddGratuityInfo;

/** Builds and sends the server call that adds a gratuity (tip) to a paid ticket. */
public class GratuityRequestFactory {

    public static ApiRequest<Object> request(Context context, AddGratuityInfo gratuityInfo) {
        // LONG_OR_DOUBLE keeps whole numbers as Long, so 5 stays 5 in the map rather than becoming
        // 5.0.
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.putAll(gson.<Map<String, Object>>fromJson(gson.toJson(gratuityInfo), new TypeToken<Map<String, Object>>() {
        }.getType()));
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.ticketBaseUrl, "pos/v1/ticket/addGratuity"), params, null,
                "addGratuity" + System.identityHashCode(gratuityInfo));
        ManagerApp.getRequestQueue().add(request);
        return request;
    }
}
