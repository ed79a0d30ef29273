package coupon;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.couponPaySwitch.CouponCancelOrderResponse;

/** The coupon payment service. */
public class CouponApi {

    /** Cancels the coupon payment (pay method code) of an order; the caller adds its listeners. */
    public static ApiRequest<CouponCancelOrderResponse[]> cancelCouponOrder(String payMethodCode, String orderNo, String reason) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("payMethodCode", payMethodCode);
        params.put("orderNo", orderNo);
        params.put("reason", reason);
        ApiRequest<CouponCancelOrderResponse[]> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.couponHost, "pos/v1/couponPay/cancelOrder"),
                params, CouponCancelOrderResponse[].class, "cancelCouponOrder" + orderNo);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }
}
