/*
 * Parses a text list of paid batch UIDs and splits a pending order's items into paid and unpaid
 * groups, returning a PaymentState. classifyPaidItems drives the flow: a blank input means nothing
 * is paid, parseBatchUids turns the text into a UID set or null on bad format, and isPaidBatchItem
 * matches each item's orderBatchUid against that set. Items picked out by isSpecialProduct are
 * never matched or counted as unpaid, but they are always added to the displayed paid list.
 */
package app.pendingorder

import cn.valririo.www.hostclient.objects.PendingOrderItem

/**
 * 已付款批次拆单器，按已支付批次 UID（数组或逗号/分号分隔字符串）区分已支付商品与未支付商品。
 */
object BatchSplitter {
    // 带方括号的 UID 列表，元素可为数字或带引号的数字
    private val bracketedIdsRegex = Regex(
        """^\s*\[\s*((?:[0-9]+|"[0-9]+"|'[0-9]+')(?:\s*[,;]\s*(?:[0-9]+|"[0-9]+"|'[0-9]+'))*)\s*]\s*$"""
    )
    // 不带方括号的 UID 列表
    private val idsRegex = Regex(
        """^\s*((?:[0-9]+|"[0-9]+"|'[0-9]+')(?:\s*[,;]\s*(?:[0-9]+|"[0-9]+"|'[0-9]+'))*)\s*$"""
    )
    /**
     * Splits the captured group and absorbs spaces around separators, so "1, '2';3" yields "1",
     * "'2'" and "3".
     */
    private val separatorRegex = Regex("""\s*[,;]\s*""")

    /** 判断是否为特殊商品 */
    private fun isSpecialProduct(item: PendingOrderItem): Boolean {
        return item.productUid == 88881238886947888L || item.productUid == 999912388869479999L
    }

    /**
     * Returns null unless the whole string matches one of the two patterns and every id is a
     * positive Long; duplicates collapse and the linked set keeps first-seen order, e.g.
     * "[\"5\";7,5]" gives {5, 7}.
     */
    private fun parseBatchUids(itemBatchs: String): Set<Long>? {
        val jsonLikeArray = bracketedIdsRegex.matchEntire(itemBatchs)?.groupValues?.get(1)
        // The bracketed form is tried first, and the bare list is the fallback; the two patterns
        // share the same element rules.
        val rawIds = jsonLikeArray ?: idsRegex.matchEntire(itemBatchs)?.groupValues?.get(1) ?: return null

        val parsed = linkedSetOf<Long>()
        rawIds.split(separatorRegex).forEach { rawId ->
            val normalized = when {
                rawId.startsWith('"') -> rawId.removeSurrounding("\"")
                rawId.startsWith('\'') -> rawId.removeSurrounding("'")
                else -> rawId
            }
            // toLongOrNull yields null for ids too large for Long, and zero fails takeIf; either
            // case rejects the whole list, not just that id.
            val uid = normalized.toLongOrNull()?.takeIf { it > 0L } ?: return null
            parsed += uid
        }
        return parsed
    }

    /**
     * 将商品拆分为已支付批次商品与未支付商品；
     * 特殊商品不参与匹配与拆分，只计入已支付展示集合。
     */
    fun classifyPaidItems(
        itemBatchs: String?,
        items: List<PendingOrderItem>
    ): PaymentState {
        if (itemBatchs.isNullOrBlank()) {
            return PaymentState.NothingPaid
        }
        val paidBatchUids = parseBatchUids(itemBatchs) ?: return PaymentState.InvalidPayment(
            "\u5df2\u652f\u4ed8\u5546\u54c1\u6279\u6b21 UID \u683c\u5f0f\u65e0\u6548",
            emptySet()
        )

        val eligibleItems = items.filterNot { isSpecialProduct(it) }
        val matchedPaidItems = eligibleItems.filter { isPaidBatchItem(it, paidBatchUids) }
        // Special items alone do not count, so an order whose only matches are special items is
        // still reported as InvalidPayment, carrying the parsed UIDs.
        if (matchedPaidItems.isEmpty()) {
            return PaymentState.InvalidPayment(
                "\u6ca1\u6709\u666e\u901a\u5546\u54c1\u5339\u914d\u5df2\u652f\u4ed8\u6279\u6b21 UID",
                paidBatchUids
            )
        }

        val unpaid = eligibleItems.filterNot { isPaidBatchItem(it, paidBatchUids) }
        // 展示集合 = 特殊商品 + 普通已支付商品
        val displayPaid = items.filter { isSpecialProduct(it) || isPaidBatchItem(it, paidBatchUids) }

        return if (unpaid.isEmpty()) {
            PaymentState.AllPaid(displayPaid)
        } else {
            PaymentState.PartialPaid(
                displayPaid,
                unpaid,
                paidBatchUids
            )
        }
    }

    private fun isPaidBatchItem(item: PendingOrderItem, paidBatchUids: Set<Long>): Boolean {
        // Items whose orderBatchUid is zero or negative never match, even if such a value could
        // appear in the set.
        return item.orderBatchUid > 0L && item.orderBatchUid in paidBatchUids
    }
}
