package weborder;

import android.text.TextUtils;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** Whether a ticket payment is the payment its web order was paid with, by pay method code or name. */
public class PayMethodMatcher {

    public static boolean matches(ProductOrderAndItems webOrder, Integer payMethodCode, String payName) {
        if (webOrder == null) {
            return false;
        }
        if (webOrder.getPayMethodCode() != null && payMethodCode != null) {
            return webOrder.getPayMethodCode().equals(payMethodCode);
        }
        return !TextUtils.isEmpty(payName) && payName.equals(webOrder.getPaymentMethod());
    }
}
