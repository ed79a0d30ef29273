/*
 * Renders a scan-to-invoice slip for a ticket from custom template 6, or from a built-in default
 * layout when none is set. It fills in the shop, order number, checkout time, paid amount and
 * invoice text. toPrintStrings must first build a receipt context, and a null context makes it
 * return null. Lines holding the table placeholder are kept only when the ticket has tables, and
 * empty lines are dropped.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintJobBuilder
import cn.valririo.www.hardware.printer.PrintUtil
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.TextUtil
import logging.AppLog
import cn.valririo.www.app.AppState

class ScanInvoiceTicketPrinter(ticket: Ticket) : ComboItemPrinter() {
    init { this.ticket = ticket }

    private fun buildPrintTemplate(): String {
        AppLog.i("DDDDDD maxLineLen:$maxLineLen")
        val rawTemplate = ElectronicInvoiceUtil.getCustomTemplate(this, 6)
        // An empty custom template falls back to the built-in layout and leaves isAdvancedMode
        // unchanged; only a custom one sets it.
        template = if (rawTemplate.isNullOrEmpty()) {
            "                #{店名}\n订单号： #{单据号}\n结账时间： #{结账时间}\n桌台：#{牌号}\n订单金额：#{实收}\n                    扫码开票\n#{电子发票}"
        } else {
            isAdvancedMode = true
            rawTemplate
        }
        template = TextUtil.normalize(template)
        // replacePlaceholders runs first, and toPrintStrings then fills the placeholders listed
        // there.
        val printStr = replacePlaceholders(template).also { AppLog.i("FFFFFF printStr = $it") }
        return printStr.replace("\r", "")
    }


    /** The invoice QR block the slip exists for. */
    private fun formatPrintStr(content: String): String =
        content.replace("#{电子发票}", ElectronicInvoiceUtil.getInvoiceText(ticket) ?: "")

    override fun toPrintStrings(printer: AbstractPrinter): List<String>? {
        if (PrintJobBuilder.buildReceiptContext(printer, ticket.sdkRestaurantTables, 6, 1, this) == null) {
            return null
        }

        this.printer = printer
        printUtil = PrintUtil(this.printer)

        val printStr = buildPrintTemplate()

        val content = printStr.replace("#{店名}", AppState.sdkUser?.company ?: "")
                .replace("#{单据号}", ticket.sdkTicket.sn ?: "")
                .replace("#{结账时间}", ticket.sdkTicket.datetime ?: "")
                .replace("#{打印时间}", DateUtil.getDateTimeStr())
                .replace("#{时间}", ticket.sdkTicket.datetime ?: "")

        // usePrepareCoupons takes precedence; the V2 list is summed only when it is null.
        val takeMoney = if (ticket.usePrepareCoupons != null) {
            ElectronicInvoiceUtil.sumPrepareCoupons(ticket.usePrepareCoupons)
        } else {
            ElectronicInvoiceUtil.sumPrepareCouponV2s(ticket.usePrepareCouponV2s)
        }
        // Null when ticket.takeMoney is null. Otherwise the paid amount (what was taken less the
        // change) plus prepared coupons, e.g. 80 + 20 = 100 printed as 实收.
        val afterTakeMoney = ticket.takeMoney?.subtract(ticket.changeMoney ?: java.math.BigDecimal.ZERO)?.add(takeMoney)
        val contentString = content
            .replace("#{实收}", NumberUtil2.formatAmount(afterTakeMoney))
            .replace("#{开票金额}", NumberUtil2.formatNumber(ticket.invoiceAmount))

        val finalString =
            formatPrintStr(contentString) + "\n"
        val list = ArrayList<String>(64)
        for (temp in finalString.split("\n")) {
            // Blank template lines are skipped and never print.
            if (temp.isNotEmpty()) {
                if (temp.contains("#{牌号}")) {
                    // Table lines are only printed when the ticket has tables
                    if (!ticket.sdkRestaurantTables.isNullOrEmpty()) {
                        // Table names come from ElectronicInvoiceUtil.getTableNames and replace
                        // the placeholder on that line only.
                        val sdkRestaurantTables = ElectronicInvoiceUtil.getTableNames(ticket.sdkRestaurantTables, "")
                        val t = temp.replace("#{牌号}", sdkRestaurantTables)
                        list.add(t + printer.LF)
                    }
                } else {
                    list.add(temp + printer.LF)
                }
            }
        }

        return list
    }
}
