package order

import app.host.HostClientManager
import app.host.NotifyCallback
import app.pendingorder.TableOrderActions
import app.pendingorder2.TableStatusDao
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hostclient.communication.entity.NotifyInformation
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.vo.SdkRestaurantTable
import res.StringRes2
import java.math.BigDecimal

/** The pending orders and table openings of the ordering screen, through the host. */
class PendingOrderService {
    private val actions = TableOrderActions()

    /** The local order uid a self-service order number stands for (its digits); 0 without one. */
    fun getLocalOrderUid(orderNo: String?): Long = actions.parseSourceNumberUid(orderNo)

    /** Asks the host for these orders' state; onResult gets its code (0 done) and message on the main thread. */
    fun queryOrderState(tag: String, orderUids: List<Long>, onResult: (Int, String) -> Unit) {
        actions.queryPendingOrders(tag, orderUids, onResult)
    }

    /**
     * Opens a joined table: its status is booked with the people count and kept here, and sent to the host. Gives
     * the status, whether its seat-fee products must be picked first (the table charges a seat fee), and a message
     * for the user when the host can't be reached.
     */
    fun openTable(table: SdkRestaurantTable, peopleCount: String, prepare: Boolean, combined: Boolean): Triple<TableStatus, Boolean, String?> {
        val status = table.tableStatus ?: TableStatus().apply { tableUid = table.uid }
        status.status = TableInStatus.BookedUp
        status.peopleCount = peopleCount.toIntOrNull() ?: 0
        status.isPrepare = prepare
        table.tableStatus = status
        TableStatusDao.getInstance().insertOrUpdate(status)
        val manager = HostClientManager.getInstance()
        val msg = if (manager.isConnected) null else ManagerApp.getApp().getString(StringRes2.connect_host_fail)
        if (msg == null) {
            actions.openTableWithCallback("openTable", status, object : NotifyCallback {
                override fun onNotify(notifyInformation: NotifyInformation) {}
            })
        }
        val needProducts = (table.seatingFee ?: BigDecimal.ZERO).signum() > 0
        return Triple(status, needProducts, msg)
    }
}
