package cn.valririo.www.util;

import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;

/** Readings of a table's status used when tables are combined or loaded. */
public class TableStatusUtil {

    /** A table can be combined while it holds an order that nothing has been paid on. */
    public static boolean isCombinable(TableStatus tableStatus) {
        return tableStatus != null && tableStatus.getStatus() == TableInStatus.Ordered;
    }

    /** The table's bill is settled: paid on the host or here, or only waiting to be cleared. */
    public static boolean isSettled(TableStatus tableStatus) {
        TableInStatus status = tableStatus == null ? null : tableStatus.getStatus();
        return status == TableInStatus.Paid || status == TableInStatus.LocalPaid || status == TableInStatus.ToBeCleared;
    }
}
