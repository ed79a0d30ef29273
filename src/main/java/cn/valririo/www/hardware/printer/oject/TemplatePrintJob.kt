/*
 * Prints custom template 10 line by line: loadTemplate fetches it, carriage returns are stripped,
 * and createLineList adds the printer's LF to each newline-separated piece.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintUtil

class TemplatePrintJob : PrintJob() {

    private var template: String? = null
    private fun loadTemplate() {
        val str = ElectronicInvoiceUtil.getCustomTemplate(this, 10)
        if (!str.isNullOrEmpty()) {
            this.template = str
            isAdvancedMode = true
        }
    }

    override fun toPrintStrings(printer: AbstractPrinter?): List<String> {
        this.printer = printer
        printUtil = PrintUtil(printer)
        val printStrs = ArrayList<String>()
        loadTemplate()
        // Needs a non-empty template from loadTemplate; otherwise template stays null and this !!
        // throws.
        template = template!!.replace("\r", "")
        printStrs.addAll(createLineList())
        return printStrs
    }

    private fun createLineList(): ArrayList<String> {
        val LfStrList = ArrayList<String>(64)
        // Each line of the filled template, as it stands.
        template!!.split("\n").forEach { LfStrList.add(it + printer!!.LF) }
        return LfStrList
    }

}
