/*
 * Supports table ordering by reading a table's stored status, opening a table, and turning a
 * history ticket into a new pending order. openTable either asks the host to open the table first
 * (scan-code ordering) or reuses or fills the table's local status. In both branches,
 * applyTableToOrder copies that status into the shared AppState.sellingManager.state before a
 * screen opens. resubmitHistoryOrder rebuilds products from ticket items and spreads any
 * promotion-group amount over them. It then recalculates and submits the result as a pending order
 * on a ThreadPool thread.
 */
package app.tableorder

import android.content.Intent
import app.checkout.SellingData
import app.checkout.SellingManager
import cn.valririo.www.app.AppState
import app.guider.GuiderConverter
import app.host.HostClientManager
import app.host.NotifyCallback
import logger.AppLogger
import navigation.ActivityNavigator
import app.order.tag.TagUtils
import app.pendingorder.PromotionGroupCalculator
import app.pendingorder.TableOrderActions
import app.pendingorder2.TableStatusDao
import thread.ThreadPool
import cn.leapad.valririo.checkout.vo.ActivityType
import cn.valririo.www.hostclient.communication.entity.NotifyInformation
import cn.valririo.www.hostclient.objects.AddPendingOrderParams
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkDiscountDetail
import cn.valririo.www.mo.SdkSaleGuider
import cn.valririo.www.mo.Ticket
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.scanningOrder.ScanningCodeTakeOrderFragment
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.history.HistoryOrderActivityNew
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.GsonUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketItem
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.math.BigDecimal

/**
 * 桌台点单流程辅助: 查询桌台状态、开台、以及历史单据复用为挂单.
 */
object TableOrderHelper {

    /** 判断桌台点单开关, 并查询指定桌台的桌台状态 */
    fun findTableStatus(tables: List<SdkRestaurantTable>?): TableStatus? {
        // Returns null before any database query when table ordering is switched off, so callers
        // get the same result as for a table with no stored status.
        if (!FeatureSwitch.isTableOrderEnabled()) return null
        if (tables == null || tables.isEmpty()) return null
        // Only the first table of the list is looked up; any further tables are ignored.
        val table = tables[0]
        val list: List<TableStatus> = TableStatusDao.getInstance()
            .query("tableUid=?", arrayOf(table.uid.toString()))
        // When several statuses match the table uid, the first row returned wins. openTable
        // differs: it prefers Ordered, then BookedUp, through pickTableStatus.
        return if (list.isNotEmpty()) list[0] else null
    }

    /**
     * 打开桌台订单.
     * @param scanningOrder true=扫码单流程, 先开台成功再进入扫码点单界面
     */
    fun openTable(
        baseActivity: BaseActivity,
        targetTable: SdkRestaurantTable,
        ticketGroupUid: Long,
        scanningOrder: Boolean,
        callback: (() -> Unit)?
    ) {
        // A one-element list is built because the selling data stores tables as a list; this list
        // is what applyTable or applyTableToOrder receives.
        val tables: ArrayList<SdkRestaurantTable> = ArrayList(1)
        tables.add(targetTable)
        if (scanningOrder) {
            // 建桌台 (扫码单) : 提交开台请求并打开扫码单点单界面
            val ts = targetTable.getTableStatus()
            // The table is updated and the screen shown only inside the success callback. A
            // disconnected host or a failed request leaves the table as it was and opens no
            // fragment.
            submitTableStatus(baseActivity, ts) { openedTableStatus ->
                targetTable.setTableStatus(openedTableStatus)
                targetTable.setSeatingFee(BigDecimal.ZERO)
                applyTable(targetTable, tables)
                val fragment: BaseFragment = ScanningCodeTakeOrderFragment.newInstance(targetTable)
                fragment.setResultListener(object : BaseFragment.FragmentResultListener {
                    override fun onResult(requestCode: Int, data: Intent?) {
                        // Result -1 closes the hosting activity with result -1, result 1 runs the
                        // caller's callback, and any other code does nothing.
                        if (requestCode == -1) {
                            baseActivity.setResult(-1)
                            baseActivity.finish()
                        } else if (requestCode == 1) {
                            callback?.invoke()
                        }
                    }
                })
                baseActivity.showFragment(fragment)
            }
        } else {
            // 查询该桌台已有的桌台状态
            val statusList = TableStatusDao.getInstance()
                .query("tableUid=?", arrayOf(targetTable.uid.toString()))
            // Statuses that are neither Ordered nor BookedUp are ignored, so in that case the
            // table opens with the fresh status filled in below.
            val tableStatus = pickTableStatus(statusList)
            if (tableStatus != null) {
                targetTable.setTableStatus(tableStatus)
            } else {
                // 没有已下单或已预订的状态, 以新的桌台状态开台
                targetTable.getTableStatus().uid = NumberUtil2.generateUid()
                targetTable.getTableStatus().pendingOrderUid = 0L
                targetTable.getTableStatus().createdDateTime = DateUtil.getDateTimeStr()
                targetTable.getTableStatus().busiCreateDateTime = DateUtil.getDateTimeStr()
                targetTable.setSeatingFee(BigDecimal.ZERO)
            }
            // Must run before navigation, so the order screen finds table, people count, guider,
            // remark and prepare mode already in the shared selling state.
            applyTableToOrder(targetTable, tables)
            ActivityNavigator.openTableOrder(
                baseActivity, targetTable, targetTable.getTableStatus().uid, null, ticketGroupUid, false
            )
        }
    }

