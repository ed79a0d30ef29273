/*
 * Holds one API response: status, messages, typed result and error code as parsed, plus transient
 * request and network details filled through setters. Success and error text are worked out from
 * these fields on each call rather than stored.
 */
package cn.valririo.www.http.vo;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import org.json.JSONObject;

public class ApiRespondData<T> {
    private String status;
    private String[] messages;
    private T result;
    private Integer errorCode;
    private String message;
    /**
     * transient keeps these fields out of serialization, so they only get values through the
     * setters.
     */
    private transient String raw;
    private transient JSONObject rawJson;
    private transient VolleyError volleyError;
    private transient String tag;
    private transient int requestType;
    private transient String requestJsonStr;
    private transient Boolean success;

    /**
     * An explicit setSuccess value wins; otherwise success needs no network error and a status of
     * "success" in any letter case, so "SUCCESS" is true and a null status is false.
     */
    public boolean isSuccess() {
        if (success != null) {
            return success;
        }
        return volleyError == null && "success".equalsIgnoreCase(status);
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String[] getMessages() {
        return messages;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * Falls back to the first entry of messages when no single message was set; that entry may
     * itself be null.
     */
    public String getMessage() {
        if (message == null && messages != null && messages.length > 0) {
            return messages[0];
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRaw() {
        return raw;
    }

    public JSONObject getRawJson() {
        return rawJson;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public String getTag() {
        return tag;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getRequestJsonStr() {
        return requestJsonStr;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setRawJson(JSONObject rawJson) {
        this.rawJson = rawJson;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setRequestJsonStr(String requestJsonStr) {
        this.requestJsonStr = requestJsonStr;
    }

    public String getVolleyErrorMessage() {
        return getVolleyErrorString(volleyError);
    }

    /** Server messages joined, or the network error when the request failed. */
    public String getAllErrorMessage() {
        // A network error takes precedence; otherwise non-null messages are joined by newlines, so
        // ["a", null, "b"] gives "a\nb", and message is used only when that join is empty; with
        // nothing set the result is "".
        if (volleyError != null) {
            return getVolleyErrorString(volleyError);
        }
        StringBuilder sb = new StringBuilder();
        if (messages != null) {
            for (String m : messages) {
                if (m == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(m);
            }
        }
        if (sb.length() == 0 && message != null) {
            sb.append(message);
        }
        return sb.toString();
    }

    public static String getVolleyErrorString(VolleyError error) {
        if (error == null) {
            return "";
        }
        // With an HTTP response the status and body are shown, e.g. "HTTP 500: oops", or just
        // "HTTP 404" for an empty body; the body bytes are decoded with the platform default
        // charset. Without one the error's message is used, else its simple class name.
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            String body = response.data == null ? "" : new String(response.data);
            return "HTTP " + response.statusCode + (body.isEmpty() ? "" : ": " + body);
        }
        String msg = error.getMessage();
        return msg != null ? msg : error.getClass().getSimpleName();
    }
}
