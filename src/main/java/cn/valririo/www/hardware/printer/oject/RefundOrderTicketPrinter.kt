/*
 * Renders a refund slip from custom template 8, filled from the ticket and the web order's refund
 * requests. The constructor casts data to the ticket item list and checks whether the ticket's sn
 * is stored locally, which later decides the number used for the original-order placeholder.
 * toPrintStrings builds the receipt context, loads the template and swaps bracket markers for
 * printer strings. It then fills placeholders and replaces the refund item section with one
 * rendered block per merged order item. Finally it splits the text into printer lines. When no
 * template is available, nothing is printed.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintJobBuilder
import cn.valririo.www.hardware.printer.PrintUtil
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import app.db.TicketDao
import logging.AppLog
import cn.valririo.www.app.AppState
import java.math.BigDecimal

class RefundOrderTicketPrinter(
    ticket: Ticket,
    private val orderAndItems: ProductOrderAndItems,
    data: Any?,
    type: Int
) : TicketPrinter(ticket, data, type, null) {

    /**
     * True when TicketDao finds a stored ticket with this sn; it is computed once, at
     * construction.
     */
    private val ticketExist: Boolean

    init {
        ticketItems = data as MutableList<SdkTicketItem>?

        uid = ticket.sdkTicket.uid
        ticketExist = TicketDao.getInstance().existsBySn(ticket.sdkTicket.sn)
    }

    /**
     * Prefers ticket.daySeq, then the order's daySeq. When both are empty it asks
     * ElectronicInvoiceUtil and caches a non-empty answer on the ticket so later calls reuse it;
     * otherwise it returns "".
     */
    private fun resolveDaySeq(): String {
        val daySeq = ticket.daySeq ?: orderAndItems.daySeq
        if (daySeq.isNullOrEmpty()) {
            val now = ElectronicInvoiceUtil.getTicketDaySeq(ticket)
            return if (now.isNullOrEmpty()) {
                ""
            } else {
                ticket.daySeq = now
                now
            }
        }
        return daySeq
    }

    /**
     * Only a non-empty custom template switches on advanced mode and configures column widths.
     * Otherwise template is left untouched, and toPrintStrings relies on hasTemplate to decide
     * whether to continue.
     */
    override fun prepareTemplate() {
        AppLog.i("DDDDDD maxLineLen:$maxLineLen")
        val tv = ElectronicInvoiceUtil.getCustomTemplate(this, 8)
        if (!tv.isNullOrEmpty()) {
            template = tv
            isAdvancedMode = true
            template = TextUtil.normalize(template)
            configureColumnWidths()
        }
    }

    @Synchronized
    override fun toPrintStrings(printer: AbstractPrinter): ArrayList<String> {
        // A null receipt context ends the job with an empty list before printer or printUtil are
        // set.
        PrintJobBuilder.buildReceiptContext(printer,
            ticket.sdkRestaurantTables, 8, PrintJobBuilder.getTicketOrderType(ticket), this)
            ?: return arrayListOf()

        this.printer = printer
        printUtil = PrintUtil(this.printer)

        prepareTemplate()
        if (!hasTemplate()) return arrayListOf()
        AppLog.i("FFFFFF template = $template")

        // "[[" and "]]" become the printer's DH_STR and CLR_H_STR, and "[%" and "%]" become
        // DHDW_STR and CLR_HW_STR. Carriage returns are dropped so the final split on "\n" yields
        // clean lines.
        var printStr = template.replace("[[", printer.DH_STR)
            .replace("]]", printer.CLR_H_STR)
            .replace("[%", printer.DHDW_STR)
            .replace("%]", printer.CLR_HW_STR)
            .also { AppLog.i("FFFFFF printStr = $it") }
            .replace("\r", "")

        val company = AppState.sdkUser?.company ?: ""
        printStr = if (company.isNotEmpty()) {
            printStr.replace("#{店名}", company)
        } else {
            printStr.replace("#{店名}", "")
        }
        var webOrderNo = ticket.sdkTicket.webOrderNo
        // With no web order number on the ticket, ElectronicInvoiceUtil supplies one before it is
        // filled in.
        if (StringUtil.isEmpty(webOrderNo)){
            webOrderNo = ElectronicInvoiceUtil.getOrderNo(this,ticket)
        }
        printStr = ElectronicInvoiceUtil.fillOrderNo(this, ticket,webOrderNo,printStr)

        printStr = ElectronicInvoiceUtil.fillTicketTemplate(ticket, printStr)

        val orderSourceSn = ticket.orderSourceSn
        // Without an order source sn the placeholder goes through removePlaceholder rather than
        // being replaced with a blank.
        printStr = if (orderSourceSn.isNullOrEmpty()) {
            ElectronicInvoiceUtil.removePlaceholder(this, printStr, "#{外卖单号}")
        } else {
            printStr.replace("#{外卖单号}", orderSourceSn)
        }

        printStr = printStr.replace("#{原派单序号}", resolveDaySeq())
        // Uses the stored ticket's sn when it exists locally, otherwise the web order number.
        val chooseSn = if (ticketExist) ticket.sdkTicket.sn else orderAndItems.orderNo
        printStr = printStr.replace("#{原单据号}", chooseSn)
        printStr = printStr.replace("#{外卖平台原单号}", orderAndItems.orderSourceKey ?: "")
        printStr = printStr.replace("#{打印时间}", DateUtil.getDateTimeStr())

        val list = orderAndItems.productOrderRefundRequestList
        if (CollectionUtil.hasItems(list)) {
            // Only the last refund request fills the time, reason and platform refund number; with
            // two requests, the second one's values print.
            val lastRefundRequest = list[list.size - 1]
            printStr = printStr.replace("#{退单时间}", lastRefundRequest.createDateTime ?: "")
                .replace("#{退单原因}", lastRefundRequest.refundReason ?: "")
                .replace("#{外卖平台退单号}", lastRefundRequest.refundOrderNo ?: "")
        } else {
            printStr = printStr.replace("#{退单时间}", "")
                .replace("#{退单原因}", "")
                .replace("#{外卖平台退单号}", "")
        }

        // Sums productQuantity over every item of every request, e.g. one request with items 1 and
        // 2 and another with 3 gives 6. It stays null when the request list is null.
        var totalRefundQty: BigDecimal? = null
        if (list != null) {
            totalRefundQty = BigDecimal.valueOf(0)
            for (refundRequest in list) {
                val refundItems = refundRequest.productOrderRefundRequestItemList
                var itemQty = BigDecimal.valueOf(0)
                for (refundItem in refundItems) {
                    itemQty = itemQty.add(refundItem.productQuantity)
                }
                totalRefundQty = totalRefundQty!!.add(itemQty)
            }
        }

        printStr = printStr.replace("#{退单商品总数}", TextUtil.qtyToString(totalRefundQty))

        //取出菜品打印
        val kdsSectionStart = "#{:start}-checkList<退菜>\n"
        val kdsSectionEnd = "#{:end}"
        val kdsIndex = printStr.indexOf(kdsSectionStart)
        val kdsEndIndex = printStr.indexOf(kdsSectionEnd)
        // The refund section runs from the start marker through the first "#{:end}" after it,
        // including its newline when one follows.
        if (kdsIndex > -1) {
            // The section text is parsed for the combo and refund item templates, and those
            // templates decide the category flags below.
            val tempItemStr = printStr.substring(kdsIndex, blockEndIndex(printStr, kdsIndex))
            parseComboTemplate(tempItemStr)
            splitRefundItems(tempItemStr)
            if (itemTemplateStr.contains("#{品类}")) {
                categoryEnabled = true
            }

            if (itemTemplateStr.contains("#{品类-TR}")) {
                categoryTrEnabled = true
            }

            val refundItems = orderAndItems.productOrderRefundRequestList
            // The section is only rendered when refund requests exist; otherwise its text stays in
            // printStr as is.
            if (!refundItems.isNullOrEmpty()) {
                val tmpRefundItems = ArrayList<SdkTicketItem>()

                // Merge refund quantities and amounts per order item
                for (refundItem in refundItems) {
                    for (requestItem in refundItem.productOrderRefundRequestItemList) {
                        // The first request item for an order item clones the matching ticket item
                        // and sets its quantity and amount, and later ones add to it. For example,
                        // refunds of 1 at 10 and 2 at 20 for one item give a single line of 3 for
                        // 30. Request items with no matching ticket item are skipped.
                        val existItem =
                            tmpRefundItems.firstOrNull { it.productOrderItemId == requestItem.productOrderItemId }

                        if (existItem != null) {
                            existItem.quantity = existItem.quantity.add(requestItem.productQuantity)
                            existItem.totalAmount =
                                existItem.totalAmount.add(requestItem.productTotalAmount)
                        } else {
                            ticketItems!!.firstOrNull { it.productOrderItemId == requestItem.productOrderItemId }?.also {
                                val item = it.clone() as SdkTicketItem
                                item.quantity = requestItem.productQuantity
                                item.totalAmount = requestItem.productTotalAmount
                                tmpRefundItems.add(item)
                            }
                        }
                    }
                }

                val kdsBuilder = StringBuilder(768)

                for (refundItem in tmpRefundItems) {
                    appendTicketItem(kdsBuilder, refundItem)
                }

                // Inside the section, the block from "#item-退菜" to "#item" is swapped for the
                // rendered items, the start marker is dropped and removeEndMarkers runs. The
                // result then replaces the section in printStr.
                printStr = printStr.replace(tempItemStr,
                    tempItemStr.replace("#item-退菜\n$itemTemplateWithComboStr#item", kdsBuilder.toString())
                        .replace(kdsSectionStart, "").let { removeEndMarkers(it) })
            }
        }
        printContent(printStr)

        // Any remaining "#item" blocks are rendered by buildItemsText.
        if (printStr.contains("#item\n")) {
            printStr = buildItemsText(printStr)
        }

        AppLog.i("FFFFFF printStr = $printStr")

        val dataArray = ArrayList<String>()
        // Each line gets printer.LF appended, including an empty last piece when printStr ends
        // with a newline.
        for (printString in printStr.split("\n")) {
            dataArray.add(printString + printer.LF)
        }
        return dataArray
    }
}
