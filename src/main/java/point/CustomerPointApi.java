/*
 * Builds the cancel request on a copy of the default parameters plus order number, ticket uid and
 * pay method code, queues it and returns that same request.
 */
package point;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.thirdParty.point.CustomerPointCancelPayResult;

/** Member-point payments on the server. */
public class CustomerPointApi {

    /** Gives back the points a ticket paid with, by the payment's local order number. */
    public static ApiRequest<CustomerPointCancelPayResult> cancelPointPay(String localOrderNo, String ticketUid, String payMethodCode) {
        // The copy lets these puts leave ApiConfig.DefaultParams unchanged.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("localOrderNo", localOrderNo);
        params.put("ticketUid", ticketUid);
        params.put("payMethodCode", payMethodCode);
        // The request name ends in the order number, e.g. order 1001 gives cancelPointPay1001.
        ApiRequest<CustomerPointCancelPayResult> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customerPoint/cancelPointPay"),
                params, CustomerPointCancelPayResult.class, "cancelPointPay" + localOrderNo);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }
}