    /** 向主机提交开台请求, 成功后执行回调 */
    private fun submitTableStatus(
        baseActivity: BaseActivity,
        tableStatus: TableStatus,
        callback: (TableStatus) -> Unit
    ) {
        val actions = TableOrderActions()
        // The request carries the clone from cloneEmptyTableStatus, not the table's own status
        // object; that clone is what the callback later receives.
        val status = actions.cloneEmptyTableStatus(tableStatus)

        val hostClientExtension: HostClientManager = HostClientManager.getInstance()
        // Checked before the loader is shown, so a disconnected host only produces a single-button
        // warning and the callback never runs.
        if (!hostClientExtension.isConnected()) {
            val warn = WarningDialogFragment.newInstance(
                baseActivity.getString(R.string.connect_host_fail)
            )
            warn.setSingleButton(true)
            warn.show(baseActivity)
            return
        }

        baseActivity.showLoading(R.string.client_hanging)
        val tag: String = baseActivity.tag + "_scanning_order_kaitai"
        actions.openTableWithCallback(tag, status, object : NotifyCallback {
            override fun onNotify(information: NotifyInformation) {
                // Loader and dialog changes are posted with runOnUiThread, so they run on the UI
                // thread whichever thread delivers the notification.
                baseActivity.runOnUiThread(Runnable {
                    baseActivity.hideLoading()
                    // Code 0 counts as success. Any other code shows the host's msg, or the
                    // pending_order_fail string when msg is null.
                    if (information.code == 0) {
                        callback.invoke(status)
                    } else {
                        val text = information.msg
                        val msg = if (text == null) baseActivity.getString(R.string.pending_order_fail) else text
                        val warn = WarningDialogFragment.newInstance(msg)
                        warn.setSingleButton(true)
                        warn.show(baseActivity)
                    }
                })
            }
        })
    }

    /** 将桌台/就餐人数/导购/备注/预备状态应用到当前销售数据 */
    private fun applyTableToOrder(targetTable: SdkRestaurantTable, tables: ArrayList<SdkRestaurantTable>) {
        val sellingData = AppState.sellingManager.state
        sellingData.restaurantTables = tables
        // Values are written straight into the shared selling state, replacing whatever the
        // previous order left there.
        sellingData.peopleCnt = targetTable.getTableStatus().peopleCount
        if (targetTable.getTableStatus().guiders != null) {
            // guiders holds a JSON array of SdkSaleGuider. Only its first entry becomes the
            // order's guider, and an empty array makes guiders[0] throw.
            val guiderListType: Type = object : TypeToken<List<SdkSaleGuider>>() {}.getType()
            var guiders: ArrayList<SdkSaleGuider> =
                GsonUtil.getInstance().fromJson(targetTable.getTableStatus().guiders, guiderListType)
            AppState.sellingManager.state.guider = GuiderConverter.toGuider(guiders[0])
        }
        AppState.sellingManager.state.remark = targetTable.getTableStatus().remark
        // remark and prepareMode are copied unconditionally, so earlier values are replaced even
        // by null or false.
        AppState.sellingManager.state.prepareMode = targetTable.getTableStatus().isPrepare
    }

    /** 将桌台信息应用到当前销售数据 */
    fun applyTable(table: SdkRestaurantTable, list: ArrayList<SdkRestaurantTable>) {
        // Public entry that only forwards to applyTableToOrder; the scan-code branch calls it
        // after the host accepts the opening.
        applyTableToOrder(table, list)
    }

