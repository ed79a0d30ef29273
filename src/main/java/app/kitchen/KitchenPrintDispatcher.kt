/*
 * Routes a kitchen ticket's products to kitchen printers. printKitchenTicket reads each product's
 * categories to build a map from printer uid to products, plus one list for the general kitchen
 * printer. It then checks each configured printer against the ticket's table area and its
 * per-order-type print rules. Printers with device type 1 receive KDS JSON orders through
 * sendKdsNotice, grouped by order batch uid and queued with addKdsTask. Other printers get
 * KitchenPrintReceiptModel tasks that printProducts builds and submitKitchenPrint queues. The
 * kitchen data's flag picks the ticket title, the notice texts, whether details print and which
 * KDS batches go out, while printer lists, settings and DAO rows are read fresh on every call.
 */
package app.kitchen

import android.os.SystemClock
import android.util.Log

import app.kds.KdsTask

import app.checkout.SellingManager

import data.CashierDao
import app.db.CategoryDao
import app.db.ProductImageManager
import app.db.RestaurantTableDao

import app.pendingorder.PendingItemConverter

import app.settings.ManagerHangReceipt
import app.settings.PrintSettings

import cn.leapad.valririo.checkout.vo.DiscountType
import cn.valririo.www.hardware.printer.ProductListUtil
import cn.valririo.www.hardware.printer.parser.CommonProperty
import cn.valririo.www.hardware.printer.provider.KitchenPrintDataProvider
import cn.valririo.www.hostclient.objects.ClientPrintData
import cn.valririo.www.hostclient.objects.PrintDataSource
import cn.valririo.www.hostclient.objects.print.KitchenPrintReceiptModel
import cn.valririo.www.hostclient.objects.print.PrintHandleResult
import cn.valririo.www.hostclient.objects.print.ProductPrintWrapper
import cn.valririo.www.mo.KitchenOrder
import cn.valririo.www.mo.LocalUserPrinter
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkKitchenProductItem
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.DecimalUtils
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.OrderPrintTypeRule
import cn.valririo.www.vo.SdkPromotionComboGroup
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.web_order.ProductOrderAndItems

import com.google.gson.reflect.TypeToken

import app.print.PrintCallbacks
import model.PrintTask
import app.print.PrintTaskQueue

import java.math.BigDecimal
import java.util.Collections
import java.util.Stack

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R

import cn.valririo.www.app.AppConfig
import config.AppConfig2
import cn.valririo.www.app.AppState

import action.PrintAction

import logger.AppLogger

/**
 * 后厨打印分发器。
 * 把后厨打印按“产品对应的打印机 + 打印规则”拆分并派发到正确的打印机，并兼容 KDS 推送链路。
 */
class KitchenPrintDispatcher {

