/*
 * Sends JSON requests through a shared Volley queue and turns the server's JSON envelope into
 * callback results. post() attaches per-request headers, including a signature over the body, the
 * timestamp and the access token. The response handler reads status and result, refreshes the
 * token and resends the request on error code 401, and otherwise converts result with Gson into
 * the callback's type argument. Transport failures go through handleError, which reports the
 * Volley message.
 */
package network;

import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil2;
import cn.valririo.www.util.SignUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import app.settings.HangOrderConfig;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import logging.AppLog;

import cn.valririo.www.app.AppState;

import api.TokenManager;

public class ValririoApi {
    private Gson gson = new Gson();
    /**
     * Static and reassigned by the constructor; when the app supplies a null queue, post()
     * silently sends nothing.
     */
    public static RequestQueue queue;
    private static ValririoApi instance;

    private ValririoApi() {
        queue = ManagerApp.getRequestQueue();
    }

    /**
     * The first call creates the object under the class lock, and later calls return that same
     * object.
     */
    public static ValririoApi getInstance() {
        if (instance == null) {
            synchronized (ValririoApi.class) {
                if (instance == null) {
                    instance = new ValririoApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取正确的泛型
     */
    private Type resolveType(Class<?> subClass) {
        // The callback's runtime class must directly extend a parameterized type, such as an
        // anonymous subclass written with a type argument; otherwise this cast throws
        // ClassCastException. The first type argument is the type Gson decodes result into.
        ParameterizedType parameterizedType = (ParameterizedType) subClass.getGenericSuperclass();
        Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
        if (null != actualTypeArguments && 0 < actualTypeArguments.length) {
            return actualTypeArguments[0];
        } else {
            return null;
        }
    }

    private void handleResponse(ApiCallback apiCallback, String url, JSONObject params, JSONObject response) {
        // With a null callback or a null response, nothing is reported and no toast is shown.
        if (apiCallback == null || response == null) {
            return;
        }

        String responseString = response.toString();
        AppLog.i("Post Response:" + responseString);

        String status = JsonUtil2.getString(responseString, "status");
        String result = JsonUtil2.getString(responseString, "result");

        // An empty or missing result counts as failure whatever the status says.
        if (TextUtils.isEmpty(result)) {
            apiCallback.onError("请求失败!", "");
            ManagerApp.getInstance().showToast("请求失败!");
            return;
        }

        if (status.equalsIgnoreCase("error")) {
            int errorCode = JsonUtil2.getInt(responseString, "errorCode");
            String messages = JsonUtil2.getString(responseString, "messages");

            //token错误，重新还取token
            if (errorCode == 401) {
                // On 401 the token is refreshed, and if that succeeds the same url and params are
                // posted again. The callback then gets the outcome of that new request instead of
                // an error here.
                ApiRespondData<ValririoTocken> tockenGetData = TokenManager.refreshToken();
                if (tockenGetData != null && tockenGetData.isSuccess()) {
                    postJson(url, params, apiCallback);
                    return;
                } else if (tockenGetData != null) {
                    ManagerApp.getInstance().showToast(tockenGetData.getMessage());
                }
            } else {
                ManagerApp.getInstance().showToast(messages);
            }

            // Reached for every error status except a successful 401 refresh, including a failed
            // or null refresh.
            apiCallback.onError(messages, responseString);
        } else {
            Type type = resolveType(apiCallback.getClass());

            // A String type argument receives the raw result text without Gson parsing.
            if (type == String.class) {
                apiCallback.onSuccess(result);
            } else {
                Object object = gson.fromJson(result, type);
                // If Gson yields null, only a toast is shown and the callback receives neither
                // success nor error.
                if (object == null) {
                    ManagerApp.getInstance().showToast("转化失败！");
                } else {
                    apiCallback.onSuccess(object);
                }
            }
        }
    }

    private static void handleError(ApiCallback apiCallback, VolleyError error) {
        if (apiCallback == null) {
            return;
        }

        // Volley errors may carry no message, so a fixed fallback text is used; the second
        // argument marks the failure as a transport error.
        String errorMsg = error.getMessage() == null ? "未知错误" : error.getMessage();

        AppLog.i("post error:" + errorMsg);
        apiCallback.onError(errorMsg, "SYSTEM ERROR");
        ManagerApp.getInstance().showToast(errorMsg);
    }


    /**
     * 发送Restful请求
     *
     * @param method      请求方法
     * @param url         请求URL
     * @param params      请求参数
     * @param apiCallback 回调
     * @param <T>         泛型对象
     */
    public <T> void post(int method, String url, JSONObject params, ApiCallback<T> apiCallback) {
        AppLog.i("Post API:" + url);

        if (params != null) {
            AppLog.i("Post Param:" + params);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, params,
                response -> handleResponse(apiCallback, url, params, response),
                error -> handleError(apiCallback, error)) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<>();

                map.put("sourceType", "2");
                // jobNumber is sent only while a cashier is logged in.
                if (HangOrderConfig.getLoginCashier() != null) {
                    map.put("jobNumber", HangOrderConfig.getLoginCashier().getJobNumber());
                }
                map.put("clientVersion", ClickGuard.getVersionName());
                map.put("Accept", "application/json");
                map.put("Content-Type", "application/json; charset=UTF-8");

                long timestamp = System.currentTimeMillis();
                map.put("account", AppState.valririoAccount.getAccount());
                map.put("timestamp", "" + timestamp);

                map.put("deviceNumber", ClickGuard.getDeviceUid());

                // Signs the same params string that forms the request body, or an empty string
                // when params is null. A logged-in account with a token is required, because both
                // are dereferenced here.
                map.put("tokenSignature", ValririoApi.sign(params == null ? "" : params.toString(), timestamp, AppState.valririoAccount.getValririoTocken().getAccessToken()));
                map.put("requestId", UUID.randomUUID().toString().replace("-", ""));
                return map;
            }
        };

        // 超时时间设置为10秒
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));

        if (queue != null) {
            // Tagging the request with its url lets callers cancel all pending requests for that
            // url through cancelAll(url).
            queue.add(jsonObjectRequest.setTag(url));
        }
    }

    /**
     * 数字签名
     * @param parameters 请求参数
     * @param timeParam  时间戳
     * @param accessToken 令牌
     * @return 签名
     */
    public static String sign(String parameters, long timeParam, String accessToken) {
        // Plain concatenation in this order: params {"a":1}, time 1000 and token t give the digest
        // input {"a":1}1000t.
        String signStr=parameters+timeParam+accessToken;
        return SignUtil.digest(signStr);
    }


    public <T> void postJson(String url, JSONObject params, ApiCallback<T> apiCallback) {
        post(Request.Method.POST, url, params, apiCallback);
    }
}
