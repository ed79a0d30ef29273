/*
 * Decides whether pending orders and table statuses refer to the same table and source by
 * comparing table uid, source type, source uid and source number field by field.
 */
package app.pendingorder

import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.TableStatus

object PendingOrderMatcher {


    /**
     * A null source number counts as the empty string, so null on one side matches "" on the
     * other.
     */
    private fun sameSourceNumber(left: String?, right: String?): Boolean {
        return (left ?: "") == (right ?: "")
    }

    /**
     * Unlike the other two checks, this one does not compare group uid, since only the order side
     * carries it here.
     */
    fun matchesTableStatus(order: PendingOrder, tableStatus: TableStatus): Boolean {
        return order.tableUid == tableStatus.tableUid && order.sourceType == tableStatus.sourceType && order.sourceUid == tableStatus.sourceUid && sameSourceNumber(order.sourceNumber, tableStatus.sourceNumber)
    }

    fun matchesPendingOrder(left: PendingOrder, right: PendingOrder): Boolean {
        return left.groupUid == right.groupUid && left.tableUid == right.tableUid && left.sourceType == right.sourceType && left.sourceUid == right.sourceUid && sameSourceNumber(left.sourceNumber, right.sourceNumber)
    }

    fun matchesTables(left: TableStatus, right: TableStatus): Boolean {
        return left.groupUid == right.groupUid && left.tableUid == right.tableUid && left.sourceType == right.sourceType && left.sourceUid == right.sourceUid && sameSourceNumber(left.sourceNumber, right.sourceNumber)
    }

}
