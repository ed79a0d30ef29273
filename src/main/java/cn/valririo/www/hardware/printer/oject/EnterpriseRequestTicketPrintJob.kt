/*
 * Turns an enterprise requisition ticket into printer lines through a custom template picked by
 * print mode. toPrintStrings drives the work: loadTemplate fetches and normalizes the template
 * into template2, and printer control markers are swapped in. buildPrintLines then renders each
 * item through appendItemLine into one buffer and replaces the ticket-level #{...} placeholders.
 * printMode 1 adds a second round of placeholders on both ticket and items. The printer field must
 * be set before lines are built, since every line ends with its LF.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.EnterpriseProductRequestTicketPrint
import cn.valririo.www.vo.EnterpriseProductRequestTicketPrintItem
import logging.AppLog

class EnterpriseRequestTicketPrintJob() : ComboItemPrinter() {

    /** An enterprise requisition ticket; printMode 0 prints on template 9, any other on template 10. */
    constructor(ticket: EnterpriseProductRequestTicketPrint, printMode: Int) : this() {
        this.requestTicket = ticket
        this.printMode = printMode
    }
    /**
     * Set only by the secondary constructor; a job built with the no-argument constructor throws
     * UninitializedPropertyAccessException when this is first read.
     */
    private lateinit var requestTicket: EnterpriseProductRequestTicketPrint
    /**
     * Null means no custom template was found; otherwise it holds the marker-converted template,
     * which buildPrintLines overwrites with the filled text.
     */
    private var template2: String? = null
    private var printMode = 0
    private fun loadTemplate() {
        // printMode 0 asks for template 9, and every other mode asks for 10; a null or empty
        // result leaves template, template2 and isAdvancedMode unchanged.
        val str: String? = ElectronicInvoiceUtil.getCustomTemplate(this, if (printMode == 0) 9 else 10)
        if (!str.isNullOrEmpty()) {
            this.template = str
            this.template = TextUtil.normalize(this.template)!!
            this.template2 = this.template
            isAdvancedMode = true
        }
    }

    private fun buildPrintLines(): ArrayList<String> {
        val printStrs = ArrayList<String>(64)
        val itemStrBuffs = StringBuilder(256 * 3)

        requestTicket.items.forEach {
             appendItemLine(itemStrBuffs, it)
        }

        val itemStrBuff = itemStrBuffs.toString()
        val itemsStr = fillItems(itemStrBuff, template2!!)
        // Null values become empty text through nullToEmpty. The order date keeps only the text
        // before its first space, and a value with no space is kept whole.
        var replacedStr = itemsStr.replace("#{客户名称}", nullToEmpty(requestTicket.enterpriseName))
            .replace("#{业务员}", nullToEmpty(requestTicket.guiderName))
            .replace("#{工号}", nullToEmpty(requestTicket.jobNumber))
            .replace("#{开单日期}", nullToEmpty(requestTicket.orderDate?.substringBefore(" ")))
            .replace("#{销售量}", nullToEmpty(requestTicket.quantity))
            .replace("#{内部备注}", nullToEmpty(requestTicket.innerRemarks))
            .replace("#{单据备注}", nullToEmpty(requestTicket.remark))
            .replace("#{销售额}", nullToEmpty(requestTicket.originalTotalAmount))
            .replace("#{折后金额}", nullToEmpty(requestTicket.productAmount))
            .replace("#{优惠折扣}", nullToEmpty(requestTicket.orderDiscount))
            .replace("#{本单金额}", nullToEmpty(requestTicket.totalAmount))
            .replace("#{优惠金额}", nullToEmpty(requestTicket.orderDiscountAmount))
            .replace("#{预收金额}", nullToEmpty(requestTicket.paymentAmount))
            .replace("#{账户总欠款}", nullToEmpty(requestTicket.enterpriseAmountInArrear))
            .replace("#{账户余额}", nullToEmpty(requestTicket.enterpriseBalance))
            .replace("#{挂账额度}", nullToEmpty(requestTicket.enterpriseCreditLimit))
            .replace("#{送达时间}", nullToEmpty(requestTicket.deliveryTime))
            .replace("#{收货人}", nullToEmpty(requestTicket.consigneeName))
            .replace("#{收货人}", nullToEmpty(requestTicket.consigneeName))
            .replace("#{客户电话}", nullToEmpty(requestTicket.consigneeTel))
            .replace("#{客户地址}", nullToEmpty(requestTicket.consigneeAddress))
            .replace("#{店名}", nullToEmpty(requestTicket.storeName))
            .replace("#{制单时间}", nullToEmpty(requestTicket.createdDatetime))
            .replace("#{打印时间}", nullToEmpty(requestTicket.printTime))

        // Only mode 1 fills the return placeholders. Mode 2, for instance, uses template 10 but
        // takes the else branch, where the order-number placeholder gets orderNumber rather than
        // sourceOrderNumber.
        if(printMode == 1) {
            replacedStr = replacedStr
                .replace("#{销售订单号}", nullToEmpty(requestTicket.sourceOrderNumber))
                .replace("#{退货申请单号}", nullToEmpty(requestTicket.orderNumber))
                .replace("#{已退金额}", nullToEmpty(requestTicket.refundAmount))
                .replace("#{转存金额}", nullToEmpty(requestTicket.rechargeAmount))
                .replace("#{退货量}", nullToEmpty(requestTicket.quantity))
                .replace("#{退货金额}", nullToEmpty(requestTicket.totalAmount))
                .replace("#{退货人}", nullToEmpty(requestTicket.consigneeName))
        } else {
            replacedStr = replacedStr
                .replace("#{销售订单号}", nullToEmpty(requestTicket.orderNumber))
        }

        // The suffix gives a last segment after the final newline, and removeAt drops that
        // segment. For replacedStr "A\nB\n", the split gives A, B and the suffix, so A+LF and B+LF
        // remain.
        template2 = "${replacedStr}GSKDL"
        template2!!.split("\\n".toRegex()).dropLastWhile { it.isEmpty() }.forEach {
            printStrs.add(it + printer.LF)
        }
        printStrs.removeAt(printStrs.size - 1)

        return printStrs
    }

    private fun nullToEmpty(originalStr: Any?): String {
        // A BigDecimal prints in plain notation, so 1E+2 becomes 100; other values use toString,
        // and null becomes an empty string.
        return (originalStr as? java.math.BigDecimal)?.toPlainString() ?: originalStr?.toString() ?: ""
    }


    private fun appendItemLine(itemStrBuffs: StringBuilder, product: EnterpriseProductRequestTicketPrintItem) {
        // Fills one item row from itemTemplateStr. Quantities and amounts pass through TextUtil
        // formatting, other fields pass through nullToEmpty, and one placeholder is always
        // blanked.
        val str = itemTemplateStr
            .replace("#{品项}", nullToEmpty(product.productName))
            .replace("#{单位}", nullToEmpty(product.unitName))
            .replace("#{销售量}", TextUtil.formatQuantity(product.quantity))
            .replace("#{折扣}", nullToEmpty(product.discount))
            .replace("#{折后单价}", TextUtil.formatAmount(product.price))
            .replace("#{折后金额}", TextUtil.formatAmount(product.amount))
            .replace("#{条码}", nullToEmpty(product.barcode))
            .replace("#{品牌}", nullToEmpty(product.brandName))
            .replace("#{分类}", nullToEmpty(product.categoryName))
            .replace("#{配货仓}", nullToEmpty(product.warehouser))
            .replace("#{优惠折扣}", nullToEmpty(product.discountAfterOrderDiscount))
            .replace("#{优惠后单价}", TextUtil.formatAmount(product.sellPriceAfterOrderDiscount))
            .replace("#{优惠后金额}", TextUtil.formatAmount(product.amountAfterOrderDiscount))
            .replace("#{规格}", nullToEmpty(product.attribute6))
            .replace("#{口味}", "")//口味不提供
            .replace("#{零售价}", nullToEmpty(product.retailPrice))
            .replace("#{批发价}", nullToEmpty(product.wholesalePrice))

        // Mode 1 reuses warehouser, quantity, price and amount for the return-specific item
        // placeholders.
        val itemStr = if (printMode == 1) {
            str.replace("#{退货仓}", nullToEmpty(product.warehouser))
                .replace("#{退货量}", TextUtil.formatQuantity(product.quantity))
                .replace("#{退货价}", TextUtil.formatAmount(product.price))
                .replace("#{退货金额}", TextUtil.formatAmount(product.amount))
        } else {
            str
        }

        // Each row ends with the printer's LF, so the buffer holds one line per item in list
        // order.
        itemStrBuffs.append(itemStr + printer.LF)
    }


    override fun toPrintStrings(printer: AbstractPrinter): List<String> {
        this.printer = printer
        printUtil = PrintUtil(printer)
        val printStrs = ArrayList<String>()
        loadTemplate()
        // Returns an empty list when loadTemplate found no template, so buildPrintLines never sees
        // a null template2.
        if (template2 == null) {
            return printStrs
        }
        AppLog.i("FFFFFF template = $template")
        // Carriage returns are removed so the later split on newline leaves no stray CR.
        template2 = template2!!
            .replace("[[", printer.DH_STR)
            .replace("]]", printer.CLR_H_STR)
            .replace("[%", printer.DHDW_STR)
            .replace("%]", printer.CLR_HW_STR)
            .replace("\r", "")

        AppLog.i("FFFFFF printStr = $template2")
        if (template2 != null) {
            // The lines are filled only after configureColumnWidths and printContent have run on
            // the converted template.
            configureColumnWidths()
            printContent(template2!!)

            val lines = buildPrintLines()
            printStrs.addAll(lines)
        }
        return printStrs
    }

}
