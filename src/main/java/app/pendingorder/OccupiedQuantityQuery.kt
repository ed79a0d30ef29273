package app.pendingorder

import java.math.BigDecimal

/**
 * 商品库存占用数量查询接口。
 */
interface OccupiedQuantityQuery {
    /**
     * 查询商品在排除指定待处理单后的库存占用数量。
     *
     * @param productUid 商品唯一标识。
     * @param excludePendingOrderUid 需排除的待处理单 UID。
     */
    fun queryOccupiedQuantity(productUid: Long, excludePendingOrderUid: Long): BigDecimal
}
