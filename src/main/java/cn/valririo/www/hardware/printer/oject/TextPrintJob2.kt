/*
 * Prints a single text entry. toPrintStrings binds the printer and PrintUtil, then returns a
 * one-element list holding the text, which is null when the no-argument constructor is used.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintUtil

/**
 * 文本打印
 */
class TextPrintJob2() : ComboItemPrinter() {

    private var text: String? = null

    constructor(text: String?) : this() {
        this.text = text
    }

    override fun toPrintStrings(printer: AbstractPrinter): MutableList<String?> {
        this.printer = printer
        printUtil = PrintUtil(printer)
        val strings = ArrayList<String?>()
        strings.add(text)
        return strings
    }
}
