package api;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the app's server requests go. Every host reads one setting, the system property "server.url"
 * (default http://127.0.0.1:8080/), which points at the local server; setBaseUrl changes it at run time.
 */
public class ApiConfig {

    public static String baseUrl;
    public static String orderServiceUrl;
    public static String zdwlBaseUrl;
    public static String apiHost, couponHost, ticketBaseUrl, posUrl, orderBaseUrl, clientBaseUrl;

    /** Parameters every request carries (account, token ...), copied by each request before it adds its own. */
    public static final Map<String, String> DefaultParams = new HashMap<>();

    static {
        setBaseUrl(System.getProperty("server.url", "http://127.0.0.1:8080/"));
    }

    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
        orderServiceUrl = baseUrl;
        zdwlBaseUrl = baseUrl.substring(0, baseUrl.length() - 1); // its paths begin with "/"
        apiHost = couponHost = ticketBaseUrl = posUrl = orderBaseUrl = clientBaseUrl = baseUrl;
    }

    public static String buildUrl(String path) {
        return buildUrl(baseUrl, path);
    }

    public static String buildUrl(String host, String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return (host.endsWith("/") ? host : host + "/") + path;
    }

    /** The URL of a payment service call of the given pay method, e.g. (code, "/payment/query"): every pay method's host is the server's. */
    public static String buildPayUrl(Integer payMethodCode, String path) {
        return buildUrl(path);
    }

    public static String getImageHost() {
        return baseUrl;
    }

    /** Changes the remark of a sold ticket on the server, as the operator (cashier uid). */
    public static ApiRequest<Object> createUpdateRemarkRequest(long ticketUid, long operatorUid, String remark, String tag) {
        Map<String, Object> params = new HashMap<>(DefaultParams);
        params.put("ticketUid", ticketUid);
        params.put("operatorUid", operatorUid);
        params.put("remark", remark);
        return new ApiRequest<>(buildUrl(ticketBaseUrl, "pos/v1/ticket/updateAffiliateInfo"), params, null, tag);
    }
}
