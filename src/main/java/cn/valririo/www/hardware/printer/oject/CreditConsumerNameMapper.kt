/*
 * Reads a payment's credit consumer name, giving null when the payment content or its credit
 * content is missing.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.vo.SdkTicketPayment

internal object CreditConsumerNameMapper : (SdkTicketPayment) -> String? {
    override fun invoke(payment: SdkTicketPayment): String? {
        return payment.paymentContent?.creditPaymentContent?.creditConsumerName
    } }
