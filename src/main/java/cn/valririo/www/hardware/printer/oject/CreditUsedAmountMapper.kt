/*
 * Reads a payment's credit used amount, giving null when the payment content or its credit content
 * is missing.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.vo.SdkTicketPayment
import java.math.BigDecimal

internal object CreditUsedAmountMapper : (SdkTicketPayment) -> BigDecimal? {
    override fun invoke(payment: SdkTicketPayment): BigDecimal? {
        return payment.paymentContent?.creditPaymentContent?.usedAmount
    } }
