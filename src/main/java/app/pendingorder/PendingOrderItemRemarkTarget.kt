/*
 * The order, its table status and its item list that resolveTarget finds for an item.
 */
package app.pendingorder

import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.hostclient.objects.TableStatus

data class PendingOrderItemRemarkTarget(
    val pendingOrder: PendingOrder,
    val tableStatus: TableStatus,
    val pendingOrderItems: List<PendingOrderItem>,
)
