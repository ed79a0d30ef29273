package cn.valririo.www.util;

import java.math.BigDecimal;

import cn.valririo.www.vo.UserDeposiPayBean;

/** Which deposit payments can be sent, and which failures the cashier may retry. */
public class DepositPayRules {

    /** A deposit pays a positive amount from a known deposit. */
    public static boolean isPayable(UserDeposiPayBean bean) {
        return bean != null && bean.getUid() > 0 && bean.getAmount() != null && bean.getAmount().compareTo(BigDecimal.ZERO) > 0;
    }

    /** A failed payment can be tried again while it has a payment id to resend under. */
    public static boolean isUserRetryable(UserDeposiPayBean bean, String error) {
        return PaymentValidator.hasPaymentId(bean);
    }
}
