/*
 * Builds the text lines for beverage deposit labels. Each item's quantity text is parsed, and one
 * block of label/value lines is emitted per bottle, so an item with quantity 3 yields three
 * identical blocks. Each block repeats the order-level customer, phone, cabinet and remark fields
 * next to that item's product, remaining-rate and expiry fields. toPrintStrings stores the printer
 * and a fresh PrintUtil on the job before it builds any lines.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintUtil
import cn.valririo.www.vo.beverage.BeverageDepositOrderPrintData
import res.StringRes2
import java.math.BigDecimal
import java.util.ArrayList

class BeverageDepositPrintJob(
    private val printData: BeverageDepositOrderPrintData,
) : FatherLabelJob() {

    /**
     * Only the value is trimmed; the label is printed as the resource returns it, followed by ":
     * ".
     */
    private fun formatLabelValue(label: String, value: String): String {
        return "$label: ${value.trim()}"
    }

    // Unparsable or negative quantities count as zero
    private fun parseQuantity(quantityText: String): Int {
        return runCatching { BigDecimal(quantityText.trim()).toInt() }.getOrDefault(0).coerceAtLeast(0)
    }

    /**
     * Blank parts are dropped before joining, so a blank spec gives just the product name with no
     * trailing space.
     */
    private fun buildProductName(item: BeverageDepositOrderPrintData.Item): String {
        return listOf(item.productName, item.specText)
            .filter { it.isNotBlank() }
            .joinToString(" ")
    }

    private fun formatExpiredTime(item: BeverageDepositOrderPrintData.Item): String {
        // Keeps at most the first ten characters of the expiry text; shorter text is printed
        // unchanged.
        return if (item.expiredTimeText.length >= 10) {
            item.expiredTimeText.take(10)
        } else {
            item.expiredTimeText
        }
    }

    /**
     * The bottle count is fixed at "1" because the caller repeats this block once per bottle.
     */
    private fun addDepositLines(printStrings: ArrayList<String>, item: BeverageDepositOrderPrintData.Item) {
        printStrings.add(
            formatLabelValue(
                label = getResourceString(StringRes2.beverage_deposit_customer_name),
                value = printData.customerName
            )
        )
        printStrings.add(
            formatLabelValue(
                label = getResourceString(StringRes2.beverage_deposit_customer_tel),
                value = printData.customerTel
            )
        )
        printStrings.add(
            formatLabelValue(
                label = getResourceString(StringRes2.beverage_deposit_area_number),
                value = printData.cabinetNo
            )
        )
        printStrings.add(
            formatLabelValue(
                label = getResourceString(StringRes2.deposit_print_product_name),
                value = buildProductName(item)
            )
        )
        printStrings.add(
            formatLabelValue(
                label = getResourceString(StringRes2.beverage_deposit_print_remain_rate),
                value = item.remainRateText
            )
        )
        printStrings.add(
            formatLabelValue(
                label = getResourceString(StringRes2.beverage_deposit_bottle_count),
                value = "1"
            )
        )
        printStrings.add(
            formatLabelValue(
                label = getResourceString(StringRes2.beverage_deposit_expired_time),
                value = formatExpiredTime(item)
            )
        )
        // A blank remark prints the null_str resource instead of an empty value.
        printStrings.add(
            formatLabelValue(
                label = getResourceString(StringRes2.remark),
                value = printData.remark.ifBlank { getResourceString(StringRes2.null_str) }
            )
        )
        // Every block ends with a literal "finish" line, so a single label produces nine strings.
        printStrings.add("finish")
    }

    @Synchronized
    override fun toPrintStrings(printer: AbstractPrinter): ArrayList<String> {
        this.printer = printer
        printUtil = PrintUtil(printer)
        val printStrings = ArrayList<String>()
        // Items whose quantity parses to zero add nothing, and an order with no items returns an
        // empty list.
        printData.items.forEach { item ->
            val quantity = parseQuantity(item.quantityText)
            // One label per bottle
            repeat(quantity) {
                addDepositLines(printStrings, item)
            }
        }
        return printStrings
    }
}
