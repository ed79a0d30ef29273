package takeorder

import android.app.Activity
import android.content.Intent
import app.checkout.SellingData
import app.host.HostClientManager
import app.pendingorder.PendingOrderNotifyHandler
import app.pendingorder2.PendingOrderDao
import app.pendingorder2.PendingOrderItemDao
import app.pendingorder2.TableStatusDao
import cn.valririo.www.app.AppState
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData
import cn.valririo.www.hostclient.objects.AddPendingOrderParams
import cn.valririo.www.hostclient.objects.PendingOrderExtend
import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.hostclient.objects.request.AddPendingOrderRequest
import cn.valririo.www.hostclient.objects.request.LianTaiOrderRequest
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.ConfigFactory
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.DataFactory
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.EvvoVelTakeOrderActivity
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.GroupStateFactory
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.RecordFactory
import state.TakeOrderState
import java.math.BigDecimal

/**
 * What the table ordering screen (EvvoVelTakeOrderActivity) does with its order: places it on the table through
 * the host (locked while it is placed when the host is there), keeps what the host accepted, checks out, and
 * gives the table back when the screen is left.
 */
object TakeOrderHelper {
    private var lockedStatus: TableStatus? = null
    private var checkoutAfterOrder = false

    /** The screen opens: its tables are being opened, so product picks and refreshes wait (busy). */
    @JvmStatic
    fun init() {
        TakeOrderState.clear()
        TakeOrderState.setBusy(true)
        checkoutAfterOrder = false
    }

    /** The screen goes: nothing of it is kept. */
    @JvmStatic
    fun reset() {
        TakeOrderState.clear()
        checkoutAfterOrder = false
    }

    @JvmStatic
    fun finishTableOpening() {
        TakeOrderState.setBusy(false)
    }

    /** Each dish of the sale with its quantity (same names summed), for the detail list. */
    @JvmStatic
    fun getDetailMap(): LinkedHashMap<String, BigDecimal> {
        val map = LinkedHashMap<String, BigDecimal>()
        for (product in AppState.sellingManager.state.products) {
            val name = product.sdkProduct.name ?: continue
            map[name] = (map[name] ?: BigDecimal.ZERO).add(product.qty)
        }
        return map
    }

    /** The table's order so far (stored here) comes back to the screen; true when the table has one. */
    @JvmStatic
    fun restore(activity: EvvoVelTakeOrderActivity): Boolean {
        val status = activity.table.tableStatus ?: return false
        if (status.pendingOrderUid <= 0) return false
        val order = PendingOrderDao.queryByUid(status.pendingOrderUid) ?: return false
        val items = PendingOrderItemDao.getInstance().queryItems("pendingOrderUid=?", arrayOf(order.uid.toString()))
        activity.pendingOrderExtend = PendingOrderExtend(order, items)
        activity.productList = activity.RecordFactory().toProducts(items)
        return true
    }

    /** The sale's dishes go to the table as its pending order (added to the order it has); the host answers. */
    @JvmStatic
    fun placeOrder(activity: EvvoVelTakeOrderActivity) {
        val state = AppState.sellingManager.state
        if (activity.isRequesting || state.products.isEmpty()) return
        val status = activity.table.tableStatus ?: TableStatus().apply {
            uid = activity.tableStatusUid
            tableUid = activity.table.uid
            this.status = TableInStatus.BookedUp
        }.also { activity.table.tableStatus = it }
        if (state.restaurantTables.isNullOrEmpty()) {
            state.restaurantTables = arrayListOf(activity.table)
        }
        activity.isRequesting = true
        activity.showLoading()
        // tables joined on the screen are linked at the host first (2100); its answer places the order
        if (activity.combinedTables.size > 1 && activity.pendingProducts == null) {
            activity.pendingProducts = ArrayList(state.products)
            linkTables(activity)
            return
        }
        if (HostClientManager.getInstance().isConnected && lockedStatus == null) {
            activity.GroupStateFactory().lockOrder(status) { code, msg ->
                if (code == 0) {
                    lockedStatus = status
                    submit(activity, status)
                } else {
                    activity.hideLoading()
                    activity.isRequesting = false
                    activity.showHangFailed(msg)
                }
            }
        } else {
            submit(activity, status)
        }
    }

