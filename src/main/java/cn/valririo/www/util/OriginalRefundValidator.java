package cn.valririo.www.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.deposit.DepositBalanceRefundOriginalRefundItem;
import cn.valririo.www.vo.DepositDetailsBean;

/** Deposit payments made online (with a local order number) go back to their original payment. */
public class OriginalRefundValidator {

    /** Every online item needs its pay method code, or it cannot be refunded to the original payment. */
    public static boolean isValid(List<DepositDetailsBean.ChangeListBean> items) {
        for (DepositDetailsBean.ChangeListBean item : items) {
            if (!TextUtils.isEmpty(item.getLocalOrderNo()) && TextUtils.isEmpty(item.getPaymentCode())) {
                return false;
            }
        }
        return true;
    }

    public static List<DepositBalanceRefundOriginalRefundItem> toOriginalItems(List<DepositDetailsBean.ChangeListBean> items) {
        List<DepositBalanceRefundOriginalRefundItem> originals = new ArrayList<>();
        for (DepositDetailsBean.ChangeListBean item : items) {
            if (!TextUtils.isEmpty(item.getLocalOrderNo())) {
                originals.add(new DepositBalanceRefundOriginalRefundItem(item.getPaymentCode(), item.getLocalOrderNo(), item.getAmount()));
            }
        }
        return originals;
    }
}
