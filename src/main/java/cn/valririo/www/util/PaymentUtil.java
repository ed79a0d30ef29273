package cn.valririo.www.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Set;

import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.DepositDetailsBean;

/** Helpers over a ticket's payments. */
public class PaymentUtil {

    /** The payment's text as receipts show it: its name, else its pay method. */
    public static String toPaymentText(SdkTicketPayment payment) {
        return TextUtils.isEmpty(payment.getName()) ? payment.getPayMethod() : payment.getName();
    }

    /**
     * The first online payment that still has to be refunded on its own order (a local order number
     * and a positive amount) and whose uid is not among the handled ones.
     */
    public static SdkTicketPayment findPendingRefund(List<SdkTicketPayment> payments, Set<Long> checkedUids) {
        for (SdkTicketPayment payment : payments) {
            if (!TextUtils.isEmpty(payment.getLocalOrderNo()) && payment.isOnlinePay()
                    && payment.getAmount() != null && payment.getAmount().signum() > 0
                    && !checkedUids.contains(payment.getUid())) {
                return payment;
            }
        }
        return null;
    }

    /** The deposit's change list already holds an order refund (money taken back out: a negative change). */
    public static boolean hasOrderRefund(List<DepositDetailsBean.ChangeListBean> changeList) {
        if (changeList != null) {
            for (DepositDetailsBean.ChangeListBean change : changeList) {
                if (change.getAmount() != null && change.getAmount().signum() < 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
