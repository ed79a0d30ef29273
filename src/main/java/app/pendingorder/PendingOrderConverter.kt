/*
 * Declares the conversions between pending orders and the objects around them: guider strings,
 * products, pending order lines, refund lines, hang receipts and SellingData. Only signatures
 * appear here, so the nullability and thrown exceptions in them are the whole contract that
 * callers can rely on.
 */
package app.pendingorder

import app.checkout.SellingData
import cn.valririo.www.hostclient.objects.PendingOrderExtend
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.hostclient.objects.PendingOrderRefundItem
import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.mo.HangReceipt
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkSaleGuider
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkRestaurantTable
import java.math.BigDecimal

/**
 * 挂单与商品、SellingData 等之间的转换.
 */
interface PendingOrderConverter {

    /**
     * Returns a nullable guider from a nullable string, while the sale-guider variant always
     * returns a list.
     */
    fun parseGuider(guiders: String?): SdkGuider?

    fun parseSaleGuiders(guiders: String?): List<SdkSaleGuider>

    /**
     * product and oldPendingOrderExtend may be null (no earlier order to keep the lines' times from).
     */
    fun createPendingOrderItem(product: Product?,
                               pendingOrderUid: Long,
                               cashierUid: Long,
                               orderBatchUid: Long,
                               isDishesPrepare: Boolean,
                               dateTime: String?,
                               oldPendingOrderExtend: PendingOrderExtend?): PendingOrderItem

    /**
     * Declares CloneNotSupportedException so that Java callers must handle it; the original item
     * is non-null but the product may be null.
     */
    @Throws(CloneNotSupportedException::class)
    fun clonePendingOrderItem(product: Product?,
                              originalPendingOrderItem: PendingOrderItem): PendingOrderItem

    fun createAmountProduct(amount: BigDecimal): Product

    /**
     * sellingData and tableStatus may be null, but an earlier PendingOrderExtend must always be
     * supplied.
     */
    fun buildPendingOrderExtend(sellingData: SellingData?,
                                orderUid: Long,
                                orderBatchUid: Long,
                                tableStatus: TableStatus?,
                                pendingOrderSourceType: PendingOrderSourceType,
                                sourceUid: Long,
                                sourceNumber: String,
                                deposit: BigDecimal,
                                oldPendingOrderExtend: PendingOrderExtend): PendingOrderExtend

    fun toHangReceipt(pendingOrderExtend: PendingOrderExtend): HangReceipt

    /**
     * Only the customer may be null; a table is required to build the SellingData.
     */
    fun toSellingData(pendingOrderExtend: PendingOrderExtend,
                      table: SdkRestaurantTable,
                      sdkCustomer: SdkCustomer?): SellingData

    fun toProducts(pendingOrderItems: List<PendingOrderItem>): List<Product>

    /**
     * May return null for a line, unlike the refund-line variant below, which always returns a
     * product.
     */
    fun toProductFromPendingItem(pendingOrderItem: PendingOrderItem): Product?

    fun toProductFromRefundItem(pendingOrderItem: PendingOrderRefundItem): Product
}
