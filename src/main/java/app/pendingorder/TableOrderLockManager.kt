/*
 * Keeps table order locks (lockCode 1) and pay locks (lockCode 2) in step between this client and
 * the host. Most public calls build one TableLockRequest from TableStatus rows and stamp it with
 * the logged-in cashier. They send it through sendLockRequest and record the reply in
 * TableLockStore: an accepted lock saves its rows, an accepted unlock goes to markUnlocked, and a
 * failed unlock is saved with sendHostUnlockError=1. unlockOnAppStart and unlockOnTimer read those
 * stored rows back and resend them through retryUnlockAll, so the store is the state shared
 * between the sending and retry paths.
 */
package app.pendingorder

import app.host.HostClientManager
import app.host.NotifyCallback
import app.pendingorder2.TableLockStore
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hostclient.communication.common.NotifyType
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData
import cn.valririo.www.hostclient.communication.entity.NotifyInformation
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.hostclient.objects.request.LocalTableRowModel
import cn.valririo.www.hostclient.objects.request.TableLockRequest
import cn.valririo.www.util.JsonUtil
import app.db.DatabaseHelper
import logging.AppLog
import logger.AppLogger
import cn.valririo.www.app.AppState
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds no table state of its own: only the reply-tag counter lives here, and all lock rows live
 * in TableLockStore.
 */
class TableOrderLockManager {

    private val tag = "OrderLockManager"

    /**
     * Counter behind the per-request reply tags; it is atomic, so sends from different threads on
     * this instance never get the same number.
     */
    private val requestSeq = AtomicInteger()


    /**
     * Builds one row for both the request and the store: table uid, status uid and rowVersion are
     * copied from the TableStatus, and lockCode picks order (1) or pay (2) handling. Nothing is
     * saved here.
     */
    private fun createLockModel(lockCode: Int, tableStatus: TableStatus): LocalTableRowModel {

        val tableLockModel = LocalTableRowModel(tableStatus.tableUid, tableStatus.uid, tableStatus.rowVersion)

        tableLockModel.lockCode = lockCode

        return tableLockModel

    }

    /**
     * Called only after the host accepts a lock. It clears sendHostUnlockError so the timer query,
     * which selects sendHostUnlockError=1, skips the row, then stores the row in TableLockStore.
     */
    private fun markHostUnlocked(model: LocalTableRowModel) {
        model.sendHostUnlockError = 0
        saveLockModel(model)
    }

    private fun sendLockRequest(actionType: Int, request: TableLockRequest, callback: ((Int, String) -> Unit)?) {
        // Replies are matched by a per-request tag and the action type, so only the reply to this
        // request reaches this callback. It runs on the notifying thread, so public
        // callers post to the app handler themselves.
        val requestTag = "$tag-${requestSeq.incrementAndGet()}"
        // Each call takes a fresh tag; for example, the third send on this instance is tagged
        // "OrderLockManager-3".
        HostClientManager.getInstance().sendAction(ActionRequestCallbackData(actionType, requestTag), request, object : NotifyCallback {
            override fun onNotify(notifyInformation: NotifyInformation) {
                val data = notifyInformation.callbackData
                if (notifyInformation.notifyType == NotifyType.NOTIFY_ACTION &&
                    data.actionTag == requestTag &&
                    data.actionType == actionType) {
                    // code and msg pass through unchanged; every caller treats code 0 as success
                    // and any other value as failure.
                    callback?.invoke(notifyInformation.code, notifyInformation.msg)
                }
            }
        })
    }

    /**
     * Records one unlock outcome per row. On success the row goes to dao.markUnlocked. On failure
     * it is saved with sendHostUnlockError=1, which unlockOnTimer selects together with
     * enableUnlock=1, so the row is resent on a later tick.
     */
    private fun applyHostUnlock(model: LocalTableRowModel, hostUnlock: Boolean) {
        if (hostUnlock) {
            TableLockStore.dao.markUnlocked(model)
        } else {
            model.sendHostUnlockError = 1
            TableLockStore.dao.save(model)
        }
    }

