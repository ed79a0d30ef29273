package cn.valririo.www.util;

import android.text.TextUtils;

public class PaymentNameResolver {

    /** The store's name of the pay method, else the name the payment was made under. */
    public static String resolve(String paymentName, String displayName) {
        return TextUtils.isEmpty(displayName) ? paymentName : displayName;
    }
}