    /**
     * Builds the per-printer product lists first and dispatches afterwards, so each product is
     * looked up in the category table exactly once. The returned PrintHandleResult carries
     * printNum, the sum of what printProducts returned for the general and per-printer tickets.
     * KDS sends add nothing to that total.
     */
    fun printKitchenTicket(
        kitchenPrintData: ClientPrintData.KitchenPrint,
        products: List<Product>,
        printDataSource: PrintDataSource,
        printContext: String?,
        printFailedCallBack: PrintCallbacks.PrintFailedCallback?,
        printSuccessCallBack: PrintCallbacks.PrintSuccessCallback?,
        sourceDeviceId: String?
    ): PrintHandleResult {
        // Adds up printProducts results. It stays 0 when every target is a KDS device or nothing
        // matches.
        var printNum = 0
        // Products for the general kitchen printer: every product with at least one category that
        // lists printer uids, plus products with no such category whose attribute2 is "y".
        val matchedProducts = ArrayList<Product>()
        // HashMap keyed by printer uid, so printers are visited in hash order, not in the order
        // they first appeared.
        val printerProductMap = HashMap<Long, MutableList<Product>>()
        val categoryDao = CategoryDao.getInstance()
        // The rows matching the ticket's table uid are used only by matchesPrinterArea. An empty
        // result lets every printer pass the area check.
        val ticketTables = RestaurantTableDao.getInstance().query(
            "uid=?",
            arrayOf(printDataSource.getTableUid().toString())
        )
        for (product in products) {
            // Each category row linked to the product may carry a comma-separated string of
            // printer uids.
            val syncCates = categoryDao.query(
                "productUid=?",
                arrayOf(product.getSdkProduct().getUid().toString())
            )
            var addedByCategory = false
            if (CollectionUtil.isNotEmpty(syncCates)) {
                for (syncCate in syncCates!!) {
                    val pUids = syncCate.getPrinterUids()
                    // Categories with a null or empty printer uid string neither route the product
                    // nor count as a match.
                    if (pUids.isNullOrEmpty()) {
                        continue
                    }
                    // A product is added once, at its first category that has printer uids, so it
                    // appears only once in the general printer's list.
                    if (!addedByCategory) {
                        matchedProducts.add(product)
                    }
                    // Pieces are not trimmed, so "3, 5" gives "3" and " 5". The second piece fails
                    // toLong, its NumberFormatException is printed and it is skipped, as is an
                    // empty piece from "3,,5".
                    val printerUidTexts = pUids.split(",".toRegex()).toTypedArray()
                    run {
                        for (uidStr in printerUidTexts) {
                            try {
                                val printerUid = uidStr.toLong()
                                // Creates the printer's list the first time that uid is seen.
                                val list = printerProductMap[printerUid] ?: ArrayList<Product>().also {
                                    printerProductMap[printerUid] = it
                                }
                                // The check compares by identity, so a product whose two
                                // categories both name printer 5 ("3,5" and "5") lands in printer
                                // 5's list once.
                                if (list.none { it === product }) {
                                    list.add(product)
                                }
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                            }
                        }
                    }
                    addedByCategory = true
                }
            }
            // This fallback only lets the product reach the general printer. It never adds the
            // product to any specific printer's list.
            if (!addedByCategory) {
                val attribute2 = product.getSdkProduct().getAttribute2()
                if (attribute2 != null && attribute2.equals("y", ignoreCase = true)) {
                    matchedProducts.add(product)
                }
            }
        }

        // The general printer skips the area check and the print rules and always uses cut type 1,
        // a single ticket with all matched products. If its device type is 1, it gets a KDS notice
        // instead, and only when the kitchen data asks for one.
        val generalPrinter = AppConfig2.generalKitchenPrinter
        if (generalPrinter != null &&
            CollectionUtil.isNotEmpty(matchedProducts) &&
            generalPrinter.getUserPrinter() != null
        ) {
            if (generalPrinter.getDeviceType() != 1) {
                printNum += printProducts(
                    kitchenPrintData, matchedProducts, generalPrinter,
                    1, kitchenPrintData.getFlag(),
                    printDataSource, printContext, printFailedCallBack, printSuccessCallBack,
                    sourceDeviceId
                )
            } else if (kitchenPrintData.isNoticeKDS()) {
                sendKdsNotice(kitchenPrintData, matchedProducts, generalPrinter, printDataSource)
            }
        }

        // For each printer uid, only the first entry in kitchenPrinters with the same uid is used.
        // An entry whose user printer is null is treated as uid 0.
        for (printerUid in printerProductMap.keys) {
            val productsByPrinter = printerProductMap[printerUid]
            if (productsByPrinter != null && !CollectionUtil.isEmpty(productsByPrinter)) {
                if (CollectionUtil.isNotEmpty(AppConfig2.kitchenPrinters)) {
                    for (localUserPrinter in AppConfig2.kitchenPrinters!!) {
                        val userPrinter = localUserPrinter.getUserPrinter()
                        val uid = userPrinter?.getUid() ?: 0L
                        if (uid != printerUid) {
                            continue
                        }
                        // The break ends the search for this uid. A ticket table outside the
                        // printer's area therefore drops all of that printer's products.
                        if (!matchesPrinterArea(ticketTables, localUserPrinter)) {
                            break
                        }
                        // Starts from the printer's own print type. A rule decision replaces it,
                        // with 0 when no rule matched.
                        var printType = localUserPrinter.getUserPrinter().getPrintType()
                        val decision = findPrintRule(
                            localUserPrinter, kitchenPrintData.getFlag(), kitchenPrintData.getTicketPrintData()
                        )
                        // With no rule string, or an empty rule list, the products are always
                        // shown.
                        val visible: Boolean
                        if (decision != null) {
                            visible = decision.isVisible()
                            printType = decision.getPrintType2()
                        } else {
                            visible = true
                        }
                        if (visible) {
                            // Sorting or reversing is applied per printer just before sending, so
                            // both the KDS and the paper paths see the same order.
                            val sortedProducts = sortForPrint(localUserPrinter, productsByPrinter)
                            // Device type 1 marks a KDS screen. Nothing is sent to it unless
                            // isNoticeKDS is true.
                            if (localUserPrinter.getDeviceType() == 1) {
                                if (kitchenPrintData.isNoticeKDS()) {
                                    sendKdsNotice(kitchenPrintData, sortedProducts, localUserPrinter, printDataSource)
                                }
                            } else {
                                printNum += printProducts(
                                    kitchenPrintData, sortedProducts,
                                    localUserPrinter, printType, kitchenPrintData.getFlag(),
                                    printDataSource, printContext, printFailedCallBack, printSuccessCallBack,
                                    sourceDeviceId
                                )
                            }
                        }
                        // Stops after the first matching entry, whether it printed, sent to the
                        // KDS or was hidden.
                        break
                    }
                }
            }
        }

        return PrintHandleResult(null, printNum)
    }

    /**
     * Returns null when the printer has no rule JSON or the JSON holds no rules, and the caller
     * then keeps the printer's own type. Otherwise it returns a decision for the resolved order
     * type. When no rule matches, types 8 and 11 are visible with print type 0 and every other
     * type is hidden. For example, flag 6 without a socket order resolves to 11, and with rules
     * only for type 8 the type-8 rule is applied.
     */
    private fun findPrintRule(
        localUserPrinter: LocalUserPrinter,
        flag: Int,
        ticketClientPrintData: ClientPrintData.TicketPrint?
    ): PrintRuleDecision? {
        val orderPrintTypeRule = localUserPrinter.getUserPrinter().getOrderPrintTypeRule()
        if (StringUtil.isEmpty(orderPrintTypeRule)) {
            return null
        }
        // The rule JSON is parsed again on every call. Gson throws on malformed JSON, and that
        // exception propagates out of printKitchenTicket.
        val orderPrintTypeRules = JsonUtil.getGson().fromJson<List<OrderPrintTypeRule>>(
            orderPrintTypeRule, object : TypeToken<List<OrderPrintTypeRule>>() {
            }.type
        )
        if (CollectionUtil.isEmpty(orderPrintTypeRules)) {
            return null
        }
        val orderType = resolveOrderType(flag, ticketClientPrintData?.getSocketOrder())
        var rule: OrderPrintTypeRule? = null
        // The first rule in list order with an equal order type wins.
        for (candidate in orderPrintTypeRules) {
            if (orderType == candidate.getOrderType()) {
                rule = candidate
                break
            }
        }
        // 没有对应规则时沿用订单类型 8 的规则
        if (rule == null && orderType == 11) {
            for (candidate in orderPrintTypeRules) {
                if (candidate.getOrderType() == 8) {
                    rule = candidate
                    break
                }
            }
        }
        val result = PrintRuleDecision()
        if (rule != null) {
            var visible = true
            // A rule without a visible value counts as visible.
            if (rule.getVisible() != null) {
                visible = rule.getVisible()!!
            }
            result.setVisible(visible)
            result.setPrintType(rule.getPrintType())
        } else if (orderType == 8 || orderType == 11) {
            result.setVisible(true)
        } else {
            result.setVisible(false)
        }
        return result
    }

