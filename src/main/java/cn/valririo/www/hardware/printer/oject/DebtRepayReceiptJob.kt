/*
 * Builds the text lines of a debt repayment receipt: the title lines from PrintUtil, then seven
 * label and value lines, each ending with the printer's line feed. Null text fields print as blank
 * values, and null amounts print as zero formatted by NumberUtil2.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintUtil
import cn.valririo.www.util.NumberUtil2

import java.math.BigDecimal
import java.util.ArrayList

/**
 * 挂账还款打小票
 */
class DebtRepayReceiptJob(
    private val cashierJobNumber: String?,
    private val storeName: String?,
    private val printTime: String?,
    private val debtSubjectName: String?,
    private val repaymentAmount: BigDecimal?,
    private val repaymentPayMethod: String?,
    private val remainingArrearAmount: BigDecimal?,
) : PrintJob() {
    override fun toPrintStrings(printer: AbstractPrinter?): List<String> {
        // The printer and a PrintUtil built from it are stored on the PrintJob fields before any
        // line is made, so the title lines below use this printer.
        this.printer = printer
        printUtil = PrintUtil(printer)
        val printStrings = ArrayList<String>()

        // Falls back to a plain newline when no printer is given, so the list can still be built
        // with a null printer.
        val LF = printer?.LF ?: "\n"

        printStrings.addAll(printUtil.titleLines("挂账还款小票"))

        printStrings.add("收银员工号：${cashierJobNumber ?: ""}$LF")
        printStrings.add("门店名称：${storeName ?: ""}$LF")
        printStrings.add("打印时间：${printTime ?: ""}$LF")
        printStrings.add("挂账账户名称：${debtSubjectName ?: ""}$LF")
        // A null amount is formatted from BigDecimal.ZERO rather than left blank, unlike the text
        // fields.
        printStrings.add("还款金额：${NumberUtil2.formatAmount(repaymentAmount ?: BigDecimal.ZERO)}$LF")
        printStrings.add("还款支付方式：${repaymentPayMethod ?: ""}$LF")
        printStrings.add("剩余待还金额：${NumberUtil2.formatAmount(remainingArrearAmount ?: BigDecimal.ZERO)}$LF")

        return printStrings
    }
}