    /**
     * The joined tables are linked at the host (2100) as the table screen links them, the screen's table leading (a
     * table without a status booked on a new one); the host's change (the grouped statuses) is kept here.
     */
    private fun linkTables(activity: EvvoVelTakeOrderActivity) {
        val request = LianTaiOrderRequest().apply { models = ArrayList() }
        val tables = listOf(activity.table) + activity.combinedTables.filter { it.uid != activity.table.uid }
        for (table in tables) {
            val tableStatus = table.tableStatus ?: TableStatus().apply {
                uid = NumberUtil2.generateUid()
                tableUid = table.uid
                this.status = TableInStatus.BookedUp
                sourceType = PendingOrderSourceType.Normal
            }.also { table.tableStatus = it }
            request.models.add(AddPendingOrderRequest().apply { this.tableStatus = tableStatus })
        }
        val data = ActionRequestCallbackData(2100, activity.tag)
        data.sellingData = SellingData().apply { restaurantTables = tables }
        HostClientManager.getInstance().sendAction(data, request) { information ->
            if (information.code == 0 && information.actionItem != null) {
                PendingOrderNotifyHandler.getInstance()?.storeHostChange(information.actionItem.actionData)
            }
        }
    }

    private fun submit(activity: EvvoVelTakeOrderActivity, status: TableStatus) {
        val params = AddPendingOrderParams(0L, NumberUtil2.generateUid(), PendingOrderSourceType.Normal, 0L, null,
            status.pendingOrderUid > 0, false, false, true, 0L, false, status.isPrepare)
        activity.pendingOrderExtend = activity.ConfigFactory().submitPendingOrder(activity.tag, AppState.sellingManager.state, params)
    }

    /** Checkout: the dishes are ordered first, then the table's orders are taken into the sale for payment. */
    @JvmStatic
    fun checkout(activity: EvvoVelTakeOrderActivity) {
        if (activity.isRequesting) return
        if (AppState.sellingManager.state.products.isEmpty()) {
            if (activity.pendingOrderExtend != null) {
                checkoutAfterOrder = true
                onActionSucceeded(activity, 1004)
            }
            return
        }
        checkoutAfterOrder = true
        placeOrder(activity)
    }

