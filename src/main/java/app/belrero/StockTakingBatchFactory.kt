/*
 * Builds the per-batch stock rows for a stock-taking plan. It either loads the rows already saved
 * for a plan, participant and product, or creates new rows from the product's enabled batches. For
 * some plan types, loaded rows take their new and counted stock from the first matching
 * sell-adjust record. New rows start from either the batch's current stock or zero, and
 * buildStockItems can leave out batches that already have rows.
 */
package app.belrero

import app.db.ProductBatchTable
import app.db.ProductSellAdjustTable
import app.db.StockTakingPlanProductBatchStockItemTable
import cn.leapad.valririo.sync.entity.SyncProductBatch
import cn.leapad.valririo.sync.entity.SyncStockTakingPlan
import cn.leapad.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem
import cn.valririo.www.util.CollectionUtils
import cn.valririo.www.vo.SdkStockTakingItem
import java.math.BigDecimal

/**
 * 盘点计划批次商品 新增批次商品数据 盘盈盘亏批次商品数据封装
 */
object StockTakingBatchFactory {
    fun fillBatchItems(stockTakingItem: SdkStockTakingItem, syncStockTakingPlan: SyncStockTakingPlan, participantUid: Long) {
        // Replaces the item's batchItems with the saved rows and marks each one with operateType
        // 1.
        stockTakingItem.batchItems = queryBatchStockItems(stockTakingItem.productUid, syncStockTakingPlan, participantUid, 1)
    }

    fun queryBatchStockItems(productUid: Long, syncStockTakingPlan: SyncStockTakingPlan, participantUid: Long, operateType: Int): ArrayList<SyncStockTakingPlanProductBatchStockItem> {
        val where = "stockTakingPlanUid=? AND participantUid=? AND productUid=?"
        // The ids are turned into strings, in the same order as the three placeholders in the
        // where clause.
        val selectionArgs = arrayOf("" + syncStockTakingPlan.uid, "" + participantUid, "" + productUid)
        val items = StockTakingPlanProductBatchStockItemTable.getInstance()
                .queryItems(where, selectionArgs)
        val planType = syncStockTakingPlan.planType
        for (item in items) {
            // operateType is overwritten on every loaded row, whatever the plan type.
            item.operateType = operateType
            when (planType) {
                -9999, -9998, -9996, -9995, -9994, -9993 -> {
                    // 这些盘点类型以批次调整数量作为新库存
                    val batchAdjusts = ProductSellAdjustTable.instance.query("productUid=? AND batchNo=?", arrayOf("" + item.productUid, item.productBatchNo))
                    if (CollectionUtils.isNotEmpty(batchAdjusts)) {
                        // Only the first adjust record is used. The counted stock is set equal to
                        // it, and the unit uid is reset to 0. With no record, the row keeps its
                        // saved values.
                        item.newStock = batchAdjusts[0].adjustQty
                        item.takingStock = item.newStock
                        item.takingStockUnitUid = 0
                    }
                }
                else -> {}
            }
        }
        return items
    }

    /**
     * 构建商品批次的库存项
     */
    fun buildStockItems(
        productUid: Long,
        /* 是否置为0 */isZeroMode: Boolean,
        plan: SyncStockTakingPlan,
        participantuid: Long,
        /* 提前已配置的批次 */batchItems: List<SyncStockTakingPlanProductBatchStockItem>?,
    ): List<SyncStockTakingPlanProductBatchStockItem> {
        // The stock source is chosen once: zero mode sets the new stock to 0, otherwise it takes
        // the batch's currentStock.
        val createItem = if (isZeroMode) StockTakingBatchFactory::createZeroBatchStockItem else StockTakingBatchFactory::createOriginalBatchStockItem
        // With no preconfigured rows, every enabled batch is used; otherwise those batch numbers
        // are excluded with NOT IN.
        val batches = if (batchItems.isNullOrEmpty()) {
            ProductBatchTable.getInstance().query("productUid=? AND enabled=1", arrayOf(productUid.toString()))
        } else {
            val strBd = StringBuilder(1024)
            val args = ArrayList<String>()
            args.add(productUid.toString())
            for (batchItem in batchItems) {
                // Adds one placeholder per batch item. For example, two items give "?,?," and,
                // after the trailing comma is removed, "batchNo NOT IN(?,?)" with args
                // [productUid, no1, no2].
                strBd.append('?').append(',')
                args.add(batchItem.productBatchNo.toString())
            }
            // This branch runs only with a non-empty list, so there is always a trailing comma to
            // drop.
            strBd.deleteCharAt(strBd.length - 1)
            ProductBatchTable.getInstance().query("productUid=? AND enabled=1 AND batchNo NOT IN($strBd)", args.toTypedArray())
        }
        // Creates one row per remaining batch, in the order the table query returns them.
        return List(batches.size) {
            createItem(productUid, batches[it].productBatch, plan, participantuid)
        }
    }

    /**
     * 构建批次的库存项，库存取批次当前库存
     */
    private fun createOriginalBatchStockItem(productUid: Long, productBatch: SyncProductBatch, plan: SyncStockTakingPlan, participantuid: Long): SyncStockTakingPlanProductBatchStockItem {
        return createBatchStockItem(productUid, productBatch, productBatch.currentStock, plan, participantuid)
    }

    /**
     * 构建批次的库存项，并置库存为零
     */
    private fun createZeroBatchStockItem(productUid: Long, productBatch: SyncProductBatch, plan: SyncStockTakingPlan, participantuid: Long): SyncStockTakingPlanProductBatchStockItem {
        return createBatchStockItem(productUid, productBatch, BigDecimal.ZERO, plan, participantuid)
    }

    /**
     * 创建批次的库存项
     */
    private fun createBatchStockItem(
        productUid: Long,
        productBatch: SyncProductBatch,
        newStock: BigDecimal,
        plan: SyncStockTakingPlan,
        participantuid: Long
    ): SyncStockTakingPlanProductBatchStockItem {
        val batchItem = SyncStockTakingPlanProductBatchStockItem()
        batchItem.stockTakingPlanUid = plan.uid
        batchItem.participantUid = participantuid
        batchItem.productUid = productUid
        batchItem.productBatchNo = productBatch.batchNo
        // newStock fills baseUnitStock, takingStock and newStock alike, while oldStock comes from
        // the batch's stock field rather than from currentStock.
        batchItem.baseUnitStock = newStock
        batchItem.takingStock = newStock
        batchItem.takingStockUnitUid = null
        batchItem.oldStock = productBatch.stock
        batchItem.newStock = newStock
        // New rows get operateType 2, while loaded rows get whatever value is passed to
        // queryBatchStockItems.
        batchItem.operateType = 2
        return batchItem
    }
}