    /**
     * A socket order's source string maps to one of six fixed types (1, 2, 3, 6, 9 or 10). Any
     * other source falls back to its delivery type: 1 gives 4, 2 gives 7, 3 gives 7 if a
     * reservation time is set and 5 if not, and anything else gives 5. With no socket order, flag
     * 6 gives 11 and every other flag gives 8.
     */
    private fun resolveOrderType(flag: Int, socketOrder: ProductOrderAndItems?): Int {
        return if (socketOrder != null) {
            val orderType = when (socketOrder.getOrderSource()) {
                "ELEME_WAIMAI" -> 1
                "MEITUAN_WAIMAI" -> 2
                "BAIDU_WAIMAI" -> 3
                "ZIYING_PLATFORM" -> 6
                "DOUYIN_HOUR" -> 9
                "JDDJ_MIAOSONG" -> 10
                else -> 0
            }
            if (orderType != 0) {
                orderType
            } else {
                when (socketOrder.getDeliveryType().toInt()) {
                    1 -> 4
                    2 -> 7
                    3 -> {
                        if (socketOrder.getReservationTime() != null) 7 else 5
                    }
                    else -> 5
                }
            }
        } else {
            if (flag == 6) 11 else 8
        }
    }

    private fun sortForPrint(targetPrinter: LocalUserPrinter, products: List<Product>): List<Product> {
        val printSort = targetPrinter.getUserPrinter().getPrintSort()
        // Print sort 1 takes precedence over the global reverse setting, and the sorted result is
        // returned without reversing.
        if (printSort != null && printSort == 1) {
            return ProductListUtil.sortProducts(products)
        }
        if (AppConfig.reversePrintOrder && CollectionUtil.isNotEmpty(products)) {
            // Reverses the passed list in place, which is the same list object stored in
            // printerProductMap, and returns it.
            Collections.reverse(products)
        }
        return products
    }

    /**
     * Computes the title, both notices and the opening cashier name once, then builds one or more
     * receipt models for the cut type and queues each through submitKitchenPrint. It returns the
     * sum of the values those calls returned.
     */
    private fun printProducts(
        kitchenData: ClientPrintData.KitchenPrint,
        products: List<Product>,
        targetPrinter: LocalUserPrinter,
        cutType: Int,
        flag: Int,
        printDataSource: PrintDataSource,
        printContext: String?,
        printFailedCallBack: PrintCallbacks.PrintFailedCallback?,
        printSuccessCallBack: PrintCallbacks.PrintSuccessCallback?,
        sourceDeviceId: String?
    ): Int {
        var printNum = 0
        // This is false only for flags 5, 6 and 8 when the matching detail setting is off.
        val printEnabled = isPrintEnabled(flag)
        val ticketStatus = getTicketTitle(flag, printDataSource)
        // customNotice is the kitchen data's own notice, or a per-flag default when that is blank.
        // It goes on tickets that list products.
        val customNotice = resolveCustomNotice(kitchenData, flag)
        // systemNotice is the table-based or change-table text. It goes only on notice-only
        // tickets.
        val systemNotice = buildSystemNotice(kitchenData, flag, printEnabled)
        val openTableCashier = getOpenTableCashierName(kitchenData)

        // With details off, cut types 0 and 2 send exactly one notice-only ticket with an empty
        // product list, instead of one ticket per product.
        if (!printEnabled && (cutType == 0 || cutType == 2)) {
            val model = KitchenPrintReceiptModel(
                kitchenData,
                targetPrinter,
                emptyList(),
                printDataSource,
                cutType
            )
            model.setTicketStatus(ticketStatus)
            model.setOnlyPrintNotice(true)
            model.setSystemNotice(systemNotice)
            model.setOpenTableCashier(openTableCashier)
            return submitKitchenPrint(
                targetPrinter,
                model,
                printContext,
                printFailedCallBack,
                printSuccessCallBack,
                sourceDeviceId
            )
        }

        // 0 prints one ticket per product, 1 prints a single ticket with all products, and 2
        // splits non-weighed products of whole quantity into one ticket per unit. Any other cut
        // type sends nothing.
        when (cutType) {
            0 -> {
                for (i in products.indices) {
                    val kitchenPrintWrappers = ArrayList<ProductPrintWrapper>()
                    // Each single-product ticket is numbered by its 1-based position in the sorted
                    // list.
                    kitchenPrintWrappers.add(wrapProduct(products[i], i + 1))
                    val model = KitchenPrintReceiptModel(
                        kitchenData,
                        targetPrinter,
                        kitchenPrintWrappers,
                        printDataSource,
                        cutType
                    )
                    model.setTicketStatus(ticketStatus)
                    model.setSystemNotice(customNotice)
                    model.setOpenTableCashier(openTableCashier)
                    printNum += submitKitchenPrint(
                        targetPrinter,
                        model,
                        printContext,
                        printFailedCallBack,
                        printSuccessCallBack,
                        sourceDeviceId
                    )
                }
            }
            1 -> {
                // All products go on one ticket, numbered 1 through n in list order.
                val finalKitchenPrintWrappers = products.mapIndexed { index, product -> wrapProduct(product, index + 1) }
                val model = KitchenPrintReceiptModel(
                    kitchenData,
                    targetPrinter,
                    finalKitchenPrintWrappers,
                    printDataSource,
                    cutType
                )
                model.setTicketStatus(ticketStatus)
                // With details off, this one ticket is marked notice-only and carries
                // systemNotice, even though the product list is still passed.
                if (!printEnabled) {
                    model.setOnlyPrintNotice(true)
                    model.setSystemNotice(systemNotice)
                } else {
                    model.setSystemNotice(customNotice)
                }
                model.setOpenTableCashier(openTableCashier)
                printNum += submitKitchenPrint(
                    targetPrinter,
                    model,
                    printContext,
                    printFailedCallBack,
                    printSuccessCallBack,
                    sourceDeviceId
                )
            }
            2 -> {
                for (i in products.indices) {
                    val product = products[i]
                    // Weighed products, and products with a fractional quantity, keep their full
                    // quantity on one ticket.
                    if (product.getSdkProduct().isWeighting() ||
                        product.getQty().remainder(BigDecimal.ONE).signum() != 0
                    ) {
                        val kitchenPrintWrappers = ArrayList<ProductPrintWrapper>()
                        kitchenPrintWrappers.add(wrapProduct(products[i], i + 1))
                        val model = KitchenPrintReceiptModel(
                            kitchenData,
                            targetPrinter,
                            kitchenPrintWrappers,
                            printDataSource,
                            cutType
                        )
                        model.setTicketStatus(ticketStatus)
                        model.setSystemNotice(customNotice)
                        model.setOpenTableCashier(openTableCashier)
                        printNum += submitKitchenPrint(
                            targetPrinter,
                            model,
                            printContext,
                            printFailedCallBack,
                            printSuccessCallBack,
                            sourceDeviceId
                        )
                    } else {
                        // The deep copy keeps the original product's quantity and amounts
                        // unchanged. Each unit copy gets the per-unit price, so amount 30 at
                        // quantity 3 gives 10 per ticket.
                        val unitProduct = product.deepCopy()
                        unitProduct.setQty(BigDecimal.ONE)
                        unitProduct.setAmount(DecimalUtils.divide(product.getAmount(), product.getQty()))
                        unitProduct.setOriginalAmount(DecimalUtils.divide(product.getOriginalAmount(), product.getQty()))
                        // Fractional quantities, e.g. 1.5, are printed on one ticket above, so only
                        // whole quantities reach the per-unit loop; intValueExact still throws
                        // ArithmeticException for a quantity outside the Int range.
                        val qtyCount = product.getQty().intValueExact()
                        for (j in 0 until qtyCount) {
                            val kitchenPrintWrappers = ArrayList<ProductPrintWrapper>()
                            // Every unit ticket shares the same copy and is numbered 1 through
                            // qty, so numbering restarts for each product instead of following
                            // list position.
                            kitchenPrintWrappers.add(wrapProduct(unitProduct, j + 1))
                            val model = KitchenPrintReceiptModel(
                                kitchenData,
                                targetPrinter,
                                kitchenPrintWrappers,
                                printDataSource,
                                cutType
                            )
                            model.setTicketStatus(ticketStatus)
                            model.setSystemNotice(customNotice)
                            model.setOpenTableCashier(openTableCashier)
                            printNum += submitKitchenPrint(
                                targetPrinter,
                                model,
                                printContext,
                                printFailedCallBack,
                                printSuccessCallBack,
                                sourceDeviceId
                            )
                        }
                    }
                }
            }
        }
        return printNum
    }

