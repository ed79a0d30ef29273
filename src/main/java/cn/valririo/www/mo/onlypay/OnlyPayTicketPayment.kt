package cn.valririo.www.mo.onlypay

import java.math.BigDecimal

/**
 * A payment of an "only pay" ticket as it is posted to a table's pending order. A refund has a
 * negative amount and [uidx] names the payment it reverses (0 for a payment).
 */
data class OnlyPayTicketPayment(
    val uid: Long,
    val uidx: Long = 0L,
    val paymentId: String?,
    val payMethod: String?,
    val payMethodCode: Int?,
    val payMethodCaption: String?,
    val amount: BigDecimal,
    val externalOrderNo: String?,
    val localOrderNo: String?,
)
