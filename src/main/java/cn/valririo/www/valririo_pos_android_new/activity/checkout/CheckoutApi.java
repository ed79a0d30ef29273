package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.PayRefundResponse;

/** Payment calls of checkout that other screens make too. */
public class CheckoutApi {

    /** Refunds a bank-card payment through the pay service of its pay method; params name the payment. */
    public static ApiRequest<PayRefundResponse> createCardRefund(Context context, Integer payMethodCode, Map<String, ?> params, String tag) {
        Map<String, Object> body = new HashMap<>(ApiConfig.DefaultParams);
        body.putAll(params);
        body.put("payMethodCode", payMethodCode);
        ApiRequest<PayRefundResponse> request = new ApiRequest<>(ApiConfig.buildPayUrl(payMethodCode, "pos/v1/UnifiedPayment/cardRefund"),
                body, PayRefundResponse.class, tag);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }
}
