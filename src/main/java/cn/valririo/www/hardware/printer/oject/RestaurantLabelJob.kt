/*
 * Builds the lines of a dish label: order type, card number, a dish name heading with the name on
 * its own line, and an optional taste line, ending with a finish marker. Null fields print as
 * empty text after their labels. The label size is fixed at 30 by 40, in whatever units
 * getLabelHeight and getLabelWidth use.
 */
package cn.valririo.www.hardware.printer.oject

import android.text.TextUtils
import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintUtil

/**
 * 标签打印任务：订单类型、牌号、菜品名称、口味
 */
class RestaurantLabelJob() : FatherLabelJob() {

    /** A dish's cup label; the taste line prints when the dish has tastes (hasTaste). */
    constructor(orderType: String?, cardNo: String?, dishName: String?, hasTaste: Boolean, taste: String?) : this() {
        this.orderType = orderType
        this.cardNo = cardNo
        this.dishName = dishName
        this.hasTaste = hasTaste
        this.taste = taste
    }

    private var orderType: String? = null
    private var cardNo: String? = null
    private var dishName: String? = null
    private var taste: String? = null
    private var hasTaste = false

    @Synchronized
    override fun toPrintStrings(printer: AbstractPrinter): ArrayList<String> {
        this.printer = printer
        printUtil = PrintUtil(printer)

        val printEx = ArrayList<String>()
        printEx.add("订单类型：" + (orderType ?: ""))
        printEx.add("牌号：" + (cardNo ?: ""))
        printEx.add("菜品名称：")
        printEx.add(if (dishName != null) "$dishName" else "")
        // When hasTaste is set but there is no taste text, the taste label still prints with
        // nothing after it.
        if (hasTaste) {
            val flavour = if (TextUtils.isEmpty(taste)) "" else taste!!
            printEx.add("口味：$flavour")
        }

        printEx.add("finish")
        return printEx
    }

    override fun getLabelHeight(): Int = 30

    override fun getLabelWidth(): Int = 40
}
