package cn.valririo.www.util;

import android.text.TextUtils;

import java.util.List;

import cn.valririo.www.app.AppState;
import cn.valririo.www.vo.AppointmentPayment;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;

/** Looks up the store's pay methods by code and names payments by them. */
public class PayMethodUtil {

    /** The store's pay method with this code, or null. */
    public static SdkCustomerPayMethod findByCode(Integer code) {
        return AppState.getCustomerPayMethod(code);
    }

    public static boolean isOnlinePayMethod(Integer code) {
        SdkCustomerPayMethod method = findByCode(code);
        return method != null && method.isOnlinePay();
    }

    /** Built-in methods (balance, coupons, points …) have negative codes and are not in the store's table. */
    public static boolean isSpecialPayMethod(int payMethodCode) {
        return payMethodCode < 0;
    }

    public static String getPayMethodName(SdkTicketPayment payment) {
        SdkCustomerPayMethod method = findByCode(payment.getPayMethodCode());
        if (method != null && !TextUtils.isEmpty(method.getDisplayName())) {
            return method.getDisplayName();
        }
        return payment.getName() != null ? payment.getName() : "";
    }

    /** The display name of the payment's method among payMethods, or "" when none has its code. */
    public static String getPayMethodName(AppointmentPayment payment, List<SdkCustomerPayMethod> payMethods) {
        for (SdkCustomerPayMethod method : payMethods) {
            if (method.getCode() == payment.getPayMethod()) {
                return method.getDisplayName() != null ? method.getDisplayName() : method.getName();
            }
        }
        return "";
    }
}
