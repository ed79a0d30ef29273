/*
 * Turns pending orders into printed tickets and keeps the local pending-order tables in step with
 * synced data. Most print methods branch on AppConfig2.kitchenPrintMode: above zero they hand
 * items to ChainPrintHelper, adding a combined print when the mode is 2; at zero they build a
 * HangReceipt through PendingOrderConverter or ManagerHangReceipt, set a status code on it and
 * print it with ManagerHangReceipt. Most order-changing flows finish by passing the order to
 * TableOrderActions.uploadHangOrder, usually after printing. saveSceneData and
 * insertOrUpdateBySimple write all their rows inside one database transaction and call
 * SelfServiceSwitch.syncEnabled only after that transaction has ended. The only state kept across
 * calls is the store singletons held in the fields.
 */
package app.pendingorder

import android.text.TextUtils
import app.checkout.SellingData
import app.belrero.SalesDataService
import cn.valririo.www.hardware.printer.oject.AppointmentPaymentHelper
import app.pendingorder2.CouponCostDao
import app.pendingorder2.LianTaiConfigDao
import app.pendingorder2.PendingOrderDao
import app.pendingorder2.PendingOrderItemDao
import app.pendingorder2.PendingOrderPaymentStore
import app.pendingorder2.PendingOrderRefundItemTable
import app.pendingorder2.PendingOrderThirdCouponInfoTable
import app.pendingorder2.ServiceBellStore
import app.pendingorder2.TableStatusDao
import app.pendingorder2.TableStatusLockTable
import app.settings.AppSettings2
import app.settings.HangOrderApi
import app.settings.ManagerHangReceipt
import app.settings.OperateLogUtil
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.evvoVel.standardPackage.StandardPackagePrintPayload
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob2
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData
import cn.valririo.www.hostclient.objects.DishesStatus
import cn.valririo.www.hostclient.objects.InitSceneResponseModel
import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderExtend
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.hostclient.objects.PendingOrderPayment
import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.hostclient.objects.ProductStockOccupationDetail
import cn.valririo.www.hostclient.objects.ProductStockResponse
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.hostclient.objects.dtos.ChangeTableStatusAndPendingOrderSimpleDto
import cn.valririo.www.hostclient.objects.request.ModifyDishesStatusRequest
import cn.valririo.www.mo.HangReceipt
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum
import cn.valririo.www.mo.Ticket
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicket
import cn.valririo.www.vo.SdkTicketPayment
import com.android.volley.Response
import cn.valririo.www.app.AppConfig
import config.AppConfig2
import cn.valririo.www.app.AppState
import app.db.AppointmentDao
import data.AppointmentStatusTable
import app.db.CategoryDao
import app.db.DatabaseHelper
import data.HostSettingTable
import app.db.ProductDao2
import db.StockOccupationDetailTable
import data.ProductStockOccupationTable
import app.db.RestaurantAreaDao
import app.db.SelfServiceOrderTable
import app.db.TicketDao
import app.db.TicketItemTable
import logger.AppLogger
import thread.ThreadPool
import ticket.receipt.hangReceiptFrom
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Keeps no mutable state of its own. pendingOrderManager supplies receipt flags, uploads,
 * deletions and table moves, and dataTransform converts between order items, products, receipts
 * and guider data.
 */
