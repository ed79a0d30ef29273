/*
 * Loads a table's pending orders into the shared selling state so the checkout can settle them.
 * loadTableOrders gathers the tables and guest count, converts each order's items into products,
 * adds up deposits, and folds site-fee and service-fee lines into one line each. It then calls
 * refreshPromotion, which runs the promotion engine and writes products, totals and a possible
 * appointment deposit payment into the target selling data. Last, mergeGroupedProducts puts the
 * lines of each combo next to each other. The depositTotal field is reset by loadTableOrders and
 * read later by refreshPromotion, so a standalone refreshPromotion call subtracts whatever the
 * last load left, or zero before any load.
 */
package app.pendingorder

import app.checkout.PromotionEngine
import app.checkout.SellingData
import app.checkout.SellingManager
import app.settings.AppSettings2
import app.settings.ManagerHangReceipt
import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderExtend
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.mo.Product
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.TableStatusUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.TicketItemStandardPackage
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import cn.valririo.www.hardware.printer.oject.AppointmentPaymentHelper
import app.db.AppointmentDao
import logger.AppLogger
import res.StringRes2
import ticket.CouponCache
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.LinkedList

class TableOrderLoader {

    /**
     * Both helpers are created on first use and then reused for the life of this loader.
     */
    private val itemMergerLazy = lazy { TableOrderActions() }
    private val converterLazy = lazy<PendingOrderConverter> { PendingItemConverter() }
    /**
     * Sum of deposits that still count against the bill. Written by loadTableOrders and subtracted
     * from the promotion total in refreshPromotion.
     */
    private var depositTotal = BigDecimal.ZERO

    private fun getItemMerger(): TableOrderActions {
        return itemMergerLazy.value
    }

    private fun getConverter(): PendingOrderConverter {
        return converterLazy.value
    }

    /**
     * Reorders resultPlus so that products sharing a group key sit together, at the place of the
     * group's first member. Both resultPlus and products are replaced with that order. For
     * example, [A in combo X, B single, C in combo X] becomes [A, C, B].
     */
    private fun mergeGroupedProducts(
        sellingData: SellingData,
        packageQuantities: Map<String, BigDecimal>,
        packageBatchUids: Map<String, Long>
    ) {
        val orderedGroups = linkedMapOf<String, MutableList<Product>>()

        // Each grouped product gets the quantity summed for its key across all orders. A package
        // product also gets the batch uid chosen for its key, or keeps its own if none was
        // recorded.
        sellingData.resultPlus.forEachIndexed { index, product ->
            val groupKey = buildProductGroupKey(product)
            if (groupKey != null) {
                packageQuantities[groupKey]?.let {
                    product.ticketItemPackage?.qty = it
                    product.ticketItemStandardPackage?.qty = it
                }
                if (product.ticketItemPackage != null) {
                    val packageBatchUid = packageBatchUids[groupKey] ?: product.groupBatchUId
                    product.groupBatchUId = packageBatchUid
                    product.ticketItemPackage?.uid = packageBatchUid.toString()
                }
            }

            (orderedGroups.getOrPut(groupKey ?: "single_$index") { mutableListOf() }).add(product)
        }

        val mergedProducts = orderedGroups.values.flatten()
        sellingData.resultPlus.clear()
        sellingData.resultPlus.addAll(mergedProducts)

        sellingData.products.clear()
        sellingData.products.addAll(mergedProducts)
    }

    /**
     * Reads the combo quantity from the standard-package JSON when present. A parse failure or a
     * null qty gives 1. Without JSON it falls back to the item's group quantity, then to 1.
     */
    private fun resolveComboQuantity(item: PendingOrderItem): BigDecimal {
        val standardPackage = item.standardPackage
        if (!standardPackage.isNullOrEmpty()) {
            return runCatching {
                JsonUtil.gson().fromJson(standardPackage, TicketItemStandardPackage::class.java).qty
            }.getOrNull() ?: BigDecimal.ONE
        }

        return item.promotionComboGroupQuantity ?: BigDecimal.ONE
    }

