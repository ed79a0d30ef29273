/*
 * Turns a synced self-service order into Products and a SellingData, then places it as a pending
 * order through TableOrderActions. The expected order is buildProducts (which gives the total
 * quantity and the product list), then buildSellingData, then hangSelfServiceOrder. Each of these
 * steps branches on whether the pay-info list is non-empty, so callers must pass the same list to
 * all three. The class keeps no state of its own; hangSelfServiceOrder creates a new
 * TableOrderActions on each call and works only on the first table of the SellingData.
 */
package app.pendingorder

import android.text.TextUtils
import app.checkout.PromotionEngine
import app.checkout.SellingData
import app.checkout.SellingManager
import app.order.tag.TagUtils
import app.pendingorder2.TableStatusDao
import app.settings.ManagerHangReceipt
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrder
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderItem
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderPayInfo
import cn.valririo.www.hostclient.objects.AddPendingOrderParams
import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkDiscountDetail
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.DeviceConfig
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.ProductUtils
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductAttribute
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SelfserviceExtData
import cn.valririo.www.vo.TicketItemPackage
import com.google.gson.reflect.TypeToken
import cn.valririo.www.app.AppConfig
import app.db.PromotionComboGroupTable
import app.db.ProductDao2
import app.db.SelfServiceItemAttributeDao
import java.math.BigDecimal
import java.math.RoundingMode
import logger.AppLogger

/**
 * 把自助单转换为 SellingData 并挂单.
 *
 *  - 有预付流水 (payInfos 非空): 以预付金额合计作为金额, 不重新计算优惠.
 *  - 无预付流水: 按顾客重新计算优惠.
 */
class SelfServiceOrderConverter {

    /**
     * Chooses between two ways of filling the SellingData, based only on whether any pay infos
     * exist. A null list and an empty list are treated the same.
     */
    fun buildSellingData(
        products: List<Product>,
        sdkCustomer: SdkCustomer?,
        allQty: BigDecimal,
        tables: List<SdkRestaurantTable>,
        selfServiceOrder: SyncSelfServiceOrder,
        selfServiceOrderPayInfos: List<SyncSelfServiceOrderPayInfo>?
    ): SellingData {
        val sellingData = SellingData()
        when {
            selfServiceOrderPayInfos == null || selfServiceOrderPayInfos.isEmpty() -> {
                // The customer's discount goes onto sellingData first; the promotion results are
                // copied onto the same object afterwards.
                SellingManager.applyCustomerDiscount(sellingData, sdkCustomer)
                val defaultRate = NumberUtil2.defaultRate
                val discountResult = PromotionEngine.getInstance(4)
                        .calculate(products, sdkCustomer,
                                null,
                                true)
                // The stored products and amount come from the promotion result rather than from
                // the input list, so the discounted lines are the ones that get hung.
                val promotionResult = ManagerHangReceipt.buildPromotionResult(discountResult, products)
                sellingData.run {
                    this.discountResult = discountResult
                    this.products = promotionResult.products
                    this.amount = promotionResult.amount
                    this.customer = sdkCustomer
                    this.remark = selfServiceOrder.comment
                    this.restaurantTables = tables
                    this.selfServiceOrder = selfServiceOrder
                    this.totalQty = allQty
                    this.peopleCnt = selfServiceOrder.peopleNum
                    this.isSelfService = true
                    // fixedRate, discountResult and isSelfService are only set in this branch,
                    // never in the prepaid one.
                    this.fixedRate = defaultRate
                }
            }
            else -> {
                // 有预付流水: 金额取预付金额合计
                var totalPrepayAmount = BigDecimal.ZERO
                // Adds up payAmount across the infos. For example, payments of 30.00 and 12.50
                // give an amount of 42.50, whatever the products add up to.
                for (prepayInfo in selfServiceOrderPayInfos) {
                    totalPrepayAmount = totalPrepayAmount.add(prepayInfo.payAmount)
                }
                // Only the first table's showState is changed, so tables must not be empty here.
                tables[0].showState = 2
                sellingData.run {
                    // The same list serves as both originalProducts and products, and no discount
                    // result is stored, because promotions are not recalculated when the order is
                    // prepaid.
                    this.originalProducts = products
                    this.products = products
                    this.customer = sdkCustomer
                    this.remark = selfServiceOrder.comment
                    this.restaurantTables = tables
                    this.peopleCnt = selfServiceOrder.peopleNum
                    this.selfServiceOrder = selfServiceOrder
                    this.totalQty = allQty
                    this.amount = totalPrepayAmount
                    this.selfOrderPayInfos = selfServiceOrderPayInfos
                }
            }
        }
        return sellingData
    }

