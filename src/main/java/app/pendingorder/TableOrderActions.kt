/*
 * Carries out table and pending-order actions for the point of sale. Table and order actions go to
 * the host client as numbered actions from the companion object. The online hang-order copy, stock
 * occupation, pre-settlement and deposit calls go through the shared HTTP request queue. Local
 * records are deleted through the DAOs. submitPendingOrder builds the order from the selling data
 * and returns it at once, while the host's answer arrives later through NotifyCallback objects or
 * not at all. saveOrderWithPrint uploads, may print, and then clears the host, local and online
 * copies in that order. A transfer passes through customerQueryCallback into transferTableOrder.
 */
package app.pendingorder

import callback.ApiCallback
import api.ApiConfig
import api.ApiRequest
import api.ApiRequestHelper
import app.settings.HangOrderApi
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.mo.JoinOccupiedTableOperateDto
import cn.valririo.www.mo.SelfHangOrderContentV2
import cn.valririo.www.mo.SelfHangOrderTemp
import cn.valririo.www.util.DateUtil
import json.GsonProvider
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hostclient.communication.common.NotifyType
import cn.valririo.www.hostclient.communication.entity.NotifyInformation
import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderExtend
import cn.valririo.www.hostclient.objects.DishesStatus
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.hostclient.objects.ProductStockOccupationDetail
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.hostclient.objects.TableTransferRecord
import cn.valririo.www.hostclient.objects.UserServiceFeeFreeCondition
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkDiscountDetail
import cn.valririo.www.mo.SdkSaleGuider
import cn.valririo.www.mo.TicketDiscountDetailDto
import cn.valririo.www.util.NotificationUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.evvovel.PendingOrderLocalPaymentInfo
import com.google.gson.reflect.TypeToken
import db.StockOccupationDetailTable
import app.host.HostClientManager
import app.host.NotifyCallback
import app.pendingorder2.PendingOrderDao
import app.pendingorder2.PendingOrderItemDao
import app.pendingorder2.TableStatusDao
import app.checkout.PromotionEngine
import app.checkout.SellingData
import app.checkout.SellingManager
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrder
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderPayInfo
import cn.valririo.www.app.AppState
import cn.valririo.www.hostclient.objects.AddPendingOrderParams
import cn.valririo.www.hostclient.objects.PendingOrderPayment
import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.hostclient.objects.request.AddPendingOrderPaymentRequest
import cn.valririo.www.hostclient.objects.request.AddPendingOrderRequest
import cn.valririo.www.hostclient.objects.request.DeletePendingOrderRequest
import app.settings.ManagerHangReceipt
import cn.valririo.www.hostclient.objects.PendingOrderState
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData
import logger.AppLogger
import java.math.BigDecimal

class TableOrderActions {

    private val pendingOrderCache by lazy { PendingOrderCache() }

    private val tableOrderHelper by lazy { TableOrderHelper() }

    /**
     * Each Gson type token keeps its generic element type, so parsing with it yields typed arrays
     * or lists.
     */
    private val discountDetailArrayType = object : TypeToken<Array<SdkDiscountDetail>>() {}.type

    private val saleGuidersType = object : TypeToken<List<SdkSaleGuider>>() {}.type

    private val serviceFeeFreeConditionsType = object : TypeToken<List<UserServiceFeeFreeCondition>>() {}.type

    private val ticketDiscountDetailsType = object : TypeToken<ArrayList<TicketDiscountDetailDto>>() {}.type

    private val orderDiscountDetailsType = object : TypeToken<ArrayList<TicketDiscountDetailDto>>() {}.type

    /**
     * Every call generates a separate uid. submitPendingOrder uses it for a new order uid.
     * placeSelfServicePrePayOrder uses it for one AddPendingOrderParams argument and for each
     * payment uid.
     */
    private val uidProvider: () -> Long = { NumberUtil2.generateUid() }

    private val transferUidProvider: () -> Long = { NumberUtil2.generateUid() }

    /**
     * 库存占用明细的日志描述：单号/商品uid/操作类型/变动数量
     */
    private val occupationDetailText: (ProductStockOccupationDetail) -> CharSequence = {
        "${it.orderSn}/${it.productUid}/${it.operationType}/${NumberUtil2.formatNumber(it.stockChangeNum)}"
    }

    /**
     * True only for the first of the two fixed product uids, whereas SPECIAL_PRODUCT_UIDS holds
     * both.
     */
    private val specialProductItemFilter: (PendingOrderItem) -> Boolean = {
        it.productUid == 88881238886947888L
    }

