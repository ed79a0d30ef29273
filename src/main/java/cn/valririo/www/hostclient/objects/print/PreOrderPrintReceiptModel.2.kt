package cn.valririo.www.hostclient.objects.print

import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.TextUtil
import java.math.BigDecimal
import res.StringRes2

fun buildPreOrderBalancePaymentText(
    remainingPaymentValue: BigDecimal,
    depositValue: BigDecimal,
    depositReceivedText: String = TextUtil.getString(StringRes2.str_deposit) +
        TextUtil.getString(StringRes2.deposit_status_received)
): String = buildString {
    append(NumberUtil.formatAmount(remainingPaymentValue))
    // A zero or negative deposit prints only the remaining amount; a deposit of 20 appends the
    // received-deposit text and 20.
    if (depositValue > BigDecimal.ZERO) {
        append(", ")
        append(depositReceivedText)
        append(NumberUtil.formatAmount(depositValue))
    }
}