    /** 选择合适的桌台状态: 优先已下单, 其次已预订 */
    private fun pickTableStatus(list: List<TableStatus>): TableStatus? {
        // Compares by identity against the TableInStatus constants. Ordered is searched over the
        // whole list first, and BookedUp only if none is found; e.g. [BookedUp A, Ordered B]
        // returns B.
        var valueOrNull: TableStatus? = list.firstOrNull { it.status === TableInStatus.Ordered }
        if (valueOrNull == null) {
            valueOrNull = list.firstOrNull { it.status === TableInStatus.BookedUp }
        }
        return valueOrNull
    }


    /**
     * Shows the loader on the caller's thread, then runs recalculation and submission on a
     * ThreadPool thread under the activity's tag; nothing here hides the loader again.
     */
    fun resubmitHistoryOrder(
        activity: HistoryOrderActivityNew,
        ticket: Ticket,
        ticketItems: List<SdkTicketItem>,
        selfService: Boolean
    ) {
        var promotionGroupTotal = BigDecimal.ZERO
        val sdkTicket = ticket.sdkTicket
        val discountDetails = sdkTicket.discountDetails
        if (discountDetails != null && discountDetails.isNotEmpty()) {
            for (dto in discountDetails) {
                val activityType = ActivityType.PROMOTION_GROUP.type
                if (dto.activityType != null && dto.activityType == activityType) {
                    // The first PROMOTION_GROUP discount detail gives the amount to spread: its
                    // activity-part original total minus its discount total, e.g. 100.00 - 20.00 =
                    // 80.00. Later matching details are skipped by the break.
                    promotionGroupTotal = dto.activityPartOriginalTotalAmount.subtract(dto.discountTotalAmount)
                    break
                }
            }
        }
        // One activity id is shared by every product the promotion-group amount is applied to.
        val activityId = NumberUtil2.generateUid()
        val products = ArrayList<Product>()
        for (item in ticketItems) {
            if (item.sdkProduct == null) continue
            // Items with either of these two product uids are left out of the new order, as are
            // items with no sdkProduct.
            if (item.sdkProduct.uid != 999912388869479999L && item.sdkProduct.uid != 88881238886947888L) {
                val product = SellingManager.fromTicketItem(item)
                if (product.tags != null && product.tags.isNotEmpty()) {
                    product.tags = TagUtils.copyTags(product.tags)
                }
                // The amount is applied only when the ticket-level value is positive, and only to
                // products that already carry a PROMOTION_GROUP discount detail. The variable
                // named calculator holds that detail.
                if (promotionGroupTotal > BigDecimal.ZERO) {
                    val productDiscountDetails: List<SdkDiscountDetail>? = product.discountDetails
                    if (productDiscountDetails != null && productDiscountDetails.isNotEmpty()) {
                        val calculator = productDiscountDetails.firstOrNull { "PROMOTION_GROUP" == it.discountType }
                        if (calculator != null) {
                            PromotionGroupCalculator().applyToProduct(product, promotionGroupTotal, BigDecimal.ONE, activityId)
                        }
                    }
                }
                products.add(product)
            }
        }
        val actions = TableOrderActions()
        val sellingData = SellingData()
        sellingData.products = products
        // products and originalProducts refer to the same list.
        sellingData.originalProducts = products
        // A null people count becomes 0.
        sellingData.peopleCnt = ticket.sdkTicket.peopleNum ?: 0
        sellingData.restaurantTables = ticket.sdkRestaurantTables
        val sdkRestaurantTables = ticket.sdkRestaurantTables.orEmpty()
        // The ticket's tables (a ticket without tables has none, nor people) are submitted with no table status.
        for (table in sdkRestaurantTables) {
            table.tableStatus = null
        }
        sellingData.customer = ticket.sdkTicket.sdkCustomer
        activity.showLoading(R.string.client_hanging)
        ThreadPool.getInstance().execute {
            // Recalculation runs before the amount is logged and the order submitted, so both the
            // log and the submitted data show recalculated values.
            actions.recalculateSelling(sellingData, sellingData.customer, products, null)
            AppLogger.getInstance().info("中餐分机>反结账复用挂单")
            AppLogger.getInstance().info("中餐分机>sellingData amount>" + TextUtil.formatAmount(sellingData.amount))
            // Two fresh uids open the parameter list. selfService comes from the caller, and the
            // other nulls, zeros and flags are passed as they stand.
            val params = AddPendingOrderParams(
                NumberUtil2.generateUid(),
                NumberUtil2.generateUid(),
                null,
                0L,
                null,
                false,
                false,
                false,
                selfService,
                0L,
                true,
                false
            )
            val tag: String = activity.tag
            actions.submitPendingOrder(tag, sellingData, params)
        }
    }
}