    /**
     * The host accepted the action: the order it holds is kept here and the table shows ordered; the new dishes
     * leave the cart and the screen closes (after checkout the orders are in the sale, result "checkout").
     */
    @JvmStatic
    fun onActionSucceeded(activity: EvvoVelTakeOrderActivity, actionType: Int) {
        activity.isRequesting = false
        val extend = activity.pendingOrderExtend
        val order = extend?.order
        val status = activity.table.tableStatus
        if (order != null && status != null) {
            PendingOrderDao.insertOrUpdateExtend(extend)
            status.pendingOrderUid = order.uid
            status.status = TableInStatus.Ordered
            TableStatusDao.getInstance().insertOrUpdate(status)
        }
        AppState.sellingManager.clearShoppingCart()
        AppState.sellingManager.groupProducts.clear()
        val data = Intent()
        if (checkoutAfterOrder && extend != null && status != null) {
            // a joined table checks out its group: the group's statuses with the orders stored on them
            val statuses = TableStatusDao.getInstance().queryGroup(status)
            val extends = statuses.flatMap { PendingOrderDao.queryOrders("tableStatusUid=?", arrayOf(it.uid.toString())) }.map {
                PendingOrderExtend(it, PendingOrderItemDao.getInstance().queryItems("pendingOrderUid=?", arrayOf(it.uid.toString())))
            }
            activity.DataFactory().loadTableOrders(statuses, extends, AppState.sellingManager.state.customer, activity.table)
            AppState.sellingManager.startCheckout()
            data.putExtra("checkout", true)
            // the sale now holds the table's orders to pay: the screen leaves it as it goes (releaseSelling)
            activity.isTakeOrderMode = false
        }
        activity.recordExit("${activity.tag} action $actionType done")
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

    /** The screen's own order action (1004) was accepted. */
    @JvmStatic
    fun onOrderSubmitted(activity: EvvoVelTakeOrderActivity) {
        onActionSucceeded(activity, 1004)
    }

    /**
     * The host answered with the orders it now holds (2100, 2104): they are kept here, then as a success; the link of
     * the tables joined for an order (2100) places the order.
     */
    @JvmStatic
    fun onPendingOrderExtendsResult(activity: EvvoVelTakeOrderActivity, actionType: Int, extends: List<PendingOrderExtend>?) {
        if (actionType == 2100 && activity.pendingProducts != null && !activity.hasLinkedTables) {
            // the tables are linked: the order goes on the leading table's status, now grouped, as one order
            activity.hasLinkedTables = true
            val linked = TableStatusDao.getInstance().query("uid=?", arrayOf(activity.table.tableStatus.uid.toString())).firstOrNull()
            listOfNotNull(activity.table.tableStatus, AppState.sellingManager.state.restaurantTables?.firstOrNull()?.tableStatus)
                .forEach { it.groupUid = linked?.groupUid ?: it.groupUid }
            activity.isRequesting = false
            placeOrder(activity)
            return
        }
        extends?.forEach { PendingOrderDao.insertOrUpdateExtend(it) }
        extends?.firstOrNull()?.let { activity.pendingOrderExtend = it }
        onActionSucceeded(activity, actionType)
    }

    /** The order action timed out: the host is asked how the order stands. */
    @JvmStatic
    fun onOrderTimeout(activity: EvvoVelTakeOrderActivity) {
        activity.pendingOrderService.queryOrderState(activity.tag, listOf(activity.localOrderUid)) { code, msg ->
            activity.hideLoading()
            activity.isRequesting = false
            if (code == 0) onOrderSubmitted(activity) else activity.showHangFailed(msg)
        }
    }

    /** Syncing with the host failed: the order is sent again. */
    @JvmStatic
    fun retrySync(activity: EvvoVelTakeOrderActivity) {
        placeOrder(activity)
    }

    /** The lock this screen took on the table's order is given back. */
    @JvmStatic
    fun unlockOrder(activity: EvvoVelTakeOrderActivity) {
        val status = lockedStatus ?: return
        lockedStatus = null
        activity.GroupStateFactory().unlockOrder(status)
    }

    /** Tables joined for an order that failed are given back (their opened statuses dropped). */
    @JvmStatic
    fun rollbackCombinedTables(activity: EvvoVelTakeOrderActivity) {
        for (table in activity.combinedTables) {
            val status = table.tableStatus ?: continue
            if (table.uid != activity.table.uid) {
                activity.tableStatusService.releaseTableStatus(status)
            }
        }
        activity.hasLinkedTables = false
        activity.pendingProducts = null
    }

    /** Before the screen is left: joined tables not ordered on are given back and the order unlocked. */
    @JvmStatic
    fun releaseBeforeExit(activity: EvvoVelTakeOrderActivity) {
        if (activity.hasLinkedTables && activity.pendingProducts == null) {
            rollbackCombinedTables(activity)
        }
        unlockOrder(activity)
    }

    /** The new dishes are taken off the cart. */
    @JvmStatic
    fun clear(activity: EvvoVelTakeOrderActivity) {
        AppState.sellingManager.clearShoppingCart()
        AppState.sellingManager.groupProducts.clear()
        activity.refreshSaleList(true)
    }
}
