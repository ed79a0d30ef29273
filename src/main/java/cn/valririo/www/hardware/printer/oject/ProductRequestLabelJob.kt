/*
 * Fills a label template for one package of a requisition order and returns the result as one
 * string, followed by "finish". Each placeholder is tested against the untouched template field
 * but replaced in resultTemplate. The filled text passes through removeHwEmptyLine before it is
 * added.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.mo.warehose.ProductRequestOrder
import cn.valririo.www.util.DateUtil
import java.util.LinkedList

class ProductRequestLabelJob() : FatherLabelJob() {

    /** Package packageIndex of packageTotal of a requisition order, on the label template. */
    constructor(order: ProductRequestOrder, template: String?, packageTotal: Int, packageIndex: Int) : this() {
        this.order = order
        this.template = template
        this.packageTotal = packageTotal
        this.packageIndex = packageIndex
    }
    private lateinit var order: ProductRequestOrder
    private var packageTotal = 0
    private var packageIndex = 0

    private var template: String? = null


    override fun toPrintStrings(printer: AbstractPrinter?): List<String> {
        val printStrs = LinkedList<String>()
        var resultTemplate = template
        // template must be non-null, because this first check dereferences it with !!.
        if(template!!.contains("#{订单号}")) {
            resultTemplate = resultTemplate!!.replace("#{订单号}", order.productRequestOrderNumber)
        }
        if(template!!.contains("#{订货门店}")) {
            resultTemplate = resultTemplate!!.replace("#{订货门店}", order.requestOrganizationName)
        }
        if(template!!.contains("#{配送线路}")) {
            resultTemplate = resultTemplate!!.replace("#{配送线路}", order.deliveryRouteName)
        }
        if(template!!.contains("#{期望到货日期}")) {
            resultTemplate = resultTemplate!!.replace("#{期望到货日期}", order.specifiedArriveTime)
        }
        if(template!!.contains("#{订单号二维码}")) {
            // The QR placeholder becomes the order number wrapped in a #QRC{...} marker.
            resultTemplate = resultTemplate!!.replace("#{订单号二维码}", "#QRC{${order.productRequestOrderNumber}}")
        }
        if(template!!.contains("#{打印时间}")) {
            // The current time is read only when the template asks for it.
            val nowStr = DateUtil.getDateTimeStr()
            resultTemplate = resultTemplate!!.replace("#{打印时间}", nowStr)
        }

        if(template!!.contains("#{打包数量}")) {
            // Written as index/total, so packageIndex 2 with packageTotal 5 gives 2/5.
            resultTemplate = resultTemplate!!.replace("#{打包数量}", "${packageIndex}/${packageTotal}")
        }

        printStrs.add(removeHwEmptyLine(resultTemplate))
        printStrs.add("finish")
        return printStrs
    }
}
