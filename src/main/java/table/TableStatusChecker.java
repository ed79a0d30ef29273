package table;

import app.pendingorder2.PendingOrderDao;
import cn.valririo.www.hostclient.objects.TableStatus;

/** Checks on a table's status before it is joined or reused. */
public final class TableStatusChecker {
    private TableStatusChecker() {
    }

    /** True when a pending order stored here still belongs to the status (an order taken on it is not finished). */
    public static boolean hasUnfinishedOrder(TableStatus tableStatus) {
        return !PendingOrderDao.INSTANCE.queryOrders("tableStatusUid=?", new String[]{String.valueOf(tableStatus.getUid())}).isEmpty();
    }
}
