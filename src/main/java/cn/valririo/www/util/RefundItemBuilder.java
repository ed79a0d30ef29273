/*
 * Turns one deposit change item into the key-value map a balance return request carries, with the
 * item's payment name replaced by the display name of a matching customer pay method.
 */
package cn.valririo.www.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.vo.DepositDetailsBean;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/** One item of a deposit balance return, as the server reads it. */
public class RefundItemBuilder {

    public static Map<String, Object> build(DepositDetailsBean.ChangeListBean item, List<SdkCustomerPayMethod> payMethods, boolean originalRefunded) {
        Map<String, Object> map = new HashMap<>();
        map.put("paymentCode", item.getPaymentCode());
        String name = item.getPaymentName();
        // The first pay method whose code, as text, equals the item's payment code wins; with no
        // match the item's own payment name stays.
        for (SdkCustomerPayMethod payMethod : payMethods) {
            if (String.valueOf(payMethod.getCode()).equals(item.getPaymentCode())) {
                name = payMethod.getDisplayName();
                break;
            }
        }
        map.put("paymentName", name);
        map.put("localOrderNo", item.getLocalOrderNo());
        map.put("amount", item.getAmount());
        // The flag is sent as 1 or 0, not a boolean.
        map.put("originalRefund", originalRefunded ? 1 : 0);
        return map;
    }
}
