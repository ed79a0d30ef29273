package callback;

import java.util.HashMap;
import java.util.Map;

import api.ApiRequest;

/**
 * An ApiRequest whose answer goes to an ApiCallback: success when the server accepts, error for a
 * refusal or a failed request. A signed request carries its signature in the "sign" header.
 */
public class ListenerRequest<T> extends ApiRequest<T> {

    public ListenerRequest(String url, Map<String, ?> params, Class<T> resultClass, String tag, ApiCallback listener) {
        this(url, params, resultClass, tag, null, listener);
    }

    public ListenerRequest(String url, Map<String, ?> params, Class<T> resultClass, String tag, String sign, ApiCallback listener) {
        super(url, params, resultClass, tag);
        if (sign != null) {
            Map<String, String> headers = new HashMap<>();
            headers.put("sign", sign);
            setHeaders(headers);
        }
        setSuccessListener(data -> {
            if (data.isSuccess()) {
                listener.success(data);
            } else {
                listener.error(data);
            }
        });
    }
}