    /**
     * Order locks (lockCode 1) and pay locks (lockCode 2) use different unlock actions, so they go
     * as two requests. Rows with any other lockCode are ignored. On a non-zero code the rows are
     * stored with sendHostUnlockError=1, so the timer retries them.
     */
    private fun retryUnlockAll(lockData: List<LocalTableRowModel>) {
        AppLog.debug(tag, "----------unlockBoothAll------")
        //订单再次解锁
        val orderUnlockData = lockData.filter { it.lockCode == 1 }
        val payUnlockData = lockData.filter { it.lockCode == 2 }

        if (orderUnlockData.isNotEmpty()) {
            val tableLockRequest = TableLockRequest()
            // With no logged-in cashier these safe calls leave name and uid null instead of
            // throwing.
            tableLockRequest.cashierName = AppState.cashierData?.loginCashier?.name
            tableLockRequest.cashierUid = AppState.cashierData?.loginCashier?.uid
            tableLockRequest.lockData.addAll(orderUnlockData)
            // This callback is not posted to a handler, so the store writes happen on the
            // notifying thread. The reply carries one code for the whole request, so every row in
            // the batch gets the same outcome.
            sendLockRequest(7002, tableLockRequest) { code, _ ->
                orderUnlockData.forEach {
                    applyHostUnlock(it, code == 0)
                }
                if (code == 0) {
                    AppLog.debug(tag, "---unlockBoothAll---订单锁解锁成功：")

                }
            }
        }

        //支付再次解锁
        if (payUnlockData.isNotEmpty()) {
            val tableLockRequest = TableLockRequest()
            tableLockRequest.cashierName = AppState.cashierData.loginCashier?.name
            tableLockRequest.cashierUid = AppState.cashierData.loginCashier?.uid
            tableLockRequest.lockData.addAll(payUnlockData)
            // Pay locks are released with action 7006; the rows follow the same single-outcome
            // rule as the order batch above.
            sendLockRequest(7006, tableLockRequest) { code, _ ->
                payUnlockData.forEach {
                    applyHostUnlock(it, code == 0)
                }
                if (code == 0) {
                    AppLog.debug(tag, "---unlockBoothAll---支付锁解锁成功：")

                }
            }
        }
    }

    /**
     * 付款加锁
     */
    fun lockOrderNoUnlock(tableStatus: TableStatus) {
        // No request is sent; the pay lock row is only stored locally.
        val tableLockModel = createLockModel(2, tableStatus)
        // enableUnlock=0 keeps this row out of both retry queries, which select enableUnlock=1, so
        // it is never resent as an unlock.
        tableLockModel.enableUnlock = 0
        saveLockModel(tableLockModel)
    }

    /**
     * 订单加锁
     */
    fun lockOrder(tableStatus: TableStatus, callback: ((Int, String) -> Unit)?) {

        val tableLockRequest = TableLockRequest()

        // loginCashier is read without safe calls, so a logged-in cashier is a precondition here.
        tableLockRequest.cashierName = AppState.cashierData.loginCashier.name
        tableLockRequest.cashierUid = AppState.cashierData.loginCashier.uid

        //订单加锁
        val orderTableLockModel = createLockModel(1, tableStatus)
        tableLockRequest.lockData.add(orderTableLockModel)

        // On success the row is stored with sendHostUnlockError=0; on failure nothing is stored.
        // In both cases the caller's callback is posted to the app handler and runs there, not on
        // the notifying thread.
        sendLockRequest(7001, tableLockRequest) { code, msg ->
            if (code == 0) {
                markHostUnlocked(tableLockRequest.lockData[0] as LocalTableRowModel)
            }

            ManagerApp.getInstance().getHandler().post { callback?.invoke(code, msg) }
        }
        AppLogger.getInstance().logInfo("订单加锁 actionType=7001,tableUid=${tableStatus.tableUid}")
        AppLog.info("订单加锁 actionType=7001, tableUid=${tableStatus.tableUid}")

    }

    /**
     * 订单批量加锁
     */
    fun lockOrderBatch(tableStatuses: List<TableStatus>, nextAction: ((Int, String) -> Unit)?) {
        // An empty list succeeds at once with (0, "") and sends nothing. Here nextAction runs
        // synchronously on the caller's thread and is not posted like the reply path.
        if (tableStatuses.isEmpty()) {
            nextAction?.invoke(0, "")
            return
        }

        val tableLockRequest = TableLockRequest()

        tableLockRequest.cashierName = AppState.cashierData.loginCashier.name
        tableLockRequest.cashierUid = AppState.cashierData.loginCashier.uid

        // All statuses share one request, so the host answers once: with three statuses, code 0
        // stores all three rows and any other code stores none.
        tableLockRequest.lockData.addAll(tableStatuses.map { tableStatus ->
            createLockModel(1, tableStatus)
        })

        sendLockRequest(7001, tableLockRequest) { code, msg ->
            if (code == 0) {
                tableLockRequest.lockData.forEach { markHostUnlocked(it as LocalTableRowModel) }
            }
            ManagerApp.getInstance().getHandler().post { nextAction?.invoke(code, msg) }
        }
        AppLogger.getInstance().logInfo("订单批量加锁 actionType=7001,tableStatusUids=${tableStatuses.map { it.uid }}")

    }