    /**
     * Gives null for non-combo items, and also when standard-package JSON exists but cannot be
     * parsed. It does not fall back to the group uid in that case. A batch number that is not
     * numeric becomes 0.
     */
    private fun buildComboGroupKey(item: PendingOrderItem): String? {
        if (item.notComboItem()) return null
        val standardPackage = item.standardPackage
        if (!standardPackage.isNullOrEmpty()) {
            val standard = runCatching {
                JsonUtil.gson().fromJson(standardPackage, TicketItemStandardPackage::class.java)
            }.getOrNull() ?: return null
            return "standard_${standard.groupBatchUId}"
        }

        return ComboKeyBuilder.comboKey(
            item.promotionComboGroupUid,
            item.promotionComboGroupBatchNo.toLongOrNull() ?: 0L
        )
    }

    /**
     * The product-side match for buildComboGroupKey: standard packages come first, then package
     * products with a positive group uid, so keys from items and products line up.
     */
    private fun buildProductGroupKey(product: Product): String? {
        product.ticketItemStandardPackage?.let {
            return "standard_${it.groupBatchUId}"
        }

        if (product.ticketItemPackage != null && product.groupUid > 0) {
            return ComboKeyBuilder.comboKey(product.groupUid, product.groupBatchUId)
        }

        return null
    }

