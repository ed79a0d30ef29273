/*
 * Sends params as a JSON POST body through Volley and turns the reply into ApiRespondData typed by
 * resultClass. It keeps the raw text, the parsed JSONObject, the tag and the sent JSON on that
 * object. Delivery picks the first of these: the error listener (errors only), the success
 * listener, or the event bus. Listeners come from the chained setters or from the callback
 * constructor. A failed request with no error listener is wrapped in ApiRespondData and sent the
 * same way as an answer.
 */
package api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;

/**
 * A JSON POST to the server whose answer is parsed into ApiRespondData with its result as the given class.
 * The answer goes to the success/error listener when one is set, else it is posted on the bus with the tag.
 */
public class ApiRequest<T> extends Request<ApiRespondData<T>> {

    private static final Gson GSON = new Gson();

    private final Map<String, ?> params;
    private final Class<T> resultClass;
    private final String tag;
    private Response.Listener<ApiRespondData<T>> successListener;
    private Response.ErrorListener errorListener;
    private Map<String, String> headers = Collections.emptyMap();

    public ApiRequest(String url, Map<String, ?> params, Class<T> resultClass, String tag) {
        // Volley's own error listener is null, because deliverError is overridden to use the
        // fields below instead.
        super(Method.POST, url, null);
        this.params = params;
        this.resultClass = resultClass;
        this.tag = tag;
        // The same string tags the Volley request, for cancelling by tag, and every answer
        // delivered.
        setTag(tag);
        setRetryPolicy(defaultRetryPolicy());
    }

    /** With a callback: success() for an answer the server accepts, error() for a refusal or a failed request. */
    public ApiRequest(String url, Map<String, ?> params, Class<T> resultClass, String tag, app.http.RequestCallback<T> callback) {
        this(url, params, resultClass, tag);
        this.successListener = data -> {
            // A parsed answer the server refused still goes to error() with its data, not through
            // Volley's error path.
            if (data.isSuccess()) {
                callback.success(data);
            } else {
                callback.error(data);
            }
        };
    }

    public static RetryPolicy defaultRetryPolicy() {
        // A 15 s timeout, 0 retries and a backoff multiplier of 1: the request is sent once and
        // fails after 15 s without an answer.
        return new DefaultRetryPolicy(15_000, 0, 1f);
    }

    /** For calls that wait on the other side (a customer paying, a device answering). */
    public static RetryPolicy longRetryPolicy() {
        return new DefaultRetryPolicy(60_000, 0, 1f);
    }

    /** A tag of its own for a request no screen cancels. */
    public static String getRequestTag() {
        return java.util.UUID.randomUUID().toString();
    }

    public ApiRequest<T> setSuccessListener(Response.Listener<ApiRespondData<T>> listener) {
        this.successListener = listener;
        return this;
    }

    public ApiRequest<T> setErrorListener(Response.ErrorListener listener) {
        this.errorListener = listener;
        return this;
    }

    /** The listener setters under the names chained calls use. */
    public ApiRequest<T> setListener(Response.Listener<ApiRespondData<T>> listener) {
        return setSuccessListener(listener);
    }

    public ApiRequest<T> onSuccess(Response.Listener<ApiRespondData<T>> listener) {
        return setSuccessListener(listener);
    }

    public ApiRequest<T> onError(Response.ErrorListener listener) {
        return setErrorListener(listener);
    }

    public ApiRequest<T> setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // params is serialised with Gson on each call; a null map gives the body "null".
        return GSON.toJson(params).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // Without a resultClass, the result is left to Gson's default mapping of
            // ApiRespondData with no type argument.
            Type type = resultClass == null ? ApiRespondData.class
                    : TypeToken.getParameterized(ApiRespondData.class, resultClass).getType();
            ApiRespondData<T> data = GSON.fromJson(body, type);
            if (data == null) {
                // Gson returns null for an empty body; an empty object gives the setters below
                // something to fill.
                data = new ApiRespondData<>();
            }
            data.setRaw(body);
            // The body must be a JSON object: an array, plain text or an empty body throws
            // JSONException, and the request fails with a ParseError.
            data.setRawJson(new JSONObject(body));
            data.setTag(tag);
            data.setRequestJsonStr(GSON.toJson(params));
            return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | RuntimeException | java.io.UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ApiRespondData<T> data) {
        if (successListener != null) {
            successListener.onResponse(data);
        } else {
            BusProvider.getInstance().post(data);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
            return;
        }
        // The error is wrapped so that listeners and bus subscribers get it as the usual
        // ApiRespondData with the tag. With the callback constructor, this wrapper reaches that
        // constructor's success listener, which checks isSuccess.
        ApiRespondData<T> data = new ApiRespondData<>();
        data.setVolleyError(error);
        data.setTag(tag);
        if (successListener != null) {
            successListener.onResponse(data);
        } else {
            BusProvider.getInstance().post(data);
        }
    }
}
