/*
 * Builds ApiRequests, sets their tag, retry policy or headers, and adds them to the app-wide
 * request queue. Every public overload reaches build() and returns the request after it is queued.
 * build() wires the success listener that stamps the request type and routes the answer to the
 * ApiCallback.
 */
package api;

import android.content.Context;

import com.android.volley.RetryPolicy;

import java.util.HashMap;
import java.util.Map;

import callback.ApiCallback;
import cn.valririo.www.app.ManagerApp;

/** Sends an ApiRequest through the app's request queue and hands the answer to an ApiCallback. */
public class ApiRequestHelper {

    public static <T> ApiRequest<T> request(String url, Context context, Map<String, ?> params, Class<T> resultClass,
                                            Object requestType, ApiCallback callback) {
        // Uses ApiRequest's default retry policy. The retry overload it calls tags the request
        // with its URL.
        return request(url, context, params, resultClass, requestType, callback, ApiRequest.defaultRetryPolicy());
    }

    public static <T> ApiRequest<T> request(String url, Context context, Map<String, ?> params, Class<T> resultClass,
                                            Object requestType, ApiCallback callback, String tag) {
        // This overload sets no retry policy, so the request keeps whatever ApiRequest gives it.
        ApiRequest<T> request = build(url, params, resultClass, requestType, callback, tag);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    public static <T> ApiRequest<T> request(String url, Context context, Map<String, ?> params, Class<T> resultClass,
                                            Object requestType, ApiCallback callback, RetryPolicy retryPolicy) {
        ApiRequest<T> request = build(url, params, resultClass, requestType, callback, url);
        request.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    /** A request signed by the caller (SignUtil): the signature travels in the "sign" header. */
    public static <T> ApiRequest<T> request(String url, Context context, Map<String, ?> params, Class<T> resultClass,
                                            Object requestType, String sign, ApiCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("sign", sign);
        return requestWithHeaders(url, headers, context, params, resultClass, requestType, ApiRequest.defaultRetryPolicy(), callback);
    }

    /** A request that carries the given headers as well. */
    public static <T> ApiRequest<T> requestWithHeaders(String url, Map<String, String> headers, Context context, Map<String, ?> params,
                                                       Class<T> resultClass, Object requestType, RetryPolicy retryPolicy, ApiCallback callback) {
        ApiRequest<T> request = build(url, params, resultClass, requestType, callback, url);
        // Headers and retry policy must be set before add(), since the queue may start sending at
        // once.
        request.setHeaders(headers);
        request.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    private static <T> ApiRequest<T> build(String url, Map<String, ?> params, Class<T> resultClass,
                                           final Object requestType, final ApiCallback callback, String tag) {
        ApiRequest<T> request = new ApiRequest<>(url, params, resultClass, tag);
        request.setSuccessListener(data -> {
            // Only an Integer request type is stamped on the answer; null or any other object
            // leaves it unset. For example, requestType 11 gives setRequestType(11), which lets
            // one callback tell its requests apart.
            if (requestType instanceof Integer) {
                data.setRequestType((Integer) requestType);
            }
            // With no callback the answer is dropped after its request type is set.
            if (callback == null) {
                return;
            }
            // Every answer of the server goes to success(), which tests isSuccess (a refusal carries the
            // server's error code); error() has the requests that got no answer.
            if (data.getVolleyError() == null) {
                callback.success(data);
            } else {
                callback.error(data);
            }
        });
        return request;
    }
}
