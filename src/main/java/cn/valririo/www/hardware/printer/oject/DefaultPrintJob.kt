/*
 * Prints plain text like BasePrintJob, but first stamps the print sequence from the shared
 * companion value. Its copy count comes from PrintSettings.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import app.settings.PrintSettings

/**
 * 默认打印
 * 打印前设置打印序号
 */
class DefaultPrintJob() : BasePrintJob() {

    constructor(text: String?) : this() {
        setText(text)
    }

    override fun toPrintStrings(printer: AbstractPrinter): MutableList<String?> {
        setPrintSequence(sequenceValue())
        return super.toPrintStrings(printer)
    }

    override fun getPrintTimes(): Int {
        return PrintSettings.getPrintTimes()
    }

}
