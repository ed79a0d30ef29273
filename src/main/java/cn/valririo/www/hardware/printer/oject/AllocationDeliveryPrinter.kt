/*
 * Renders a sorting delivery slip as printer lines, either from a configured text template or from
 * a fixed built-in layout. toPrintStrings picks and normalizes the template for the paper width
 * and sets column widths. It then calls buildHeaderLines and buildItemLines, in that order. With a
 * template, the header step fills order placeholders into orderText, the item step splices
 * per-item rows into it, and that text finally replaces the collected lines. Header data comes
 * from allocationOrder, while item rows cover every item of every order in needAllocationOrders.
 */
package cn.valririo.www.hardware.printer.oject

import android.text.TextUtils
import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintUtil
import cn.valririo.www.mo.sorting.NeedAllocationOrder
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.TextUtil
import app.db.DeliveryRouteService
import java.math.BigDecimal
import res.StringRes2
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState

class AllocationDeliveryPrinter() : BasePrintJob() {

    /** The delivery slip of an allocation order, among the orders delivered together. */
    constructor(needAllocationOrders: List<NeedAllocationOrder>, allocationOrder: NeedAllocationOrder) : this() {
        this.needAllocationOrders = needAllocationOrders
        this.allocationOrder = allocationOrder
    }
    /**
     * Set only by the secondary constructor; on an instance made with the no-argument constructor,
     * reading either field throws UninitializedPropertyAccessException.
     */
    private lateinit var needAllocationOrders: List<NeedAllocationOrder>
    private lateinit var allocationOrder: NeedAllocationOrder

    /**
     * Private and never reassigned in this class, so it stays 0 when compared with product name
     * display widths in the built-in layout.
     */
    private var nameMaxWidth = 0
    /**
     * Holds the filled template text and stays empty when no template is set; a non-empty value at
     * the end of toPrintStrings replaces all built lines.
     */
    private var orderText = ""

    override fun configureColumnWidths() {
        // Only 32- and 48-character lines set widths; any other maxLineLen keeps the values
        // already held. nameWidth pads product names, priceWidth pads prices and subtotals, and
        // columnCount pads the quantity and unit fields of template item rows.
        when (maxLineLen) {
            32 -> {
                nameWidth = 12
                priceWidth = 6
                columnCount = 7
            }

            48 -> {
                nameWidth = 14
                priceWidth = 7
                columnCount = 8
            }
        }
    }

    /**
     * Returns header lines only for the built-in layout. With a template it returns an empty list
     * and leaves the filled text in orderText, which buildItemLines then extends, so it must run
     * first. It reads printer, printUtil and template, which toPrintStrings assigns.
     */
    fun buildHeaderLines(): ArrayList<String> {
        val lines = ArrayList<String>()
        if (!TextUtils.isEmpty(template)) {
            orderText = TextUtil.normalize(template)

            // 分拣员
            if (AppState.cashierData != null && AppState.cashierData!!.loginCashier != null) {
                orderText = orderText.replace("#{分拣员}", AppState.cashierData!!.loginCashier.name)
            }
            // 配送路线
            if (allocationOrder.deliveryRouteId == null || allocationOrder.deliveryRouteId != 0) {
                val route = DeliveryRouteService.getInstance().getRoute(allocationOrder.deliveryRouteId)
                if (route != null) {
                    orderText = orderText.replace(
                        "#{配送路线}",
                        route.routeName + "-" + allocationOrder.deliveryRouteStoreSortNumber + "号"
                    )
                } else {
                    orderText = orderText.replace("#{配送路线}", "")
                }
            } else {
                orderText = orderText.replace("#{配送路线}", "")
            }
            // 客户编号
            orderText = orderText.replace("#{客户编号}", allocationOrder.customerNumber ?: "")
            // 客户名称
            orderText = orderText.replace("#{客户名称}", allocationOrder.customerName ?: "")
            // 打印时间
            orderText = orderText.replace("#{打印时间}", DateUtil.getDateTimeStr())
            // 订单下单时间
            orderText = orderText.replace("#{订单下单时间}", allocationOrder.createdDatetime ?: "")
            // 期望送货时间
            orderText = orderText.replace("#{期望送货时间}", allocationOrder.specifiedDeliveryTime ?: "")
            // 期望到货时间
            orderText = orderText.replace("#{期望到货时间}", allocationOrder.specifiedArriveTime ?: "")
            // 总计
            orderText = orderText.replace("#{总计}", NumberUtil2.formatNumber(allocationOrder.priceSubtotal))

        } else {
            // Built-in header: the route line is added only when the route lookup finds a route,
            // and the block closes with a divider line.
            val title = printUtil.titleLines("分拣配送单")
            lines.addAll(title)

            if (AppState.cashierData != null && AppState.cashierData!!.loginCashier != null) {
                lines.add("分拣员:" + AppState.cashierData!!.loginCashier.name + printer.LF)
            }
            if (allocationOrder.deliveryRouteId == null || allocationOrder.deliveryRouteId != 0) {
                val route = DeliveryRouteService.getInstance().getRoute(allocationOrder.deliveryRouteId)
                if (route != null) {
                    lines.add("配送路线:" + route.routeName + "-" + allocationOrder.deliveryRouteStoreSortNumber + "号" + printer.LF)
                }
            }
            lines.add("客户编号:" + allocationOrder.customerNumber + printer.LF)
            lines.add("客户名称:" + allocationOrder.customerName + printer.LF)
            lines.add("打印时间:" + DateUtil.getDateTimeStr() + printer.LF)
            lines.add(printUtil.getDividerLine())
        }
        return lines
    }

