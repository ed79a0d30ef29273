package cn.valririo.www.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.deposit.DepositBalanceRefundOriginalRefundItem;
import cn.valririo.www.vo.DepositDetailsBean;

/** A payment goes back the way it came only with its pay method code and order number. */
public class OriginalRefundValidator {

    public static boolean isValid(List<DepositDetailsBean.ChangeListBean> items) {
        for (DepositDetailsBean.ChangeListBean item : items) {
            if (TextUtils.isEmpty(item.getPaymentCode()) || TextUtils.isEmpty(item.getLocalOrderNo())) {
                return false;
            }
        }
        return true;
    }

    public static List<DepositBalanceRefundOriginalRefundItem> toOriginalItems(List<DepositDetailsBean.ChangeListBean> items) {
        List<DepositBalanceRefundOriginalRefundItem> originals = new ArrayList<>(items.size());
        for (DepositDetailsBean.ChangeListBean item : items) {
            originals.add(new DepositBalanceRefundOriginalRefundItem(item.getPaymentCode(), item.getLocalOrderNo(), item.getAmount()));
        }
        return originals;
    }
}
