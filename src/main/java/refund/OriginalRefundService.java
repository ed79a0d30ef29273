/*
 * Builds a refund request to the pay-method's "/payment/refund" endpoint and adds it to the app's
 * shared request queue. The callback gets success(), or error() with the response's or the network
 * error's message.
 */
package refund;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import callback.DataSyncCallback;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;

/** Refunds one deposit payment to the online payment it came from. */
public class OriginalRefundService {

    public static final OriginalRefundService instance = new OriginalRefundService();

    public void refundOriginal(String paymentCode, String localOrderNo, BigDecimal amount, boolean fullRefund, String tag, DataSyncCallback callback) {
        // A null or empty code gives null for both the URL and paymethodCode. A non-numeric code
        // throws NumberFormatException before any request is made.
        Integer code = paymentCode == null || paymentCode.isEmpty() ? null : Integer.valueOf(paymentCode);
        String url = ApiConfig.buildPayUrl(code, "/payment/refund");
        // Copies the defaults, so the puts below leave the shared map unchanged.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("localOrderNo", localOrderNo);
        params.put("paymethodCode", code);
        params.put("totalAmount", amount);
        params.put("fullRefund", fullRefund);
        ApiRequest<Object> request = new ApiRequest<>(url, params, null, tag);
        request.setSuccessListener(respondData -> {
            // A reply that arrives but reports failure goes to error() with all its messages.
            // Network failures are handled at 395.
            if (respondData.isSuccess()) {
                callback.success();
            } else {
                callback.error(respondData.getAllErrorMessage());
            }
        });
        request.setErrorListener(error -> callback.error(ApiRespondData.getVolleyErrorString(error)));
        ManagerApp.getRequestQueue().add(request);
    }
}
