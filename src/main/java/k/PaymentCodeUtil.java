package k;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.adyen.AdyenOrderDO;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Pay method codes and the terminal that takes them. */
public class PaymentCodeUtil {

    /** A code the till's Landi terminal takes: one of the account's pay codes, on a "landiERP" terminal. */
    public static boolean isLandiPayCode(Integer code) {
        return code != null && AppState.payCodes.contains(code) && "landiERP".equals(AppConfig.terminalType);
    }

    /** Forgets the payment terminal in use (its serial number changed): the next payment connects to the one stored. */
    public static void resetTerminal() {
        AppConfig.adyenTerminalSn = null;
    }

    /** Adyen's payments (code -501) as the pay server has them. */
    private static final int ADYEN_PAY_CODE = -501;

    /** The Adyen order behind a local order number (finish 1: paid, 2: completed on the ticket). */
    public static ApiRequest<AdyenOrderDO> queryAdyenOrder(String localOrderNo) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("localOrderNo", localOrderNo);
        ApiRequest<AdyenOrderDO> request = new ApiRequest<>(ApiConfig.buildPayUrl(ADYEN_PAY_CODE, "/adyen/order/query"),
                params, AdyenOrderDO.class, null);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    /** Refunds an Adyen order (the whole order when amount is null) under its refund reference; the answer comes on the bus under tag. */
    public static void refundAdyen(String localOrderNo, String refundReference, BigDecimal amount, String tag) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("localOrderNo", localOrderNo);
        params.put("refundReference", refundReference);
        if (amount != null) {
            params.put("totalAmount", amount);
        }
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildPayUrl(ADYEN_PAY_CODE, "/payment/refund"), params, null, tag));
    }

    /** Refunds a payment taken through the pay server's callback flow; a failure's message goes to onError, a success comes on the bus under tag. */
    public static void refundWithCallback(String localOrderNo, BigDecimal amount, String tag, Function1<String, Unit> onError) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("localOrderNo", localOrderNo);
        params.put("totalAmount", amount);
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildPayUrl(null, "/payment/refund"), params, null, tag);
        request.setErrorListener(error -> onError.invoke(ApiRespondData.getVolleyErrorString(error)));
        ManagerApp.getRequestQueue().add(request);
    }
}
