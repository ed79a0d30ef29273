/*
 * Lists the outcomes of checking payment against pending order items: nothing paid, all paid,
 * partly paid with paid and unpaid lists, or invalid with a reason.
 */
package app.pendingorder

import cn.valririo.www.hostclient.objects.PendingOrderItem

sealed class PaymentState {

    data class InvalidPayment(val reason: String, val paidBatchUids: Set<Long>) : PaymentState()

    data class PartialPaid(val paidItems: List<PendingOrderItem>, val unpaidItems: List<PendingOrderItem>, val paidBatchUids: Set<Long>) : PaymentState()

    object NothingPaid : PaymentState()

    data class AllPaid(val paidItems: List<PendingOrderItem>) : PaymentState()
}
