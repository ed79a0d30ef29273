package cn.valririo.www.util;

import android.text.TextUtils;

import cn.valririo.www.app.AppState;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;

/** The name a payment is shown under. */
public class PaymentLabelUtil {

    /** The store's display name of the payment's method, else the name stored on the payment. */
    public static String getPaymentName(SdkTicketPayment payment) {
        SdkCustomerPayMethod method = AppState.getCustomerPayMethod(payment.getPayMethodCode());
        if (method != null && !TextUtils.isEmpty(method.getDisplayName())) {
            return method.getDisplayName();
        }
        return payment.getName();
    }
}
