/*
 * Turns OnlyPayTicketPayment objects into table-level PendingOrderPayment records with
 * pendingOrderUid 0, and picks out ticket payments not yet stored. When converting, otherDatas and
 * a positive tableStatusUid are copied from an existing payment: the one named by uidx when uidx
 * is positive, otherwise the one with the same uid. filterNewTicketPayments applies the same
 * uidx-or-uid split to decide which tickets are new.
 */
package app.payment

import cn.valririo.www.hostclient.objects.PendingOrderPayment
import cn.valririo.www.mo.onlypay.OnlyPayTicketPayment

object TicketPaymentConverter {
    fun convertTicketPayment(
        userId: Int,
        tableStatusUid: Long,
        ticketPayment: OnlyPayTicketPayment?,
        oldPayments: List<PendingOrderPayment>?
    ): PendingOrderPayment? {
        val source = ticketPayment ?: return null
        val existing = oldPayments ?: emptyList()
        val payment = PendingOrderPayment().apply {
            uid = source.uid
            this.userId = userId
            paymentId = source.paymentId
            payMethod = source.payMethod
            // A missing pay method code is stored as 0.
            payMethodCode = source.payMethodCode ?: 0
            amount = source.amount
            extenalOrderNo = source.externalOrderNo
            localOrderNo = source.localOrderNo
            payMethodCaption = source.payMethodCaption
            uidx = source.uidx
            pendingOrderUid = 0L
            this.tableStatusUid = tableStatusUid
        }
        // A payment with uidx set takes its extra data from the payment it refers to
        if (source.uidx > 0L) {
            // If the referenced payment is not found, the result keeps the given tableStatusUid
            // and no otherDatas; it does not fall back to a uid match.
            val llPayment = existing.firstOrNull { it.uid == source.uidx }
            if (llPayment != null) {
                payment.otherDatas = llPayment.otherDatas
                if (llPayment.tableStatusUid > 0L) {
                    payment.tableStatusUid = llPayment.tableStatusUid
                }
            }
            return payment
        }
        val oldPayment = existing.firstOrNull { it.uid == payment.uid }
        if (oldPayment != null) {
            payment.otherDatas = oldPayment.otherDatas
            if (oldPayment.tableStatusUid > 0L) {
                payment.tableStatusUid = oldPayment.tableStatusUid
            }
        }
        return payment
    }

    fun convertTicketPayments(
        userId: Int,
        tableStatusUid: Long,
        ticketPayments: List<OnlyPayTicketPayment?>?,
        oldPayments: List<PendingOrderPayment>?
    ): List<PendingOrderPayment>? {
        // Null entries are dropped, and a null or empty list yields null rather than an empty
        // list.
        val source = ticketPayments?.filterNotNull() ?: return null
        if (source.isEmpty()) {
            return null
        }
        val existing = oldPayments ?: emptyList()
        return source.mapNotNull {
            convertTicketPayment(userId, tableStatusUid, it, existing)
        }
    }

    fun filterNewTicketPayments(
        ticketPayments: List<OnlyPayTicketPayment>?,
        existingPayments: List<PendingOrderPayment?>?
    ): List<OnlyPayTicketPayment>? {
        val source = ticketPayments ?: return null
        val existingList = existingPayments?.filterNotNull() ?: emptyList()
        val uids = existingList.map { it.uid }.toHashSet()
        // With duplicate uids, associateBy keeps the last payment for each uid.
        val paymentByUid = existingList.associateBy { it.uid }
        // A ticket with uidx stays new while its referenced payment is unknown or still
        // table-level, and is dropped once that payment has a pendingOrderUid; a ticket without
        // uidx stays only if its uid is not stored yet.
        return source.filter {
            if (it.uidx > 0L) {
                val payment = paymentByUid[it.uidx]
                payment == null || payment.pendingOrderUid == 0L
            } else {
                !uids.contains(it.uid)
            }
        }
    }
}
