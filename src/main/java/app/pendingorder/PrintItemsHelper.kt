package app.pendingorder

import cn.valririo.www.hostclient.objects.PendingOrderItem

/** Copies of pending-order items for kitchen slips, so what a slip changes never reaches the stored items. */
object PrintItemsHelper {

    /** Changed items of a set-menu edit; each keeps its earlier quantity (historyQuantity) so the slip shows the change. */
    fun toModifyPrintItems(items: List<PendingOrderItem>): List<PendingOrderItem> = items.map { it.clone() }

    /** Refunded items, whose subtotals the caller then works out for printing. */
    fun toRefundItems(items: List<PendingOrderItem>): List<PendingOrderItem> = items.map { it.clone() }

    /** Refunded items for the host's kitchen slip: the quantity refunded only, without an earlier quantity. */
    fun toRefundPrintItems(items: List<PendingOrderItem>): List<PendingOrderItem> = items.map { item ->
        item.clone().apply { historyQuantity = null }
    }
}
