/*
 * Reports how much of a product's stock is occupied, excluding one given pending order. A stock
 * occupation record is read only when the app config enables occupation; otherwise the result is
 * zero.
 */
package app.pendingorder

import app.checkout.RequestLogger
import java.math.BigDecimal
import cn.valririo.www.app.AppConfig

class ProductOccupationReader : OccupiedQuantityQuery {
    private val firstLazy = lazy { RequestLogger() }
    private val thirdLazy = lazy { TableOrderActions() }
    /**
     * The repository is created on the first query and reused afterwards.
     */
    private val occupationLazy = lazy { StockOccupationRepository() }

    /**
     * Returns zero when the feature is off or no record is found. A record whose occupied quantity
     * is null throws.
     */
    override fun queryOccupiedQuantity(productUid: Long, excludePendingOrderUid: Long): BigDecimal {
        if (AppConfig.isStockOccupationEnabled) {
            val occupation = getOccupationService().queryStockOccupation(productUid, excludePendingOrderUid)
            if (occupation != null) {
                return occupation.occupiedQuantity!!
            }
        }
        return BigDecimal.ZERO
    }

    private fun getOccupationService(): StockOccupationQuery {
        return occupationLazy.value
    }

}
