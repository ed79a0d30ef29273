/*
 * Wraps the e-invoice switch and the server call that cancels an issued e-invoice. cancelInvoice
 * builds a request from the default parameters, queues it on the app's request queue and reports
 * the outcome to a callback as a boolean.
 */
package invoice;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.ClickGuard;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The Malaysian e-invoice (MyInvois) of receipts. */
public class InvoiceUtil {

    public static boolean isEnabled() {
        return ClickGuard.isMyrInvoiceEnabled();
    }

    /** Cancels the e-invoice with this uuid; onDone gets whether the server cancelled it. */
    public static void cancelInvoice(String invoiceUuid, Function1<Boolean, Unit> onDone) {
        // A copy, so the added keys never land in the shared default parameters.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("uuid", invoiceUuid);
        params.put("status", "cancelled");
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildUrl("pos/v1/myInvois/cancelDocument"), params, null, null);
        request.setSuccessListener(respondData -> onDone.invoke(respondData.isSuccess()));
        request.setErrorListener(error -> onDone.invoke(false));
        ManagerApp.getRequestQueue().add(request);
    }
}
