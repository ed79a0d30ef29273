package app.pendingorder

import callback.ApiCallback
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hostclient.communication.common.NotifyType
import cn.valririo.www.hostclient.communication.entity.NotifyInformation
import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderExtend
import cn.valririo.www.hostclient.objects.PendingOrderItem
import cn.valririo.www.hostclient.objects.ProductStockOccupationDetail
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.hostclient.objects.TableTransferRecord
import cn.valririo.www.hostclient.objects.UserServiceFeeFreeCondition
import cn.valririo.www.http.vo.ApiRespondData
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
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData
import logger.AppLogger
import java.math.BigDecimal

class TableOrderActions {

    private val pendingOrderCache by lazy { PendingOrderCache() }

    private val tableOrderHelper by lazy { TableOrderHelper() }

    /**
     * Anonymous TypeToken subclasses keep the generic element type at runtime so Gson can
     * deserialize into it; a plain class literal would lose it to erasure.
     */
    private val discountDetailArrayType = object : TypeToken<Array<SdkDiscountDetail>>() {}.type

    private val saleGuidersType = object : TypeToken<List<SdkSaleGuider>>() {}.type

    private val serviceFeeFreeConditionsType = object : TypeToken<List<UserServiceFeeFreeCondition>>() {}.type

    private val ticketDiscountDetailsType = object : TypeToken<ArrayList<TicketDiscountDetailDto>>() {}.type

    private val orderDiscountDetailsType = object : TypeToken<ArrayList<TicketDiscountDetailDto>>() {}.type

    private val uidProvider: () -> Long = { NumberUtil2.generateUid() }

    private val transferUidProvider: () -> Long = { NumberUtil2.generateUid() }

    /**
     * 库存占用明细的日志描述：单号/商品uid/操作类型/变动数量
     */
    private val occupationDetailText: (ProductStockOccupationDetail) -> CharSequence = {
        "${it.orderSn}/${it.productUid}/${it.operationType}/${NumberUtil2.formatNumber(it.stockChangeNum)}"
    }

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
     * Nothing is shown until the returned function is invoked. The amount is captured now and
     * formatted only at that point.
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
        // On a transport error the details are saved only when saveOnFailure is set, with their
        // state left as it was. The per-order stock occupation is not refreshed here.
        override fun error(response: ApiRespondData<*>?) {
            AppLogger.getInstance().log("挂单库存占用-上传主机库存占用明细异常，明细数=",
                    details.size, "，msg=", response?.allErrorMessage)
            if (saveOnFailure) {
                StockOccupationDetailTable.instance.saveAll(details)
            }
        }

        override fun success(response: ApiRespondData<*>) {
            // success() can still carry a failed result, so isSuccess decides whether the details
            // count as uploaded.
            if (response.isSuccess) {
                AppLogger.getInstance().log("挂单库存占用-上传主机库存占用明细成功，明细数=", details.size)
                // State is set before saving so that the stored rows record the upload.
                details.forEach { it.state = 1 }
                StockOccupationDetailTable.instance.saveAll(details)
            } else {
                AppLogger.getInstance().log("挂单库存占用-上传主机库存占用明细失败，明细数=",
                        details.size, "，msg=", response.allErrorMessage)
                if (saveOnFailure) {
                    StockOccupationDetailTable.instance.saveAll(details)
                }
            }
            // Unlike error(), this refresh runs for both accepted and rejected responses.
            val detailsByOrderSn = details.groupBy { it.orderSn }
            detailsByOrderSn.keys.forEach { orderSn ->
                val productUids = detailsByOrderSn[orderSn]?.map { it.productUid }?.toMutableList()
                // Every detail needs a non-null orderSn, because groupBy keeps a null key and it
                // would throw here.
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
        // On error the transfer goes on with initialCustomer. On success it uses the customer that
        // was just queried.
        var customer = initialCustomer
        return object : ApiCallback {
            override fun success(response: ApiRespondData<*>?) {
                // A successful response must carry a non-null SdkCustomer. Otherwise this throws
                // before the transfer runs.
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
            // Only NOTIFY_ACTION notices whose tag and type both match are passed on. All others
            // are ignored.
            if (notifyInformation.notifyType == NotifyType.NOTIFY_ACTION
                    && callbackData.actionTag == actionTag && callbackData.actionType == actionType) {
                // Posted to the app handler so that onResult runs on the main thread.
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
        HostClientManager.getInstance().sendAction(ActionRequestCallbackData(ACTION_OPEN_TABLE, tag), tableStatus, callback)
    }

    /**
     * 开台用的空桌台状态：不带挂单，也不带同组桌台
     */
    fun cloneEmptyTableStatus(tableStatus: TableStatus): TableStatus = tableStatus.clone().apply {
        pendingOrderUid = 0L
        groupTableStatuses = null
    }

    /**
     * 桌台状态已存有挂单时把它们的 uid 放进 pendingOrderUids 并返回 true
     */
    fun checkPendingOrders(tableStatusUid: Long, markNo: String?, pendingOrderUids: MutableList<Long>): Boolean {
        val orders = PendingOrderDao.queryOrders("tableStatusUid=?", arrayOf(tableStatusUid.toString()))
        orders.mapTo(pendingOrderUids) { it.uid }
        if (!markNo.isNullOrEmpty()) {
            AppLogger.getInstance().info("桌台已有挂单 markNo=$markNo, pendingOrderUids=$pendingOrderUids")
        }
        return pendingOrderUids.isNotEmpty()
    }

    private companion object {
        /** 开台 */
        const val ACTION_OPEN_TABLE = 1001
    }
}
