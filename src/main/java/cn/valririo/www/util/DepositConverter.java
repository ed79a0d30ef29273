package cn.valririo.www.util;

import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.vo.DepositDetailsBean;
import cn.valririo.www.vo.DepositPayListBean;

/** A table's deposit as the pay list shows it, and the table status a deposit is bound to. */
public class DepositConverter {

    public static DepositPayListBean toPayList(DepositDetailsBean details) {
        if (details == null || details.getUid() <= 0) {
            return null;
        }
        return new DepositPayListBean(details.getUid(), details.getBalance(), details.getTotalAmount());
    }

    public static long parseTableStatus(TableStatus tableStatus) {
        return tableStatus == null ? 0L : tableStatus.getUid();
    }
}
