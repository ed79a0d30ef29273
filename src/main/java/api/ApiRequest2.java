/*
 * Builds an ApiRequest whose success and error both complete a Volley RequestFuture, so a caller
 * can block on the future for the answer. getHeaders sends the access token as a bearer
 * Authorization header.
 */
package api;

import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.http.vo.ApiRespondData;

/** An ApiRequest sent with the account's access token whose answer (or error) completes a future. */
public class ApiRequest2<T> extends ApiRequest<T> {

    private final String accessToken;

    public ApiRequest2(String url, Map<String, ?> params, Class<T> resultClass,
                       RequestFuture<ApiRespondData<T>> future, String accessToken) {
        // The URL is passed as the tag, so requests to the same URL share one tag.
        super(url, params, resultClass, url);
        this.accessToken = accessToken;
        setSuccessListener(future);
        setErrorListener(future);
        // Links the future to this request, so cancelling the future cancels the request.
        future.setRequest(this);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // With a null token the headers map stays empty and no Authorization header is sent.
        if (accessToken != null) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        return headers;
    }
}
