package cn.valririo.www.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.DepositDetailsBean;

/** The deposit's incoming payments, in order, until they cover the balance to refund. */
public class RefundItemSelector {

    public static List<DepositDetailsBean.ChangeListBean> select(List<DepositDetailsBean.ChangeListBean> changeList, BigDecimal balance) {
        List<DepositDetailsBean.ChangeListBean> selected = new ArrayList<>();
        if (changeList == null || balance == null) {
            return selected;
        }
        BigDecimal covered = BigDecimal.ZERO;
        for (DepositDetailsBean.ChangeListBean item : changeList) {
            if (covered.compareTo(balance) >= 0) {
                break;
            }
            if (item.getAmount() != null && item.getAmount().signum() > 0) {
                selected.add(item);
                covered = covered.add(item.getAmount());
            }
        }
        return selected;
    }
}