    /**
     * 释放订单锁
     */
    fun unlockOrder(tableStatus: TableStatus, callback: ((Int, String) -> Unit)? = null) {

        val tableLockRequest = TableLockRequest()

        tableLockRequest.cashierName = AppState.cashierData.loginCashier.name
        tableLockRequest.cashierUid = AppState.cashierData.loginCashier.uid

        val orderTableLockModel = createLockModel(1, tableStatus)
        tableLockRequest.lockData.add(orderTableLockModel)

        // Unlike the lock calls, the store is written on both outcomes: success goes to
        // markUnlocked, and failure is saved for the timer. Since callback defaults to null,
        // callers that pass none still get the store updated.
        sendLockRequest(7002, tableLockRequest) { code, msg ->
            applyHostUnlock(tableLockRequest.lockData[0] as LocalTableRowModel, code == 0)

            ManagerApp.getInstance().getHandler().post { callback?.invoke(code, msg) }
        }
        AppLogger.getInstance().logInfo("释放订单锁 actionType=7002, tableUid=${tableStatus.tableUid}")
        AppLog.info("释放订单锁 actionType=7002, tableUid=${tableStatus.tableUid}")
    }

    /**
     * 批量释放订单锁
     */

    fun unlockOrderBatch(tableStatuses: List<TableStatus>, nextAction: ((Int, String) -> Unit)? = null) {
        // Same empty-list shortcut as lockOrderBatch: nextAction runs synchronously with (0, "").
        if (tableStatuses.isEmpty()) {
            nextAction?.invoke(0, "")
            return
        }

        val tableLockRequest = TableLockRequest()

        tableLockRequest.cashierName = AppState.cashierData.loginCashier.name
        tableLockRequest.cashierUid = AppState.cashierData.loginCashier.uid

        tableLockRequest.lockData.addAll(tableStatuses.map { tableStatus ->
            createLockModel(1, tableStatus)
        })

        sendLockRequest(7002, tableLockRequest) { code, msg ->
            tableLockRequest.lockData.forEach { applyHostUnlock(it as LocalTableRowModel, code == 0) }
            ManagerApp.getInstance().getHandler().post {
                nextAction?.invoke(code, msg) }
        }

        AppLogger.getInstance().logInfo("释放批量订单锁 actionType=7002,tableStatusUids=${tableStatuses.map { it.uid }}")
    }

    /**
     * 支付加锁
     */
    fun payLock(tableStatus: TableStatus, callback: ((Int, String) -> Unit)?) {

        val tableLockRequest = TableLockRequest()

        tableLockRequest.cashierName = AppState.cashierData.loginCashier.name
        tableLockRequest.cashierUid = AppState.cashierData.loginCashier.uid

        //支付加锁
        val orderTableLockModel = createLockModel(2, tableStatus)
        tableLockRequest.lockData.add(orderTableLockModel)

        // Action 7005 with a lockCode 2 row. Success stores the row as in lockOrder, and failure
        // stores nothing.
        sendLockRequest(7005, tableLockRequest) { code, msg ->
            if (code == 0) {
                markHostUnlocked(tableLockRequest.lockData[0] as LocalTableRowModel)
            }

            ManagerApp.getInstance().getHandler().post { callback?.invoke(code, msg) }
        }
        AppLogger.getInstance().logInfo("支付加锁 actionType=7005, tableUid=${tableStatus.tableUid}")
        AppLog.info("释放订单锁 actionType=7005, tableUid=${tableStatus.tableUid}")

    }

    /**
     * 支付批量加锁
     */
    fun payLockBatch(tableStatuses: List<TableStatus>, nextAction: ((Int, String?) -> Unit)?) {
        // Empty input reports (0, "") synchronously and sends nothing.
        if (tableStatuses.isEmpty()) {
            nextAction?.invoke(0, "")
            return
        }

        val tableLockRequest = TableLockRequest()

        tableLockRequest.cashierName = AppState.cashierData.loginCashier.name
        tableLockRequest.cashierUid = AppState.cashierData.loginCashier.uid

        tableLockRequest.lockData.addAll(tableStatuses.map { tableStatus ->
            createLockModel(2, tableStatus)
        })

        sendLockRequest(7005, tableLockRequest) { code, msg ->
            if (code == 0) {
                tableLockRequest.lockData.forEach { markHostUnlocked(it as LocalTableRowModel) }
            }
            ManagerApp.getInstance().getHandler().post { nextAction?.invoke(code, msg) }
        }
        AppLogger.getInstance().logInfo("支付批量加锁 actionType=7005,tableStatusUids=${tableStatuses.map { it.uid }}")

    }


