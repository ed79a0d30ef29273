package app.pendingorder

import app.pendingorder2.PendingOrderItemDao
import data.ProductStockOccupationTable
import cn.valririo.www.hostclient.objects.PendingOrderState
import cn.valririo.www.hostclient.objects.ProductStockOccupation
import java.math.BigDecimal

/**
 * Stock a product has taken by the open table orders, leaving out one order (the one being edited): the host's
 * reported total (productStockOccupation) when it reported one, else counted from the pending orders stored here.
 */
class StockOccupationRepository : StockOccupationQuery {

    override fun queryStockOccupation(productUid: Long, excludePendingOrderUid: Long): ProductStockOccupation {
        // the host's total for the product, less what the order being edited holds of it
        val reported = ProductStockOccupationTable.find(productUid)
        if (reported?.occupiedQuantity != null) {
            val own = PendingOrderItemDao.getInstance().queryItems("productUid=? AND pendingOrderUid=?",
                arrayOf(productUid.toString(), excludePendingOrderUid.toString()))
                .fold(BigDecimal.ZERO) { sum, item -> sum.add(item.quantity ?: BigDecimal.ZERO) }
            return ProductStockOccupation().apply { occupiedQuantity = reported.occupiedQuantity.subtract(own).max(BigDecimal.ZERO) }
        }
        val items = PendingOrderItemDao.getInstance().queryItems(
            "productUid=? AND pendingOrderUid<>? AND pendingOrderUid IN (SELECT uid FROM pendingOrder WHERE state IS NULL OR state<>?)",
            arrayOf(productUid.toString(), excludePendingOrderUid.toString(), PendingOrderState.Finish.state.toString())
        )
        return ProductStockOccupation().apply {
            occupiedQuantity = items.fold(BigDecimal.ZERO) { sum, item -> sum.add(item.quantity ?: BigDecimal.ZERO) }
        }
    }
}
