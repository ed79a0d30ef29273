/*
 * Builds the request maps for a deposit payment and for its cancel. Each map starts as a new
 * HashMap copied from ApiConfig.DefaultParams, so the added keys never change the shared defaults.
 * A key with the same name as a default replaces it.
 */
package cn.valririo.www.util;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import cn.valririo.www.vo.UserDeposiPayBean;

/** The server parameters of a deposit payment and of its cancel. */
public class DepositRequestParams {

    public static Map<String, Object> forPay(UserDeposiPayBean bean) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("uid", bean.getUid());
        params.put("paymentId", bean.getPaymentId());
        params.put("cashierUid", bean.getCashierUid());
        params.put("amount", bean.getAmount());
        params.put("sn", bean.getSn());
        return params;
    }

    /**
     * The cancel sends only the identifying fields: no amount and no sn.
     */
    public static Map<String, Object> forCancel(long uid, String paymentId, long cashierUid) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("uid", uid);
        params.put("paymentId", paymentId);
        params.put("cashierUid", cashierUid);
        return params;
    }
}
