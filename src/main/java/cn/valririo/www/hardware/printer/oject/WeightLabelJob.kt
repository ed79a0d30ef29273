/*
 * Builds a weighed product's label: the product name, a blank line, then output weight, date,
 * time, weighing cashier and output count. Each of these lines is wrapped by buildLabelLine, and
 * the label ends with a finish marker. Both fields are lateinit, so only the two-argument
 * constructor makes toPrintStrings usable.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintUtil
import cn.valririo.www.mo.kdsV2Process.ProcessOrderProductDTO
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.app.AppState
import java.math.BigDecimal

/**
 *
 * 称重商品标签打印
 *
 */
class WeightLabelJob() : FatherLabelJob() {

  /** A process output's label: the product, and each weighing of it so far. */
  constructor(processOrderProduct: ProcessOrderProductDTO, quantities: MutableList<BigDecimal>) : this() {
    this.processOrderProduct = processOrderProduct
    this.quantities = quantities
  }

  private lateinit var processOrderProduct: ProcessOrderProductDTO
  private lateinit var quantities: MutableList<BigDecimal>

  @Synchronized
  override fun toPrintStrings(printer: AbstractPrinter): ArrayList<String> {
    this.printer = printer
    printUtil = PrintUtil(printer)

    val printEx = ArrayList<String>()
    val productName = processOrderProduct.productName
    printEx.add(buildLabelLine(productName))
    printEx.add(printer.LF)
    // The last quantity is printed as the output weight and the list size as the output count.
    // Three weighings of 1.2, 1.5 and 1.1 print 1.1 and 3; an empty list throws.
    printEx.add(
      buildLabelLine(
        "产出重量：${NumberUtil.formatNumber(quantities[quantities.size - 1])}${processOrderProduct.productUnitName}"
      ))
    printEx.add(buildLabelLine("生产日期：${DateUtil.getToday()}"))
    printEx.add(buildLabelLine("生产时间：${DateUtil.getTimeStr()}"))
    printEx.add(buildLabelLine("称重人：${AppState.cashierData.loginCashier.name}"))
    printEx.add(buildLabelLine("产出次数：${quantities.size}"))

    printEx.add("finish")
    return printEx
  }

  //<editor-fold desc="基础方法">
  private fun buildLabelLine(printStr: String): String {
    return "[%$printStr%]"
  }
  //</editor-fold>
}
