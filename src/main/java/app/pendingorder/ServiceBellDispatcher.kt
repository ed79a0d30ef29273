/*
 * Turns a synced service-bell call into a ServiceBell for a matching table, announces it by voice
 * and posts a refresh event. dispatchServiceBell checks only for a logged-in cashier, then hands
 * the work to the thread pool. buildAndPublishBell matches the bell's tableNo against table uids
 * and links the bell to the table's first table status. It starts playback three times and posts
 * refresh event type 62 with the bell attached. Nothing is announced or posted when no table or no
 * table status matches.
 */
package app.pendingorder

import android.content.Intent

import cn.leapad.valririo.sync.entity.SyncTableServiceBell
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hostclient.objects.ServiceBell
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.TextUtil
import cn.valririo.www.util.VoiceUtil

import app.db.RestaurantTableDao
import app.pendingorder2.TableStatusDao
import res.StringRes2
import cn.valririo.www.app.AppState
import thread.ThreadPool

/** 呼叫服务铃事件派发：匹配餐台生成 ServiceBell -> 播放语音 -> 发送刷新事件 */
object ServiceBellDispatcher {

    @JvmStatic
    fun dispatchServiceBell(tableServiceBell: SyncTableServiceBell) {
        // With no logged-in cashier, or a cashier uid of 0, the bell is dropped silently.
        val loginCashier = AppState.cashierData.loginCashier ?: return
        val userId = loginCashier.uid
        if (userId == 0L) return

        // Database lookups, voice playback and the event post all run on a pool thread, not on the
        // caller's thread.
        ThreadPool.getInstance().execute(Runnable { buildAndPublishBell(userId, tableServiceBell) })
    }

    private fun buildAndPublishBell(userId: Long, tableServiceBell: SyncTableServiceBell) {
        var serviceBell: ServiceBell? = null
        // The tables this cashier is in charge of are searched first, comparing each table uid as
        // text with tableNo.
        val restaurantTables = RestaurantTableDao.getInstance().queryInChargeTables(userId)
        // The fallback below runs only when the cashier has no in-charge tables at all. If the
        // cashier has tables but none match, no bell is built.
        if (restaurantTables.isNotEmpty()) {
            restaurantTables.firstOrNull { it.uid.toString() == tableServiceBell.tableNo }?.let { table ->
                serviceBell = ServiceBell().apply {
                    uid = NumberUtil2.generateUid()
                    // The bell's userId is the SDK user id narrowed to Int, not the cashier uid
                    // used for the lookup.
                    this.userId = AppState.sdkUser.id.toInt()
                    tableUid = table.uid
                    tableNo = table.number
                    serviceItems = tableServiceBell.serviceItems
                    syncDateTime = tableServiceBell.syncTime
                    createdDateTime = DateUtil.getDateTimeStr()
                    updatedDateTime = DateUtil.getDateTimeStr()
                }
            }
        } else {
            val tables = RestaurantTableDao.getInstance().query("uid=?", arrayOf(tableServiceBell.tableNo))
            if (tables.isNotEmpty()) {
                val table = tables[0]
                serviceBell = ServiceBell().apply {
                    uid = NumberUtil2.generateUid()
                    this.userId = AppState.sdkUser.id.toInt()
                    tableUid = table.uid
                    tableNo = table.number
                    serviceItems = tableServiceBell.serviceItems
                    syncDateTime = tableServiceBell.syncTime
                    createdDateTime = DateUtil.getDateTimeStr()
                    updatedDateTime = DateUtil.getDateTimeStr()
                }
            }
        }

        serviceBell?.let { bell ->
            if (bell.serviceItems.isNullOrEmpty()) {
                bell.serviceItems = TextUtil.getString(StringRes2.service_call)
            }

            val tableStatusList = TableStatusDao.getInstance().query(
                "tableUid=?",
                arrayOf(bell.tableUid.toString())
            )
            // Without a table status row for the table, the bell is neither announced nor posted.
            if (tableStatusList.isNotEmpty()) {
                // When several rows exist, the first row returned is used.
                bell.tableStatusUid = tableStatusList[0].uid
                // Voice playback is started before the refresh event is posted.
                playBellVoice(bell, 3)

                val refreshEvent = RefreshEvent().apply {
                    type = 62
                    data = Intent().apply { putExtra("data", bell) }
                }
                BusProvider.getInstance().post(refreshEvent)
            }
        }
    }

    private fun playBellVoice(serviceBell: ServiceBell, playTimes: Int) {
        // The count goes down with each call. Each repeat is started from the callback given to
        // speak, whose arguments are ignored, so a count of 3 gives three announcements in
        // sequence.
        if (playTimes <= 0) return
        val announcement = ManagerApp.getInstance().getString(
            StringRes2.service_bell_voice_broadcast,
            serviceBell.tableNo
        )
        VoiceUtil.speak(ManagerApp.getInstance(), announcement) { _, _ ->
            playBellVoice(serviceBell, playTimes - 1)
        }
    }
}
