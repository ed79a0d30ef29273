package app.pendingorder

import cn.valririo.www.hostclient.objects.ProductStockOccupation

/**
 * 库存占用查询接口
 */
interface StockOccupationQuery {
    /**
     * 查询商品库存占用情况
     * @param productUid 商品唯一标识
     * @param excludePendingOrderUid 需要排除的待处理单UID
     * @return 库存占用数据
     */
    fun queryStockOccupation(productUid: Long, excludePendingOrderUid: Long): ProductStockOccupation
}
