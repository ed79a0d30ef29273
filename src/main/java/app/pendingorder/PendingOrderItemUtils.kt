/*
 * Shared operations on the pending-order items of a Chinese-restaurant order. copyItems clones
 * items into another pending order, and each clone can get a fresh uid from the caller's provider.
 * applyBatchInfo changes the given items in place: it points each one at the target order and
 * copies the batch uid and original uid from a matching source item. The match comes from
 * findSourceItem, which tries three rules in turn and stops at the first that finds something.
 */
package app.pendingorder

import cn.valririo.www.hostclient.objects.PendingOrderItem

/**
 * 中餐挂单中商品项共享操作
 */
object PendingOrderItemUtils {

    /**
     * 依次按 uid、商品uid+批次、特殊商品的商品uid 查找来源商品项
     */
    private fun findSourceItem(
        item: PendingOrderItem,
        sourceItems: List<PendingOrderItem>
    ): PendingOrderItem? {
        // The first matching source wins within each rule. The rules are: same uid; then same
        // product uid and batch uid; then, only for an item carrying one of the two fixed product
        // uids, any source with the same product uid. The result is null when no rule matches,
        // e.g. for an ordinary product with a new uid and a new batch.
        return sourceItems.firstOrNull { it.uid == item.uid }
            ?: sourceItems.firstOrNull {
                it.productUid == item.productUid && it.orderBatchUid == item.orderBatchUid
            }
            ?: sourceItems.firstOrNull {
                isSpecialProduct(item) && it.productUid == item.productUid
            }
    }

    private fun isSpecialProduct(item: PendingOrderItem): Boolean {
        return item.productUid == 88881238886947888L ||
                item.productUid == 999912388869479999L
    }

    /**
     * 复制商品项，重设 pendingOrderUid，必要时重生成商品项 uid
     */
    @Throws(CloneNotSupportedException::class)
    fun copyItems(
        items: List<PendingOrderItem>,
        targetOrderUid: Long,
        regenerateItemUid: Boolean,
        uidProvider: () -> Long
    ): List<PendingOrderItem> {
        // Only the clones are changed, so the input items keep their own pendingOrderUid and uid.
        // The result is a new mutable list in the same order. A CloneNotSupportedException from
        // any item fails the whole call.
        return items.map { item ->
            item.clone().also { clone ->
                clone.pendingOrderUid = targetOrderUid
                if (regenerateItemUid) {
                    // uidProvider is called once per item, and only when regenerateItemUid is
                    // true. With false, each copy keeps its source item's uid.
                    clone.setUid(uidProvider())
                }
            }
        }.toMutableList()
    }

    /**
     * 重设 pendingOrderUid，并从对应的来源商品项回写批次与原始商品项 uid
     */
    fun applyBatchInfo(
        items: List<PendingOrderItem>,
        sourceItems: List<PendingOrderItem>,
        targetOrderUid: Long
    ) {
        // Every item gets targetOrderUid even when no source matches. In that case its batch uid
        // and original uid stay as they were.
        items.forEach { item ->
            item.pendingOrderUid = targetOrderUid
            findSourceItem(item, sourceItems)?.let { found ->
                item.orderBatchUid = found.orderBatchUid
                // The source's originalUid is copied, not the source's own uid.
                item.setOriginalUid(found.originalUid)
            }
        }
    }
}
