package cn.valririo.www.valririo_pos_android_new.activity.history

import android.content.Intent
import app.pendingorder2.TableStatusDao
import cn.valririo.www.app.AppState
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketItem

/**
 * The table steps the history screen takes: the stored status of a ticket's table, going back to
 * ordering for a table, and reusing a reversed ticket's items. (app.tableorder.TableOrderHelper
 * does the same through the take-order screens, which are not yet in the build.)
 */
object HistoryTableActions {

    private const val TAKE_ORDER_ACTIVITY = "cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.EvvoVelTakeOrderActivity"

    /** The stored status of the first table, or null (none stored, or table ordering off). */
    fun findTableStatus(tables: List<SdkRestaurantTable>?): TableStatus? {
        if (!FeatureSwitch.isTableOrderEnabled() || tables.isNullOrEmpty()) return null
        return TableStatusDao.getInstance().query("tableUid=?", arrayOf(tables[0].uid.toString())).firstOrNull()
    }

    /** Opens the table's take-order screen (scan-code ordering when scanningOrder) for the ticket group; callback runs once it is open. */
    fun openTable(activity: BaseActivity, table: SdkRestaurantTable, ticketGroupUid: Long, scanningOrder: Boolean, callback: (() -> Unit)?) {
        val intent = Intent().setClassName(activity, TAKE_ORDER_ACTIVITY)
        intent.putExtra("argu_table", table)
        table.tableStatus?.let { intent.putExtra("tableStatusUid", it.uid) }
        intent.putExtra("ticketGroupUid", ticketGroupUid)
        intent.putExtra("scanningOrder", scanningOrder)
        activity.startActivity(intent)
        callback?.invoke()
    }

    /** The reversed ticket's items become the current sale again (with its member). */
    fun resubmitHistoryOrder(activity: HistoryOrderActivityNew, ticket: Ticket, ticketItems: List<SdkTicketItem>, selfService: Boolean) {
        AppState.sellingManager.loadTicketItems(ticket, ticketItems, true)
    }
}
