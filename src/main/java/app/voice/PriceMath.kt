/*
 * BigDecimal helpers for percentages and price limits; the two limit checks round the full-price
 * line amount with a caller-supplied function before comparing.
 */
package app.voice

import java.math.BigDecimal
import java.math.RoundingMode

internal object PriceMath {
    private val HUNDRED = BigDecimal("100")

    /**
     * Dividing by 100 always terminates, so the exact quotient is kept; for example, 19.99 × 15
     * gives 2.9985.
     */
    fun percentOf(original: BigDecimal, percent: BigDecimal): BigDecimal =
        original.multiply(percent).divide(HUNDRED)

    /**
     * Null when original is zero or negative; for example, 3 of 12 gives 25.00.
     */
    fun percentageOf(amount: BigDecimal, original: BigDecimal): BigDecimal? =
        if (original.signum() > 0) amount.multiply(HUNDRED).divide(original, 2, RoundingMode.HALF_UP) else null

    /**
     * For example, unit price 10, quantity 2, total 17, allowance 1: 20 − 17 = 3 > 2, so true.
     */
    fun exceedsAllowedReduction(
        total: BigDecimal,
        quantity: BigDecimal,
        originalUnitPrice: BigDecimal,
        allowedUnitReduction: BigDecimal,
        roundAmount: (BigDecimal) -> BigDecimal,
    ): Boolean =
        roundAmount(originalUnitPrice.multiply(quantity)).subtract(total) > allowedUnitReduction.multiply(quantity)

    fun isWithinMaxPrice(total: BigDecimal, quantity: BigDecimal, maxUnitPrice: BigDecimal, roundAmount: (BigDecimal) -> BigDecimal): Boolean =
        quantity > BigDecimal.ZERO && total >= BigDecimal.ZERO && total <= roundAmount(maxUnitPrice.multiply(quantity))
}