    private fun wrapProduct(product: Product, productOrder: Int): ProductPrintWrapper {
        val productPrintWrapper = ProductPrintWrapper(product)
        productPrintWrapper.setProductOrder(productOrder)
        return productPrintWrapper
    }

    /**
     * Skips the printer if its IP is missing or fails ClickGuard.isValidIp. A table change (state
     * 4 with change info) goes to sendChangeTableTasks. Otherwise products are grouped by order
     * batch uid in first-seen order, and each batch with a positive uid becomes one KDS order. An
     * exception in any batch is logged and rethrown, so later batches and later printers in
     * printKitchenTicket are not processed.
     */
    private fun sendKdsNotice(
        kitchenData: ClientPrintData.KitchenPrint,
        printProducts: List<Product>,
        targetPrinter: LocalUserPrinter,
        printDataSource: PrintDataSource
    ) {
        // The IP is trimmed before validation. sendKdsBatch trims it again before putting it in
        // the task.
        val kdsIp = targetPrinter.ip?.trim()
        if (kdsIp.isNullOrEmpty() || !ClickGuard.isValidIp(kdsIp)) {
            AppLogger.getInstance().logError(
                "【主分机】",
                "KDS打印机IP为空或不合法，跳过发送打印任务, printerUid:",
                targetPrinter.getUserPrinter().getUid(),
                ", printerName:",
                targetPrinter.getUserPrinter().getName(),
                ", printerIp:",
                targetPrinter.ip,
                ", orderUid:",
                printDataSource.getOrderUid()
            )
            return
        }
        if (kitchenData.getKitchenOrderState() == 4 && kitchenData.getChangeTableInfo() != null) {
            sendChangeTableTasks(kitchenData, printProducts, targetPrinter, printDataSource)
            return
        }
        // LinkedHashMap keeps batches in the order their first product appears in the sorted list.
        val groupedProducts = LinkedHashMap<Long, MutableList<Product>>()
        for (product in printProducts) {
            val orderBatchUid = product.getOrderBatchUid()
            val list = groupedProducts[orderBatchUid] ?: ArrayList<Product>().also {
                groupedProducts[orderBatchUid] = it
            }
            list.add(product)
        }
        val batchEntries = groupedProducts.entries
        for ((orderBatchUid, products) in batchEntries) {
            // Batch uids of 0 or below are logged and skipped. No KDS order is sent for them.
            if (orderBatchUid <= 0L) {
                logSkippedBatch(orderBatchUid, printDataSource.getOrderUid(), kitchenData.getTableInfo(), products.size)
            } else {
                try {
                    // Flags 0 and 4 also resend this batch's flag-5 products as a separate batch
                    // with a fresh uid and state 5.
                    if (isAddOrderFlag(kitchenData.getFlag())) {
                        sendKdsBatch(
                            kitchenData,
                            products,
                            targetPrinter,
                            orderBatchUid,
                            kitchenData.getKitchenOrderState(),
                            printDataSource.getOrderUid(),
                            kitchenData.getTableInfo()
                        )
                        // Only products whose own flag is 5 are sent again, under a newly
                        // generated batch uid with state 5.
                        val queueProducts = ArrayList<Product>()
                        for (product in products) {
                            if (product.getFlag() != null && product.getFlag() == 5) {
                                queueProducts.add(product)
                            }
                        }
                        if (!queueProducts.isEmpty()) {
                            // Blocks the calling thread for two seconds between the batch and its
                            // flag-5 resend.
                            SystemClock.sleep(2000L)
                            sendKdsBatch(
                                kitchenData,
                                queueProducts,
                                targetPrinter,
                                DecimalUtils.generateUid(),
                                5,
                                printDataSource.getOrderUid(),
                                kitchenData.getTableInfo()
                            )
                        }
                    } else {
                        sendKdsBatch(
                            kitchenData,
                            products,
                            targetPrinter,
                            orderBatchUid,
                            kitchenData.getKitchenOrderState(),
                            printDataSource.getOrderUid(),
                            kitchenData.getTableInfo()
                        )
                    }
                } catch (e: Exception) {
                    AppLogger.getInstance().logError(
                        "【主分机】",
                        "KDS批次打印异常, orderBatchUid:",
                        orderBatchUid,
                        ", orderUid:",
                        printDataSource.getOrderUid(),
                        ", kitchenFlag:",
                        kitchenData.getFlag(),
                        ", kitchenOrderState:",
                        kitchenData.getKitchenOrderState(),
                        ", printerUid:",
                        targetPrinter.getUserPrinter().getUid(),
                        ", printerName:",
                        targetPrinter.getUserPrinter().getName(),
                        ", tableInfo:",
                        kitchenData.getTableInfo(),
                        ", productsSize:",
                        products.size,
                        ", error:",
                        Log.getStackTraceString(e)
                    )
                    // Rethrowing stops the loop over batches and unwinds printKitchenTicket.
                    throw e
                }
            }
        }
    }