    /**
     * Returns the built-in item lines. With a template it returns an empty list and instead merges
     * the rows into orderText through fillItems; the template field is normalized again before
     * printContent receives it.
     */
    private fun buildItemLines(): ArrayList<String> {
        val result = ArrayList<String>(2)

        if (!TextUtils.isEmpty(template)) {
            template = TextUtil.normalize(template)
            printContent(template)
        } else {
            // 标题行
            val name = getResourceString(StringRes2.deposit_print_product_name)
            val title = printUtil.leftRightLines(name, "订货量 / 分拣量")
            result.addAll(title)
            result.add(printUtil.getDividerLine())
        }

        val itemsSb = StringBuilder(320)
        for (oder in needAllocationOrders) {
            for (item in oder.items) {
                val name = item.productName
                // A missing sorted quantity counts as zero, so quantity 5 with unit 斤 and no
                // sorting reads 5斤 / 0斤.
                val sortingQty = item.sortingQty ?: BigDecimal.ZERO
                val orderQtyStr = item.quantity.toString() + item.productUnitName
                val sortedQtyStr = sortingQty.toString() + item.productUnitName
                val qtyStr = orderQtyStr + " / " + sortedQtyStr

                if (!TextUtils.isEmpty(template)) {
                    // Each placeholder is padded by flushLeft2 to the widths from
                    // configureColumnWidths. Rows gather in itemsSb, and the loop moves on without
                    // adding anything to result.
                    val itemStr = itemTemplateStr
                        .replace("#{商品名称}", flushLeft2(nameWidth, name))
                        .replace("#{订货量}", flushLeft2(columnCount, orderQtyStr))
                        .replace("#{分拣量}", flushLeft2(columnCount, sortedQtyStr))
                        .replace("#{订货价}", flushLeft2(priceWidth, NumberUtil2.formatNumber(item.productUnitPrice)))
                        .replace("#{金额小计}", flushLeft2(priceWidth, NumberUtil2.formatNumber(item.itemPriceSubtotal)))
                        .replace("#{订货辅助数量}", flushLeft2(columnCount, NumberUtil2.formatNumber(item.originalRequestQuantity)))
                        .replace("#{订货辅助单位}", flushLeft2(columnCount, if (item.originalRequestProductUnitName != null) item.originalRequestProductUnitName else ""))
                        .replace("#{分拣辅助数量}", flushLeft2(columnCount, NumberUtil2.formatNumber(item.sortingAssistQty)))
                        .replace("#{分拣辅助单位}", flushLeft2(columnCount, if (item.originalRequestProductUnitName != null) item.originalRequestProductUnitName else ""))
                    itemsSb.append(itemStr)
                    continue
                }

                // A name wider than nameMaxWidth gets its own line, with the quantities
                // right-aligned beneath it; otherwise the name and quantities share left-right
                // lines.
                if (StringUtil.getDisplayWidth(name, printer) > nameMaxWidth) {
                    result.add(name + printer.LF)
                    result.addAll(printUtil.alignRight(qtyStr))
                } else {
                    result.addAll(printUtil.leftRightLines(name, qtyStr))
                }
            }
        }

        if (!TextUtils.isEmpty(template)) {
            // orderText here is the header text built earlier, so the two build calls must keep
            // their order.
            orderText = fillItems(itemsSb.toString(), orderText)
        }

        return result
    }

    override fun toPrintStrings(abstractPrinter: AbstractPrinter): MutableList<String?> {
        printer = abstractPrinter
        printUtil = PrintUtil(printer)

        val strings = ArrayList<String?>()

        // The narrow template is used only for 32-character lines, and every other width takes the
        // wide one. A missing template becomes empty, which selects the built-in layout.
        var template: String? = null
        if (maxLineLen == 32) {
            template = AppConfig.allocationTemplateNarrow
        } else {
            template = AppConfig.allocationTemplateWide
        }
        if (template == null) {
            template = ""
        }
        this.template = template

        template = TextUtil.normalize(this.template)
        this.template = template
        // Widths must be set before the item rows are padded.
        configureColumnWidths()

        strings.addAll(buildHeaderLines())
        strings.addAll(buildItemLines())

        // With filled template text, the collected lines are discarded and rebuilt from orderText.
        // Empty lines are skipped, each kept line gets printer.LF, and the last kept line is then
        // removed, so A, an empty line, B and C yield only A and B.
        if (!TextUtils.isEmpty(orderText)) {
            strings.clear()
            val lines = orderText.split("\n")
            for (line in lines) {
                if (line.isNotEmpty()) {
                    strings.add(line + printer.LF)
                }
            }
            strings.removeAt(strings.size - 1)
        }

        return strings
    }
}