    /**
     * Fills AppState.sellingManager.state from the given table statuses and pending orders. The
     * guest count adds up every status's peopleCount, including statuses whose table is not found
     * in any area.
     */
    fun loadTableOrders(
        tableStatuss: List<TableStatus>,
        pendingOrderExtends: List<PendingOrderExtend>,
        customer: SdkCustomer?,
        selectedTable: SdkRestaurantTable,
        enableMergePrint: Boolean = true
    ) {
        var counter = 0
        val tables = mutableListOf<SdkRestaurantTable>()
        val selectedLianTaiConfig = selectedTable.tableStatus?.lianTaiConfig
        tableStatuss.forEach {
            val peopleCount = it.peopleCount
            counter += peopleCount

            val firstOrNull = AppState
                .restaurantAreas
                .asSequence()
                .flatMap { area -> area.sdkRestaurantTables.orEmpty().asSequence() }
                .firstOrNull { tt -> tt.uid == it.tableUid }

            if (firstOrNull != null) {
                // Tables are kept once per uid. Each is a deep copy carrying a clone of its status
                // that has the selected table's lianTaiConfig, so the shared area tables are not
                // mutated.
                if (tables.none { tt -> tt.uid == firstOrNull.uid }) {
                    val table = firstOrNull.deepCopy()
                    val clone = it.clone()
                    clone.lianTaiConfig = selectedLianTaiConfig
                    table.tableStatus = clone
                    tables.add(table)
                }
            }
        }

        // When no status matched a known table, the selected table alone is used.
        if (tables.isEmpty()) {
            val table = selectedTable.deepCopy()
            val clone = selectedTable.tableStatus.clone()
            clone.lianTaiConfig = selectedLianTaiConfig
            table.tableStatus = clone
            tables.add(table)
        }

        // With no pending orders but a cached paid one, the state is rebuilt from a clone of the
        // first cached order only. Products and resultPlus are cleared and the method returns
        // before any promotion or deposit work.
        if (pendingOrderExtends.isEmpty() && !CouponCache.paidPendingOrderExtends().isNullOrEmpty()) {
            val pendingOrder = CouponCache.paidPendingOrderExtends()!![0].order
            val clonedPendingOrder = pendingOrder.clone()
            clonedPendingOrder.openTableTime = selectedTable.tableStatus.utcCreatedDateTime
            AppState.sellingManager.state.pendingOrders = mutableListOf<PendingOrder>().apply {
                add(clonedPendingOrder)
            }
            AppState.sellingManager.state.peopleCnt = counter
            AppState.sellingManager.state.remark = clonedPendingOrder.remark
            AppState.sellingManager.state.products.clear()
            AppState.sellingManager.state.resultPlus.clear()
            AppState.sellingManager.state.restaurantTables = tables
            AppState.sellingManager.state.groupUid = selectedTable.tableStatus.groupUid
            return
        }

        // Quantity, discount and total amount come from the first extend only. With no extend
        // they are set to null.
        val tableStatus = pendingOrderExtends.firstOrNull()
        // Distinct non-empty remarks of all orders, joined with the separator shown, or null when
        // none remain.
        val remark = pendingOrderExtends.asSequence()
            .mapNotNull { extend -> extend.order.remark.takeUnless { it.isNullOrEmpty() } }
            .distinct()
            .toList()
            .let { remarks -> if (remarks.isEmpty()) null else remarks.joinToString("，") }

        val sellingData = SellingData()
        sellingData.totalQty = tableStatus?.order?.quantity
        sellingData.discountRate = tableStatus?.order?.discount
        sellingData.remark = remark
        sellingData.guider = getConverter().parseGuider(selectedTable.tableStatus.guiders)

        sellingData.totalAmount = tableStatus?.order?.totalAmount
        sellingData.customer = customer
        sellingData.autoRefresh = false
        sellingData.peopleCnt = counter
        sellingData.restaurantTables = tables

        val mergePrint = AppSettings2.isAppendProductMergePrint()

        val orders = mutableListOf<PendingOrder>()
        val packageQuantities = linkedMapOf<String, BigDecimal>()
        val packageBatchUids = linkedMapOf<String, Long>()
        // Reset so deposits from an earlier load are not carried over.
        depositTotal = BigDecimal.ZERO
        pendingOrderExtends.indices.forEach { idx ->
            val pendingOrderExtend = pendingOrderExtends[idx]
            val pendingOrder = pendingOrderExtend.order
            orders.add(pendingOrder)
            // Each order's deposit counts only when its own table status, found by tableStatusUid
            // or else the selected table's status, is not settled.
            val tableStatus = tableStatuss.firstOrNull { it.uid == pendingOrderExtend.order.tableStatusUid } ?: selectedTable.tableStatus
            val deposit = pendingOrderExtend.order.deposit
            if (deposit != null && !tableStatus.isSettled()) {
                depositTotal = depositTotal.add(deposit)
            }

            val pendingOrderItems = pendingOrderExtend.orderItems

            // The first batch number seen for each combo key wins across all orders. A missing or
            // non-positive batch number falls back to the group uid.
            pendingOrderItems.forEach { item ->
                if (item.promotionComboGroupUid <= 0) return@forEach
                val key = buildComboGroupKey(item)
                if (key == null || packageBatchUids.containsKey(key)) return@forEach
                packageBatchUids[key] = item.promotionComboGroupBatchNo.toLongOrNull()?.takeIf { it > 0 }
                    ?: item.promotionComboGroupUid
            }

            // Each combo key is counted once per order with that order's combo quantity, and the
            // counts add up across orders. For example, the same combo in two orders with quantity
            // 2 and 1 gives 3.
            pendingOrderItems
                .mapNotNull { item ->
                    buildComboGroupKey(item)?.let { key -> key to item }
                }
                .distinctBy { it.first }
                .mapNotNull { (key, item) ->
                    key to resolveComboQuantity(item)
                }
                .forEach { (key, quantity) ->
                    packageQuantities[key] = packageQuantities.getOrDefault(key, BigDecimal.ZERO) + quantity
                }

            // Items are passed through resetOrderItemUids only when both the app setting and the
            // enableMergePrint argument allow it.
            val mergedItems = if (mergePrint && enableMergePrint) {
                getItemMerger().resetOrderItemUids(pendingOrderItems)
            } else {
                pendingOrderItems
            }

            // Combo items are cloned with uid and orderBatchUid set to 0 and the shared batch
            // number for their key. Members from different orders then carry one batch number,
            // while the loaded order items keep their own values.
            val displayItems = mergedItems.map { item ->
                if (item.promotionComboGroupUid > 0) {
                    item.clone().apply {
                        uid = 0
                        orderBatchUid = 0
                        val key = buildComboGroupKey(item)
                        promotionComboGroupBatchNo = key?.let { packageBatchUids[it] }?.toString()
                            ?: item.promotionComboGroupBatchNo
                    }
                } else {
                    item
                }
            }.toMutableList()

            val products = getConverter().toProducts(displayItems)
            sellingData.products.addAll(products)
        }

        // The lianTaiConfig deposit is added once, and only while the selected table is not
        // settled.
        val lianTaiConfig = selectedTable.tableStatus
            .lianTaiConfig
        if (lianTaiConfig != null) {
            if (!selectedTable.tableStatus.isSettled()) {
                depositTotal = depositTotal.add(lianTaiConfig.deposit)
            }
        }

        // Site-fee lines are merged into one line priced at their quantity-weighted average sell price
        val siteFeeLines = mutableListOf<Product>()
        var sitePrice = BigDecimal.ZERO
        var qty = BigDecimal.ZERO
        var siteAmount = BigDecimal.ZERO

        // Service-fee lines are merged into one line carrying their total amount
        val serviceFeeLines = mutableListOf<Product>()
        var serviceFeeAmount = BigDecimal.ZERO

        sellingData
            .products
            .forEach {
                // Every site-fee line adds its sell price, its price times quantity and its
                // quantity. The plain price sum is used only when the total quantity is zero.
                if (it.sdkProduct.uid == 999912388869479999L) {
                    siteFeeLines.add(it)
                    sitePrice = sitePrice.add(it.sdkProduct.sellPrice)
                    siteAmount = siteAmount.add(it.sdkProduct.sellPrice.multiply(it.qty))
                    qty = qty.add(it.qty)
                }else if (it.sdkProduct.uid == 88881238886947888L) {
                    serviceFeeLines.add(it)
                    serviceFeeAmount = serviceFeeAmount.add(it.amount)
                }
            }

        if (siteFeeLines.isNotEmpty()) {
            // Each line's sell price is weighted by its quantity, and the average is
            // rounded half-down to 5 places. For example, lines at 10 (qty 1) and 20 (qty 3)
            // become one line with qty 4, price 17.5 and amount 70.
            sitePrice = if (qty.signum() == 0) {
                // When every quantity is zero, the price is the plain average. For example, lines
                // at 10 and 20 give 15.
                sitePrice.divide(BigDecimal(siteFeeLines.size), 5, RoundingMode.HALF_DOWN)
            } else {
                siteAmount.divide(qty, 5, RoundingMode.HALF_DOWN)
            }
            // All site-fee lines are removed, and the first one, rewritten with the merged values,
            // is added back at the end of the list.
            sellingData.products = sellingData
                .products
                .filter { sd ->
                    sd.sdkProduct.uid != 999912388869479999L
                }.toMutableList()

            val find = siteFeeLines[0]
            find.qty = qty
            find.sdkProduct.sellPrice = sitePrice
            find.amount = siteAmount

            sellingData.products.add(find)
        }

        // Service-fee lines collapse into the first one with qty 1 and price equal to the summed
        // amount. For example, amounts 5 and 8 give one line at 13, appended at the end.
        if (serviceFeeLines.isNotEmpty()) {
            sellingData.products = sellingData
                .products
                .filter { sd ->
                    sd.sdkProduct.uid != 88881238886947888L
                }.toMutableList()

            val find = serviceFeeLines[0]
            find.qty = BigDecimal.ONE
            find.sdkProduct.sellPrice = serviceFeeAmount
            find.amount = serviceFeeAmount

            sellingData.products.add(find)
        }

        // Promotion writes to the global state, so the grouping that follows is applied to that
        // state and not to the local sellingData.
        refreshPromotion(sellingData, orders, selectedTable)
        mergeGroupedProducts(AppState.sellingManager.state, packageQuantities, packageBatchUids)
    }