    /**
     * 按挂单 uid 取已付金额，没有时为 0
     */
    private fun paidAmountSelector(paidAmounts: HashMap<Long, BigDecimal>): (PendingOrder) -> BigDecimal = { pendingOrder ->
        paidAmounts[pendingOrder.uid] ?: BigDecimal.ZERO
    }

    /**
     * Nothing is shown until the returned function is invoked. The message puts the table name
     * before the amount, which is formatted by TextUtil.formatAmount.
     */
    private fun onlinePaymentNotice(table: SdkRestaurantTable, amount: BigDecimal): () -> Unit = {
        NotificationUtil.show(null, "${table.name}已线上付款${TextUtil.formatAmount(amount)}元")
    }

    /**
     * 按每组本地支付信息中最早的创建（或更新）时间排序
     */
    private val paymentGroupComparator = compareBy<Map.Entry<*, List<PendingOrderLocalPaymentInfo>>> { entry ->
        entry.value.mapNotNull { it.createdDateTime ?: it.updatedDateTime }.minOrNull() ?: ""
    }

    /**
     * 主台位排前，同组内指定台位排前
     */
    private fun tableStatusComparator(mainTableUid: Long) =
            compareByDescending<TableStatus> { it.uid == it.groupUid }
                    .thenByDescending { it.uid == mainTableUid }

    /**
     * 上传主机库存占用明细的回调，成功后标记明细状态并刷新各单的库存占用
     */
    private fun stockOccupationUploadCallback(
            details: List<ProductStockOccupationDetail>,
            saveOnFailure: Boolean
    ) = object : ApiCallback {
        // This path handles a request that got no usable response. With saveOnFailure, the details
        // are stored with their state unchanged so a later upload can pick them up again. The
        // per-order occupation logging below does not run on this path.
        override fun error(response: ApiRespondData<*>?) {
            AppLogger.getInstance().log("挂单库存占用-上传主机库存占用明细异常，明细数=",
                    details.size, "，msg=", response?.allErrorMessage)
            if (saveOnFailure) {
                StockOccupationDetailTable.instance.saveAll(details)
            }
        }

        override fun success(response: ApiRespondData<*>) {
            // A delivered response can still report failure; only isSuccess sets the uploaded
            // state.
            if (response.isSuccess) {
                AppLogger.getInstance().log("挂单库存占用-上传主机库存占用明细成功，明细数=", details.size)
                // State 1 is set on every detail before saving. On business failure with
                // saveOnFailure, the same list is saved without this change.
                details.forEach { it.state = 1 }
                StockOccupationDetailTable.instance.saveAll(details)
            } else {
                AppLogger.getInstance().log("挂单库存占用-上传主机库存占用明细失败，明细数=",
                        details.size, "，msg=", response.allErrorMessage)
                if (saveOnFailure) {
                    StockOccupationDetailTable.instance.saveAll(details)
                }
            }
            // Runs after both a successful and a failed response. Details are grouped by order
            // number, e.g. details for orders A, A, B give two calls: A with two product uids and
            // B with one.
            val detailsByOrderSn = details.groupBy { it.orderSn }
            detailsByOrderSn.keys.forEach { orderSn ->
                val productUids = detailsByOrderSn[orderSn]?.map { it.productUid }?.toMutableList()
                // Precondition: every detail has an order number, because groupBy keeps a null key
                // and !! throws on it.
                updateStockOccupation(productUids, orderSn!!)
            }
        }
    }

    /**
     * 查询顾客后继续转台，查询失败时不带查询结果继续
     */
    private fun customerQueryCallback(
            transferKey: String,
            fromTable: SdkRestaurantTable,
            toTable: SdkRestaurantTable,
            targetOrderExtend: PendingOrderExtend?,
            initialCustomer: SdkCustomer?,
            sourceOrderExtend: PendingOrderExtend,
            transferRecord: TableTransferRecord
    ): ApiCallback {
        // The customer is captured here and replaced with the lookup result on success. On error,
        // the initial customer goes through unchanged. Both paths continue the transfer, so a
        // failed lookup never stops it.
        var customer = initialCustomer
        return object : ApiCallback {
            override fun success(response: ApiRespondData<*>?) {
                // Precondition: a success response carries an SdkCustomer result; otherwise !! or
                // the cast throws before the transfer runs.
                customer = response!!.result as SdkCustomer
                transferTableOrder(transferKey, fromTable, toTable, targetOrderExtend, customer,
                        sourceOrderExtend, transferRecord)
            }

            override fun error(response: ApiRespondData<*>?) {
                transferTableOrder(transferKey, fromTable, toTable, targetOrderExtend, customer,
                        sourceOrderExtend, transferRecord)
            }
        }
    }

