/*
 * Finds the order an item belongs to and builds an item list carrying a new remark for it.
 * resolveTarget searches the current order first and then the paid orders; copyItemsWithRemark
 * then clones that item list.
 */
@file:JvmName("PendingOrderRemarkHelper")

package app.pendingorder

import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderExtend
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.hostclient.objects.TableStatus

fun resolveTarget(
    currentPendingOrder: PendingOrder?,
    currentTableStatus: TableStatus,
    currentPendingOrderItems: List<PendingOrderItem>?,
    paidPendingOrderExtends: List<PendingOrderExtend>?,
    paidTableStatuses: List<TableStatus>?,
    targetItem: PendingOrderItem,
): PendingOrderItemRemarkTarget? {
    // The current order is used only when its item list holds an item with the target's uid.
    if (currentPendingOrder != null &&
        currentPendingOrderItems?.any { it.uid == targetItem.uid } == true
    ) {
        return PendingOrderItemRemarkTarget(
            pendingOrder = currentPendingOrder,
            tableStatus = currentTableStatus,
            pendingOrderItems = currentPendingOrderItems,
        )
    }

    // A paid order matches when its uid equals the item's pendingOrderUid and its items hold the
    // target uid; no match, no items or no table status with the order's tableStatusUid gives
    // null.
    val paidExtend = paidPendingOrderExtends?.firstOrNull { extend ->
        extend.order?.uid == targetItem.pendingOrderUid &&
            extend.orderItems?.any { it.uid == targetItem.uid } == true
    } ?: return null
    val paidItems = paidExtend.orderItems ?: return null
    val paidTableStatus = paidTableStatuses?.firstOrNull { it.uid == paidExtend.order.tableStatusUid }
        ?: return null
    return PendingOrderItemRemarkTarget(
        pendingOrder = paidExtend.order,
        tableStatus = paidTableStatus,
        pendingOrderItems = paidItems,
    )
}

fun copyItemsWithRemark(
    pendingOrderItems: List<PendingOrderItem>,
    targetUid: Long,
    remark: String?,
): MutableList<PendingOrderItem>? {
    // Non-positive or absent uids give null; every item is cloned, and each clone with the
    // matching uid gets the remark, null included.
    if (targetUid <= 0L) return null
    val itemToUpdate = pendingOrderItems.firstOrNull { it.uid == targetUid } ?: return null
    return pendingOrderItems.map { item ->
        item.clone().also { copied ->
            if (copied.uid == itemToUpdate.uid) {
                copied.remark = remark
            }
        }
    }.toMutableList()
}
