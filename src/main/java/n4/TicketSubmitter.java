package n4;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.checkout.CheckoutOrder;
import callback.DataSyncCallback;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;

/**
 * Sends a debt subject's repayment, or change kept on their account, to the server: the person
 * (the sale's debt subject), the amount (the order's change) and the payments made for it.
 */
public class TicketSubmitter {

    public static void submitDebtRepayment(CheckoutOrder order, DataSyncCallback callback) {
        submit("pos/v1/personDebt/repay", order, callback);
    }

    public static void submitChangePayment(CheckoutOrder order, DataSyncCallback callback) {
        submit("pos/v1/personDebt/chargeChange", order, callback);
    }

    private static void submit(String path, CheckoutOrder order, DataSyncCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("debtSubject", AppState.sellingManager.state.debtSubject);
        params.put("amount", order.getChangePay());
        params.put("payments", order.getSdkTicketPayments());
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildUrl(path), params, Object.class, path);
        request.setSuccessListener(data -> {
            if (data.isSuccess()) {
                callback.success();
            } else {
                callback.error(data.getMessage());
            }
        });
        request.setErrorListener(error -> callback.error(String.valueOf(error.getMessage())));
        ManagerApp.getRequestQueue().add(request);
    }
}