    /**
     * 把构造好的 SellingData 挂单。
     * 若自助单有预付记录，则按预付单挂单。
     */
    fun hangSelfServiceOrder(
        sellingData: SellingData,
        selectServiceOrder: SyncSelfServiceOrder,
        selfServiceOrderPayInfos: List<SyncSelfServiceOrderPayInfo>?
    ) {
        val tables = sellingData.restaurantTables
        // Only the first table is used; if restaurantTables is empty, this line throws.
        val table = tables[0]
        // 餐桌没有状态时从数据库查找
        var tableStatus = table.tableStatus
        if (tableStatus == null) {
            tableStatus = findTableStatus(table)
        }
        table.tableStatus = tableStatus
        val tableOrderActions = TableOrderActions()
        // 有预付流水时按预付单挂单.
        if (selfServiceOrderPayInfos != null && !selfServiceOrderPayInfos.isEmpty()) {
            // Prepaid orders skip every table-in-use check and always go through the prepay
            // placement.
            tableOrderActions.placeSelfServicePrePayOrder("SelfOrderHangManager", sellingData, selectServiceOrder, selfServiceOrderPayInfos, true)
        } else {
            var tableInUse = false
            if (tableStatus != null) {
                // Any status other than LocalPaid or ToBeCleared counts as an occupied table. The
                // people count then comes from the order when it is positive, otherwise from the
                // table; for example, peopleNum 0 with peopleCount 4 gives 4.
                if (tableStatus.status != TableInStatus.LocalPaid && tableStatus.status != TableInStatus.ToBeCleared) {
                    tableInUse = true
                    sellingData.peopleCnt = if (selectServiceOrder.peopleNum > 0) selectServiceOrder.peopleNum else tableStatus.peopleCount
                } else {
                    // A paid or to-be-cleared status is reused as a new sitting: it gets a fresh
                    // uid, its pending order uid is cleared, both timestamps are reset, and the
                    // seating fee is zeroed.
                    tableStatus.uid = NumberUtil2.generateUid()
                    tableStatus.setPendingOrderUid(0L)
                    tableStatus.createdDateTime = DateUtil.getDateTimeStr()
                    tableStatus.busiCreateDateTime = DateUtil.getDateTimeStr()
                    table.setSeatingFee(BigDecimal.ZERO)
                }
                // The list is passed to checkPendingOrders and then handed on to
                // queryPendingOrders.
                val pendingOrderUids = ArrayList<Long>()
                if (tableInUse) {
                    // When this returns true, the submit is deferred into the query callback. The
                    // return below stops the direct submit at the end from also running.
                    if (tableOrderActions.checkPendingOrders(tableStatus.uid, tableStatus.markNo, pendingOrderUids)) {
                        // 餐桌已有挂单时, 先查询主机挂单, 成功后再挂单.
                        tableOrderActions.queryPendingOrders("SelfOrderHangManager", pendingOrderUids) { resultCode, _ ->
                            if (resultCode == 0) {
                                // The order is submitted only when the query reports result code
                                // 0; any other code just logs an error and leaves the order
                                // unhung.
                                tableOrderActions.submitPendingOrder("SelfOrderHangManager", sellingData,
                                        AddPendingOrderParams(tableOrderActions.parseSourceNumberUid(selectServiceOrder.orderNo),
                                                NumberUtil2.generateUid(), PendingOrderSourceType.SelfServiceOrder,
                                                selectServiceOrder.id,
                                                selectServiceOrder.orderNo,
                                                false, true, true, false, 0L, false, false))
                            } else {
                                AppLogger.getInstance().error("自助单自动挂单失败：获取主机单据数据异常！")
                            }
                        }
                        // Without this return, the order would be submitted a second time by the
                        // final direct submit.
                        return
                    }
                } else {
                    // 空闲餐桌直接挂单.
                    tableOrderActions.submitPendingOrder("SelfOrderHangManager", sellingData,
                            AddPendingOrderParams(tableOrderActions.parseSourceNumberUid(selectServiceOrder.orderNo),
                                    NumberUtil2.generateUid(), PendingOrderSourceType.SelfServiceOrder,
                                    selectServiceOrder.id,
                                    selectServiceOrder.orderNo,
                                    false, true, true, false, 0L, false, false))
                    // A free table gets its submit here, and the return prevents the final submit
                    // from repeating it.
                    return
                }
            }

            // 直接挂单.
            tableOrderActions.submitPendingOrder("SelfOrderHangManager", sellingData,
                    AddPendingOrderParams(tableOrderActions.parseSourceNumberUid(selectServiceOrder.orderNo),
                            NumberUtil2.generateUid(), PendingOrderSourceType.SelfServiceOrder,
                            selectServiceOrder.id,
                            selectServiceOrder.orderNo,
                            false, true, true, false, 0L, false, false))
        }
    }