class PendingOrderPrintManager(
    private val pendingOrderManager: TableOrderActions,
    private val dataTransform: PendingOrderConverter,
) {
    /**
     * Singletons are fetched once when the manager is built. pendingOrderDao holds the
     * PendingOrderDao object itself rather than a getInstance() result.
     */
    private val tableStatusDao = TableStatusDao.getInstance()
    private val pendingOrderDao = PendingOrderDao
    private val pendingOrderItemDao = PendingOrderItemDao.getInstance()
    private val serviceBellStore = ServiceBellStore.getInstance()
    private val pendingOrderPaymentDao = PendingOrderPaymentStore.getInstance()

    /**
     * 构建购物小票
     */
    fun buildReceipt(pendingOrderExtend: PendingOrderExtend, sellingData: SellingData, isAdd: Boolean): HangReceipt =
        buildHangReceipt(pendingOrderExtend, sellingData, isAdd, null)

    /**
     * Prints the same receipt that buildHangReceipt returns, together with the order's payments
     * converted by toSdkTicketPayments. isPrintKitchen and isPrintTag are passed straight to
     * ManagerHangReceipt, while the other boolean arguments are fixed.
     */
    private fun printHangReceipt(pendingOrder: PendingOrderExtend, sellingData: SellingData, isAdd: Boolean, isPrintKitchen: Boolean = true, isPrintTag: Boolean = true, showProducts: List<Product>? = null) {
        val hangTicket = buildHangReceipt(pendingOrder, sellingData, isAdd, showProducts)
        val payments = toSdkTicketPayments(pendingOrder.payments)
        ManagerHangReceipt.printHangReceipt(hangTicket, payments, false, false, isPrintKitchen, isPrintTag, true)
    }

    /**
     * Builds the receipt for a new order or an add-dishes round. The receipt uid comes from the
     * first printed product's batch and the order uid is its same-order key. The flag is resolved
     * by pendingOrderManager, and a flag of 5 marks the receipt as urged. The method also writes
     * to sellingData, which callers may read again afterwards.
     */
    private fun buildHangReceipt(pendingOrder: PendingOrderExtend, sellingData: SellingData, isAdd: Boolean, showProducts: List<Product>?): HangReceipt {
        val hangOrderUid = pendingOrder.order.uid
        // Only adds get this extra receipt, which carries the tables, people count and order uid
        // with flag 0. When the order is not an add it is null, so the urge flag below has nothing
        // to be copied into.
        val addReceipt = if (isAdd) {
            HangReceipt().apply {
                sdkRestaurantTables = sellingData.restaurantTables
                flag = 0
                cnt = sellingData.peopleCnt
                sameId = hangOrderUid
            }
        } else {
            null
        }
        // Explicit showProducts win over the selling data. For example, checkAndPrintOrderDiff
        // passes products converted from the order items, so what is printed matches what was
        // submitted.
        val printProducts = showProducts ?: sellingData.resultPlus
        // The batch uid of the first printed product groups this print; an empty product list
        // falls back to the order uid.
        val hangReceiptUid = printProducts.firstOrNull()?.orderBatchUid ?: hangOrderUid
        // Adds resolve the flag from sellingData.resultPlus even when showProducts is given, and
        // non-adds resolve it from the stored order items.
        val flag: Int = if (isAdd) pendingOrderManager.resolveProductsFlag(sellingData.resultPlus) else pendingOrderManager.resolveOrderItemsFlag(pendingOrder.orderItems)
        // A flag of exactly 5 is passed to the builder as the urge flag and is also copied onto
        // the add receipt when there is one.
        val isUrge = flag == 5
        if (isUrge) {
            addReceipt?.flag = 5
        }
        // 销售数据未带挂单时，使用当前挂单
        if (sellingData.pendingOrders.isNullOrEmpty()) {
            // This changes the caller's SellingData, so later uses of the same object, such as
            // saveSellingOrder, see the current order in pendingOrders.
            sellingData.pendingOrders = listOf(pendingOrder.order)
        }
        // The add receipt and the chosen product list go into the ManagerHangReceipt builder
        // together. The receipt it returns is then patched by the steps below.
        val hangReceipt = ManagerHangReceipt.buildHangReceipt(hangReceiptUid, hangOrderUid, sellingData, "", isUrge, addReceipt, printProducts)
        // When the printed products came from the order instead of the selling data, the amount
        // and people count are taken from the order as well, so the header matches the lines.
        showProducts?.run {
            hangReceipt.amount = pendingOrder.order.totalAmount
            hangReceipt.cnt = pendingOrder.order.peopleCount
        }
        if (isAdd )
            hangReceipt.orderOperationName = ChainPrintHelper.getOrderOperationName(
            pendingOrder.orderItems, pendingOrder.order.sourceType
        ) else hangReceipt.orderOperationName = ChainPrintHelper.getOrderOperationName(
            pendingOrder.orderItems, pendingOrder.order.sourceType
        )
        // The order number and, further down, the open-table cashier are always taken from the
        // order and its first table, whatever the builder filled in.
        hangReceipt.pendingOrderNo = pendingOrder.order.orderNo
        // Only the first table's status is read, and a missing status or cashier uid leaves the
        // builder's value in place.
        if (!sellingData.restaurantTables.isNullOrEmpty()) {
            sellingData.restaurantTables[0].tableStatus?.openTableCashierUid?.let {
                hangReceipt.openTableCashierUid = it
            }
        }
        return hangReceipt
    }

    /**
     * 购物小票打印
     * 按商品数量变化拆分状态，分别打印
     */
    private fun saveReceiptsByStatus(baseHangReceipt: HangReceipt) {
        // 按状态归类商品
        val productsByChange = mutableMapOf<Int, MutableList<Product>>()
        // Each product is split by splitProductChange. For example, A (old 2, now 3) goes to
        // status 9 with quantity 1, B (old 3, now 1) goes to status 13 with quantity 2, and an
        // unchanged C goes to status 12 with its full quantity.
        baseHangReceipt.products.forEach { originProduct ->
            val (status, copy) = splitProductChange(originProduct)
            // mutableMapOf is a LinkedHashMap, so status groups print in the order their first
            // product appeared.
            productsByChange.getOrPut(status) { mutableListOf() }.add(copy)
        }
        // One receipt is printed for each status group. Every one is cloned from the header
        // without products, so the groups never share product lists.
        for ((code, products) in productsByChange) {
            val newReceipt = baseHangReceipt.deepCloneWithoutProducts()
            newReceipt.status = code
            if (code == 9) {
                // Receipts for status 9 get uid 0, the same as the status 9 receipt that
                // sendCancelReceipt prints.
                newReceipt.uid = 0
            }
            newReceipt.products = products
            ManagerHangReceipt.printHangReceiptTicket(newReceipt)
        }
    }

    /**
     * 传菜小票打印-新增加菜专用
     */
    private fun sendCancelReceipt(pendingOrder: PendingOrderExtend, orderItems: List<PendingOrderItem>) {
        // printPayloadItems routes the payload's added items here. With a kitchen print mode above
        // zero they go out with arguments 4 and 0; otherwise a receipt with uid 0 and status 9 is
        // printed.
        val pendingOrderItemExtend = PendingOrderExtend(pendingOrder.order, orderItems)
        if (AppConfig2.kitchenPrintMode > 0) {
            ChainPrintHelper.sendKitchenPrint(pendingOrderItemExtend, 4, 0)
        } else {
            val hangReceipt: HangReceipt = dataTransform.toHangReceipt(pendingOrderItemExtend)
            hangReceipt.uid = 0L
            hangReceipt.status = 9
            ManagerHangReceipt.printHangReceiptTicket(hangReceipt)
        }
    }

    /**
     * The three lists are printed in the order added, refunded, modified. Each goes through
     * safePrint, so a failure in one list is logged and the remaining lists are still printed.
     */
    fun printPayloadItems(
        pendingOrderExtend: PendingOrderExtend,
        payload: StandardPackagePrintPayload
    ) {
        payload.addItems.safePrint("add") { sendCancelReceipt(pendingOrderExtend, it) }
        payload.refundItems.safePrint("refund") { printRefundDishes(pendingOrderExtend, it) }
        payload.modifyItems.safePrint("modify") { printRefundReceipt(pendingOrderExtend, it) }
    }

    /**
     * An empty list prints nothing. Any Throwable thrown by the print lambda is caught and logged
     * with the type label and its message, or its class name when it has no message. crossinline
     * keeps the lambda from returning out of the calling function.
     */
    private inline fun List<PendingOrderItem>.safePrint(type: String, crossinline print: (List<PendingOrderItem>) -> Unit) {
        if (isEmpty()) return
        try {
            print(this)
        } catch (throwable: Throwable) {
            // The log text is written in the app's own language and carries the type label passed
            // in by printPayloadItems.
            throwable.apply { AppLogger.get().logWarn("餐标编辑打印失败 type=$type, reason=${message ?: javaClass.simpleName}") }
        }
    }

    /**
     * Modified items take different forms per path. The kitchen path sends
     * PrintItemsHelper.toModifyPrintItems output with arguments 3 and 1, while the receipt path
     * prints the items as given with status 12.
     */
    private fun printRefundReceipt(pendingOrder: PendingOrderExtend, orderItems: List<PendingOrderItem>) {
        if (AppConfig2.kitchenPrintMode > 0) {
            val list = PrintItemsHelper.toModifyPrintItems(orderItems)
            ChainPrintHelper.sendKitchenPrint(PendingOrderExtend(pendingOrder.order, list), 3, 1)
        } else {
            val pendingOrderItemExtend = PendingOrderExtend(pendingOrder.order, orderItems)
            val hangReceipt = dataTransform.toHangReceipt(pendingOrderItemExtend)
            hangReceipt.status = 12
            ManagerHangReceipt.printHangReceiptTicket(hangReceipt)
        }
    }

    /**
     * 传菜小票打印-退菜专用
     */
    private fun printRefundDishes(pendingOrder: PendingOrderExtend, orderItems: List<PendingOrderItem>) {
        // The order of steps matters here. Subtotals are first computed on the converted refund
        // list, then a combined print in mode 2 gets that whole list, and only after that does the
        // method return early when no item is flagged for printing.
        val receiveRegionList: MutableList<PendingOrderItem> = mutableListOf()
        //计算属性的小计
        val list = PrintItemsHelper.toRefundItems(orderItems)
        calculateAttributeSubtotals(list)
        // refundDishIsPrint is nullable, so only items with an explicit true are printed; null
        // counts as false.
        receiveRegionList.addAll(list.filter { it.refundDishIsPrint == true })

        // This runs before the empty check, so in mode 2 the combined print goes out even when no
        // refunded item is flagged for the kitchen.
        if (AppConfig2.kitchenPrintMode == 2) {
            val pendingOrderItemExtend = PendingOrderExtend(pendingOrder.order, list)
            ChainPrintHelper.sendCombinedPrint(pendingOrderItemExtend)
        }
        if (receiveRegionList.isEmpty()) return

        if (AppConfig2.kitchenPrintMode > 0) {
            // The kitchen path converts the flagged items again with toRefundPrintItems and sends
            // them with arguments 12 and 1. The receipt path below prints the flagged items with
            // status 13.
            val printOrderItems = PrintItemsHelper.toRefundPrintItems(receiveRegionList)
            val pendingOrderItemExtend = PendingOrderExtend(pendingOrder.order, printOrderItems)
            ChainPrintHelper.sendKitchenPrint(pendingOrderItemExtend, 12, 1)
        } else {
            val pendingOrderItemExtend = PendingOrderExtend(pendingOrder.order, receiveRegionList)
            val hangReceipt = dataTransform.toHangReceipt(pendingOrderItemExtend)
            // Status 13 is also used by printDeletedKitchen and by splitProductChange for reduced
            // quantities.
            hangReceipt.status = 13
            ManagerHangReceipt.printHangReceiptTicket(hangReceipt)
        }
    }

    /**
     * 换桌小票
     *
     * @param fromOrderExtend 原挂单
     * @param toOrderExtend      新挂单
     * @param orderItems   本次需要换台的菜品
     * @param fromTable 原桌台信息
     * @param toTable   目标桌台信息
     */
    private fun printTableTransfer(
        fromOrderExtend: PendingOrderExtend,
        toOrderExtend: PendingOrderExtend,
        orderItems: List<PendingOrderItem>,
        fromTable: SdkRestaurantTable,
        toTable: SdkRestaurantTable
    ) {
        // Gathers the kitchen printers configured on the categories of each moved item. It then
        // builds a ticket for the target order and one for the remaining source order, and prints
        // to the default printer first and then to each gathered kitchen printer.
        val categoryDao = CategoryDao.getInstance()
        //收集菜品分类上配置的打印机
        val printerList: MutableList<Long> = ArrayList(6)
        val productList: MutableList<Product> = ArrayList(orderItems.size)
        // One new uid is shared by all moved products, so the transfer prints as its own receipt
        // instead of joining the order's existing receipt.
        val hangReceiptUid = NumberUtil2.generateUid()
        orderItems.forEach {
            //重设hangReceiptUid，区别挂单与转台
            val product = dataTransform.toProductFromPendingItem(it) ?: return@forEach
            product.setHangReceiptUid(hangReceiptUid)
            productList.add(product)

            // Categories are looked up by the item's productUid, and every category found adds its
            // printers.
            val categoryList = categoryDao.query("productUid=?", arrayOf(it.productUid.toString()))
            if (categoryList.size > 0) {
                for (category in categoryList) {
                    val printAddress = category.printerUids
                    if (printAddress != null && printAddress != "") {
                        // printerUids is a comma list. dropLastWhile removes trailing empty
                        // pieces, so "11,12," gives the printers 11 and 12.
                        val printerId = printAddress.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        for (pid in printerId) {
                            // Each printer uid is kept once however many products or categories
                            // name it, so each printer gets at most one transfer job.
                            if (!printerList.contains(pid.toLong())) {
                                printerList.add(pid.toLong())
                            }
                        }
                    }
                }
            }
        }
        // The target ticket and the operation name are built once and reused for the default
        // printer and for every kitchen printer.
        val to = buildTicket(toOrderExtend.order, toTable)
        val operationName = ChainPrintHelper.getTransferOperationName(orderItems)
        to.setOrderOperationName(operationName)
        //整理原单中剩余的商品
        val remaining = fromOrderExtend.orderItems
        // The source ticket lists, for each moved item, the item that is still on the source
        // order, matched through originalUid.
        val fromOrderProductList: MutableList<Product> = ArrayList()
        orderItems.forEach { orderItem ->
            val remainingOrderItem = remaining.firstOrNull { it.uid == orderItem.originalUid }
            // When the source item is still there its current state is printed. When it is gone, a
            // clone with quantity 0 and the original uid is printed instead, so the source ticket
            // shows the dish as fully moved.
            if (remainingOrderItem != null) {
                val product = dataTransform.toProductFromPendingItem(remainingOrderItem) ?: return@forEach
                fromOrderProductList.add(product)
            } else {
                //原单中已无此菜品，按数量 0 打印
                val fromOrderItem = orderItem.clone().apply {
                    quantity = BigDecimal.ZERO
                    uid = orderItem.originalUid
                }
                val product = dataTransform.toProductFromPendingItem(fromOrderItem) ?: return@forEach
                fromOrderProductList.add(product)
            }
        }
        // A source ticket is built only if at least one source product was produced; otherwise
        // only target tickets are printed.
        val from = if (fromOrderProductList.isNotEmpty()) buildTicket(fromOrderExtend.order, fromTable) else null
        // With no default printer, nothing goes to it, but the category printers below are still
        // served.
        val ticketPrinter = AppConfig2.defaultPrinter
        if (ticketPrinter != null) {
            // Device types 0, 2, 3 and 4 get one KitchenTicketPrintJob2 that carries both tables
            // and the moved products. The order number is parsed as an Int, and a null or
            // non-numeric number becomes 0. Other device types get a target kitchen ticket and,
            // when present, a source kitchen ticket.
            if (ticketPrinter.deviceType == 0 || ticketPrinter.deviceType == 2 || ticketPrinter.deviceType == 3 || ticketPrinter.deviceType == 4) {
                val hangTag = KitchenTicketPrintJob2(
                    fromTable,
                    toTable,
                    productList,
                    ticketPrinter.userPrinter.uid,
                    operationName,
                    toOrderExtend.order.orderNo?.toIntOrNull() ?: 0,
                    true,
                    to
                )

                AppConfig2.printerManager.addJobForPrinter(hangTag, ticketPrinter.userPrinter.uid)
            } else {
                ManagerHangReceipt.printKitchenTicket(to, productList, null, ticketPrinter.userPrinter.uid, 0, null, null)
                if (from != null) {
                    ManagerHangReceipt.printKitchenTicket(from, fromOrderProductList, null, ticketPrinter.userPrinter.uid, 1, null, null)
                }
            }
        }

        // Each gathered uid is matched against the configured kitchen printers. The break stops at
        // the first match, and uids with no configured printer are skipped.
        for (printerUid in printerList) {
            for (ticketPrinter in AppConfig2.kitchenPrinters) {
                if (printerUid == ticketPrinter.userPrinter.uid) {
                    if (ticketPrinter.deviceType == 0 || ticketPrinter.deviceType == 2 || ticketPrinter.deviceType == 3 || ticketPrinter.deviceType == 4) {
                        val receiptPrintJob = KitchenTicketPrintJob2(
                            fromTable,
                            toTable,
                            productList,
                            printerUid,
                            operationName,
                            toOrderExtend.order.orderNo?.toIntOrNull() ?: 0,
                            true,
                            to
                        )
                        AppConfig2.printerManager.addJobForPrinter(receiptPrintJob, printerUid)
                    } else {
                        ManagerHangReceipt.printKitchenTicket(to, productList, null, printerUid, 0, null, null)
                        if (from != null) {
                            ManagerHangReceipt.printKitchenTicket(from, fromOrderProductList, null, printerUid, 1, null, null)
                        }
                    }

                    break
                }
            }
        }
    }

    /**
     * 处理多属性分类的单价以及小计
     * 属性小计：属性数量（每份 * 份数）* 属性单价
     * 属性折后小计：属性数量（每份 * 份数）* 属性折扣单价
     */
    private fun calculateAttributeSubtotals(delOrderItems: List<PendingOrderItem>) {
        // Works in place on the items, and callers print these same objects afterwards. An
        // attribute with fixedPrice 1 counts once per item instead of once per portion. For
        // example, with quantity 2, promotional price 10, attribute A (original 3, value 2,
        // selected 1) and attribute B with fixedPrice 1 (original 5, value 5, selected 2): the
        // subtotal is 3·1·2 + 5·2·1 = 16, the discounted subtotal is 2·1·2 + 10 = 14, and subTotal
        // is 2·10 + 16 = 36.
        delOrderItems.forEach { pendingOrderItem ->
            val quantity = pendingOrderItem.quantity ?: BigDecimal.ZERO

            // Items without attributes get zero for both subtotals, so their subTotal is just
            // quantity times promotional price.
            val (productAttributeSubtotal, discountedProductAttributeSubtotal) = pendingOrderItem.productAttributes?.let { attributes ->
                // 先计算每个属性的折后单价、折后金额及属性数量
                attributes.forEach { attribute ->
                    val attrQuantity = if (attribute.fixedPrice == 1) BigDecimal.ONE else quantity
                    // Each attribute's discount price is its attributeValue, its discount money is
                    // that price times selectedQty times the per-attribute quantity, and its
                    // quantity is selectedQty.
                    attribute.discountPrice = NumberUtil2.toBigDecimal(attribute.attributeValue)
                    attribute.discountMoney = attribute.discountPrice.multiply(BigDecimal.valueOf(attribute.selectedQty.toLong())).multiply(attrQuantity)
                    attribute.quantity = BigDecimal.valueOf(attribute.selectedQty.toLong())
                }

                // The undiscounted subtotal uses originalAttributeValue, so the first pass's
                // discount fields do not feed into it.
                var totalRealAttr = BigDecimal.valueOf(0L)
                attributes.forEach { attribute ->
                    val attrQuan = if (attribute.fixedPrice == 1) BigDecimal.ONE else quantity
                    val realAttrPrice = NumberUtil2.toBigDecimal(attribute.originalAttributeValue)
                        .multiply(BigDecimal.valueOf(attribute.selectedQty.toLong()))
                        .multiply(attrQuan)
                    totalRealAttr = totalRealAttr.add(realAttrPrice)
                }

                // The discounted subtotal uses attributeValue, the same value the first pass
                // stored as discountPrice.
                var subAttr = BigDecimal.valueOf(0L)
                attributes.forEach { attribute ->
                    val attrQuan = if (attribute.fixedPrice == 1) BigDecimal.ONE else quantity
                    val attrPrice = NumberUtil2.toBigDecimal(attribute.attributeValue)
                        .multiply(BigDecimal.valueOf(attribute.selectedQty.toLong()))
                        .multiply(attrQuan)
                    subAttr = subAttr.add(attrPrice)
                }

                totalRealAttr to subAttr
            } ?: (BigDecimal.ZERO to BigDecimal.ZERO)

            pendingOrderItem.productAttributeSubtotal = productAttributeSubtotal
            pendingOrderItem.discountedProductAttributeSubtotal = discountedProductAttributeSubtotal
            // A null promotional price counts as zero. The undiscounted attribute subtotal, not
            // the discounted one, is added to the item subtotal.
            pendingOrderItem.subTotal = quantity.multiply(pendingOrderItem.promotionalPrice ?: BigDecimal.ZERO).add(productAttributeSubtotal)
        }
    }

    /**
     * 按打印数量折算小票商品金额
     */
    private fun calculatePrintAmount(
        sourceAmount: BigDecimal?,
        sourceQty: BigDecimal,
        printQty: BigDecimal,
    ): BigDecimal? {
        // 源数量为 0 或金额为空时，返回原值
        return if (sourceAmount == null || sourceQty.compareTo(BigDecimal.ZERO) == 0) {
            // A null amount or a zero source quantity returns the amount unchanged, which also
            // keeps divide from being called with zero. Otherwise a unit price at scale 9 is
            // multiplied by the print quantity. For example, 10 over quantity 3 gives 3.333333333,
            // and printing 1 yields 3.333333333 with no rounding back to currency scale.
            sourceAmount
        } else {
            // 显式指定除法精度（scale = 9） 和舍入模式（HALF_EVEN）
            val unitPrice = sourceAmount.divide(sourceQty, 9, RoundingMode.HALF_EVEN)
            // 单价乘以打印数量，得到最终金额
            unitPrice.multiply(printQty)
        }
    }

    /**
     * 拆分变更商品
     * 非计重，原数量大于 0，原数量与当前订单数量不一致，才重新计算
     */
    private fun splitProductChange(product: Product): Pair<Int, Product> {
        // A null old or current quantity means no change can be measured, so the product goes to
        // status 12 with its full quantity.
        val oldQty = product.oldQty ?: return Pair(12, product.deepCopy())
        val currentQty = product.qty ?: return Pair(12, product.deepCopy())

        return when {
            // compareTo ignores scale, so an old quantity of 2 and a current one of 2.00 count as
            // unchanged. Weighed products and those with no positive old quantity always print in
            // full.
            product.sdkProduct.isWeighting ||
                    oldQty <= BigDecimal.ZERO ||
                    oldQty.compareTo(currentQty) == 0 -> Pair(12, product.deepCopy())

            // Growth prints only the added part under status 9. For example, old 2 and now 5
            // prints quantity 3.
            currentQty > oldQty -> {
                //只打印增加的数量
                val printQty = currentQty - oldQty
                Pair(9, copyProductWithQty(product, printQty))
            }

            else -> {
                //只打印减少的数量
                val printQty = oldQty - currentQty
                // Reduction prints only the removed part under status 13. For example, old 5 and
                // now 2 prints quantity 3.
                Pair(13, copyProductWithQty(product, printQty))
            }
        }
    }

    /**
     * Amounts are scaled by print quantity over current quantity. For example, amount 30 at
     * quantity 5 printing 3 gives unit 6 and amount 18. A null amount leaves the copied value as
     * it was.
     */
    private fun copyProductWithQty(source: Product, printQty: BigDecimal): Product {
        val copy = source.deepCopy()
        // A null current quantity is treated as zero, which makes calculatePrintAmount return the
        // amounts unscaled.
        val currentQty = source.qty ?: BigDecimal.ZERO

        copy.qty = printQty
        calculatePrintAmount(source.amount, currentQty, printQty)
            ?.let(copy::setAmount)
        calculatePrintAmount(source.originalAmount, currentQty, printQty)
            ?.let(copy::setOriginalAmount)

        return copy
    }

    /**
     * Builds a standalone ticket used only for transfer printing. It gets a new uid and the
     * current time, with totals, people, tax and service fee from the order, the default discount
     * and no customer. The sell-ticket uid is the new SdkTicket uid, and sameId links the ticket
     * back to the order.
     */
    private fun buildTicket(pendingOrder: PendingOrder, table: SdkRestaurantTable): Ticket {
        val now = DateUtil.getDateTimeStr()
        val sdkTicket = SdkTicket(NumberUtil2.generateUid())
        sdkTicket.datetime = now
        sdkTicket.sdkCashier = AppState.cashierData.loginCashier
        sdkTicket.totalAmount = pendingOrder.totalAmount
        // The delivery type depends on AppConfig.appType matching "6".
        if (AppConfig.appType == "6") {
            sdkTicket.sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType()
        } else {
            sdkTicket.sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType()
        }
        sdkTicket.peopleNum = pendingOrder.peopleCount
        sdkTicket.taxFee = pendingOrder.taxAmount
        sdkTicket.serviceFee = pendingOrder.serviceFee
        sdkTicket.discount = NumberUtil2.DEFAULT_DISCOUNT
        sdkTicket.sdkCustomer = null
        // The remaining Ticket constructor arguments are fixed nulls and zeros, and the table list
        // holds only the given table.
        val checkoutBill = Ticket(sdkTicket, null, null, null, null, 0, 0)
        val tables = ArrayList<SdkRestaurantTable>(1)
        tables.add(table)
        checkoutBill.sdkRestaurantTables = tables
        checkoutBill.setMarkNO("")
        checkoutBill.sameId = pendingOrder.uid
        checkoutBill.remark = pendingOrder.remark
        checkoutBill.setSdkGuider(dataTransform.parseGuider(pendingOrder.guiders))
        checkoutBill.setSellTicketUid(sdkTicket.uid)
        checkoutBill.setSaleGuiderList(dataTransform.parseSaleGuiders(pendingOrder.guiders))
        checkoutBill.setPendingOrderNo(pendingOrder.orderNo)
        return checkoutBill
    }

    /**
     * 打印结账小票
     */
    fun printSellingReceipt(pendingOrderExtend: PendingOrderExtend, sellingData: SellingData?, isAdd: Boolean, printKitchen: Boolean = true, printTable: Boolean = true, callback: (() -> Unit)? = null) {
        // Without selling data nothing is printed or saved. Printing runs before saveSellingOrder,
        // and the callback is handed to the upload.
        val data = sellingData ?: return
        printHangReceipt(pendingOrderExtend, data, isAdd, printKitchen, printTable)
        saveSellingOrder(pendingOrderExtend, data, isAdd, callback)
    }


    /**
     * 打印挂单小票
     */
    fun handleSellingSuccess(
        pendingOrderExtend: PendingOrderExtend,
        actionRequestCallbackData: ActionRequestCallbackData
    ): Boolean {
        // Returns false, without printing or saving, when there is no selling data or it has no
        // products; every other case returns true.
        val sellingData = actionRequestCallbackData.sellingData ?: return false
        if (sellingData.resultPlus.isNullOrEmpty()) return false
        // With kitchen printing, the order is saved first and then printed from items rebuilt out
        // of the selling products. Without it, printSellingReceipt at the end prints and saves as
        // an add.
        if (AppConfig2.kitchenPrintMode > 0) {
            saveSellingOrder(pendingOrderExtend, sellingData, true)
            val pendingOrderItemExtend = PendingOrderExtend()
            // The print totals are set on order.clone(), not on pendingOrderExtend.order, and the
            // unpaid amount equals the new total.
            pendingOrderItemExtend.order = pendingOrderExtend.order.clone().apply {
                totalAmount = sellingData.totalAmount
                unpaidAmount = totalAmount
            }

            var totalQty = BigDecimal.ZERO

            val pendingOrderItemList = mutableListOf<PendingOrderItem>()
            if (AppConfig.reverseProducts) {
                // This reverses the caller's resultPlus in place, so the buildReceipt call below
                // also sees the reversed order.
                sellingData.resultPlus.reverse()
            }
            val orderItems = pendingOrderExtend.orderItems
            sellingData.resultPlus.forEach { product ->

                if (!orderItems.isNullOrEmpty() && product.hangItemUid > 0) {
                    // A product whose hang item matches a stored item takes that item's batch uid,
                    // but only a positive one; otherwise the product keeps its own.
                    orderItems.firstOrNull { it.uid == product.hangItemUid }
                        ?.takeIf { it.orderBatchUid > 0 } // 进一步筛选 orderBatchUid > 0 的元素
                        ?.let { product.orderBatchUid = it.orderBatchUid }
                }

                // Each product becomes a new print item with a fresh uid and the current time,
                // tied to the order's uid and cashier.
                pendingOrderItemList.add(
                    dataTransform.createPendingOrderItem(
                        product,
                        pendingOrderItemExtend.order.uid,
                        pendingOrderItemExtend.order.cashierUid,
                        NumberUtil2.generateUid(),
                        false,
                        DateUtil.getDateTimeStr(),
                        null
                    )
                )
                // The order quantity printed is the sum of the product quantities, for example 2 +
                // 1.5 = 3.5.
                totalQty = totalQty.add(product.qty)
            }
            pendingOrderItemExtend.orderItems = pendingOrderItemList
            pendingOrderItemExtend.order.quantity = totalQty
            // Only the first selling table is used; with no tables, null is passed to both prints.
            val table = if (sellingData.restaurantTables.isNotEmpty()) sellingData.restaurantTables[0] else null
            ChainPrintHelper.sendKitchenPrint(pendingOrderItemExtend, 4, 0, table)
            ChainPrintHelper.sendLabelPrint(pendingOrderItemExtend, table)

            // The receipt is built with isAdd false, so its flag is resolved from the stored order
            // items.
            val hangTicket = buildReceipt(pendingOrderExtend, sellingData, false)
            hangTicket.orderOperationName = ChainPrintHelper.getOrderOperationName(
                pendingOrderExtend.orderItems, pendingOrderExtend.order.sourceType
            )
            // Mode 2 prints the combined receipt only when a table exists; other modes print the
            // hang receipt with the fixed flag set used throughout this class.
            if (AppConfig2.kitchenPrintMode == 2) {
                if (sellingData.restaurantTables.isNotEmpty()) {
                    val hangTable = sellingData.restaurantTables[0]
                    ChainPrintHelper.printCombinedReceipt(pendingOrderItemExtend, hangTable)
                }

            } else {
                ManagerHangReceipt.printHangReceipt(hangTicket, null, false, false, false, true, false)
            }
            return true
        }
        // Kitchen print mode 0 ends here, treating the sale as an add to the order.
        printSellingReceipt(pendingOrderExtend, sellingData, true)
        return true
    }

    /**
     * 更新库存占用
     */
    fun updateProductStock(productStockResponse: ProductStockResponse) {
        // Each of the three lists is optional and goes to its own store; a null list leaves that
        // store untouched.
        productStockResponse.productStockList?.let { list ->
            ProductStockOccupationTable.saveAll(list)
        }
        productStockResponse.productStocks?.let {
            ProductDao2.getInstance().updateStocks(it)
        }
        productStockResponse.productStockOccupationDetailList?.let { details ->
            StockOccupationDetailTable.instance.saveAll(details)
        }
    }

    /**
     * 删除商品项
     */
    fun deleteOrderItems(pendingOrderExtend: PendingOrderExtend, delOrderItems: List<PendingOrderItem>?, dishDelReason: String) {
        // A null or empty list prints nothing and uploads nothing.
        if (delOrderItems.isNullOrEmpty()) {
            return
        }
        // Subtotals are computed on the caller's items before either print path reads them.
        calculateAttributeSubtotals(delOrderItems)
        // The kitchen path passes all deleted items, for the combined print, plus the flagged
        // ones. The receipt path passes only the flagged items.
        if (AppConfig2.kitchenPrintMode > 0) {
            val receiveRegionList: MutableList<PendingOrderItem> = mutableListOf()
            receiveRegionList.addAll(delOrderItems.filter { it.refundDishIsPrint == true })
            printRefundKitchen(pendingOrderExtend.order, delOrderItems, receiveRegionList, dishDelReason)
        } else {
            val receiveRegionList: MutableList<PendingOrderItem> = mutableListOf()
            //筛选出需要打印的菜品
            receiveRegionList.addAll(delOrderItems.filter { it.refundDishIsPrint == true })
            printDeletedKitchen(pendingOrderExtend.order, receiveRegionList, dishDelReason)

        }
        // The upload runs after printing on both paths.
        pendingOrderManager.uploadHangOrder(pendingOrderExtend, "ManagerHangReceipt-saveHangOrder")
    }

    /**
     * 退菜流程
     */
    private fun printRefundKitchen(pendingOrder: PendingOrder, delOrderItems: List<PendingOrderItem>, receiveRegionList: MutableList<PendingOrderItem>, dishDelReason: String) {
        // The reason is written onto the order object the caller passed in, so it stays on that
        // order after this call.
        pendingOrder.dishDelReason = dishDelReason
        // In mode 2 the combined print gets every deleted item, even those not flagged for the
        // kitchen.
        if (AppConfig2.kitchenPrintMode == 2) {
            val pendingOrderItemExtend = PendingOrderExtend()
            pendingOrderItemExtend.order = pendingOrder
            pendingOrderItemExtend.orderItems = delOrderItems
            ChainPrintHelper.sendCombinedPrint(pendingOrderItemExtend)
        }
        // Only flagged items reach the kitchen, with arguments 12 and 1.
        if (receiveRegionList.isNotEmpty()) {
            val pendingOrderItemExtend = PendingOrderExtend()
            pendingOrderItemExtend.order = pendingOrder
            pendingOrderItemExtend.orderItems = receiveRegionList
            ChainPrintHelper.sendKitchenPrint(pendingOrderItemExtend, 12, 1)

        }

    }

    /**
     * 传菜小票打印-退菜专用
     */
    private fun printDeletedKitchen(pendingOrder: PendingOrder, delOrderItems: List<PendingOrderItem>, dishDelReason: String) {
        // The empty check lets deleteOrderItems call this without filtering first.
        if (delOrderItems.isEmpty()) {
            return
        }
        val pendingOrderExtend = PendingOrderExtend()
        pendingOrderExtend.order = pendingOrder
        pendingOrderExtend.orderItems = delOrderItems

        val hangReceipt: HangReceipt = dataTransform.toHangReceipt(pendingOrderExtend)
        // Status 13 marks deleted dishes, and the caller's reason is printed with them.
        hangReceipt.status = 13
        hangReceipt.dishDelReason = dishDelReason

        ManagerHangReceipt.printHangReceiptTicket(hangReceipt)
    }

    /**
     * 整合多场景数据
     */
    fun saveSceneData(initSceneResponseModel: InitSceneResponseModel, isFullSync: Boolean): Boolean {
        // Every store is written inside one transaction. Any store returning false returns before
        // setTransactionSuccessful, so the finally block ends the transaction and rolls back all
        // writes, including those from earlier steps. Exceptions are logged and also give false.
        val db = DatabaseHelper.getDatabase()
        var hasHostSettingChanged = false
        try {
            db.beginTransaction()
            //保存餐桌状态数据
            if (!tableStatusDao.syncData(isFullSync, initSceneResponseModel.tableStatuses, initSceneResponseModel.deleteTableStatusUIds)) {
                return false
            }
            //保存挂单数据
            if (!pendingOrderDao.syncOrders(isFullSync, initSceneResponseModel.pendingOrders, initSceneResponseModel.deletePendingOrderUIds, initSceneResponseModel.pendingOrderItems, initSceneResponseModel.deletePendingOrderItemUIds, initSceneResponseModel.pendingOrderPayments, initSceneResponseModel.deletePendingOrderPaymentUIds)) {
                return false
            }
            // Self-service order numbers are deleted without checking a result, and this step does
            // not abort the sync.
            if (CollectionUtil.isNotEmpty(initSceneResponseModel.selfServiceOrderNos)) {
                SelfServiceOrderTable.getInstance().deleteByOrderNo(initSceneResponseModel.selfServiceOrderNos)
            }
            //保存餐桌占用数据
            if (!TableStatusLockTable.syncData(isFullSync, initSceneResponseModel.tableStatusLocks, initSceneResponseModel.deleteTableStatusLockUids)) {
                return false
            }
            //保存叫呼数据
            if (!serviceBellStore.sync(isFullSync, initSceneResponseModel.serviceBells, initSceneResponseModel.deleteServiceBellUids)) {
                return false
            }
            if (!PendingOrderThirdCouponInfoTable.saveAll(isFullSync, initSceneResponseModel.thirdCouponInfos, initSceneResponseModel.deleteThirdCouponInfoUids)
            ) {
                return false
            }
            if (!CouponCostDao.syncData(isFullSync, initSceneResponseModel.couponCosts, initSceneResponseModel.deleteCouponCostUids)
            ) {
                return false
            }
            if (!LianTaiConfigDao.saveAll(isFullSync, initSceneResponseModel.lianTaiConfigs, initSceneResponseModel.deleteMarkNos)
            ) {
                return false
            }

            // Host settings are written on a full sync that carries settings, or when
            // SelfServiceSwitch reports pending changes for the received settings and deleted ids.
            val requiresConfigSwitch = (isFullSync && initSceneResponseModel.hostSettings != null) || SelfServiceSwitch.hasPendingChanges(initSceneResponseModel.hostSettings, initSceneResponseModel.deleteHostSettingIds)
            if (requiresConfigSwitch && !HostSettingTable.syncData(isFullSync, initSceneResponseModel.hostSettings, initSceneResponseModel.deleteHostSettingIds)) {
                return false
            }
            // The flag is set only once the host settings write has succeeded.
            hasHostSettingChanged = requiresConfigSwitch
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.get().logError("handleSceneData失败!", e.message)
            return false
        } finally {
            db.endTransaction()
        }
        // syncEnabled runs after the transaction has ended, and only when host settings were
        // written and committed.
        if (hasHostSettingChanged) {
            SelfServiceSwitch.syncEnabled()
        }
        return true
    }

    /**
     * 按精简数据增量更新桌台状态、挂单及相关数据
     */
    fun insertOrUpdateBySimple(simpleDto: ChangeTableStatusAndPendingOrderSimpleDto): Boolean {
        // Same transaction pattern as saveSceneData: any failed write returns false before commit,
        // so the whole update rolls back. For each kind of data, deletions run before inserts and
        // updates.
        val db = DatabaseHelper.getDatabase()
        var hasHostSettingChanged = false
        try {
            db.beginTransaction()
            val deleteTableStatusUIds = simpleDto.deleteTableStatusUIds
            // Statuses are read before they are deleted. An appointment-sourced status with a
            // positive source uid that is waiting to be cleared also removes its appointment and
            // appointment status, and this lookup needs the rows that deleteByUids removes next.
            if (!deleteTableStatusUIds.isNullOrEmpty()) {
                // 预约来源且待清台的桌台被删除时，一并删除对应的预约
                simpleDto.deleteTableStatusUIds?.forEach { tableStatusUid ->
                    val statuses = tableStatusDao.searchData("uid=?", arrayOf(tableStatusUid.toString()))
                    if (CollectionUtil.isNotEmpty(statuses)) {
                        val status = statuses[0]
                        if (status.sourceType == PendingOrderSourceType.Appointment
                            && status.sourceUid > 0L
                            && status.status == TableInStatus.ToBeCleared
                        ) {
                            AppointmentDao.getInstance().delete(status.sourceUid)
                            AppointmentStatusTable.getInstance().remove(status.sourceUid)
                        }
                    }
                }
                tableStatusDao.deleteByUids(deleteTableStatusUIds)
                // Payments held at the table-status level, those with pendingOrderUid 0, are
                // deleted along with their table statuses.
                pendingOrderPaymentDao.delete(
                    "pendingOrderUid=0 AND tableStatusUid IN (" + DatabaseHelper.joinIds(deleteTableStatusUIds) + ")",
                    null
                )
            }
            val tableStatuses = simpleDto.tableStatuses
            if (!tableStatuses.isNullOrEmpty()) {
                for (status in tableStatuses) {
                    // Statuses are upserted one by one, and the first failure aborts the whole
                    // update.
                    if (!tableStatusDao.insertOrUpdate(status)) {
                        return false
                    }
                }
            }
            val statusPayments = simpleDto.statusPayments
            if (!statusPayments.isNullOrEmpty() && !pendingOrderPaymentDao.saveAll(statusPayments)) {
                return false
            }
            val deletePendingOrderUIds = simpleDto.deletePendingOrderUIds
            if (!deletePendingOrderUIds.isNullOrEmpty()) {
                pendingOrderDao.deleteByUids(deletePendingOrderUIds)
            }
            val orderExtends = simpleDto.orderExtends
            if (!orderExtends.isNullOrEmpty()) {
                for (pendingOrderExtend in orderExtends) {
                    // An incremental extend writes its order and each non-empty child list on its
                    // own, with the order write's second argument set to the inverse of
                    // isUpdateSimple. A full extend first sets fullRowVersion to rowVersion and is
                    // then written as a whole.
                    if (pendingOrderExtend.isIncUpdate) {
                        if (pendingOrderExtend.order != null
                            && !pendingOrderDao.insertOrUpdate(pendingOrderExtend.order, !pendingOrderExtend.isUpdateSimple)
                        ) {
                            return false
                        }
                        if (!pendingOrderExtend.orderItems.isNullOrEmpty()
                            && !pendingOrderItemDao.saveAll(pendingOrderExtend.orderItems)
                        ) {
                            return false
                        }
                        if (!pendingOrderExtend.payments.isNullOrEmpty()
                            && !pendingOrderPaymentDao.saveAll(pendingOrderExtend.payments)
                        ) {
                            return false
                        }
                        if (!pendingOrderExtend.refundItems.isNullOrEmpty()
                            && !PendingOrderRefundItemTable.saveItems(pendingOrderExtend.refundItems)
                        ) {
                            return false
                        }
                    } else if (pendingOrderExtend.order != null) {
                        pendingOrderExtend.order.fullRowVersion = pendingOrderExtend.order.rowVersion
                        if (!pendingOrderDao.insertOrUpdateExtend(pendingOrderExtend)) {
                            return false
                        }
                    }
                }
            }
            val deleteSelfOrderNos = simpleDto.deleteSelfOrderNos
            if (!deleteSelfOrderNos.isNullOrEmpty()) {
                SelfServiceOrderTable.getInstance().deleteByOrderNo(deleteSelfOrderNos)
            }
            val deleteMarkNos = simpleDto.deleteMarkNos
            if (!deleteMarkNos.isNullOrEmpty()) {
                LianTaiConfigDao.deleteByMarkNos(deleteMarkNos)
            }
            val lianTaiConfigs = simpleDto.lianTaiConfigs
            if (!lianTaiConfigs.isNullOrEmpty() && !LianTaiConfigDao.upsertAll(lianTaiConfigs)) {
                return false
            }
            val deleteServiceBellUids = simpleDto.deleteServiceBellUids
            // Service bell deletions are checked and can abort the update, while the other
            // deletions here do not abort.
            if (!deleteServiceBellUids.isNullOrEmpty() && !serviceBellStore.deleteByUids(deleteServiceBellUids)) {
                return false
            }
            val serviceBells = simpleDto.serviceBells
            if (!serviceBells.isNullOrEmpty()) {
                for (bell in serviceBells) {
                    if (!serviceBellStore.save(bell)) {
                        return false
                    }
                }
            }
            val deleteTableStatusLockUids = simpleDto.deleteTableStatusLockUids
            if (!deleteTableStatusLockUids.isNullOrEmpty()) {
                TableStatusLockTable.deleteByUids(deleteTableStatusLockUids)
            }
            val tableStatusLocks = simpleDto.tableStatusLocks
            if (!tableStatusLocks.isNullOrEmpty() && !TableStatusLockTable.insertOrUpdateAll(tableStatusLocks)) {
                return false
            }
            val deleteThirdCouponInfoUids = simpleDto.deleteThirdCouponInfoUids
            if (!deleteThirdCouponInfoUids.isNullOrEmpty()) {
                PendingOrderThirdCouponInfoTable.deleteByUids(deleteThirdCouponInfoUids)
            }
            val thirdCouponInfos = simpleDto.thirdCouponInfos
            if (!thirdCouponInfos.isNullOrEmpty() && !PendingOrderThirdCouponInfoTable.saveCoupons(thirdCouponInfos)) {
                return false
            }
            val deleteCouponCostUids = simpleDto.deleteCouponCostUids
            if (!deleteCouponCostUids.isNullOrEmpty()) {
                CouponCostDao.deleteByUids(deleteCouponCostUids)
            }
            val couponCosts = simpleDto.couponCosts
            if (!couponCosts.isNullOrEmpty() && !CouponCostDao.insertOrUpdateAll(couponCosts)) {
                return false
            }
            // Host settings are deleted and then upserted only when SelfServiceSwitch reports
            // pending changes; the flag then triggers syncEnabled after the commit.
            if (SelfServiceSwitch.hasPendingChanges(simpleDto.hostSettings, simpleDto.deleteHostSettingIds)) {
                if (!HostSettingTable.deleteByIds(simpleDto.deleteHostSettingIds)) {
                    return false
                }
                if (!HostSettingTable.insertOrUpdateAll(simpleDto.hostSettings)) {
                    return false
                }
                hasHostSettingChanged = true
            } else {
                hasHostSettingChanged = false
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.get().logError("insertOrUpdateBySimple失败！", e.message)
            return false
        } finally {
            db.endTransaction()
        }
        if (hasHostSettingChanged) {
            SelfServiceSwitch.syncEnabled()
        }
        return true
    }

    /**
     * 检查并打印订单差异
     * 提交的商品与销售数据不一致时记录日志，然后打印
     *
     * @param pendingOrderExtend 挂单信息
     * @param actionRequestCallbackData 回调数据
     */
    fun checkAndPrintOrderDiff(pendingOrderExtend: PendingOrderExtend, actionRequestCallbackData: ActionRequestCallbackData) {
        // Without selling data nothing is compared or printed.
        val sellingData = actionRequestCallbackData.sellingData ?: return

        // Both sides become sorted "uid:quantity" keys. stripTrailingZeros lets 2.00 and 2 both
        // become "101:2", and sorting makes the comparison ignore item order.
        val submittedItems = pendingOrderExtend.orderItems.map { "${it.productUid}:${it.quantity?.stripTrailingZeros()?.toPlainString()}" }.sorted()

        val printedItems = sellingData.resultPlus.map { "${it.sdkProduct.uid}:${it.qty?.stripTrailingZeros()?.toPlainString()}" }.sorted()

        // A mismatch is only logged, with names added, and printing continues from the submitted
        // items.
        if (submittedItems != printedItems) {
            AppLogger.get().logError(
                "2016打印商品与已提交商品不一致，pendingOrderUid=${pendingOrderExtend.order.uid}, " +
                        "ticketUid=${actionRequestCallbackData.ticketUid}, " +
                        "submittedItems=${pendingOrderExtend.orderItems.map { "${it.productUid}:${it.productName}:${it.quantity}" }.sorted()}, " +
                        "sellingItems=${sellingData.resultPlus.map { "${it.sdkProduct.uid}:${it.sdkProduct.name}:${it.qty}" }.sorted()}"
            )
        }

        if (AppConfig2.kitchenPrintMode > 0) {
            // A new list of item clones is made, so reversing it leaves
            // pendingOrderExtend.orderItems in its stored order.
            val pendingOrderList = ArrayList(pendingOrderExtend.orderItems.map { it.clone() })
            if (AppConfig.reverseProducts) {
                pendingOrderList.reverse()
            }
            val pendingOrderItemExtend = PendingOrderExtend(pendingOrderExtend.order, pendingOrderList)
            // The products printed on the hang receipt are converted from the same reversed clones
            // that go to the kitchen.
            val products = dataTransform.toProducts(pendingOrderList)
            val table = if (sellingData.restaurantTables.isNotEmpty()) sellingData.restaurantTables[0] else null
            ChainPrintHelper.sendKitchenPrint(pendingOrderItemExtend, 4, 0, table)
            ChainPrintHelper.sendLabelPrint(pendingOrderItemExtend, table, 1)
            // Passing products makes buildHangReceipt take the amount and people count from the
            // order.
            val hangTicket = buildHangReceipt(pendingOrderExtend, sellingData, false, products)
            hangTicket.orderOperationName = ChainPrintHelper.getOrderOperationName(
                pendingOrderExtend.orderItems, pendingOrderExtend.order.sourceType
            )

            if (AppConfig2.kitchenPrintMode == 2) {
                if (sellingData.restaurantTables.isNotEmpty()) {
                    val hangTable = sellingData.restaurantTables[0]
                    ChainPrintHelper.printCombinedReceipt(pendingOrderItemExtend, hangTable)
                }
            } else {
                ManagerHangReceipt.printHangReceipt(hangTicket, null, false, false, false, true, false)
            }
        } else {
            // Kitchen print mode 0 prints the products converted from the submitted order items
            // rather than the selling data.
            printHangReceipt(pendingOrderExtend, sellingData, false, true, true, dataTransform.toProducts(pendingOrderExtend.orderItems.toMutableList()))
        }
    }

    /**
     * 转台
     *
     * @param fromTable 修改前桌台信息
     * @param toTable   目标桌台信息
     */
    fun switchTable(fromTable: SdkRestaurantTable, toTable: SdkRestaurantTable, preOrderExtend: PendingOrderExtend, nextOrderExtend: PendingOrderExtend?) {
        // Collects the previous order and its items into one print order. For merged tables the
        // other group members' orders are added in. The previous order's temp cache is then
        // deleted, the switch is printed against the target table, and the next order is uploaded.
        val pendingOrderItemExtend = PendingOrderExtend()
        pendingOrderItemExtend.orderItems = ArrayList()
        if (preOrderExtend.order != null) {
            preOrderExtend.order.regionUid = toTable.restaurantAreaUid
            // The print order is the same object as preOrderExtend.order, so the region change and
            // the group totals added below also land on the caller's order.
            pendingOrderItemExtend.order = preOrderExtend.order
            pendingOrderItemExtend.orderItems.addAll(preOrderExtend.orderItems)
        }

        val preTableStatusTemp = fromTable.tableStatus

        //合并桌台时，同组其他桌台的挂单也一并转台
        if (!preTableStatusTemp.groupTableStatuses.isNullOrEmpty()) {
            val groupTableStatusUids = ArrayList<Long>()
            for (groupTableStatusTemp in fromTable.tableStatus.groupTableStatuses) {
                // The from-table's own status is skipped, since its order is already in through
                // preOrderExtend.
                if (groupTableStatusTemp.uid == fromTable.tableStatus.uid) {
                    continue
                }
                groupTableStatusUids.add(groupTableStatusTemp.uid)
            }

            if (groupTableStatusUids.isNotEmpty()) {
                val selection = "tableStatusUid IN (" + DatabaseHelper.joinIds(groupTableStatusUids) + ")"
                val orders = PendingOrderDao.queryOrders(selection, null)

                for (pendingOrderTemp in orders) {
                    //更新区域
                    pendingOrderTemp.regionUid = toTable.restaurantAreaUid
                    // When there is no previous order, the first group order becomes the base and
                    // the later ones are added to it.
                    if (pendingOrderItemExtend.order == null) {
                        pendingOrderItemExtend.order = pendingOrderTemp
                    } else {
                        // Totals, unpaid amounts and quantities are summed; for example, 80 and 40
                        // give a printed total of 120.
                        pendingOrderItemExtend.order.totalAmount = pendingOrderItemExtend.order.totalAmount.add(pendingOrderTemp.totalAmount)
                        pendingOrderItemExtend.order.unpaidAmount = pendingOrderItemExtend.order.unpaidAmount.add(pendingOrderTemp.unpaidAmount)
                        pendingOrderItemExtend.order.quantity = pendingOrderItemExtend.order.quantity.add(pendingOrderTemp.quantity)
                    }

                    pendingOrderItemExtend.orderItems.addAll(pendingOrderItemDao.queryItems("pendingOrderUid=?", arrayOf(pendingOrderTemp.getUid().toString())))


                    // Every group order is moved to the target table through pendingOrderManager.
                    pendingOrderManager.updateHangOrderTableNo(pendingOrderTemp.getUid(), toTable.getUid())
                }
            }
        }

        if (preOrderExtend.order != null) {
            pendingOrderManager.deleteHangOrderTemp(preOrderExtend.order.uid)
        }

        // The receipt lists only the target table, while the group orders' items stay in the print
        // list.
        val hangTicket = dataTransform.toHangReceipt(pendingOrderItemExtend)
        val tables = ArrayList<SdkRestaurantTable>(1)
        tables.add(toTable)
        hangTicket.sdkRestaurantTables = tables

        if (AppConfig2.kitchenPrintMode > 0) {
            ChainPrintHelper.printSwitchTable(pendingOrderItemExtend, fromTable, toTable)

        } else {
            //区域设置了禁止打印换台小票时不打印
            val blockPrintZone = RestaurantAreaDao.getInstance().query("uid=? AND swapTableEnablePrinter IS NOT NULL AND swapTableEnablePrinter=?", arrayOf(fromTable.getRestaurantAreaUid().toString(), "0"))
            if (blockPrintZone.isEmpty()) {
                ManagerHangReceipt.printHangTicket(fromTable, toTable, hangTicket, hangTicket.products, false)
            }
        }

        if (nextOrderExtend != null) {
            pendingOrderManager.uploadHangOrder(nextOrderExtend, "ManagerPendingOrder-saveHangOrder")
            // Items are handed to joinOccupiedTable only when the target table already has a
            // pending order and a previous order exists.
            if (toTable.getTableStatus().getPendingOrderUid() > 0L && preOrderExtend.order != null) {
                transferHangOrderItems(
                    preOrderExtend.order.uid,
                    nextOrderExtend.order.uid,
                    preOrderExtend.orderItems
                )
            }
        }

    }

    /**
     * 将原桌台（含同组桌台）的挂单合并到目标桌台并打印换台小票
     */
    fun mergeGroupTables(fromTable: SdkRestaurantTable, toTable: SdkRestaurantTable) {
        // Unlike switchTable, every group status, including the from-table's own, is gathered. A
        // table outside any group uses only its own status.
        val groupTableStatusUids = if (!fromTable.tableStatus.groupTableStatuses.isNullOrEmpty()) {
            val list = ArrayList<Long>()
            for (groupTableStatusTemp in fromTable.tableStatus.groupTableStatuses) {
                list.add(groupTableStatusTemp.uid)
            }
            list
        } else {
            mutableListOf(fromTable.tableStatus.uid)
        }

        PendingOrderDao.queryOrders(
            "tableStatusUid IN (" + DatabaseHelper.joinIds(groupTableStatusUids) + ")",
            null
        ).also { orders ->
            if (orders.isNotEmpty()) {
                val pendingOrderItemExtend = PendingOrderExtend()
                var targetOrder: PendingOrder? = null
                val pendingOrderItemList = ArrayList<PendingOrderItem>()

                // The first order found becomes the target and absorbs the totals of the rest; all
                // orders' items are gathered and every order is moved to the target table.
                for ((index, pendingOrderTemp) in orders.withIndex()) {
                    if (index == 0) {
                        targetOrder = pendingOrderTemp
                    } else {
                        targetOrder?.apply {
                            totalAmount = totalAmount.add(pendingOrderTemp.totalAmount)
                            unpaidAmount = unpaidAmount.add(pendingOrderTemp.unpaidAmount)
                            quantity = quantity.add(pendingOrderTemp.quantity)
                        }
                    }

                    pendingOrderItemList.addAll(pendingOrderItemDao.queryItems("pendingOrderUid=?", arrayOf(pendingOrderTemp.getUid().toString())))

                    pendingOrderManager.updateHangOrderTableNo(pendingOrderTemp.getUid(), toTable.getUid())
                }

                // Only the in-memory target order gets the new table and region; this method
                // uploads nothing.
                targetOrder?.apply {
                    tableUid = toTable.uid
                    regionUid = toTable.restaurantAreaUid
                }

                pendingOrderItemExtend.order = targetOrder
                pendingOrderItemExtend.orderItems = pendingOrderItemList

                val hangTicket = dataTransform.toHangReceipt(pendingOrderItemExtend)
                val tables = ArrayList<SdkRestaurantTable>(1)
                tables.add(toTable)
                hangTicket.sdkRestaurantTables = tables

                if (AppConfig2.kitchenPrintMode > 0) {
                    ChainPrintHelper.printSwitchTable(pendingOrderItemExtend, fromTable, toTable)

                } else {
                    //区域设置了禁止打印换台小票时不打印
                    val blockPrintZone = RestaurantAreaDao.getInstance().query("uid=? AND swapTableEnablePrinter IS NOT NULL AND swapTableEnablePrinter=?", arrayOf(fromTable.getRestaurantAreaUid().toString(), "0"))
                    if (blockPrintZone.isEmpty()) {
                        ManagerHangReceipt.printHangTicket(fromTable, toTable, hangTicket, hangTicket.products, false)
                    }
                }
            }
        }
    }

    /**
     * 子单变更
     */
    fun handleActionCallback(pendingOrderExtend: PendingOrderExtend, actionRequestCallbackData: ActionRequestCallbackData) {
        // Printing happens only when the callback asks for a kitchen receipt; the upload at the
        // end always runs.
        if (actionRequestCallbackData.isPrintKitchenReceipt) {
            //打印传菜小票
            if (AppConfig2.kitchenPrintMode > 0) {
                val pendingOrderItemExtend = PendingOrderExtend()
                pendingOrderItemExtend.order = pendingOrderExtend.order
                val result: MutableList<PendingOrderItem> = ArrayList()
                // Starts at 3. Each non-weighed product whose quantity changed sets it to 4 for
                // growth or 1 for reduction, and the last changed product decides the final value.
                var delta = 3
                for (productTemp in actionRequestCallbackData.sellingData.resultPlus) {
                    val pendingOrderItem = dataTransform.createPendingOrderItem(productTemp, pendingOrderItemExtend.order.uid, pendingOrderItemExtend.order.cashierUid, NumberUtil2.generateUid(), false, DateUtil.getDateTimeStr(), null)
                    //非计重商品数量有变化时，记录原数量与变化量
                    if (productTemp.oldQty != null && productTemp.oldQty != productTemp.qty && !productTemp.sdkProduct.isWeighting) {
                        // The printed quantity is old minus new. For example, old 3 and new 5
                        // prints -2 and sets 4, while old 5 and new 2 prints 3 and sets 1.
                        pendingOrderItem.historyQuantity = productTemp.oldQty
                        pendingOrderItem.quantity = productTemp.oldQty.subtract(productTemp.qty)
                        if (productTemp.oldQty!!.compareTo(productTemp.qty) < 0) {
                            delta = 4
                        } else if (productTemp.oldQty!!.compareTo(productTemp.qty) > 0) {
                            delta = 1
                        }
                    }
                    result.add(pendingOrderItem)
                }

                pendingOrderItemExtend.orderItems = result
                // The first selling table is used for both the kitchen and the label print.
                val table = actionRequestCallbackData.sellingData.restaurantTables[0]
                ChainPrintHelper.sendKitchenPrint(pendingOrderItemExtend, delta, 1, table)
                ChainPrintHelper.sendLabelPrint(pendingOrderItemExtend, table)
            } else {
                val orderUid = pendingOrderExtend.order.uid
                // The header uses the first product's batch uid. saveReceiptsByStatus then
                // replaces status 12 with each group's own status.
                val hangHead = ManagerHangReceipt.createHangReceipt(actionRequestCallbackData.sellingData.resultPlus[0].orderBatchUid, orderUid, actionRequestCallbackData.sellingData, "", false, null)
                hangHead.status = 12
                hangHead.orderOperationName = ChainPrintHelper.getOrderOperationName(
                    pendingOrderExtend.orderItems, pendingOrderExtend.order.sourceType
                )
                hangHead.pendingOrderNo = pendingOrderExtend.order.orderNo
                saveReceiptsByStatus(hangHead)
            }
        }

        pendingOrderManager.uploadHangOrder(pendingOrderExtend, "ManagerHangReceipt-saveHangOrder")
    }

    /**
     * 按桌台拆分销售数据，分别打印各桌台的挂单
     */
    fun printMultiTableOrders(pendingOrderExtends: List<PendingOrderExtend>, callbackData: ActionRequestCallbackData) {
        // Products grouped per table status come from the selling manager's state, or are grouped
        // here when that state has none. Each order then prints only its own table's products and
        // is uploaded afterwards.
        val sellingData = callbackData.sellingData
        val tableProducts = AppState.sellingManager.state.tableStatusProducts
            ?: pendingOrderManager.groupProductsByTableStatus(sellingData.resultPlus, sellingData.restaurantTables)
        for (pendingOrderExtend in pendingOrderExtends) {
            val table = sellingData.restaurantTables.firstOrNull { it.uid == pendingOrderExtend.order.tableUid }
            val products = tableProducts[pendingOrderExtend.order.tableStatusUid]
            // An order whose table status has no products is neither printed nor uploaded.
            if (products.isNullOrEmpty()) {
                continue
            }
            val orderItems = pendingOrderExtend.orderItems ?: emptyList()
            val printItems = ArrayList<PendingOrderItem>(products.size)
            for (product in products) {
                // A stored item matching the product's hang item is cloned for printing; otherwise
                // a new item is made, flagged as prepare when the table or the selling data is in
                // prepare mode.
                val printItem = orderItems.firstOrNull { it.uid == product.hangItemUid }?.clone()
                    ?: dataTransform.createPendingOrderItem(
                        product,
                        pendingOrderExtend.order.uid,
                        pendingOrderExtend.order.cashierUid,
                        NumberUtil2.generateUid(),
                        table?.tableStatus?.isPrepare == true || sellingData.prepareMode,
                        DateUtil.getDateTimeStr(),
                        null
                    )
                printItems.add(printItem)
            }
            // 排除两个固定的特殊商品后，剩余菜品全部延迟制作时按延迟单打印
            val normalItems = printItems.filter {
                // These two fixed product uids are left out of the delayed check.
                it.productUid != 999912388869479999L && it.productUid != 88881238886947888L
            }
            // At least one other item is needed, so an order holding only the excluded products
            // never counts as all delayed.
            val allDelayed = normalItems.isNotEmpty() && normalItems.all { it.dishesStatus == DishesStatus.DelayedProduction }

            val printExtend = PendingOrderExtend()
            printExtend.order = pendingOrderExtend.order.clone()
            printExtend.orderItems = printItems
            // Print totals are summed from this table's products; for example, products of 30 and
            // 12 give 42 as both total and unpaid amount.
            printExtend.order.totalAmount = products.fold(BigDecimal.ZERO) { sum, product -> sum.add(product.amount) }
            printExtend.order.unpaidAmount = printExtend.order.totalAmount
            printExtend.order.quantity = products.fold(BigDecimal.ZERO) { sum, product -> sum.add(product.qty) }
            if (AppConfig2.kitchenPrintMode > 0) {
                // All-delayed orders go to the kitchen with arguments 5 and 5, others with 4 and
                // 0.
                if (allDelayed) {
                    ChainPrintHelper.sendKitchenPrint(printExtend, 5, 5)
                } else {
                    ChainPrintHelper.sendKitchenPrint(printExtend, 4, 0)
                }
                ChainPrintHelper.sendLabelPrint(printExtend, table)
                // The hang or combined receipt prints only when the order's table was found in the
                // selling data.
                if (table != null) {
                    if (AppConfig2.kitchenPrintMode == 2) {
                        ChainPrintHelper.printCombinedReceipt(printExtend, table)
                    } else {
                        ManagerHangReceipt.printHangReceipt(dataTransform.toHangReceipt(printExtend), null, false, false, false, true, false)
                    }
                }
            } else {
                val hangReceipt = dataTransform.toHangReceipt(printExtend)
                if (allDelayed) {
                    // In receipt mode, all-delayed orders print with flag 5 and status 10.
                    hangReceipt.flag = 5
                    hangReceipt.status = 10
                }
                ManagerHangReceipt.printHangReceipt(hangReceipt, null, false, false, true, true, true)
            }
            pendingOrderManager.uploadHangOrder(pendingOrderExtend, "ManagerPendingOrder-saveHangOrder")
        }
    }

    /**
     * 修改菜品状态（起菜、等叫、加急、即起）后保存挂单并打印
     */
    fun modifyDishesStatus(modifyDishesStatusRequest: ModifyDishesStatusRequest, printKitchen: Boolean = true) {
        // A missing order, an empty uid list or no matching items end the call before anything is
        // uploaded or printed.
        val order = PendingOrderDao.queryByUid(modifyDishesStatusRequest.pendingOrderUid) ?: return
        val itemUids = modifyDishesStatusRequest.pendingOrderItemUids.filterNotNull()
        if (itemUids.isEmpty()) {
            return
        }
        // One placeholder per uid keeps the values out of the SQL text; for example, three uids
        // give "uid IN (?,?,?)".
        val placeholders = itemUids.joinToString(",") { "?" }
        val changedItems = PendingOrderItemDao.getInstance()
            .queryItems("uid IN ($placeholders)", itemUids.map { it.toString() }.toTypedArray())
        if (changedItems.isNullOrEmpty()) {
            return
        }
        // The whole order, not just the changed items, is uploaded before printing, and the upload
        // is skipped when the order has no items.
        val orderItems = PendingOrderItemDao.getInstance()
            .queryItems("pendingOrderUid=?", arrayOf(order.uid.toString()))
        if (!orderItems.isNullOrEmpty()) {
            val orderExtend = PendingOrderExtend()
            orderExtend.order = order
            orderExtend.orderItems = orderItems
            pendingOrderManager.uploadHangOrder(orderExtend, "ModifyDishesStatus-saveHangOrder")
        }
        if (!printKitchen) {
            return
        }
        val printExtend = PendingOrderExtend()
        printExtend.order = order
        printExtend.orderItems = changedItems
        // 依次为：分单打印状态、小票状态、小票标记
        val (kitchenStatus, receiptStatus, receiptFlag) = when (modifyDishesStatusRequest.dishesStatus) {
            DishesStatus.Normal -> Triple(6, 11, 6)
            DishesStatus.DelayedProduction -> Triple(5, 14, 5)
            DishesStatus.UrgentProduction -> Triple(2, 3, 0)
            DishesStatus.ServeAtOnce -> Triple(7, 15, 7)
            else -> Triple(null, null, null)
        }
        if (kitchenStatus != null) {
            if (AppConfig2.kitchenPrintMode > 0) {
                // ServeAtOnce sends 14 as the first argument with 7 as the second; the other
                // statuses send their kitchen value twice.
                ChainPrintHelper.sendKitchenPrint(
                    printExtend,
                    if (modifyDishesStatusRequest.dishesStatus == DishesStatus.ServeAtOnce) 14 else kitchenStatus,
                    kitchenStatus
                )
            } else {
                val hangReceipt = dataTransform.toHangReceipt(printExtend)
                if (receiptStatus != null) {
                    hangReceipt.status = receiptStatus
                }
                // A flag of 0, as with urgent production, leaves the flag that toHangReceipt set.
                if (receiptFlag != null && receiptFlag != 0) {
                    hangReceipt.flag = receiptFlag
                }
                ManagerHangReceipt.printHangReceiptTicket(hangReceipt)
            }
        }
    }

    /**
     * 打印转台菜品小票
     */
    fun printTransferItems(
        fromOrderExtend: PendingOrderExtend,
        toOrderExtend: PendingOrderExtend,
        orderItems: List<PendingOrderItem>,
        fromTable: SdkRestaurantTable,
        toTable: SdkRestaurantTable
    ) {
        // Kitchen print mode above zero uses ChainPrintHelper; mode 0 uses printTableTransfer.
        if (AppConfig2.kitchenPrintMode > 0) {
            ChainPrintHelper.printItemTransfer(fromOrderExtend, toOrderExtend, orderItems, fromTable, toTable)
        } else {
            printTableTransfer(fromOrderExtend, toOrderExtend, orderItems, fromTable, toTable)
        }
    }

    /**
     * 释放挂单关联的自助点餐单号
     */
    fun handleSourceNumbers(actionType: Int, pendingOrder: PendingOrder) {
        // Only action types 4001 to 4005 release numbers; any other type does nothing.
        when (actionType) {
            4001,
            4002,
            4003,
            4004,
            4005 -> {
                val sourceNumber: String? = pendingOrder.sourceNumber
                // A null or empty source number is skipped. Otherwise the comma list is split, so
                // "A1,A2" deletes both orders.
                if (!TextUtils.isEmpty(sourceNumber)) {
                    val orderNos = sourceNumber?.split(",")
                    SelfServiceOrderTable.getInstance().deleteByOrderNo(orderNos)
                }
            }
        }
    }

    /**
     * Order of steps: mark the appointment status complete, notify the payment helper, then
     * complete the stored appointment with the ticket and delete it locally. A missing appointment
     * is only logged after the first two steps have run.
     */
    private fun completeAppointPayment(appointmentUid: Long, ticketUid: Long) {
        AppointmentStatusTable.getInstance().complete(appointmentUid)

        AppointmentPaymentHelper.onAppointmentPaid(appointmentUid)

        // 更新预约信息
        val appointmentAppList = AppointmentDao.getInstance().queryByUid(appointmentUid)
        if (appointmentAppList.isNotEmpty()) {
            val appointmentApp = appointmentAppList[0]
            AppointmentPaymentHelper.completeAppointment(ManagerApp.getInstance(), appointmentApp, ticketUid, null)
            AppointmentDao.getInstance().delete(appointmentApp.uid)
        } else {
            AppLogger.get().logInfo("completeAppointPayment， appointment not found")
        }
    }

    /**
     * 完成预约支付
     */
    fun completeAppointments(tableStatuses: List<TableStatus>, ticketUid: Long) {
        // Only appointment-sourced statuses are completed, and all of them are linked to the same
        // ticket uid.
        tableStatuses.forEach { it ->
            if (it.sourceType == PendingOrderSourceType.Appointment) {
                completeAppointPayment(it.sourceUid, ticketUid)
            }
        }
    }

    /**
     * 释放挂单关联的自助点餐单号
     */
    fun releaseSourceNumbers(pendingOrderExtends: List<PendingOrderExtend>?) {
        // A null list does nothing, and extends without an order are skipped.
        pendingOrderExtends?.forEach { it ->
            it.order?.run {
                val sourceNumber: String? = sourceNumber
                if (!TextUtils.isEmpty(sourceNumber)) {
                    val orderNos = sourceNumber?.split(",")
                    SelfServiceOrderTable.getInstance().deleteByOrderNo(orderNos)
                }
            }
        }
    }

    /**
     * 联台：上传各桌台当前的挂单
     */
    fun doLianTaiAction(tableStatuses: List<TableStatus>) {

        // Only the first order found for each table status is uploaded, together with its items.
        for (status in tableStatuses) {
            //查询数据库
            val pendingOrderList = PendingOrderDao.queryOrders(
                "tableStatusUid=?",
                arrayOf(status.uid.toString())
            )
            if (pendingOrderList.isNotEmpty()) {
                val pendingOrderItemExtend = PendingOrderExtend()
                pendingOrderItemExtend.order = pendingOrderList[0]
                //查询挂单菜品项
                pendingOrderItemExtend.orderItems = PendingOrderItemDao.getInstance().queryItems("pendingOrderUid=?", arrayOf(pendingOrderList[0].getUid().toString()))
                pendingOrderManager.uploadHangOrder(pendingOrderItemExtend, "ManagerPendingOrder-doLianTaiAction")
            }

        }
    }


    /**
     * 释放库存占用
     */
    fun releaseStockOccupation(productStockOccupationDetails: List<ProductStockOccupationDetail>?) {
        // Nothing is uploaded for an empty list or when stock occupation is switched off.
        if (productStockOccupationDetails.isNullOrEmpty())
            return
        if (!AppConfig.stockOccupationEnabled)
            return
        pendingOrderManager.uploadStockOccupation(productStockOccupationDetails)
    }

    /**
     * 打印收银标签
     */
    fun printTicketTag(ticketUid: Long, actionCode: Int) {
        // Only kitchen print mode above zero prints labels. A missing ticket or ticket with no
        // items is logged with the action code instead.
        if (AppConfig2.kitchenPrintMode > 0) {
            val tickets = TicketDao.getInstance().queryTickets("uid=?", arrayOf(ticketUid.toString()))
            if (tickets.isNotEmpty()) {
                val items = TicketItemTable.getInstance().searchTicketItems("ticketUid=?", arrayOf(ticketUid.toString()))
                if (items.isNotEmpty()) {
                    val ticket = tickets[0]
                    ChainPrintHelper.printTicketLabel(ticket, items)
                } else {
                    AppLogger.get().logInfo("Action-$actionCode: 收银标签打印，单据ITEM为空")
                }
            } else {
                AppLogger.get().logInfo("Action-$actionCode: 收银标签打印，单据为空")
            }
        }
    }

    /**
     * Delete pending order
     *
     * @param pendingOrder The pending order to delete (can be null)
     * @param pendingOrderItems Items of the pending order
     * @param delHangOrderTemp Whether to delete the temporary hang order
     */
    fun deleteHangOrder(pendingOrder: PendingOrder?, pendingOrderItems: List<PendingOrderItem>, delHangOrderTemp: Boolean = true, dishDelReason: String = "", deleteByDishRefund: Boolean = false, printKitchen: Boolean = true) {
        // A null order does nothing. The reason is stored on the order before any printing.
        pendingOrder?.let {
            val pendingOrderExtend = PendingOrderExtend()
            it.dishDelReason = dishDelReason
            pendingOrderExtend.order = it
            pendingOrderExtend.orderItems = pendingOrderItems

            if (printKitchen) {
                // With deleteByDishRefund, only items explicitly flagged for the kitchen are
                // printed.
                val newPendingOrderItems = if (deleteByDishRefund) {
                    pendingOrderItems.filter { item -> item.refundDishIsPrint == true }
                } else pendingOrderItems
                if (newPendingOrderItems.isNotEmpty()) {
                    pendingOrderExtend.orderItems = newPendingOrderItems
                    if (AppConfig2.kitchenPrintMode > 0) {
                        // historyQuantity is cleared on the caller's item objects before the
                        // kitchen print with arguments 1 and -1.
                        newPendingOrderItems.forEach { item ->
                            item.historyQuantity = null
                        }
                        ChainPrintHelper.sendKitchenPrint(pendingOrderExtend, 1, -1)
                    } else {
                        val hangReceipt: HangReceipt = dataTransform.toHangReceipt(pendingOrderExtend)
                        // The receipt path prints the deleted items with status 1.
                        hangReceipt.status = 1
                        ManagerHangReceipt.printHangReceiptTicket(hangReceipt)
                    }
                }
            }

            // In mode 2 the combined print runs even when printKitchen is false, using every item
            // after computing subtotals in place.
            if (AppConfig2.kitchenPrintMode == 2) {
                calculateAttributeSubtotals(pendingOrderItems)
                val extend = PendingOrderExtend()
                extend.order = it
                extend.orderItems = pendingOrderItems
                ChainPrintHelper.sendCombinedPrint(extend)
            }

            // The temp cache is deleted last, after all printing.
            if (delHangOrderTemp) {
                pendingOrderManager.deleteHangOrderTemp(it.uid)
            }

        }
    }

    /**
     * 删除挂单缓存
     */
    fun deleteHangOrderTemp(pendingOrderUid: Long) {
        pendingOrderManager.deleteHangOrderTemp(pendingOrderUid)
    }

    /**
     * 挂单保存更新
     */
    fun saveOrder(pendingOrderExtend: PendingOrderExtend, requestTag: String) {
        pendingOrderManager.uploadHangOrder(pendingOrderExtend, requestTag)
    }

    /**
     * Handle checkout flow
     *
     * @param checkOutOrderExtend The pending order to check out
     * @param table The table being checked out
     * @param printReceipt Whether to print receipt
     * @param autoClear Whether to clear order after checkout
     */
    fun checkOut(
        checkOutOrderExtend: PendingOrderExtend,
        table: SdkRestaurantTable,
        printReceipt: Boolean,
        autoClear: Boolean,
        ticketSn: String?,
        ticketSnReserved: Boolean
    ) {
        // The save runs on a pool thread. With a customer uid, it is made from the query's
        // listeners: with the customer on success, and with null on failure or error.
        ThreadPool.getInstance().execute(Runnable {
            // A no-op listener is passed for the save result.
            val onSaveListener = { _: Any? -> }
            if (checkOutOrderExtend.order.customerUid != 0L) {
                // 先查询会员，再保存挂单
                val queryMemberByUid = SalesDataService.queryCustomerFullInfo(checkOutOrderExtend.order.customerUid.toString(), "pos/v1/customer/queryCustomerByUid")
                    queryMemberByUid.setSuccessListener(
                        Response.Listener { response ->
                            if (response.isSuccess) {
                                pendingOrderManager.saveOrderWithPrint(checkOutOrderExtend,
                                    table, response.result as SdkCustomer, printReceipt, autoClear, onSaveListener, ticketSn, ticketSnReserved)
                            } else {
                                pendingOrderManager.saveOrderWithPrint(checkOutOrderExtend, table, null, printReceipt, autoClear, onSaveListener, ticketSn, ticketSnReserved)
                            }
                        }).setErrorListener { _ ->
                            pendingOrderManager.saveOrderWithPrint(checkOutOrderExtend, table, null, printReceipt, autoClear, onSaveListener, ticketSn, ticketSnReserved)
                        }

            } else {
                pendingOrderManager.saveOrderWithPrint(checkOutOrderExtend, table, null, printReceipt, autoClear, onSaveListener, ticketSn, ticketSnReserved)
            }
        })
    }

    /**
     * 挂单结算-清除本地保存的支付信息
     *
     * @param pendingOrderExtends 挂单信息
     */
    fun clearLocalPaymentInfo(pendingOrderExtends: List<PendingOrderExtend>?) {
        // Null or empty input does nothing. Otherwise the tables are cleared through HangOrderApi,
        // the uids are logged, and then the local orders are deleted.
        if (pendingOrderExtends.isNullOrEmpty()) {
            return
        }
        HangOrderApi.clearTable(pendingOrderExtends)
        AppLogger.get().logInfo("清台时清除本地支付挂单信息, pendingOrderUids=" + pendingOrderExtends.map { it.order.uid } + ", tableStatusUids=" +
                pendingOrderExtends.map { it.order.tableStatusUid })
        pendingOrderManager.deletePendingOrders(pendingOrderExtends.map { it.order })
    }

    /**
     * 挂单保存，并更新自助点餐单状态
     *
     * @param pendingOrderExtend 挂单信息
     * @param sellingData        销售数据
     * @param isAdd              是否为加菜
     */
    fun saveSellingOrder(pendingOrderExtend: PendingOrderExtend, sellingData: SellingData, isAdd: Boolean, callback: (() -> Unit)? = null) {
        // The upload receives the callback. Self-service handling below runs only when the selling
        // data carries a self-service order.
        pendingOrderManager.uploadHangOrder(
            pendingOrderExtend,
            "ManagerPendingOrder-saveHangOrder",
            callback
        )
        sellingData.selfServiceOrder?.let { selfOrderCache ->
            HangOrderApi.updateSelfServiceOrderStatus(selfOrderCache.orderNo, 2)
            // Non-adds follow the auto-hang setting; adds follow the auto-hang-add setting or the
            // feature switch.
            if ((AppSettings2.isSelfOrderAutoHang() && !isAdd) || ((AppSettings2.isSelfOrderAutoHangAdd() || FeatureSwitch.isEnabled()) && isAdd)) {
                val hangReceipt = hangReceiptFrom(sellingData)
                if (isAdd) {
                    OperateLogUtil.logAddDishes(hangReceipt, hangReceipt.products)
                } else {
                    OperateLogUtil.saveHangReceiptRecords(hangReceipt)
                }
                // Refresh event type 47 is posted only after the records are logged.
                val event = RefreshEvent()
                event.type = 47
                BusProvider.getInstance().post(event)
            }
        }
    }

    /**
     * Null or empty input returns null rather than an empty list. A null paymentId becomes 0.
     */
    fun toSdkTicketPayments(payments: List<PendingOrderPayment>?): List<SdkTicketPayment>? {
        var sdkTicketPayments: MutableList<SdkTicketPayment>? = null
        if (!payments.isNullOrEmpty()) {
            sdkTicketPayments = ArrayList()
            for (payment in payments) {
                val sdkTicketPayment = SdkTicketPayment()
                sdkTicketPayment.amount = payment.amount
                sdkTicketPayment.payMethod = payment.payMethod
                sdkTicketPayment.payMethodCode = payment.payMethodCode
                sdkTicketPayment.paymentId = payment.paymentId?.toLong() ?: 0L
                sdkTicketPayment.name = payment.payMethodCaption
                sdkTicketPayment.setLocalOrderNo(payment.localOrderNo)
                sdkTicketPayment.externalOrderNo = payment.extenalOrderNo
                sdkTicketPayments.add(sdkTicketPayment)
            }
        }
        return sdkTicketPayments
    }

    /**
     * Delegates to joinOccupiedTable with the cancelled order's uid, the new order's uid and the
     * moved items.
     */
    fun transferHangOrderItems(toCancelHangOrderUid: Long, newHangOrderUid: Long, pendingOrderItems: List<PendingOrderItem>) {
        pendingOrderManager.joinOccupiedTable(toCancelHangOrderUid, newHangOrderUid, pendingOrderItems)
    }
}