    /**
     * 监听主机对指定操作的通知，在主线程回调结果
     */
    private fun actionNotifyCallback(
            actionTag: String,
            actionType: Int,
            onResult: ((Int, String) -> Unit)?
    ) = object : NotifyCallback {
        override fun onNotify(notifyInformation: NotifyInformation) {
            val callbackData = notifyInformation.callbackData
            // Only NOTIFY_ACTION notices with this exact tag and action type reach onResult, so
            // requests with other tags or actions don't receive each other's answers.
            if (notifyInformation.notifyType == NotifyType.NOTIFY_ACTION
                    && callbackData.actionTag == actionTag && callbackData.actionType == actionType) {
                // Posted to the app handler, so onResult runs on that handler's thread rather than
                // the notifier's. A null onResult makes the post do nothing.
                ManagerApp.getInstance().handler.post {
                    onResult?.invoke(notifyInformation.code, notifyInformation.msg)
                }
            }
        }
    }

    /**
     * 开台：把桌台状态发给主机，主机的答复交给 callback
     */
    fun openTableWithCallback(tag: String, tableStatus: TableStatus, callback: NotifyCallback) {
        // The table status itself is the payload under action 1001, and the tag lets the reply be
        // told apart from others. No connection check is made here.
        HostClientManager.getInstance().sendAction(ActionRequestCallbackData(ACTION_OPEN_TABLE, tag), tableStatus, callback)
    }

    /**
     * 复台：请主机重开这一组桌台，主机的答复交给 callback；没连上主机时不发，返回 false
     */
    fun sendFuTaiRequest(tag: String, tableGroupUid: Long, callback: NotifyCallback): Boolean {
        val manager = HostClientManager.getInstance()
        // Unlike opening a table, this checks the connection first. A false result means nothing
        // was sent, and this call registered no callback.
        if (!manager.isConnected) return false
        manager.sendAction(ActionRequestCallbackData(ACTION_RESTORE_TABLE, tag), tableGroupUid, callback)
        return true
    }

    /**
     * 开台用的空桌台状态：不带挂单，也不带同组桌台
     */
    fun cloneEmptyTableStatus(tableStatus: TableStatus): TableStatus = tableStatus.clone().apply {
        // The clone keeps the caller's status unchanged. A zero pendingOrderUid means no order,
        // which submitPendingOrder treats as no order to load.
        pendingOrderUid = 0L
        groupTableStatuses = null
    }

    /**
     * 桌台状态已存有挂单时把它们的 uid 放进 pendingOrderUids 并返回 true
     */
    fun checkPendingOrders(tableStatusUid: Long, markNo: String?, pendingOrderUids: MutableList<Long>): Boolean {
        // The uids are appended, not replaced, so the result is also true when the list already
        // held uids before the call. markNo only decides whether a log line is written.
        val orders = PendingOrderDao.queryOrders("tableStatusUid=?", arrayOf(tableStatusUid.toString()))
        orders.mapTo(pendingOrderUids) { it.uid }
        if (!markNo.isNullOrEmpty()) {
            AppLogger.getInstance().info("桌台已有挂单 markNo=$markNo, pendingOrderUids=$pendingOrderUids")
        }
        return pendingOrderUids.isNotEmpty()
    }

