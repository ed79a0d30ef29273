package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.checkout.CheckoutOrder;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * A store tied to the WanYou card system books each sale there (its shop and this terminal); the
 * sale is finished once the system accepts it, and the pay fails when it refuses.
 */
final class ExternalPayHelper {

    private ExternalPayHelper() {
    }

    static void pay(PayFragment fragment, CheckoutOrder order, List<Product> products, BigDecimal amount,
                    List<SdkTicketPayment> payments, String shopNo, String terminalNo) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("shopNo", shopNo);
        params.put("terminalNo", terminalNo);
        params.put("amount", amount);
        params.put("payments", payments);
        params.put("productCount", products.size());
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildUrl("wanyou/order/pay"), params, Object.class, "wanYouPay");
        request.setSuccessListener(data -> {
            if (data.isSuccess()) {
                fragment.postPaySuccess();
            } else {
                fragment.postPayFailure(data.getMessage());
            }
        });
        request.setErrorListener(error -> fragment.postPayFailure(null));
        ManagerApp.getRequestQueue().add(request);
    }
}
