package paycode;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.MutiCodeToCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** A customer's online pay code can name a member: the server says which, if any. */
public class PayCodeHelper {

    /** The lookup needs the server. */
    public static boolean isAvailable() {
        return AppState.sellingManager.online;
    }

    /** Only codes of online pay methods can name a member. */
    public static boolean supportsCode(int payMethodCode) {
        SdkCustomerPayMethod payMethod = AppState.getCustomerPayMethod(payMethodCode);
        return payMethod != null && payMethod.isOnlinePay();
    }

    /** The member of this pay code, or null with the server's message, goes to the callback. */
    public static void queryCustomerByCode(int payMethodCode, String payCode, Function2<MutiCodeToCustomer, String, Unit> callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("paymethodCode", payMethodCode);
        params.put("payCode", payCode);
        ApiRequest<MutiCodeToCustomer> request = new ApiRequest<>(ApiConfig.buildUrl("pos/v1/customer/queryCustomerByPayCode"), params,
                MutiCodeToCustomer.class, "queryCustomerByPayCode");
        request.setSuccessListener(data -> callback.invoke(data.isSuccess() ? data.getResult() : null, data.getMessage()));
        request.setErrorListener(error -> callback.invoke(null, String.valueOf(error.getMessage())));
        ManagerApp.getRequestQueue().add(request);
    }
}
