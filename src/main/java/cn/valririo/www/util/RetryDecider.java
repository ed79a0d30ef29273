package cn.valririo.www.util;

import cn.valririo.www.vo.UserDeposiPayBean;

/** A failed deposit payment is sent again by itself up to twice; after that the cashier decides. */
public class RetryDecider {

    public enum RetryDecision {
        AUTO_RETRY, ASK_USER
    }

    static final int MAX_AUTO_RETRIES = 2;

    public static RetryDecision decide(UserDeposiPayBean bean, String error, int retryCount) {
        return retryCount < MAX_AUTO_RETRIES && PaymentValidator.hasPaymentId(bean) ? RetryDecision.AUTO_RETRY : RetryDecision.ASK_USER;
    }
}
