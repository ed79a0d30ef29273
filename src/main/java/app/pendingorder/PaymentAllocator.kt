/*
 * Splits a received payment across pending orders in proportion to what each still owes after
 * earlier receipts, then reports each order's new share and what it leaves unpaid.
 * allocateReceived gets each order's historical receipts from the provider and derives each
 * payable. It passes those payables to splitAmount as weights, then computes the remaining unpaid
 * amount as the total minus history minus the new share. splitAmount rounds every share but the
 * last down to cents and gives the last share the remainder, so the shares always add up to the
 * rounded total.
 */
package app.pendingorder

import cn.valririo.www.hostclient.objects.PendingOrder
import cn.valririo.www.hostclient.objects.PendingOrderReceivedAllocation

import java.math.BigDecimal
import java.math.RoundingMode

object PaymentAllocator {

    fun allocateReceived(
        totalReceived: BigDecimal,
        pendingOrders: List<PendingOrder>,
        historicalReceivedAmountProvider: (PendingOrder) -> BigDecimal
    ): List<PendingOrderReceivedAllocation> {
        if (pendingOrders.isEmpty()) {
            return emptyList()
        }

        // Negative historical amounts count as zero, so a bad provider value can never raise an
        // order's payable above its total.
        val historicalReceivedAmounts = pendingOrders.map { pendingOrder ->
            clampToZeroFloor(historicalReceivedAmountProvider(pendingOrder))
        }
        val payableAfterHistoricalReceipts = pendingOrders.mapIndexed { index, order ->
            val totalAmount = order.totalAmount ?: BigDecimal.ZERO
            clampToZero(totalAmount.subtract(historicalReceivedAmounts[index]))
        }
        // Payables act only as weights, and shares are not capped at them: an overpayment is
        // spread proportionally, and the remaining unpaid amount then clamps to zero.
        val requestedReceivedAmounts = splitAmount(totalReceived, payableAfterHistoricalReceipts)

        return pendingOrders.mapIndexed { index, pendingOrder ->
            val requestedReceivedAmount = requestedReceivedAmounts[index]
            val totalReceivedAmount = historicalReceivedAmounts[index].add(requestedReceivedAmount)
            val totalAmount = pendingOrder.totalAmount ?: BigDecimal.ZERO
            val remainingUnpaidAmount = clampToZero(totalAmount.subtract(totalReceivedAmount))
            PendingOrderReceivedAllocation(
                pendingOrder,
                requestedReceivedAmount,
                remainingUnpaidAmount
            )
        }
    }

    /**
     * Example: 100.00 over bases 1, 1, 1 gives 33.33 and 33.33, and the last share gets 100.00 -
     * 66.66 = 33.34.
     */
    fun splitAmount(
        totalReceived: BigDecimal,
        bases: List<BigDecimal>
    ): List<BigDecimal> {
        if (bases.isEmpty()) {
            return emptyList()
        }

        // A negative total becomes zero, and the total is rounded half-up to cents before any
        // split.
        val normalizedTotal = totalReceived.max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP)
        val normalizedBases = bases.map { base ->
            base.max(BigDecimal.ZERO)
        }
        val totalBase = normalizedBases.fold(BigDecimal.ZERO) { acc, base ->
            acc.add(base)
        }
        val results = MutableList(normalizedBases.size) {
            BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP)
        }

        // When every weight is zero or negative, the last entry takes the whole total and the rest
        // stay 0.00.
        if (totalBase.compareTo(BigDecimal.ZERO) == 0) {
            results[results.lastIndex] = normalizedTotal
            return results
        }

        var allocatedTotal = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP)
        // The loop stops before the last index. With a single base it never runs, and that base
        // takes the full total.
        for (index in 0 until normalizedBases.lastIndex) {
            val allocated = normalizedTotal
                .multiply(normalizedBases[index])
                .divide(totalBase, 2, RoundingMode.DOWN)
            results[index] = allocated
            allocatedTotal = allocatedTotal.add(allocated)
        }
        // The last entry absorbs every cent lost to rounding down, so it may be slightly larger
        // than its exact proportion.
        results[results.lastIndex] = normalizedTotal.subtract(allocatedTotal).setScale(2, RoundingMode.HALF_UP)
        return results
    }

    private fun clampToZero(amount: BigDecimal): BigDecimal {
        return if (amount.compareTo(BigDecimal.ZERO) < 0) {
            BigDecimal.ZERO
        } else {
            amount
        }
    }

    private fun clampToZeroFloor(amount: BigDecimal): BigDecimal {
        return if (amount.compareTo(BigDecimal.ZERO) < 0) {
            BigDecimal.ZERO
        } else {
            amount
        }
    }
}
