package app.pendingorder

import app.pendingorder2.PendingOrderItemDao
import cn.valririo.www.hostclient.objects.PendingOrderState
import cn.valririo.www.hostclient.objects.ProductStockOccupation
import java.math.BigDecimal

/**
 * Stock a product has taken by the dishes of the open (not finished) pending orders stored here,
 * leaving out one order (the one being edited).
 */
class StockOccupationRepository : StockOccupationQuery {

    override fun queryStockOccupation(productUid: Long, excludePendingOrderUid: Long): ProductStockOccupation {
        val items = PendingOrderItemDao.getInstance().queryItems(
            "productUid=? AND pendingOrderUid<>? AND pendingOrderUid IN (SELECT uid FROM pendingOrder WHERE state IS NULL OR state<>?)",
            arrayOf(productUid.toString(), excludePendingOrderUid.toString(), PendingOrderState.Finish.state.toString())
        )
        return ProductStockOccupation().apply {
            occupiedQuantity = items.fold(BigDecimal.ZERO) { sum, item -> sum.add(item.quantity ?: BigDecimal.ZERO) }
        }
    }
}
