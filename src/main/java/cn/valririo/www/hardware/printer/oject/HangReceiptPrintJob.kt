/*
 * Renders a pickup voucher for a held receipt from a configured text template. The template is
 * chosen by printer line width and falls back to the template for the other width. Placeholders
 * are filled with barcode and QR markers built from the voucher code, along with the mark number,
 * amount, total product quantity and cashier details. The result is split into lines ending in
 * printer.LF. An empty template or a null voucher code returns an empty list.
 */
package cn.valririo.www.hardware.printer.oject

import android.text.TextUtils
import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintUtil
import cn.valririo.www.mo.HangReceipt
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.HangMarkUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.TextUtil
import logging.AppLog
import cn.valririo.www.app.AppConfig
import java.math.BigDecimal
import java.util.ArrayList

class HangReceiptPrintJob(
    private val hangReceipt: HangReceipt,
    private val printTicket: Ticket,
    private val printProducts: List<Product>?,
) : ComboItemPrinter() {

    /**
     * Null input and a null result from normalize both become "".
     */
    private fun cleanText(content: String?): String {
        val txt = TextUtil.normalize(content ?: "")
        return txt ?: ""
    }

    /**
     * Recomputed on each access by summing the product quantities, with null quantities counted as
     * zero. A null product list gives zero.
     */
    private val productQuantity2: BigDecimal
        get() {
            var quantity = BigDecimal.ZERO
            printProducts?.forEach {
                quantity = quantity.add(it.qty ?: BigDecimal.ZERO)
            }
            return quantity
        }

    override fun toPrintStrings(printer: AbstractPrinter): MutableList<String> {
        this.printer = printer
        printUtil = PrintUtil(printer)
        // A 32-column printer uses voucherTemplate32 and any other width uses the wide template.
        // backTemplate is the opposite choice, so it is used when the first template normalizes to
        // empty.
        val template = if (maxLineLen == 32) {
            AppConfig.voucherTemplate32
        } else {
            AppConfig.voucherTemplateWide
        }
        val backTemplate = if (maxLineLen == 32) {
            AppConfig.voucherTemplateWide
        } else {
            AppConfig.voucherTemplate32
        }

        this.template = cleanText(template)
        if (TextUtils.isEmpty(this.template)) {
            this.template = cleanText(backTemplate)
        }

        if (TextUtils.isEmpty(this.template)) {
            AppLog.info("OrderVoucherPrinterTemplateJob template is empty, maxLineLen = $maxLineLen")
            return ArrayList()
        }

        val voucherCode = HangMarkUtil.buildVoucherCode(hangReceipt.markNO, hangReceipt.sameId)
        if (voucherCode == null) {
            AppLog.info("OrderVoucherPrinterTemplateJob voucherCode is null, markNo = ${hangReceipt.markNO}, sameId = ${hangReceipt.sameId}")
            return ArrayList()
        }

        // Shared placeholders are replaced first and carriage returns are stripped, so the later
        // split on "\n" leaves no stray "\r". The voucher code becomes ##BARCODE…BARCODE## and
        // #QRC{…} markers.
        var content = TextUtil.normalize(replacePlaceholders(this.template!!).replace("\r", ""))
            .replace("#{取单条形码}", "##BARCODE${voucherCode}BARCODE##")
            .replace("#{取单二维码}", "#QRC{${voucherCode}}")
            .replace("#{牌号}", hangReceipt.markNO ?: "")
            .replace("#{订单金额}", NumberUtil2.formatAmount(hangReceipt.amount ?: BigDecimal.ZERO))
            .replace("#{商品数}", NumberUtil2.formatNumber(productQuantity2))
        val cashierName = printTicket.sdkTicket?.sdkCashier?.name ?: ""
        val number = printTicket.sdkTicket?.sdkCashier?.jobNumber ?: ""
        content = content
            .replace("#{收银员姓名}", cashierName)
            .replace("#{收银员}", cashierName)
            .replace("#{收银员工号}", number)

        val printStrings = mutableListOf<String>()
        // Each split piece gets printer.LF appended and the last piece is then removed. For
        // example, "A\nB" becomes "A\nB\nGSKDL", giving A+LF, B+LF and GSKDL+LF; the final one is
        // dropped.
        content += "\nGSKDL"
        content.split("\n").forEach {
            printStrings.add(it + printer.LF)
        }
        if (printStrings.isNotEmpty()) {
            printStrings.removeAt(printStrings.size - 1)
        }
        return printStrings
    }
}