    /**
     * Only a positive amount adds an uncoded product at that price with qty 1 to both product
     * lists and raises totalAmount by the same amount. Zero or negative amounts change nothing.
     */
    fun addCouponRemainder(couponUnPaidAmount: BigDecimal) {
        if (couponUnPaidAmount > BigDecimal.ZERO) {
            SdkProduct(-9997).apply {
                name = TextUtil.getString(StringRes2.no_code_product)
                sellPrice = couponUnPaidAmount
                buyPrice = couponUnPaidAmount
                barcode = ""
                isPoint = 0
                stock = BigDecimal.ONE
                isCustomerDiscount = 0
            }.also { sdkProduct ->
                val product = Product(sdkProduct, BigDecimal.ONE).apply {
                    amount = couponUnPaidAmount
                    isNoCode = 1
                }
                AppState.sellingManager.state.products.add(product)
                AppState.sellingManager.state.resultPlus.add(product)
                AppState.sellingManager.state.totalAmount += couponUnPaidAmount
            }
        }
    }

    private fun TableStatus.isSettled() = TableStatusUtil.isSettled(this)

    fun refreshPromotion(
        sellingData: SellingData,
        pendingOrders: List<PendingOrder>?,
        selectedTable: SdkRestaurantTable,
        applyToGlobal: Boolean = true
    ) {
        // With applyToGlobal false, results go back into the given sellingData itself, and the
        // global manager's groups and flags are left alone.
        val targetSellingData = if (applyToGlobal) AppState.sellingManager.state else sellingData
        targetSellingData.customer = sellingData.customer
        SellingManager.applyCustomerDiscount(targetSellingData, sellingData.customer)

        // The engine runs on a separate list. When the target is sellingData itself, clearing
        // targetSellingData.products below would otherwise also empty the list given to the
        // engine.
        val combinedProducts = LinkedList(sellingData.products)
        AppLogger.getInstance().log(
            "OrderDetailPayManager.runPromotion sizeSnapshot(before)",
            "combinedProducts=",
            combinedProducts.size,
            "targetSalingPlus=",
            targetSellingData.products.size
        )
        val promotionResult = PromotionEngine.getInstance(1).calculate(
            combinedProducts,
            sellingData.customer,
            null,
            true
        )

        val refreshResult = ManagerHangReceipt.buildPromotionResult(promotionResult, combinedProducts)

        AppLogger.getInstance().log(
            "OrderDetailPayManager.runPromotion sizeSnapshot(after)",
            "combinedProducts=",
            combinedProducts.size,
            "refreshResult=",
            refreshResult.products.size,
            "targetSalingPlus=",
            targetSellingData.products.size
        )

        targetSellingData.promotionResult = promotionResult
        targetSellingData.resultPlus = refreshResult.products
        if (applyToGlobal) {
            AppState.sellingManager.logMutation("OrderDetailPayManager.runPromotion beforeReplace")
        }
        // After promotion, products and resultPlus hold the same lines.
        targetSellingData.products.clear()
        targetSellingData.products.addAll(targetSellingData.resultPlus)
        if (applyToGlobal) {
            AppState.sellingManager.groupProducts = refreshResult.groups
        }

        // The stored deposit total is taken off the promotion amount. For example, an amount of
        // 100 with a deposit of 30 gives 70.
        targetSellingData.totalAmount = if (depositTotal != null) {
            refreshResult.amount.subtract(depositTotal)
        } else {
            refreshResult.amount
        }
        targetSellingData.restaurantTables = sellingData.restaurantTables
        targetSellingData.guider = sellingData.guider
        targetSellingData.groupUid = selectedTable.tableStatus?.groupUid ?: 0L
        targetSellingData.peopleCnt = sellingData.peopleCnt
        targetSellingData.remark = sellingData.remark
        // The first order gets the table's open time, and the appointment deposit is handled only
        // when orders were passed in.
        if (!pendingOrders.isNullOrEmpty()) {
            pendingOrders[0].openTableTime = selectedTable.tableStatus?.utcCreatedDateTime
            targetSellingData.pendingOrders = pendingOrders

            val tableStatus = selectedTable.tableStatus
            applyAppointmentDeposit(tableStatus, depositTotal, targetSellingData)
        }
    }

