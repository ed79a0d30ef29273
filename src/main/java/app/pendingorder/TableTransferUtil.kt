/*
 * Maintains and reads the table-transfer history kept on the OrderBatch of pending order items.
 * latestValidTransfer picks the record the key and label are built from. addTransferRecordToItems
 * first replaces each item's batch with a copy, so appending never changes a batch or history list
 * that another item or caller still holds. The copy carries only the listed base fields and
 * rebuilt history records.
 */
package app.pendingorder

import cn.valririo.www.hostclient.objects.OrderBatch
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.hostclient.objects.TableTransferRecord

/** 调台在挂单批次上的维护、展示与聚合键 */
object TableTransferUtil {

    @JvmStatic
    fun latestValidTransfer(orderBatch: OrderBatch?): TableTransferRecord? {
        // Scanning from the end of the list, the last non-null record with uid > 0 wins. A null
        // batch, a null history or no valid record gives null.
        return orderBatch?.tableTransferHistory?.asReversed()?.firstOrNull { it != null && it.uid > 0L }
    }

    /** 批次聚合 key：收银员、创建时间 + 最近一次有效调台记录的 uid 与来源桌 */
    @JvmStatic
    fun batchKey(orderBatch: OrderBatch?): String {
        // A null batch gives an empty key. Otherwise missing parts become 0 or empty; for example,
        // cashier 7, created "T" and no transfer give "7|T|0|0|".
        orderBatch ?: return ""
        val transfer = latestValidTransfer(orderBatch)
        return buildString {
            append(orderBatch.cashierUid)
            append('|')
            append(orderBatch.createdDateTime ?: "")
            append('|')
            append(transfer?.uid ?: 0L)
            append('|')
            append(transfer?.fromTableUid ?: 0L)
            append('|')
            append(transfer?.fromTableName ?: "")
        }
    }

    /** UI 上根据最后一条有效调台记录生成来源标签：「（由xxx转入）」 */
    @JvmStatic
    fun transferSourceLabel(orderBatch: OrderBatch?): String {
        val transfer = latestValidTransfer(orderBatch)
        // A name that is blank after trimming gives no label.
        val name = transfer?.fromTableName?.trim().orEmpty()
        return if (name.isEmpty()) "" else "（由${name}转入）"
    }

    /**
     * 把一次 [record] 写入 [items] 中每个 PendingOrderItem 的 orderBatch.tableTransferHistory。
     * - 会深拷贝 orderBatch（只拷贝基础字段 + 历史数组）；
     * - 写入前做 uid 去重，避免重复写入。
     *
     * @return true 表示有任一 item 实际写入了历史；false 表示没有任何写入（如全部 item 都已带有同 uid 记录，或 record 非法）。
     */
    @JvmStatic
    fun addTransferRecordToItems(
        items: Iterable<PendingOrderItem?>?,
        record: TableTransferRecord?
    ): Boolean {
        // A null record or one with a non-positive uid changes nothing and returns false.
        if (record == null || record.uid <= 0L) return false
        var changed = false
        for (item in items ?: emptyList()) {
            item ?: continue
            val originalBatch = item.orderBatch
            // Every non-null item gets a fresh batch, even when the record is then skipped as a
            // duplicate, so batches are replaced even when false is returned.
            val newBatch = originalBatch?.let { copyBatch(it) } ?: OrderBatch()
            item.orderBatch = newBatch
            val history = newBatch.tableTransferHistory
                ?: ArrayList<TableTransferRecord>().also { newBatch.tableTransferHistory = it }
            // Duplicates are checked per item, so one item that already holds this uid does not
            // stop the others.
            if (history.any { it != null && it.uid == record.uid }) {
                continue
            }
            history.add(
                TableTransferRecord().apply {
                    uid = record.uid
                    fromTableUid = record.fromTableUid
                    fromTableName = record.fromTableName
                    toTableUid = record.toTableUid
                    toTableName = record.toTableName
                    operateTime = record.operateTime
                    cashierUid = record.cashierUid
                    deviceId = record.deviceId
                }
            )
            changed = true
        }
        return changed
    }

    /**
     * OrderBatch fields not set here stay at their defaults on the copy. Null history records are
     * dropped, and guiders is assigned by reference.
     */
    private fun copyBatch(source: OrderBatch): OrderBatch = OrderBatch().apply {
        createdDateTime = source.createdDateTime
        cashierUid = source.cashierUid
        guiders = source.guiders
        isInitialOrder = source.isInitialOrder
        tableTransferHistory = source.tableTransferHistory?.mapNotNull { rec ->
            rec ?: return@mapNotNull null
            TableTransferRecord().apply {
                uid = rec.uid
                fromTableUid = rec.fromTableUid
                fromTableName = rec.fromTableName
                toTableUid = rec.toTableUid
                toTableName = rec.toTableName
                operateTime = rec.operateTime
                cashierUid = rec.cashierUid
                deviceId = rec.deviceId
            }
        }?.toMutableList()
    }
}