    /**
     * Maps the five negative internal states to -1 or 1 for the order-level state sent to the KDS.
     * Every other value, including 0, 1 and 5, passes through unchanged. Item quantities in
     * createKitchenItem are still computed from the raw state.
     */
    private fun normalizeOrderState(orderState: Int): Int {
        return when (orderState) {
            -164135, -164134 -> -1
            -164133, -164132, -164131 -> 1
            else -> orderState
        }
    }

    /**
     * Flags 0 and 4 trigger the extra flag-5 resend in sendKdsNotice.
     */
    private fun isAddOrderFlag(flag: Int): Boolean {
        return flag == 0 || flag == 4
    }

    /**
     * Only for error logs. It describes at most the first eight products and substitutes defaults
     * for a null name, quantity or flag.
     */
    private fun describeProducts(products: List<Product>): String {
        if (products.isEmpty()) {
            return "[]"
        }
        return products
            .take(8)
            .joinToString(separator = ",") {
                val productName = it.getSdkProduct()?.getName().orEmpty()
                val qty = it.getQty() ?: BigDecimal.ZERO
                val flag = it.getFlag() ?: -1
                "{uid=${it.getSdkProduct()?.getUid() ?: 0L},name=$productName,qty=$qty,flag=$flag}"
            }
    }

    /**
     * Builds one KitchenOrder whose uid is the batch uid and whose mark number is the order uid.
     * It serializes the order with Gson, adds a CRLF terminator and queues it with a
     * CommonProperty describing the target device. Any exception is logged with the batch details
     * and rethrown to sendKdsNotice.
     */
    private fun sendKdsBatch(
        kitchenData: ClientPrintData.KitchenPrint,
        batchProducts: List<Product>,
        targetPrinter: LocalUserPrinter,
        orderBatchUid: Long,
        orderState: Int,
        orderUid: Long,
        tableInfo: String?
    ) {
        val kdsIp = (targetPrinter.getIp() ?: "").trim()
        try {
            // A Stack is used only as an ordered list. Items keep the batch order.
            val productItems = Stack<SdkKitchenProductItem>()
            for (product in batchProducts) {
                productItems.add(
                    createKitchenItem(
                        product,
                        orderState,
                        targetPrinter,
                        orderUid,
                        kitchenData.getDateTime()
                    )
                )
            }

            val kitchenOrder = KitchenOrder()
            kitchenOrder.setProductItems(productItems)
            kitchenOrder.setUid(orderBatchUid)
            kitchenOrder.setAccount(AppState.valririoAccount?.getAccount())
            kitchenOrder.setCashierName(kitchenData.getCashierName())
            kitchenOrder.setMealnotice(0)
            kitchenOrder.setDatetime(kitchenData.getDateTime())
            // The order-level state is normalized, while each item was built with the raw state.
            kitchenOrder.setOrderState(normalizeOrderState(orderState))
            kitchenOrder.setMarkNo(orderUid)
            kitchenOrder.setNumberName(tableInfo)
            kitchenOrder.setCustomerInfo(kitchenData.getCustomerName())

            val commonProperty = CommonProperty()
            commonProperty.setDeviceId(targetPrinter.getUserPrinter().getUid())
            commonProperty.setDeviceName(targetPrinter.getUserPrinter().getName())
            commonProperty.setAddress(kdsIp)
            commonProperty.setCashierInfo(kitchenData.getCashierName())
            commonProperty.setTableInfo(tableInfo)

            val json = JsonUtil.getGson().toJson(kitchenOrder)
            AppLogger.getInstance().logInfo("【主分机】", "addKdsTask,content:", json)
            // The trailing "\r\n" ends the JSON line for the queued KDS task.
            PrintTaskQueue.getInstance().addKdsTask(KdsTask(commonProperty, kdsIp, "$json\r\n"))
        } catch (e: Exception) {
            AppLogger.getInstance().logError(
                "【主分机】",
                "addKdsTaskForBatch异常, orderBatchUid:",
                orderBatchUid,
                ", orderUid:",
                orderUid,
                ", orderState:",
                orderState,
                ", finalOrderState:",
                normalizeOrderState(orderState),
                ", printerUid:",
                targetPrinter.getUserPrinter().getUid(),
                ", printerName:",
                targetPrinter.getUserPrinter().getName(),
                ", printerIp:",
                targetPrinter.getIp(),
                ", tableInfo:",
                tableInfo,
                ", productsSize:",
                batchProducts.size,
                ", products:",
                describeProducts(batchProducts),
                ", error:",
                Log.getStackTraceString(e)
            )
            throw e
        }
    }

