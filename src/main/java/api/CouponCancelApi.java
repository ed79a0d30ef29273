/*
 * Queues a request that cancels the coupons an order paid with, by pay method code and local order
 * number, and returns the queued request. It has no result class and is tagged "cancelCoupon" plus
 * the order number.
 */
package api;

import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.app.ManagerApp;

/** Cancels the group-buy coupons that paid a ticket; the answer's result is a CancelCouponInfoResult. */
public class CouponCancelApi {

    public static ApiRequest<Object> cancelCoupon(String payMethodCode, String localOrderNo) {
        // Copies the shared default params, so the extra keys never reach ApiConfig.DefaultParams.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("payMethodCode", payMethodCode);
        params.put("localOrderNo", localOrderNo);
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.couponHost, "pos/v1/couponPay/cancelCoupon"),
                params, null, "cancelCoupon" + localOrderNo);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }
}
