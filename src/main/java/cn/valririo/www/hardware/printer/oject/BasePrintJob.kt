/*
 * Builds a print job whose output is only its stored text. toPrintStrings binds the printer and a
 * PrintUtil for it, then returns a one-entry list holding that text, which stays null until a
 * subclass calls setText.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintUtil

/**
 * 基础功能打印
 */
open class BasePrintJob : ComboItemPrinter() {

    private var text: String? = null

    private var printSequence: Int = 0

    /**
     * Wraps the text in a new list, so a null text still yields one null entry.
     */
    private fun buildTextList(printer: AbstractPrinter): ArrayList<String?> {
        val result = ArrayList<String?>()
        result.addAll(listOf(text))
        return result
    }

    override fun toPrintStrings(printer: AbstractPrinter): MutableList<String?> {
        this.printer = printer
        printUtil = PrintUtil(printer)

        val resultStrings = ArrayList<String?>()

        // 文本打印
        resultStrings.addAll(buildTextList(printer))

        return resultStrings
    }

    protected fun setText(text: String?) {
        this.text = text
    }

    protected fun setPrintSequence(printSequence: Int) {
        this.printSequence = printSequence
    }


    companion object {
        private var lastSequence = 0
        private var sequence = 1
        fun sequenceValue() = lastSequence

    }
}
