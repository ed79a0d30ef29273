/*
 * True only when a bean is given and its payment id is non-empty.
 */
package cn.valririo.www.util;

import android.text.TextUtils;

import cn.valririo.www.vo.UserDeposiPayBean;

public class PaymentValidator {

    public static boolean hasPaymentId(UserDeposiPayBean bean) {
        return bean != null && !TextUtils.isEmpty(bean.getPaymentId());
    }
}