    /**
     * Uses the product's hang item uid as the item uid, or a new uid when that is 0, so such items
     * get a different uid on every send. The quantity follows the raw state: -164133 sends oldQty
     * minus qty (for example 5 − 3 = 2), -164132 and -164131 send 0, and any other state sends
     * qty.
     */
    private fun createKitchenItem(
        product: Product,
        orderState: Int,
        targetPrinter: LocalUserPrinter,
        orderUid: Long,
        datetime: String
    ): SdkKitchenProductItem {
        val kitchenProductItem = SdkKitchenProductItem()
        val sdkProduct = product.getSdkProduct()
        val hangItemUid = product.getHangItemUid()
        kitchenProductItem.setUid(if (hangItemUid == 0L) DecimalUtils.generateUid() else hangItemUid)
        kitchenProductItem.setName(SellingManager.getDisplayName(sdkProduct, true))
        kitchenProductItem.setPrice(product.getAmount())
        if (orderState == -164133) {
            kitchenProductItem.setQty(product.getOldQty().subtract(product.getQty()))
        } else if (orderState == -164132 || orderState == -164131) {
            kitchenProductItem.setQty(BigDecimal.ZERO)
        } else {
            kitchenProductItem.setQty(product.getQty())
        }
        kitchenProductItem.setRemarks(product.getRemarks())
        kitchenProductItem.setSdkProductAttributes(product.getTags())
        kitchenProductItem.setOrderUid(orderUid)
        kitchenProductItem.setDatetime(datetime)
        kitchenProductItem.setProductUid(sdkProduct.getUid())
        kitchenProductItem.setMaterialRecipes(
            ManagerHangReceipt.buildMaterialRecipes(sdkProduct, targetPrinter.getUserPrinter().getUid())
        )
        kitchenProductItem.setProductImgPath(ProductImageManager.getInstance().getImagePath(sdkProduct.getUid()))

        // Only combo-discounted products get a combo name: the first cached combo group whose rule
        // uid equals the product's promotion uid.
        if (product.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO) &&
            CollectionUtil.isNotEmpty(cn.valririo.www.app.AppState.promotionComboGroups)
        ) {
            val promotionUid = product.getPromotionUid()
            var promotionComboGroup: SdkPromotionComboGroup? = null
            if (cn.valririo.www.app.AppState.promotionComboGroups != null) {
                for (promotionComboGroup2 in cn.valririo.www.app.AppState.promotionComboGroups!!) {
                    if (promotionComboGroup2.getSdkPromotionRule().getUid() == promotionUid) {
                        promotionComboGroup = promotionComboGroup2
                        break
                    }
                }
            }
            if (promotionComboGroup != null) {
                kitchenProductItem.setComboName(promotionComboGroup.getComboName())
            }
        }
        return kitchenProductItem
    }

    /**
     * Returns true when the ticket has no table rows or the printer has no area string. Otherwise
     * the comma-separated area uids are parsed, unparsable pieces are dropped, and the result is
     * true if any table's area uid is among them. For example, area "3,7" and table area 7 gives
     * true, and an area that parses to nothing gives false.
     */
    private fun matchesPrinterArea(
        ticketTables: List<SdkRestaurantTable>?,
        targetPrinter: LocalUserPrinter
    ): Boolean {
        if (CollectionUtil.isEmpty(ticketTables)) {
            return true
        }
        val restaurantArea = targetPrinter.getUserPrinter().getRestaurantArea()
        if (restaurantArea.isNullOrEmpty()) {
            return true
        }
        val areaUids = ArrayList<Long>()
        if (restaurantArea.contains(",")) {
            val list = restaurantArea.split(",".toRegex()).toTypedArray()
            for (s in list) {
                try {
                    areaUids.add(s.toLong())
                } catch (e: NumberFormatException) {
                }
            }
        } else {
            try {
                areaUids.add(restaurantArea.toLong())
            } catch (e: NumberFormatException) {
            }
        }
        if (ticketTables != null) {
            for (table in ticketTables) {
                if (areaUids.contains(table.getRestaurantAreaUid())) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Puts the print context on the model and wraps it in a kitchen-ticket PrintTask whose data
     * provider is keyed to the printer uid. The task is marked as a host task, carries the
     * caller's callbacks and is queued. A task id of 0 or below is only logged, and the id is
     * returned as it is.
     */
    private fun submitKitchenPrint(
        targetPrinter: LocalUserPrinter,
        kitchenPrintModel: KitchenPrintReceiptModel,
        printContext: String?,
        printFailedCallBack: PrintCallbacks.PrintFailedCallback?,
        printSuccessCallBack: PrintCallbacks.PrintSuccessCallback?,
        sourceDeviceId: String?
    ): Int {
        kitchenPrintModel.setPropertyPrintContext(printContext)
        val printTask = PrintTask(
            PrintAction.KitchenTicket,
            kitchenPrintModel,
            KitchenPrintDataProvider(targetPrinter.getUserPrinter().getUid())
        )
        printTask.setSourceDeviceId(sourceDeviceId)
        printTask.setHostTask(true)
        printTask.setPrintFailedCallBack(printFailedCallBack)
        printTask.setPrintSuccessCallBack(printSuccessCallBack)
        val taskId = PrintTaskQueue.getInstance().addPrintTask(printTask)
        if (taskId <= 0) {
            AppLogger.getInstance().logError(
                "【主分机】",
                "Kitchen add print task failed, printerUid:",
                targetPrinter.getUserPrinter().getUid(),
                ", printerName:",
                targetPrinter.getUserPrinter().getName(),
                ", printerIp:",
                targetPrinter.getIp(),
                ", printContext:",
                printContext ?: ""
            )
        }
        return taskId
    }

    /**
     * Flags 5, 6 and 8 read their matching detail setting. Every other flag prints details.
     */
    private fun isPrintEnabled(flag: Int): Boolean {
        if (flag == 5) {
            return PrintSettings.PrintSettingsHolder.isWaitPrintDetail()
        }
        if (flag == 6) {
            return PrintSettings.PrintSettingsHolder.isWakeUpPrintDetail()
        }
        if (flag == 8) {
            return PrintSettings.PrintSettingsHolder.isChangeTablePrintDetail()
        }
        return true
    }

    /**
     * Rebuilds the old order's items from the change info and groups old and new products by batch
     * uid. Batch uids are taken in order, old ones first. For each positive batch, old items are
     * sent under the original batch uid with state 1, the old order uid and the old table label.
     * New items are sent under a new uid with state 0, the new order uid and the current table
     * info. For example, batch 100 present on both sides yields two KDS orders.
     */
    private fun sendChangeTableTasks(
        kitchenData: ClientPrintData.KitchenPrint,
        printProducts: List<Product>,
        targetPrinter: LocalUserPrinter,
        printDataSource: PrintDataSource
    ) {
        val changeTableInfo = kitchenData.getChangeTableInfo() ?: return
        val oldProducts = PendingItemConverter().toProducts(changeTableInfo.getModifyItems())
        val oldProductMap = LinkedHashMap<Long, MutableList<Product>>()
        for (product in oldProducts) {
            val batchUid = product.getOrderBatchUid()
            val list = oldProductMap[batchUid] ?: ArrayList<Product>().also {
                oldProductMap[batchUid] = it
            }
            list.add(product)
        }
        val newProductMap = LinkedHashMap<Long, MutableList<Product>>()
        for (product in printProducts) {
            val batchUid = product.getOrderBatchUid()
            val list = newProductMap[batchUid] ?: ArrayList<Product>().also {
                newProductMap[batchUid] = it
            }
            list.add(product)
        }
        val batchUids = LinkedHashSet<Long>()
        batchUids.addAll(oldProductMap.keys)
        batchUids.addAll(newProductMap.keys)
        // When the old or new pending order is absent, its order uid falls back to the print
        // data's order uid.
        val oldOrderUid = changeTableInfo.getOldPendingOrderExtend()?.getOrder()?.getUid()
            ?: printDataSource.getOrderUid()
        val newOrderUid = changeTableInfo.getNewPendingOrderExtend()?.getOrder()?.getUid()
            ?: printDataSource.getOrderUid()
        // An old table uid of 0 makes getTableLabel return the current table info.
        val oldTableUid = changeTableInfo.getOldPendingOrderExtend()?.getOrder()?.getTableUid() ?: 0L
        val oldTableInfo = getTableLabel(oldTableUid, kitchenData.getTableInfo())
        for (orderBatchUid in batchUids) {
            // The skipped count adds the old and new products in that batch.
            if (orderBatchUid <= 0) {
                val size = (oldProductMap[orderBatchUid]?.size ?: 0) +
                    (newProductMap[orderBatchUid]?.size ?: 0)
                logSkippedBatch(orderBatchUid, newOrderUid, kitchenData.getTableInfo(), size)
                continue
            }
            val oldProductList = oldProductMap[orderBatchUid]
            if (oldProductList != null && CollectionUtil.isNotEmpty(oldProductList)) {
                sendKdsBatch(
                    kitchenData,
                    oldProductList,
                    targetPrinter,
                    orderBatchUid,
                    1,
                    oldOrderUid,
                    oldTableInfo
                )
            }
            val newProductList = newProductMap[orderBatchUid]
            if (newProductList != null && CollectionUtil.isNotEmpty(newProductList)) {
                sendKdsBatch(
                    kitchenData,
                    newProductList,
                    targetPrinter,
                    DecimalUtils.generateUid(),
                    0,
                    newOrderUid,
                    kitchenData.getTableInfo()
                )
            }
        }
    }

    /**
     * Returns the name of the first cashier row matching the opening cashier's uid, or an empty
     * string when there is none.
     */
    private fun getOpenTableCashierName(kitchenData: ClientPrintData.KitchenPrint): String {
        val cashiers = CashierDao.getInstance().query(
            "uid=?",
            arrayOf(kitchenData.getOpenTableCashierUid().toString())
        )
        return if (cashiers.isNotEmpty()) cashiers[0].getName() else ""
    }

    private fun resolveCustomNotice(kitchenData: ClientPrintData.KitchenPrint, flag: Int): String {
        val systemNotice = kitchenData.getSystemNotice()
        return if (!systemNotice.isNullOrBlank()) systemNotice else defaultNoticeText(flag)
    }

    /**
     * Flags 5 and 6 with details off get two extra newlines after the notice text.
     */
    private fun buildSystemNotice(kitchenData: ClientPrintData.KitchenPrint, flag: Int, printDetail: Boolean): String {
        var systemNotice = buildNoticeText(kitchenData, flag)
        if (!printDetail && (flag == 5 || flag == 6)) {
            systemNotice += "\n\n"
        }
        return systemNotice
    }

    /**
     * Flags 1 and 12 share the undo text. Flags without a case give an empty string, so such
     * tickets carry no notice unless the kitchen data supplies one.
     */
    private fun defaultNoticeText(flag: Int): String {
        return when (flag) {
            1, 12 -> TextUtil.getString(R.string.receipt_undo_str)
            2 -> TextUtil.getString(R.string.receipt_quick_str)
            5 -> TextUtil.getString(R.string.kitchen_receipt_wait_desc)
            6 -> TextUtil.getString(R.string.kitchen_receipt_wake_up_desc)
            7 -> TextUtil.getString(R.string.kitchen_receipt_reprint_desc)
            14 -> TextUtil.getString(R.string.kitchen_receipt_serve_at_once_desc)
            else -> ""
        }
    }

    /**
     * Flag 8 uses the kitchen data's own notice as is, or an empty string. Every other flag builds
     * the text from the table info.
     */
    private fun buildNoticeText(kitchenData: ClientPrintData.KitchenPrint, flag: Int): String {
        return if (flag == 8) {
            kitchenData.getSystemNotice() ?: ""
        } else {
            buildTableNotice(kitchenData.getTableInfo(), flag)
        }
    }

    /**
     * Appends a fixed suffix to the table info for flags 5, 6 and 14 only. For example, "A1" with
     * flag 5 becomes "A1" followed by the wait-call string.
     */
    private fun buildTableNotice(tableInfo: String?, flag: Int): String {
        val builder = StringBuilder()
        builder.append(tableInfo ?: "")
        if (flag == 5) {
            builder.append(TextUtil.getString(R.string.wait_call))
        } else if (flag == 6) {
            builder.append(TextUtil.getString(R.string.activate))
        } else if (flag == 14) {
            builder.append(TextUtil.getString(R.string.dish_serve_at_once))
        }
        return builder.toString()
    }

    /**
     * Builds the area name followed by the table name from the first matching table row. A
     * non-positive uid or no row falls back to the given table info, or an empty string.
     */
    private fun getTableLabel(tableUid: Long, tableInfo: String?): String {
        if (tableUid <= 0) {
            return tableInfo ?: ""
        }
        val tables = RestaurantTableDao.getInstance().query("uid=?", arrayOf(tableUid.toString()))
        if (tables == null || tables.isEmpty()) {
            return tableInfo ?: ""
        }
        val table = tables[0]
        return (table.getRestaurantAreaName() ?: "") + table.getName()
    }

    /**
     * Picks the title by flag, with 3 and 11 sharing the modify title and 8 and 10 sharing the
     * change-table title. When both the web order number and the reservation time are non-empty,
     * the reservation text is appended, or used alone if the flag gave no title.
     */
    private fun getTicketTitle(flag: Int, printDataSource: PrintDataSource): String {
        val title = when (flag) {
            1, 12 -> TextUtil.getString(R.string.kitchen_receipt_return)
            2 -> TextUtil.getString(R.string.kitchen_receipt_urge_serve)
            3 -> TextUtil.getString(R.string.kitchen_receipt_modify)
            4 -> TextUtil.getString(R.string.kitchen_receipt_add)
            5 -> TextUtil.getString(R.string.kitchen_receipt_wait)
            6 -> TextUtil.getString(R.string.kitchen_receipt_wake_up)
            7 -> TextUtil.getString(R.string.kitchen_receipt_reprint)
            8, 10 -> TextUtil.getString(R.string.exchange_table_receipt)
            11 -> TextUtil.getString(R.string.kitchen_receipt_modify)
            14 -> TextUtil.getString(R.string.kitchen_receipt_serve_at_once)
            else -> ""
        }
        return if (!printDataSource.getWebOrderNo().isNullOrEmpty() && !printDataSource.getReservationTime().isNullOrEmpty()) {
            val reservation = TextUtil.getString(R.string.kitchen_receipt_reservations)
            if (title.isEmpty()) reservation else title + reservation
        } else {
            title
        }
    }

    private fun logSkippedBatch(
        orderBatchUid: Long,
        orderUid: Long,
        tableInfo: String?,
        productsSize: Int
    ) {
        AppLogger.getInstance().logInfo(
            "【主分机】",
            "KDS skip invalid batch, orderBatchUid=",
            orderBatchUid,
            ", orderUid=",
            orderUid,
            ", table=",
            tableInfo,
            ", productsSize=",
            productsSize
        )
    }

    /**
     * Both fields start false and 0. findPrintRule always sets visible but sets printType only
     * when a rule matched, so the caller gets 0 otherwise.
     */
    class PrintRuleDecision {
        private var visible: Boolean = false
        private var printType: Int = 0

        fun isVisible(): Boolean {
            return this.visible
        }

        fun setVisible(visible: Boolean) {
            this.visible = visible
        }

        /**
         * Returns printType. printKitchenTicket uses it as the cut type passed to printProducts.
         */
        fun getPrintType2(): Int {
            return this.printType
        }

        fun setPrintType(printType: Int) {
            this.printType = printType
        }
    }
}
