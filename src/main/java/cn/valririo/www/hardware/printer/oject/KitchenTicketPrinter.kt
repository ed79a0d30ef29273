/*
 * Builds a plain-text kitchen slip for a list of product items. The slip opens with a title, the
 * first item's number name, the print time and a divider, then gives one line per item with its
 * quantity and any remarks, and ends with two extra line feeds. toPrintStrings sets printer and
 * printUtil before buildKitchenLines runs, because buildKitchenLines depends on printUtil. Items
 * must come through the secondary constructor, since the primary one leaves the lateinit list
 * unset.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintUtil
import cn.valririo.www.mo.kdsV2Valririo.KitchenProductItem
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.NumberUtil2
import app.settings.AppSettings
import res.StringRes2
import java.math.BigDecimal

class KitchenTicketPrinter() : ComboItemPrinter() {

    /** A kitchen slip of the items; a null or blank title prints the configured kitchen title. */
    constructor(title: String?, items: List<KitchenProductItem>) : this() {
        this.title = title
        this.items = items
    }
    private var title: String? = null
    private lateinit var items: List<KitchenProductItem>

    /**
     * Uses the scale quantity plus the trimmed unit name only when the setting is on and scaleQty
     * is above zero, e.g. scaleQty 1.5 with unit " kg " prints the formatted 1.5 followed by "kg".
     * Otherwise it prints the plain qty.
     */
    private fun formatQuantity(item: KitchenProductItem): String =
        if (AppSettings.printScaleQty && item.scaleQty != null && item.scaleQty.compareTo(BigDecimal.ZERO) > 0) {
            "${NumberUtil2.formatNumber(item.scaleQty)}${item.productUnitName?.trim().orEmpty()}"
        } else {
            NumberUtil2.formatNumber(item.qty)
        }

    private fun buildKitchenLines(printer: AbstractPrinter): ArrayList<String> {
        val result = ArrayList<String>()
        // With no items the result is empty, so not even the header prints.
        if (items.isEmpty()) {
            return result
        }

        result.addAll(printUtil.splitLines(title?.trim().takeIf { !it.isNullOrEmpty() } ?: AppSettings.getKitchenTitle()))
        // Only the first item's numberName is printed for the whole slip.
        result.addAll(printUtil.splitLines("${getResourceString(StringRes2.paihao_str)}：${items[0].numberName}"))
        result.add("打印时间：${DateUtil.getDateTimeStr()}${printer.LF}")
        result.add(printUtil.getDividerLine())

        items.forEach { item ->
            val remarkAttr = if (!item.remarksAndAttributes.isNullOrEmpty()) {
                " (${item.remarksAndAttributes})"
            } else {
                ""
            }
            // For example, name Tea, quantity 2 and remarks "less sugar" give "Teax2 (less
            // sugar)", which is wrapped by splitLines.
            result.addAll(printUtil.splitLines("${item.name}x${formatQuantity(item)}$remarkAttr"))
            result.add(printer.LF)
        }

        result.add(printer.LF)
        result.add(printer.LF)
        return result
    }

    override fun toPrintStrings(printer: AbstractPrinter): List<String>? {
        this.printer = printer
        printUtil = PrintUtil(printer)
        val result = ArrayList<String>()
        result.addAll(buildKitchenLines(printer))
        return result
    }
}
