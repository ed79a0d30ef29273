/*
 * Decides whether a table, or the group of tables it is joined with, has table-level payments,
 * reading payments from PendingOrderPaymentStore and group members from TableStatusDao. Both uid
 * collectors merge the in-memory groupTableStatuses, stored rows sharing the group uid and the
 * group's head row into one map keyed by uid, with the passed status put last so it wins. Only
 * payments with pendingOrderUid 0, a positive tableStatusUid inside the collected set and a pay
 * method code other than noPayMethodCode count. hasPayments and hasGroupPayments need a positive
 * summed amount and turn false when AppConfig.payDisabled is set, while hasPendingPayments needs
 * just one matching payment and ignores that flag.
 */
package app.payment

import cn.valririo.www.hostclient.objects.PendingOrderPayment
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.app.AppConfig
import app.pendingorder2.PendingOrderPaymentStore
import app.pendingorder2.TableStatusDao
import logging.AppLog
import java.math.BigDecimal

class TablePaymentChecker {
    // Payments with this pay method code are left out of every check
    private val noPayMethodCode = -2

    /**
     * Without the group, only the table's own uid is returned, unless it is ToBeCleared and not
     * the group head: uid 5 with groupUid 3 gives an empty list, uid 3 with groupUid 3 gives [3],
     * and uid 0 is filtered out.
     */
    private fun collectTableUids(tableStatus: TableStatus, includeGroup: Boolean): List<Long> {
        if (!includeGroup) {
            // A groupUid of zero or less falls back to the table's own uid, so an ungrouped table
            // counts as its own head.
            val groupUid = if (tableStatus.groupUid > 0L) tableStatus.groupUid else tableStatus.uid
            if (tableStatus.status == TableInStatus.ToBeCleared && tableStatus.uid != groupUid) {
                return emptyList()
            }
            return listOf(tableStatus.uid).filter { it > 0L }
        }
        // A linked map keeps first-insertion order, while each later put for the same uid replaces
        // the stored status, so the caller's status overrides database rows.
        val uids = linkedMapOf<Long, TableStatus>()
        AppLog.log("devlog 试试  groupTableStatuses =", tableStatus.groupTableStatuses)
        tableStatus.groupTableStatuses?.let { list ->
            list.forEach {
                AppLog.log("devlog 试试 group TableStatusUid =", it)
                uids[it.uid] = it
            }
        }
        val groupUid = if (tableStatus.groupUid > 0L) tableStatus.groupUid else tableStatus.uid
        if (groupUid > 0L) {
            TableStatusDao.getInstance()
                .query("groupUid=?", arrayOf(groupUid.toString()))
                .forEach { uids[it.uid] = it }
            TableStatusDao.getInstance()
                .query("uid=?", arrayOf(groupUid.toString()))
                .firstOrNull()
                ?.let { uids[it.uid] = it }
        }
        if (tableStatus.uid > 0L) {
            uids[tableStatus.uid] = tableStatus
        }
        // In the group case every ToBeCleared member is dropped, the passed table included.
        return uids.values
            .filter { it.status != TableInStatus.ToBeCleared }
            .map { it.uid }
            .distinct()
    }

    /**
     * Gathers the same members as the group case of collectTableUids but keeps ToBeCleared tables
     * and drops non-positive uids.
     */
    private fun collectGroupUids(tableStatus: TableStatus): List<Long> {
        val uids = linkedMapOf<Long, TableStatus>()
        tableStatus.groupTableStatuses?.forEach { uids[it.uid] = it }
        val groupUid = if (tableStatus.groupUid > 0L) tableStatus.groupUid else tableStatus.uid
        if (groupUid > 0L) {
            TableStatusDao.getInstance()
                .query("groupUid=?", arrayOf(groupUid.toString()))
                .forEach { uids[it.uid] = it }
            TableStatusDao.getInstance()
                .query("uid=?", arrayOf(groupUid.toString()))
                .firstOrNull()
                ?.let { uids[it.uid] = it }
        }
        if (tableStatus.uid > 0L) {
            uids[tableStatus.uid] = tableStatus
        }
        return uids.values
            .map { it.uid }
            .filter { it > 0L }
            .distinct()
    }

    private fun hasPaymentTotal(tableStatus: TableStatus?, includeGroup: Boolean): Boolean {
        if (AppConfig.payDisabled) {
            return false
        }
        val status = tableStatus ?: return false
        val tableUids = collectTableUids(status, includeGroup)
        if (tableUids.isEmpty()) {
            return false
        }
        // Store results are checked again against tableUids, and a null amount adds zero.
        val totalAmount = PendingOrderPaymentStore.getInstance().queryByTableStatusUids(tableUids)
            .filter { payment ->
                payment.pendingOrderUid == 0L &&
                    payment.tableStatusUid > 0L &&
                    tableUids.contains(payment.tableStatusUid) &&
                    payment.payMethodCode != noPayMethodCode
            }
            .fold(BigDecimal.ZERO) { sum, payment -> sum.add(payment.amount ?: BigDecimal.ZERO) }
        // The sum must be strictly positive, so payments of 10 and -10 together count as no
        // payment.
        return totalAmount > BigDecimal.ZERO
    }

    fun hasPendingPayments(tableStatus: TableStatus?): Boolean {
        val status = tableStatus ?: return false
        val groupUids = collectGroupUids(status)
        if (groupUids.isEmpty()) {
            return false
        }
        // Any single matching payment is enough, whatever its amount.
        return PendingOrderPaymentStore.getInstance().queryByTableStatusUids(groupUids)
            .any { payment ->
                payment.pendingOrderUid == 0L &&
                    payment.tableStatusUid > 0L &&
                    groupUids.contains(payment.tableStatusUid) &&
                    payment.payMethodCode != noPayMethodCode
            }
    }

    fun hasPayments(tableStatus: TableStatus?): Boolean {
        return hasPaymentTotal(tableStatus, false)
    }

    fun hasGroupPayments(tableStatus: TableStatus?): Boolean {
        return hasPaymentTotal(tableStatus, true)
    }
}