    /**
     * 释放支付锁
     */
    fun unlockPay(tableStatus: TableStatus) {

        val tableLockRequest = TableLockRequest()

        tableLockRequest.cashierName = AppState.cashierData.loginCashier.name
        tableLockRequest.cashierUid = AppState.cashierData.loginCashier.uid

        val orderTableLockModel = createLockModel(2, tableStatus)
        tableLockRequest.lockData.add(orderTableLockModel)

        // There is no callback, so the caller never sees the reply; a failed unlock shows up only
        // as the stored row with sendHostUnlockError=1.
        sendLockRequest(7006, tableLockRequest) { code, _ ->
            applyHostUnlock(tableLockRequest.lockData[0] as LocalTableRowModel, code == 0)
        }
        AppLogger.getInstance().logInfo("释放支付锁 actionType=7006, tableUid=${tableStatus.tableUid}")
        AppLog.info("释放订单锁 actionType=7006, tableUid=${tableStatus.tableUid}")
    }

    /**
     * 释放批量支付锁
     */
    fun unlockPayBatch(tableStatuses: List<TableStatus>) {
        // Empty input returns at once: nothing is sent and there is no callback to invoke.
        if (tableStatuses.isEmpty()) {
            return
        }
        val tableLockRequest = TableLockRequest()

        tableLockRequest.cashierName = AppState.cashierData.loginCashier.name
        tableLockRequest.cashierUid = AppState.cashierData.loginCashier.uid

        tableLockRequest.lockData.addAll(tableStatuses.map { tableStatus ->
            createLockModel(2, tableStatus)
        })

        sendLockRequest(7006, tableLockRequest) { code, _ ->
            tableLockRequest.lockData.forEach { applyHostUnlock(it as LocalTableRowModel, code == 0) }
        }
        AppLogger.getInstance().logInfo("释放批量支付锁 actionType=7006,tableStatusUids=${tableStatuses.map { it.uid }}")


    }

    fun unlockStaleStatus(tableUid: Long, tableStatusUid: Long) {
        // Finds stored pay lock rows (lockCode 2) for this table and status; the ids go in as
        // strings, matching the string argument array.
        val pendingLocks = TableLockStore.dao.query(
            "lockCode=? and tableUid=? and tableStatusUid=?",
            arrayOf("2", tableUid.toString(), tableStatusUid.toString()),
        )
        if (pendingLocks.isEmpty()) {
            return
        }
        // Rebuilds a TableStatus from the two ids and the first row's tableStatusRowVersion, so
        // the unlock carries the stored version. Only one unlock is sent: if two rows match, a
        // single request is built from the first.
        val oldTableStatus = TableStatus()
        oldTableStatus.uid = tableStatusUid
        oldTableStatus.tableUid = tableUid
        oldTableStatus.rowVersion = pendingLocks[0].tableStatusRowVersion
        unlockPay(oldTableStatus)
    }



    /**
     *  应用启动时连上主机时补解锁
     */
    fun unlockOnAppStart() {
        AppLog.debug(tag, "----------unlockBothByAppStart------")

        AppLogger.getInstance().logDebug("是否首次登录：", AppState.firstLogin)
        // firstLogin is cleared before the query, so the retry runs once each time the flag is
        // set; a second call returns at once.
        if (!AppState.firstLogin) {
            return
        }

        AppState.firstLogin = false

        // Unlike the timer, this retries every row with enableUnlock=1, including rows with
        // sendHostUnlockError=0 such as those stored after an accepted lock, so locks still held
        // at start-up are released too.
        val lockData = TableLockStore.dao.query("enableUnlock=?", arrayOf("1"))
        AppLog.debug(tag, "----------lockData ------${lockData.size}")

        if (lockData.isEmpty()) {
            return
        }

        AppLogger.getInstance().logDebug("应用启动时连上主机时补解锁：", JsonUtil.getGson().toJson(lockData))

        retryUnlockAll(lockData)
    }

    fun unlockOnTimer() {
        AppLog.debug(tag, "----------unlockBothByTimer------")
        try {
            // If the lock table does not exist yet, this tick returns quietly without querying.
            if (!DatabaseHelper.tableExists("tableOrderLockData")) {
                return
            }
            // Only rows whose last unlock failed and that allow unlocking are resent.
            val lockData = TableLockStore.dao.query("sendHostUnlockError=? and enableUnlock=?", arrayOf("1", "1"))

            if (lockData.isEmpty()) {
                return
            }

            AppLogger.getInstance().logDebug(false, "定时器补解锁：", JsonUtil.getGson().toJson(lockData))
            retryUnlockAll(lockData)

        } catch (e: Exception) {
            // Any exception from the check, the query or the send is logged here and not rethrown.
            AppLogger.getInstance().logDebug(tag, " unlockBothByTimer failed, table=", "tableOrderLockData", ", error=", e.message)
        }
    }

    /**
     * Write point for rows stored by the lock paths; applyHostUnlock writes through dao directly
     * instead.
     */
    private fun saveLockModel(lockData: LocalTableRowModel) {
        TableLockStore.dao.save(lockData)
    }

}
