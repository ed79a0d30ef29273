/*
 * Appends a third-party sale receipt to a ticket's print strings on three device types. This
 * happens only when a ticket payment has pay method code -1186. The stored payment for the
 * ticket's serial number is then loaded, its saved JSON is parsed into a SaleResponse, and
 * SaleReceiptJob's lines are added.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.SaleReceiptJob
import cn.valririo.www.mo.SdkThirdPartyPayment
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.vo.weebo.SaleResponse

import cn.valririo.www.app.AppConfig
import app.db.PaymentStore

private fun TicketPrinter.hasPayMethodCode1186(): Boolean {
    ticket.sdkTicketpayments.forEach {
        if (it.payMethodCode == -1186) return true
    }

    return false
}

fun TicketPrinter.addThirdPartyPayPrintStrings(printStrings: ArrayList<String>, printer: AbstractPrinter) {
    if (!("pax" == AppConfig.deviceType || "elc" == AppConfig.deviceType || "kybiopos" == AppConfig.deviceType)) return
    if (!hasPayMethodCode1186()) return

    val payments = PaymentStore.getInstance().query("sn=?", arrayOf(ticket.sdkTicket.sn))
    // Only the first stored payment for the serial number is used.
    val payment = payments[0] as SdkThirdPartyPayment
    // A reversed ticket (reversed == 1) prints from reserve2, and any other ticket prints from
    // reserve1.
    val paymentInfo2 = if (ticket.sdkTicket.reversed == 1) payment.getReserve2() else payment.getReserve1()
    val saleResponse = JsonUtil.getInstance().fromJson(paymentInfo2, SaleResponse::class.java)
    printStrings.addAll(SaleReceiptJob(saleResponse).toPrintStrings(printer))
}