    companion object {
        /**
         * 取商品单价: 优先 sellPrice, 其次 totalAmount/productQuantity, 最后 discountPrice
         */
        @JvmStatic
        fun resolveItemPrice(selfServiceOrderItem: SyncSelfServiceOrderItem): BigDecimal {
            // Fallback chain for a line's price. For example, with sellPrice null, totalAmount 10
            // and quantity 3, the result is 10/3 rounded HALF_UP to two places, which is 3.33.
            val itemPrice = selfServiceOrderItem.sellPrice
            if (itemPrice != null) {
                return itemPrice
            }
            val totalAmount = selfServiceOrderItem.totalAmount
            val productQuantity = selfServiceOrderItem.productQuantity
            // A zero quantity skips the division, which would otherwise throw ArithmeticException,
            // and falls through to discountPrice, or zero when that is null.
            if (totalAmount != null && productQuantity != null && productQuantity.compareTo(BigDecimal.ZERO) != 0) {
                return totalAmount.divide(productQuantity, 2, RoundingMode.HALF_UP)
            }
            return selfServiceOrderItem.discountPrice ?: BigDecimal.ZERO
        }
    }

    /**
     * 构建自助单商品
     */
    fun buildProducts(selfServiceOrderItems: List<SyncSelfServiceOrderItem>, selfServiceOrderPayInfos: List<SyncSelfServiceOrderPayInfo>?, searchItemAttrs: Boolean = false): Pair<BigDecimal, List<Product>> {
        // Returns the summed quantity of all lines together with one Product per order item, in
        // the items' order.
        var allQty = BigDecimal.ZERO
        val products = ArrayList<Product>(selfServiceOrderItems.size)
        for (selfServiceOrderItem in selfServiceOrderItems) {
            var sdkProduct = ProductDao2.getInstance().findByUid(selfServiceOrderItem.productUid)
            // When the product is not in the local database, a placeholder is built from the order
            // line, with buy and sell price both set to the resolved item price.
            if (sdkProduct == null) {
                val defaultBuyPrice = resolveItemPrice(selfServiceOrderItem)
                sdkProduct = SdkProduct(selfServiceOrderItem.productUid)
                sdkProduct.buyPrice = defaultBuyPrice
                sdkProduct.sellPrice = defaultBuyPrice
                sdkProduct.name = selfServiceOrderItem.productName
                sdkProduct.barcode = selfServiceOrderItem.barcode
            }
            allQty = allQty.add(selfServiceOrderItem.productQuantity)

            val product = Product(sdkProduct, selfServiceOrderItem.productQuantity)
            // The product uid is overwritten with the order item id rather than the product uid.
            product.uid = selfServiceOrderItem.id
            product.remarks = selfServiceOrderItem.comment
            // The subtotal is the discount price, or else the resolved price, times the quantity.
            // For example, a discount price of 8.00 and a quantity of 2 give 16.00.
            product.setSubTotal((selfServiceOrderItem.discountPrice ?: resolveItemPrice(selfServiceOrderItem)).multiply(selfServiceOrderItem.productQuantity))

            // The line amount mirrors totalAmount, and is zero when that is null.
            if (selfServiceOrderItem.totalAmount == null) {
                product.amount = BigDecimal.ZERO
            } else {
                product.amount = selfServiceOrderItem.totalAmount
            }

            // With searchItemAttrs, attributes are read from the database by order item id;
            // otherwise the ones carried on the item are used.
            var productAttributes = if (searchItemAttrs) {
                SelfServiceItemAttributeDao.getInstance().query("productOrderItemId=?", arrayOf(selfServiceOrderItem.id.toString()))
            } else {
                selfServiceOrderItem.orderItemAttributes
            }

            // With searchItemAttrs, the tags are replaced even when the query returns nothing.
            // Without it, they are replaced only when the item carries attributes.
            if (searchItemAttrs || !productAttributes.isNullOrEmpty()) {
                val sdkProductAttributes = ArrayList<SdkProductAttribute>(productAttributes.size)
                for (productOrderItemAttribute in productAttributes) {
                    val productAttribute = SdkProductAttribute()
                    productAttribute.uid = productOrderItemAttribute.productAttributeUid
                    productAttribute.attributeGroup = productOrderItemAttribute.attributeGroup
                    productAttribute.attributeName = productOrderItemAttribute.attributeName
                    // The incoming value is stored as both the original and the current attribute
                    // value.
                    productAttribute.originalAttributeValue = productOrderItemAttribute.attributeValue
                    productAttribute.attributeValue = productOrderItemAttribute.attributeValue
                    sdkProductAttributes.add(productAttribute)
                }
                product.tags = TagUtils.convert(sdkProductAttributes)!!
            }

            // discountTypes holds a JSON list of discount details. After it is parsed, the
            // discount flags on the product are derived from those details.
            if (!TextUtils.isEmpty(selfServiceOrderItem.discountTypes)) {
                val sdkDiscountDetails = JsonUtil.gson().fromJson(selfServiceOrderItem.discountTypes, object : TypeToken<List<SdkDiscountDetail>>() {}.type) as List<SdkDiscountDetail>
                product.discountDetails = sdkDiscountDetails
                ProductUtils.applyDiscountFlags(product)

                // A non-zero packageNo marks the line as part of a package; the package number
                // becomes the group batch uid, and the package uid also becomes the ticket package
                // uid, as a string.
                if (selfServiceOrderItem.packageNo != 0L) {
                    product.promotionUid = selfServiceOrderItem.packageUid
                    product.groupUid = selfServiceOrderItem.packageGroupUid
                    product.groupBatchUId = selfServiceOrderItem.packageNo
                    product.ticketItemPackage = TicketItemPackage.createTicketItemPackage(selfServiceOrderItem.packageUid,
                            selfServiceOrderItem.packageGroupUid,
                            selfServiceOrderItem.packageCount)
                    product.ticketItemPackage.run {
                        uid = selfServiceOrderItem.packageUid.toString()
                    }
                    // For prepaid orders, the package is kept only if the line has a
                    // PROMOTION_COMBO discount whose rule has at least one combo group stored
                    // locally; the first group's comboName then names the package. Otherwise the
                    // package, group uid and batch uid are cleared, but promotionUid stays set.
                    if (CollectionUtil.isNotEmpty(selfServiceOrderPayInfos)) {
                        val promotionComboDiscount = product.discountDetails.find {
                            it.discountType == "PROMOTION_COMBO"
                        }
                        if (promotionComboDiscount != null) {
                            val promotionComboGroups = PromotionComboGroupTable.getInstance().queryList("promotionRuleUid=?", arrayOf(promotionComboDiscount.discountRuleUid.toString()))
                            if (promotionComboGroups.isNotEmpty()) {
                                product.ticketItemPackage.run {
                                    groupPromotionRuleUid = promotionComboDiscount.discountRuleUid
                                    name = promotionComboGroups[0]!!.comboName
                                }
                            } else {
                                product.ticketItemPackage = null
                                product.groupUid = 0L
                                product.groupBatchUId = 0L
                            }
                        } else {
                            product.ticketItemPackage = null
                            product.groupUid = 0L
                            product.groupBatchUId = 0L
                        }
                    }
                }
            }

            // extData is a JSON object. Its hotpot fields are copied onto both the Product and its
            // SdkProduct, so the two stay consistent.
            if (StringUtil.isNotEmpty(selfServiceOrderItem.extData)) {
                val selfServiceItemExtData = JsonUtil.gson().fromJson(selfServiceOrderItem.extData, object : TypeToken<SelfserviceExtData>() {}.type) as SelfserviceExtData
                product.isHotpotBase = selfServiceItemExtData.isHotpotBaseProduct
                product.hotpotType = selfServiceItemExtData.hotpotType
                product.sdkProduct.run {
                    hotpotBase = selfServiceItemExtData.isHotpotBaseProduct
                    hotpotType = selfServiceItemExtData.hotpotType
                }
                product.serveLaterQuantity = selfServiceItemExtData.serveLaterQuantity
                // A positive serve-later quantity sets flag to 5; a null or zero quantity leaves
                // the flag unchanged.
                if (product.serveLaterQuantity != null && product.serveLaterQuantity > BigDecimal.ZERO) {
                    product.flag = 5
                }
            }

            // Copied even when discountPrice is null, so discountedSellPrice can end up null.
            product.discountedSellPrice = selfServiceOrderItem.discountPrice
            // In hang mode, a line without a hang item uid gets a new one, and any existing uid is
            // kept.
            if (DeviceConfig.isHangMode() && product.hangItemUid == 0L) {
                product.hangItemUid = NumberUtil2.generateUid()
            }
            products.add(product)
        }
        return Pair(allQty, products)
    }

    /**
     * Prefers a status that is Ordered or BookedUp, otherwise takes the first row for the table,
     * and returns null when the table has no rows.
     */
    private fun findTableStatus(targetTable: SdkRestaurantTable): TableStatus? {
        val tableStatuses = TableStatusDao.getInstance().query("tableUid=?", arrayOf(targetTable.uid.toString()))
        var tableStatus = tableStatuses.firstOrNull {
            it.status == TableInStatus.Ordered
                    || it.status == TableInStatus.BookedUp
        }
        if (tableStatus == null && !tableStatuses.isNullOrEmpty()) {
            tableStatus = tableStatuses[0]
        }
        return tableStatus
    }
}