    /**
     * 上传挂单（桌边付等用的在线挂单副本）：挂单、明细和支付以 V2 内容写入 details；服务端接收后回调
     */
    fun uploadHangOrder(pendingOrderExtend: PendingOrderExtend, tag: String, callback: (() -> Unit)? = null) {
        // Without an order nothing is uploaded, and callback never runs.
        val order = pendingOrderExtend.order ?: return
        val hangOrderTemp = SelfHangOrderTemp().apply {
            uid = order.uid
            // The table uid is sent with a trailing semicolon, e.g. uid 12 becomes "12;".
            // updateHangOrderTableNo uses the same form.
            tableNo = "${order.tableUid};"
            hangTime = DateUtil.getDateTimeStr()
            status = 0
            orderNo = order.sourceNumber.orEmpty()
            hostExtensionVersion = "V2"
            tableState = TableInStatus.Ordered.status
            groupUid = order.groupUid
            details = GsonProvider.getInstance().toJson(SelfHangOrderContentV2().apply {
                this.order = order
                pendingOrderItems = pendingOrderExtend.orderItems
                pendingOrderPayments = pendingOrderExtend.payments
                serviceFeeInfos = order.serviceFeeInfos
                // A null total or fee counts as 0, e.g. a total of 120 with a fee of 10 gives 110,
                // and a null fee gives 120.
                totalAmountWithoutServiceFee = (order.totalAmount ?: BigDecimal.ZERO).subtract(order.serviceFee ?: BigDecimal.ZERO)
            })
        }
        // DefaultParams is copied, so adding hangOrderTemp leaves the shared defaults unchanged.
        val params = HashMap<String, Any>(ApiConfig.DefaultParams)
        params["hangOrderTemp"] = hangOrderTemp
        val request = ApiRequest(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/saveHangOrder"), params, SelfHangOrderTemp::class.java, tag)
        // Only a success listener is set. A business failure is logged and callback is skipped.
        request.setSuccessListener { response ->
            if (response.isSuccess) {
                callback?.invoke()
            } else {
                AppLogger.getInstance().log("上传挂单失败 uid=", order.uid, ", msg=", response.allErrorMessage)
            }
        }
        ManagerApp.getRequestQueue().add(request)
    }

    /**
     * 删除在线挂单副本
     */
    fun deleteHangOrderTemp(pendingOrderUid: Long) {
        HangOrderApi.deleteHangOrderTemp(pendingOrderUid, "TableOrderActions-deleteHangOrderTemp")
    }

    /**
     * 转台后把在线挂单副本改到新桌台
     */
    fun updateHangOrderTableNo(pendingOrderUid: Long, tableUid: Long) {
        val params = HashMap<String, Any>(ApiConfig.DefaultParams)
        params["hangOrderUid"] = pendingOrderUid
        params["tableNo"] = "$tableUid;"
        // Sent without a response class or listener, so the outcome isn't reported to the caller.
        ManagerApp.getRequestQueue().add(ApiRequest<Any>(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/updateHangOrderTableNo"),
                params, null, "TableOrderActions-updateHangOrderTableNo"))
    }

    /**
     * 菜品并入已占用桌台的挂单：旧的在线挂单作废，菜品归入新挂单
     */
    fun joinOccupiedTable(toCancelHangOrderUid: Long, newHangOrderUid: Long, pendingOrderItems: List<PendingOrderItem>) {
        HangOrderApi.joinOccupiedTable(JoinOccupiedTableOperateDto(toCancelHangOrderUid, newHangOrderUid, pendingOrderItems))
    }

    /**
     * 清台后删除本地保存的挂单（连同明细和支付）
     */
    fun deletePendingOrders(pendingOrders: List<PendingOrder>) {
        if (pendingOrders.isNotEmpty()) {
            // All uids go to the DAO in one call; an empty list skips it.
            PendingOrderDao.deleteByUids(pendingOrders.map { it.uid })
        }
    }

    /**
     * 上传挂单库存占用明细；失败的明细也存下来，留待下次上传
     */
    fun uploadStockOccupation(details: List<ProductStockOccupationDetail>) {
        AppLogger.getInstance().log("挂单库存占用-上传主机库存占用明细：", details.joinToString(transform = occupationDetailText))
        val params = HashMap<String, Any>(ApiConfig.DefaultParams)
        params["details"] = details
        // saveOnFailure is true here, so details whose upload fails are stored locally with their
        // state unchanged.
        ApiRequestHelper.request(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/stockOccupation/uploadDetails"),
                ManagerApp.m(), params, Any::class.java, null, stockOccupationUploadCallback(details, true))
    }

    /**
     * 加菜的挂单标记：除两个固定特殊商品外全部等叫（flag 5）时为 5，否则为 0
     */
    fun resolveProductsFlag(products: List<Product>?): Int {
        // A product without an sdkProduct has a null uid, which is not in the set, so it counts as
        // normal. For example, flags 5 and 5 plus a fixed product give 5, flags 5 and 0 give 0,
        // and only fixed products give 0 because nothing normal is left.
        val normal = products.orEmpty().filter { it.sdkProduct?.uid !in SPECIAL_PRODUCT_UIDS }
        return if (normal.isNotEmpty() && normal.all { it.flag == FLAG_DELAYED }) FLAG_DELAYED else 0
    }

    /**
     * 挂单明细的标记：除两个固定特殊商品外全部延迟制作时为 5，否则为 0
     */
    fun resolveOrderItemsFlag(orderItems: List<PendingOrderItem>?): Int {
        val normal = orderItems.orEmpty().filter { it.productUid !in SPECIAL_PRODUCT_UIDS }
        // The same rule applied to item dishes status, e.g. two DelayedProduction items give 5,
        // and an empty or null list gives 0.
        return if (normal.isNotEmpty() && normal.all { it.dishesStatus == DishesStatus.DelayedProduction }) FLAG_DELAYED else 0
    }

    /**
     * 自助点单单号中的数字部分作为来源 uid，没有数字时为 0
     */
    fun parseSourceNumberUid(orderNo: String?): Long =
            orderNo?.filter { it.isDigit() }?.takeLast(18)?.toLongOrNull() ?: 0L

    /**
     * 下单：销售数据按 params 生成挂单（桌台已有挂单时在原单上加菜），连同首张桌台的状态发给主机（2015）；
     * 主机答复时 callbackData 带回销售数据与挂单，供打印后厨单
     */
    fun submitPendingOrder(tag: String, sellingData: SellingData, params: AddPendingOrderParams): PendingOrderExtend {
        // Only the first table's status is used and sent; the other tables of a joined sale are
        // not part of the request.
        val tableStatus = sellingData.restaurantTables?.firstOrNull()?.tableStatus
        // An existing order is loaded only when the status points at one (uid above 0). Otherwise
        // old has a null order, and a fresh uid becomes the order uid. When an order is loaded,
        // its uid is reused and old is handed to the converter with an empty item list.
        val old = PendingOrderExtend(tableStatus?.takeIf { it.pendingOrderUid > 0 }?.let { PendingOrderDao.queryByUid(it.pendingOrderUid) }, ArrayList())
        val extend = PendingItemConverter().buildPendingOrderExtend(sellingData, old.order?.uid ?: uidProvider(), params.orderBatchUid, tableStatus,
                params.sourceType ?: PendingOrderSourceType.Normal, params.sourceUid, params.sourceNumber.orEmpty(),
                sellingData.depositAmount ?: BigDecimal.ZERO, old)
        // 0 when no cashier is logged in.
        extend.order.cashierUid = AppState.cashierData?.loginCashier?.uid ?: 0L
        // In prepare mode every item is set to InProduction, replacing whatever status the
        // converter gave it.
        if (params.prepare || sellingData.prepareMode) {
            extend.orderItems.forEach { it.dishesStatus = DishesStatus.InProduction }
        }
        val request = AddPendingOrderRequest().apply {
            this.tableStatus = tableStatus
            order = extend.order
            orderItems = extend.orderItems
        }
        val callbackData = ActionRequestCallbackData(ACTION_SUBMIT_PENDING_ORDER, tag).apply {
            this.sellingData = sellingData
            pendingOrderExtend = extend
            isPrintKitchenReceipt = params.printKitchen
            ticketUid = params.ticketUid
        }
        // This method neither waits for nor sees the host's reply. The extend it returns is the
        // locally built data, and the host may still reject it.
        HostClientManager.getInstance().sendActionNoCallback(callbackData, request)
        return extend
    }

    /**
     * 自助单带预付流水挂单：先下单，再把预付流水作为挂单支付发给主机（2017）
     */
    fun placeSelfServicePrePayOrder(tag: String, sellingData: SellingData, order: SyncSelfServiceOrder,
                                    payInfos: List<SyncSelfServiceOrderPayInfo>, printKitchen: Boolean) {
        // Positional arguments begin with the digits of the order number, a fresh uid, the
        // self-service source type, the order id (0 when null) and the order number. printKitchen
        // is passed through unchanged.
        val extend = submitPendingOrder(tag, sellingData, AddPendingOrderParams(parseSourceNumberUid(order.orderNo), uidProvider(),
                PendingOrderSourceType.SelfServiceOrder, order.id ?: 0L, order.orderNo, false, true, true, printKitchen, 0L, false, false))
        // Each pay info becomes one payment with its own fresh uid, tied to the order and table
        // status just built. payMethodName fills both payMethod and payMethodCaption, and a null
        // method code becomes 0.
        val payments = payInfos.map { info ->
            PendingOrderPayment().apply {
                uid = uidProvider()
                pendingOrderUid = extend.order.uid
                tableStatusUid = extend.order.tableStatusUid
                payMethodCode = info.payMethodCode ?: 0
                payMethod = info.payMethodName
                payMethodCaption = info.payMethodName
                localOrderNo = info.localOrderNo
                extenalOrderNo = info.extendOrderNo
                amount = info.payAmount
                createdDateTime = info.datetime
            }
        }
        val tableStatus = sellingData.restaurantTables?.firstOrNull()?.tableStatus
        // Sent right after the order action, without waiting for the host's reply to it.
        HostClientManager.getInstance().sendActionNoCallback(ActionRequestCallbackData(ACTION_ADD_PAYMENT, tag),
                AddPendingOrderPaymentRequest(tableStatus, extend.order, payments))
    }

    /**
     * 向主机查询这些挂单（主机回送最新数据）；onResult 在主线程收到主机的结果码（0 成功）与消息
     */
    fun queryPendingOrders(tag: String, pendingOrderUids: List<Long>, onResult: (Int, String) -> Unit) {
        // The notify filter uses the same tag and the query action code, so onResult only sees the
        // answer to this kind of request.
        HostClientManager.getInstance().sendAction(ActionRequestCallbackData(ACTION_QUERY_PENDING_ORDERS, tag), pendingOrderUids,
                actionNotifyCallback(tag, ACTION_QUERY_PENDING_ORDERS, onResult))
    }

    /**
     * 按顾客重算促销：products 的促销结果写回销售数据（商品、结果行、金额）
     */
    fun recalculateSelling(sellingData: SellingData, customer: SdkCustomer?, products: List<Product>, options: Any?) {
        // The customer discount is applied to sellingData before the engine runs on products.
        SellingManager.applyCustomerDiscount(sellingData, customer)
        val discountResult = PromotionEngine.getInstance(1).calculate(products, customer, options, true)
        val result = ManagerHangReceipt.buildPromotionResult(discountResult, products)
        // a line the caller put in a group (a standard package at the group's price) keeps it
        result.products.filter { it.ticketItemStandardPackage == null }.forEach { line ->
            products.firstOrNull { it.ticketItemStandardPackage != null && it.sdkProduct?.uid == line.sdkProduct?.uid }?.let {
                // Taken from the first caller product with the same sdkProduct uid that has a
                // package. Result lines without such a product keep a null package.
                line.ticketItemStandardPackage = it.ticketItemStandardPackage
                line.groupBatchUId = it.groupBatchUId
            }
        }
        sellingData.discountResult = discountResult
        // products and resultPlus get the same list, and amount and totalAmount get the same
        // value.
        sellingData.products = result.products
        sellingData.resultPlus = result.products
        sellingData.amount = result.amount
        sellingData.totalAmount = result.amount
    }

    /**
     * 合并打印时挂单明细清掉 uid（复制后），同一商品的各批次在点菜界面合成一行；原明细不变
     */
    fun resetOrderItemUids(items: List<PendingOrderItem>): List<PendingOrderItem> = items.map { it.clone().apply { uid = 0 } }

    /**
     * 联台点菜时按桌台状态分组商品：已挂单的商品跟随其挂单明细所在挂单的桌台状态，新加的商品归第一张桌台
     */
    fun groupProductsByTableStatus(products: List<Product>, tables: List<SdkRestaurantTable>?): Map<Long, List<Product>> {
        // The first table that has a status sets the default key; the key is 0 when no table has
        // one.
        val firstStatusUid = tables?.firstOrNull { it.tableStatus != null }?.tableStatus?.uid ?: 0L
        val itemDao = PendingOrderItemDao.getInstance()
        return products.groupBy { product ->
            val item = if (product.hangItemUid > 0) itemDao.queryItems("uid=?", arrayOf(product.hangItemUid.toString())).firstOrNull() else null
            item?.let { PendingOrderDao.queryByUid(it.pendingOrderUid)?.tableStatusUid } ?: firstStatusUid
        }
    }

    /**
     * 挂单结账：带上会员后上传挂单，printReceipt 时打印结账小票，autoClear 时清台（连着主机时先让主机删单，再删除本地挂单、其桌台状态和在线副本），完成后交给 onSaved（小票号由主机结账时给出，ticketSn 此处不用）
     */
    fun saveOrderWithPrint(pendingOrderExtend: PendingOrderExtend, table: SdkRestaurantTable, customer: SdkCustomer?, printReceipt: Boolean,
                           autoClear: Boolean, onSaved: (Any?) -> Unit, ticketSn: String?, ticketSnReserved: Boolean) {
        // Without an order the method returns and onSaved is never called.
        val order = pendingOrderExtend.order ?: return
        customer?.let { order.customerUid = it.uid }
        // The Paid state is set before the upload, so the uploaded order content carries it.
        order.state = PendingOrderState.Paid
        val receipt = PendingItemConverter().toHangReceipt(pendingOrderExtend)
        receipt.sdkRestaurantTables = listOf(table)
        receipt.sdkCustomer = customer
        // With autoClear, this call queues both this upload and the deletion of the same online
        // copy.
        uploadHangOrder(pendingOrderExtend, "TableOrderActions-saveOrderWithPrint")
        if (printReceipt) {
            ManagerHangReceipt.printHangReceipt(receipt, null, false, false, false, false, true)
        }
        if (autoClear) {
            // The host delete is sent only when connected. The local order and its table status
            // are deleted in either case.
            if (HostClientManager.getInstance().isConnected) {
                deletePendingOrderAtHost("TableOrderActions-saveOrderWithPrint", order)
            }
            deletePendingOrders(listOf(order))
            TableStatusDao.getInstance().deleteByUids(listOf(order.tableStatusUid))
            deleteHangOrderTemp(order.uid)
        }
        // onSaved receives the receipt built here, even when nothing was printed or cleared.
        onSaved(receipt)
    }

    /**
     * 让主机删除挂单（2006）：主机删掉挂单和桌台状态，并同步给其他设备
     */
    private fun deletePendingOrderAtHost(tag: String, order: PendingOrder) {
        // No callback is registered; the request carries the order uid and its table status uid.
        HostClientManager.getInstance().sendActionNoCallback(ActionRequestCallbackData(ACTION_DELETE_PENDING_ORDER, tag),
                DeletePendingOrderRequest(order.uid, order.tableStatusUid))
    }

    /**
     * 上传后刷新各单的库存占用：占用量每次都从本地未结挂单算出（StockOccupationRepository），没有缓存要清，
     * 这里按单号把各商品的当前占用记进日志
     */
    private fun updateStockOccupation(productUids: MutableList<Long>?, orderSn: String) {
        // A null or empty list logs nothing.
        if (productUids.isNullOrEmpty()) {
            return
        }
        val repository = StockOccupationRepository()
        // distinct keeps a product listed twice under one order to one log line.
        productUids.distinct().forEach { productUid ->
            AppLogger.getInstance().log("挂单库存占用-单号=", orderSn, "，商品uid=", productUid,
                    "，占用数量=", repository.queryStockOccupation(productUid, 0L).occupiedQuantity)
        }
    }

    /**
     * 转台：菜品带上转台记录；目标桌台已有挂单时并入该挂单，否则原挂单连同顾客移到目标桌台，并更新在线挂单副本
     */
    private fun transferTableOrder(
            transferKey: String,
            fromTable: SdkRestaurantTable,
            toTable: SdkRestaurantTable,
            targetOrderExtend: PendingOrderExtend?,
            customer: SdkCustomer?,
            sourceOrderExtend: PendingOrderExtend,
            transferRecord: TableTransferRecord
    ) {
        // Without a source order nothing happens, not even the transfer record.
        val sourceOrder = sourceOrderExtend.order ?: return
        val items = sourceOrderExtend.orderItems.orEmpty()
        // The record is added before the branch, so both joined and moved items carry it.
        TableTransferUtil.addTransferRecordToItems(items, transferRecord)
        AppLogger.getInstance().info("转台 $transferKey: ${fromTable.uid} -> ${toTable.uid}, pendingOrderUid=${sourceOrder.uid}")
        val targetOrder = targetOrderExtend?.order
        // Join branch: the source's items go to the target's hang order and the source's hang
        // order is cancelled. The customer and the source order's table uid are not used here.
        if (targetOrder != null) {
            joinOccupiedTable(sourceOrder.uid, targetOrder.uid, items)
            return
        }
        // Move branch: the order changes table in memory, then the online copy's table number is
        // updated, and the whole order is uploaded again under transferKey.
        sourceOrder.tableUid = toTable.uid
        if (customer != null) {
            sourceOrder.customerUid = customer.uid
        }
        updateHangOrderTableNo(sourceOrder.uid, toTable.uid)
        uploadHangOrder(sourceOrderExtend, transferKey)
    }

    /** The table's order is kept on the server as a hang order, with the ticket it will become and its remark. */
    fun saveTableOrder(tableInfo: Any?, ticketUid: Long, remark: String?) {
        // Through post, the URL comes from buildUrl(path) alone, unlike the requests above, which
        // also pass ApiConfig.baseUrl.
        post("pos/v1/hangOrder/saveHangOrder", mapOf("tableInfo" to tableInfo, "ticketUid" to ticketUid, "remark" to remark), "saveTableOrder")
    }

    /**
     * The pre-bill of the table's sale, before the customer pays: printed from its tables and pending orders, and what it
     * comes to, with its guiders, sent.
     */
    fun checkoutPrepaid(data: app.checkout.SellingData, amount: java.math.BigDecimal, guiders: List<cn.valririo.www.vo.SdkGuider>?, ticketAmount: java.math.BigDecimal) {
        // Precondition: data.pendingOrders is not empty, because only its first order is used and
        // index 0 throws otherwise.
        ManagerHangReceipt.saveHangFromPending(PendingOrderExtend(data.pendingOrders[0], ArrayList()), data, null)
        // Only the guider uids are sent, and null when guiders is null.
        post("pos/v1/hangOrder/preSettle", mapOf("amount" to amount, "ticketAmount" to ticketAmount, "bonusAmount" to data.bonusAmount,
                "guiderUids" to guiders?.map { it.uid }), "checkoutPrepaid")
    }

    /** The pre-bill's code is recorded on the table's status. */
    fun savePaymentStatus(ticketCode: String?, tableStatus: TableStatus?, data: app.checkout.SellingData) {
        post("pos/v1/hangOrder/savePaymentStatus", mapOf("ticketCode" to ticketCode, "tableStatusUid" to tableStatus?.uid, "amount" to data.amount), "savePaymentStatus")
    }

    /** The tables are marked as pre-settled under the pre-bill's code. */
    fun preSettleTables(ticketCode: String?, tables: List<SdkRestaurantTable>, tableStatuses: List<TableStatus>) {
        // One request per status, in list order, each tagged preSettleTable.
        tableStatuses.forEach { preSettleTable(ticketCode, it) }
    }

    fun preSettleTable(ticketCode: String?, tableStatus: TableStatus?) {
        post("pos/v1/hangOrder/preSettleTable", mapOf("ticketCode" to ticketCode, "tableStatusUid" to tableStatus?.uid), "preSettleTable")
    }

    /** The single table's pending order takes the arrears, gift and discount of the pre-bill. */
    fun modifyPendingOrderAmount(ticketCode: String?, data: app.checkout.SellingData, arrearsAmount: java.math.BigDecimal?, serviceAmount: java.math.BigDecimal?,
                                 giftAmount: java.math.BigDecimal?, discountAmount: java.math.BigDecimal, guiders: List<cn.valririo.www.vo.SdkGuider>?, tableStatus: TableStatus?) {
        post("pos/v1/hangOrder/modifyPendingOrderAmount", mapOf("ticketCode" to ticketCode, "arrearsAmount" to arrearsAmount, "serviceAmount" to serviceAmount,
                "giftAmount" to giftAmount, "discountAmount" to discountAmount, "tableStatusUid" to tableStatus?.uid), "modifyPendingOrderAmount")
    }

    private fun post(path: String, body: Map<String, Any?>, tag: String) {
        // Body entries are added after the defaults, so a body key replaces a default with the
        // same name.
        val params = HashMap<String, Any?>(api.ApiConfig.DefaultParams)
        params.putAll(body)
        // Queued without a listener, so no result reaches the caller.
        ManagerApp.getRequestQueue().add(api.ApiRequest(api.ApiConfig.buildUrl(path), params, Any::class.java, tag))
    }

    /** The table lets go of its deposit once the order it paid is done; false when there is no deposit. */
    fun refundDeposit(tag: String, depositUid: Long): Boolean {
        // A zero or negative uid means there is no deposit, and nothing is sent.
        if (depositUid <= 0L) {
            return false
        }
        val params = HashMap<String, Any?>(api.ApiConfig.DefaultParams)
        params["uid"] = depositUid
        // The tag is the caller's tag with "unbindDeposit" appended. The true result means the
        // request was queued, not that the server accepted it.
        ManagerApp.getRequestQueue().add(api.ApiRequest(api.ApiConfig.buildUrl("pcc/down/payment/unbind"), params, Any::class.java, tag + "unbindDeposit"))
        return true
    }

    /**
     * The action codes identify host actions and are paired with tags in
     * ActionRequestCallbackData. FLAG_DELAYED is the value returned by both flag resolvers.
     */
    private companion object {
        /** 开台 */
        const val ACTION_OPEN_TABLE = 1001
        /** 修改桌台状态及单据（下单、加菜） */
        const val ACTION_SUBMIT_PENDING_ORDER = 2015
        /** 挂单支付 */
        const val ACTION_ADD_PAYMENT = 2017
        /** 删除挂单 */
        const val ACTION_DELETE_PENDING_ORDER = 2006
        /** 查询挂单 */
        const val ACTION_QUERY_PENDING_ORDERS = 2005
        /** 复台 */
        const val ACTION_RESTORE_TABLE = 1002
        /** 等叫（延迟制作）的挂单标记 */
        const val FLAG_DELAYED = 5
        /** 不算菜品的两个固定商品 */
        val SPECIAL_PRODUCT_UIDS = setOf(999912388869479999L, 88881238886947888L)
    }
}
