/*
 * Syncs tickets named in a notification payload into local storage. Each parsed ticket is checked
 * against the local ticket table on a pool thread. Only tickets with no stored match by uid or sn
 * go on to the main thread, where a detail query is built with success and error listeners. A
 * successful, valid result is cached and a refresh event is posted, while every failure path only
 * logs.
 */
package ticket

import app.belrero.RefundApi
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.vo.SdkTicketAdd
import com.android.volley.Response
import com.android.volley.VolleyError
import app.db.TicketDao
import logger.AppLogger
import thread.ThreadPool
import cn.valririo.www.app.AppState

object TicketSyncManager {

    /**
     * A blank, malformed or identifier-less payload parses to nothing and schedules no work; each
     * remaining ticket gets its own pool task.
     */
    fun syncFromNotification(content: String?) {
        val tickets = TicketSystemNotificationContent.Parser.parse(content)
        if (tickets.isEmpty()) return
        tickets.forEach { ticket ->
            scheduleSync(ticket)
        }
    }

    private fun scheduleSync(ticketInfo: TicketInfo) {
        ThreadPool.getInstance().execute(Runnable {
            checkLocalThenFetch(ticketInfo)
        })
    }

    /**
     * Runs on a pool thread so the database lookups stay off the main thread; the fetch is then
     * handed to the main handler.
     */
    private fun checkLocalThenFetch(ticketInfo: TicketInfo) {
        try {
            // A ticket already stored under its uid or sn is not fetched again.
            if (hasExistingTicket(ticketInfo)) {
                return
            }
            ManagerApp.getInstance().handler.post {
                fetchTicketOnMain(ticketInfo)
            }
        } catch (e: Exception) {
            // Any exception from the lookup is logged, and the ticket is dropped without a fetch.
            AppLogger.getInstance().log("Sync 511 检查本地单据异常，uid:${ticketInfo.uid}, sn:${ticketInfo.sn}, error:${e.message ?: "unknown"}")
        }
    }

    private fun hasExistingTicket(ticketInfo: TicketInfo): Boolean {
        // The uid is checked first, and the sn only when no uid match exists.
        if (ticketInfo.uid > 0) {
            val list = TicketDao.getInstance().queryTickets("uid=?", arrayOf(ticketInfo.uid.toString()))
            if (list.isNotEmpty()) return true
        }
        if (!ticketInfo.sn.isNullOrBlank()) {
            val list = TicketDao.getInstance().queryTickets("sn=?", arrayOf(ticketInfo.sn))
            if (list.isNotEmpty()) return true
        }
        return false
    }

    private fun fetchTicketOnMain(ticketInfo: TicketInfo) {
        fetchTicket(ticketInfo)
    }

    private fun fetchTicket(ticketInfo: TicketInfo) {
        // A userId of 0 or less falls back to the current account's userId.
        val userId = if (ticketInfo.userId > 0) ticketInfo.userId else AppState.valririoAccount.userId
        // A positive uid decides the lookup; otherwise sn is used, which the parser guarantees is
        // non-blank here.
        val request = if (ticketInfo.uid > 0) {
            RefundApi.queryTicketDetailsByUid(userId, ticketInfo.uid)
        } else {
            RefundApi.queryTicketDetailsBySn(userId, ticketInfo.sn ?: "")
        }

        request
            .setListener(Response.Listener { response -> onFetchSuccess(ticketInfo, response) })
            .setErrorListener(Response.ErrorListener { error -> onFetchError(ticketInfo, error) })
    }

    private fun onFetchSuccess(ticketInfo: TicketInfo, response: ApiRespondData<SdkTicketAdd>) {
        if (!response.isSuccess) {
            AppLogger.getInstance().log("Sync 511 拉取单据失败，uid:${ticketInfo.uid}, sn:${ticketInfo.sn}, msg:${response.allErrorMessage}")
            return
        }
        val result = response.result
        // Only an SdkTicketAdd with a positive uid is cached, and the callback given to
        // cacheTicketAdd posts the refresh event.
        if (result is SdkTicketAdd && result.uid > 0) {
            CacheStore.cacheTicketAdd(ManagerApp.getInstance(), result) {
                BusProvider.getInstance().post(RefreshEvent(54))
            }
        } else {
            AppLogger.getInstance().log("Sync 511 拉取单据数据异常，uid:${ticketInfo.uid}, sn:${ticketInfo.sn}")
        }
    }

    private fun onFetchError(ticketInfo: TicketInfo, error: VolleyError?) {
        AppLogger.getInstance().log("Sync 511 拉取单据网络异常，uid:${ticketInfo.uid}, sn:${ticketInfo.sn}, error:${error?.message ?: "unknown"}")
    }
}
