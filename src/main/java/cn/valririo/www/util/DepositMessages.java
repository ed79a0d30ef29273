package cn.valririo.www.util;

import cn.valririo.www.vo.UserDeposiPayBean;

/** The log line and dialog title of a failed deposit payment. */
public class DepositMessages {

    public static String buildFailureMessage(UserDeposiPayBean bean, String error) {
        return "deposit pay failed: uid=" + bean.getUid() + ", paymentId=" + bean.getPaymentId() + ", amount=" + bean.getAmount() + ", " + error;
    }

    public static String buildFailureTitle(UserDeposiPayBean bean, String error) {
        return error.isEmpty() ? String.valueOf(bean.getAmount()) : error;
    }
}
