/*
 * Formats a ticket discount for printing: the formatted total, prefixed by the activity name and a
 * space when that name is not blank.
 */
package cn.valririo.www.hostclient.objects.print

import cn.valririo.www.mo.TicketDiscountDetailDto
import cn.valririo.www.util.NumberUtil
import java.math.BigDecimal

internal val DiscountDetailDescription: (TicketDiscountDetailDto) -> CharSequence = { discount ->
    val amount = discount.discountTotalAmount ?: BigDecimal.ZERO
    val amountText = NumberUtil.formatAmount(amount)
    if (discount.activityName.isNullOrBlank()) {
        amountText
    } else {
        "${discount.activityName} $amountText"
    }
}
