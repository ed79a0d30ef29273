package cn.valririo.www.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.DepositDetailsBean;

/** Picks the deposit payments a refund of some amount goes back through: the latest first, the last one cut to what is left. */
public class RefundItemSelector {

    public static List<DepositDetailsBean.ChangeListBean> select(List<DepositDetailsBean.ChangeListBean> changeList, BigDecimal amount) {
        List<DepositDetailsBean.ChangeListBean> selected = new ArrayList<>();
        if (changeList == null || amount == null) {
            return selected;
        }
        BigDecimal left = amount;
        for (int i = changeList.size() - 1; i >= 0 && left.signum() > 0; i--) {
            DepositDetailsBean.ChangeListBean item = changeList.get(i);
            if (item.getAmount() == null || item.getAmount().signum() <= 0) {
                continue;
            }
            BigDecimal take = item.getAmount().min(left);
            selected.add(new DepositDetailsBean.ChangeListBean(item.getPaymentCode(), item.getPaymentName(), item.getLocalOrderNo(), take));
            left = left.subtract(take);
        }
        return selected;
    }

    /** True when the picked items add up to exactly the amount. */
    public static boolean isAmountMatched(List<DepositDetailsBean.ChangeListBean> items, BigDecimal amount) {
        BigDecimal sum = BigDecimal.ZERO;
        for (DepositDetailsBean.ChangeListBean item : items) {
            sum = sum.add(item.getAmount());
        }
        return !items.isEmpty() && sum.compareTo(amount) == 0;
    }
}
