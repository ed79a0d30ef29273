package session;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;

/** The web back office's sign-in for this device: a one-time code from the server, then the page opened with it. */
public class SessionStore {

    /** Asks for a one-time sign-in code (a String, posted under tag). */
    public static void requestFlowRequestOauthToken(String tag) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl("pos/v1/oauth/getAuthCode"), params, String.class, tag));
    }

    /** The back-office page at redirectPath, signed in with the one-time code. */
    public static String buildOauthUrl(String authCode, String redirectPath) {
        try {
            return ApiConfig.buildUrl("oauth/login") + "?code=" + URLEncoder.encode(authCode, "UTF-8")
                    + "&redirectUrl=" + URLEncoder.encode(redirectPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
