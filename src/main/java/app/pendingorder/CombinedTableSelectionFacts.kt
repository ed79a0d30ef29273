/*
 * Caller-supplied flags read by validateCombine; each defaults to false, which blocks nothing.
 */
package app.pendingorder

data class CombinedTableSelectionFacts(
    val hasMultiplePaymentRecord: Boolean = false,
    val hasCouponCost: Boolean = false,
    val metadataChanged: Boolean = false,
)
