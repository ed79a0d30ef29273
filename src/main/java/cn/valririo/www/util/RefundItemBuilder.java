package cn.valririo.www.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.vo.DepositDetailsBean;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/** One payment of a deposit balance return, as the server takes it. */
public class RefundItemBuilder {

    public static Map<String, Object> build(DepositDetailsBean.ChangeListBean item, List<SdkCustomerPayMethod> payModes, boolean refundedToOriginal) {
        Map<String, Object> row = new HashMap<>();
        row.put("paymentCode", item.getPaymentCode());
        row.put("localOrderNo", item.getLocalOrderNo());
        row.put("amount", item.getAmount());
        row.put("originalRefunded", refundedToOriginal);
        for (SdkCustomerPayMethod payMode : payModes) {
            if (String.valueOf(payMode.getCode()).equals(item.getPaymentCode())) {
                row.put("paymentName", payMode.getName());
            }
        }
        return row;
    }
}
