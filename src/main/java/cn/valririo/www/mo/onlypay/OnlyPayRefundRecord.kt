package cn.valririo.www.mo.onlypay

import cn.valririo.www.hostclient.objects.PendingOrderPayment
import java.math.BigDecimal

/** A table payment with what its refunds ([negativeRecords]) already took back and what can still be refunded. */
data class OnlyPayRefundRecord(
    val originPayment: PendingOrderPayment,
    val orderAmount: BigDecimal,
    val reversedAmount: BigDecimal,
    val refundableAmount: BigDecimal,
    val negativeRecords: List<PendingOrderPayment>,
)
