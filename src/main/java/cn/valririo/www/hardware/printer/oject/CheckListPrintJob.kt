/*
 * Prints a check list: a double-height title, a column header, a divider, then one block per
 * (barcode, product name, stock) triple in the list's order. toPrintStrings binds the printer and
 * PrintUtil before any row is built, because buildCheckRow reads both.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintUtil
import cn.valririo.www.app.AppState
import res.StringRes

/**
 * 清单打印模板
 */
class CheckListPrintJob(private val templateCheckList: MutableList<Triple<String, String, String>>) : PrintJob() {

    /**
     * Rows are numbered from 1, so index 0 prints as "1.". The barcode and the stock then share
     * one left-right line set.
     */
    fun buildCheckRow(index: Int, barcode: String, productName: String, stock: String): ArrayList<String> {
        val printExs: ArrayList<String> = ArrayList()
        // 序号+商品名
        printExs.add("${index + 1}.$productName${printer.LF}")

        // 库存
        val stockInfo = if (!AppState.hasAuthority(1369619075620456481L)) "*" else stock
        printExs.addAll(printUtil.leftRightLines(barcode, stockInfo))

        return printExs
    }

    override fun toPrintStrings(printer: AbstractPrinter): MutableList<String> {
        this.printer = printer
        printUtil = PrintUtil(this.printer)
        val strings = ArrayList<String>()

        strings.add(printer.DH_STR)
        strings.add("${ManagerApp.m().getString(StringRes.check_list)}${printer.LF}")
        strings.add(printer.CLR_H_STR)
        strings.add(printer.LF)
        strings.addAll(printUtil.leftRightLines(ManagerApp.m().getString(StringRes.product_name_barcode), ManagerApp.m().getString(StringRes.stock)))
        strings.add(printUtil.getDividerLine())

        for ((index, item) in templateCheckList.withIndex()) {
            strings.addAll(buildCheckRow(index, item.first, item.second, item.third))
        }

        return strings
    }
}