    /**
     * Records the deposit as a payment only for appointment-sourced tables with a non-zero
     * deposit, and only when resolveAppointment yields an appointment.
     */
    private fun applyAppointmentDeposit(
        tableStatus: TableStatus,
        depositAmount: BigDecimal?,
        targetSellingData: SellingData
    ) {
        if (TextUtil.isNullOrZero(depositAmount) || tableStatus.sourceType != PendingOrderSourceType.Appointment) return

        val appointments = AppointmentDao.getInstance().queryByUid(tableStatus.sourceUid)
        val cachedAppointment = appointments.firstOrNull()
        val depositAppointment = AppointmentPaymentHelper.resolveAppointment(tableStatus, depositAmount, cachedAppointment)
            ?: return
        // A missing cached appointment is only logged. The appointment resolved from the table
        // status is still used.
        if (cachedAppointment == null) {
            AppLogger.getInstance().error("setAppointPayment, appointment cache missing, use table sourceUid=${tableStatus.sourceUid}")
        }

        targetSellingData.appointment = depositAppointment
        // The loaded flag is set only when the target is the global state object itself, checked
        // by identity.
        if (targetSellingData === AppState.sellingManager.state) {
            AppState.sellingManager.appointmentsLoaded = true
        }
        // The payment amount is the full deposit total passed in, with the method label and code
        // shown.
        targetSellingData.payment = SdkTicketPayment().apply {
            amount = depositAmount
            payMethod = "预定金"
            payMethodCode = 54
        }
    }
}
