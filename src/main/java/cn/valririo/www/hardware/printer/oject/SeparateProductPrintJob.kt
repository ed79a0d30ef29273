/*
 * Builds the receipt for splitting one main product into sub-products. The receipt has a header
 * with title, company, cashier and time, then a section for the main product, then a detail row
 * for each sub-product with unit, quantity and yield percent. Rows are laid out in fixed-width
 * columns, and formatItemLine wraps names wider than the name column. toPrintStrings must set
 * printer and printUtil first because every builder reads them. It also logs each line before
 * returning.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintUtil
import cn.valririo.www.mo.Product
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkSeparateProductItem
import app.db.ProductDao2
import logging.AppLog
import res.StringRes2
import cn.valririo.www.app.AppState
import java.math.RoundingMode

class SeparateProductPrintJob(
    private val mainProduct: Product,
    private val separableProductItems: List<SdkSeparateProductItem>,
    private val separateDatetime: String
) : PrintJob() {
    /**
     * These are column widths passed to the StringUtil padding helpers, which measure text with
     * the printer. The name column is followed by two spaces in the row templates.
     */
    private val productNameLen = 12
    private val lenUnit = 6
    private val lenQty = 4
    private val lenPercent = 6

    private fun buildHeader(): MutableList<String> {
        val header = mutableListOf<String>()
        header.addAll(printUtil.centerLines(getResourceString(StringRes2.separate_product_receipt)))
        header.addAll(printUtil.centerLines(AppState.sdkUser?.company))
        val cashierIndo = AppState.cashierData.loginCashier
        // Printed as name/jobNumber after the cashier label.
        val cashierName = cashierIndo.name + "/" + cashierIndo.jobNumber
        header.add(getResourceString(StringRes2.cashier_str) + cashierName + printer.LF)
        header.add(getResourceString(StringRes2.time_str) + ": " + this.separateDatetime + printer.LF)
        header.add(printUtil.getDividerLine())
        return header
    }

    private fun buildDetailList(): MutableList<String> {
        val detailList = mutableListOf<String>()
        detailList.addAll(printUtil.titleLines(getResourceString(StringRes2.separate_product_detail)))
        detailList.add(printer.LF)
        detailList.add("商品名称      单位   数量 出肉率\n")
        separableProductItems.forEach { item ->
            val subProduct = ProductDao2.getInstance().findByUid(item.subProductUid)
            if (subProduct == null) {
                return@forEach
            }
            // A percentage is computed only when both the sub-product and the main product are
            // weighted. It is separateQuantity scaled by PERCENT_BASE and divided by the main
            // quantity, rounded HALF_UP to two decimals. Otherwise "/" is printed.
            val percent: String = if (subProduct.isWeighting && mainProduct.sdkProduct.isWeighting) {
                NumberUtil2.formatNumber(item.separateQuantity.multiply(NumberUtil2.PERCENT_BASE).divide(mainProduct.qty, 2, RoundingMode.HALF_UP)) + "%"
            } else {
                "/"
            }

            // Unit, quantity and percent are substituted here. The name placeholder is left for
            // formatItemLine, which may wrap the name.
            var itemStr = "#{商品名称}  #{单位} " + "#{数量} #{出肉率}"
            var unit = StringUtil.flushRight(
                ' ',
                lenUnit,
                subProduct.baseUnitName,
                printer
            )
            itemStr = itemStr.replace("#{单位}", unit)
            val qty = StringUtil.flushRight(
                ' ',
                lenQty,
                NumberUtil2.formatNumber(item.separateQuantity),
                printer
            )
            itemStr = itemStr.replace("#{数量}", qty)

            itemStr = itemStr.replace(
                "#{出肉率}",
                StringUtil.flushRight(
                    ' ',
                    lenPercent,
                    percent,
                    printer
                )
            )

            // One call can return several LF-terminated lines joined in a single string when the
            // name wraps.
            detailList.add(formatItemLine(subProduct.name, itemStr))
        }
        return detailList
    }


    /**
     * A name wider than productNameLen is cut into pieces. The first piece fills the name column
     * of the row, and each later piece goes on its own line padded to maxLineLen - 2. A name that
     * fits is padded into the column and gives a single line.
     */
    private fun formatItemLine(name: String, itemStr: String): String {
        var outStr = ""
        val nameLen = StringUtil.getPrintWidth(name, printer)
        if (nameLen > productNameLen) {
            val multipleLineList = printUtil.cutString(name, productNameLen)
            val listSize = multipleLineList.size
            var tempItemStr = itemStr
            for (i in 0 until listSize) {
                if (i == 0) {
                    var realProductName = multipleLineList[0]
                    if (StringUtil.getPrintWidth(
                            realProductName,
                            printer
                        ) < productNameLen
                    ) {
                        // Cut pieces can fall short of the column; for example, a width-11 first
                        // piece gets one extra space before flushLeft pads it to 12.
                        realProductName += " "
                    }
                    tempItemStr = tempItemStr.replace(
                        "#{商品名称}", StringUtil.flushLeft(
                            ' ',
                            productNameLen,
                            realProductName,
                            printer
                        )
                    )
                    outStr += tempItemStr + printer.LF
                } else {
                    outStr += StringUtil.flushLeft(
                        ' ',
                        maxLineLen - 2,
                        multipleLineList[i], printer
                    ) + printer.LF
                }
            }
        } else {
            var tempItemStr = itemStr
            tempItemStr = tempItemStr.replace(
                "#{商品名称}", StringUtil.flushLeft(
                    ' ',
                    productNameLen, name, printer
                )
            )
            outStr += tempItemStr + printer.LF
        }
        return outStr
    }


    /**
     * The main product is shown as a single row with the same column widths as the detail rows,
     * followed by a divider line.
     */
    private fun printGoods(): MutableList<String> {
        val productGoodsList = mutableListOf<String>()
        productGoodsList.addAll(printUtil.titleLines(getResourceString(StringRes2.separate_product)))
        productGoodsList.add(printer.LF)
        productGoodsList.add("商品名称      单位    数量\n")
        var itemStr = "#{商品名称}  #{单位}  #{数量}"
        val unit = StringUtil.flushRight(' ', lenUnit, mainProduct.sdkProduct.baseUnitName, printer)
        itemStr = itemStr.replace("#{单位}", unit)
        val qty = StringUtil.flushRight(' ', lenQty, NumberUtil2.formatNumber(mainProduct.qty), printer)
        itemStr = itemStr.replace("#{数量}", qty)
        productGoodsList.add(formatItemLine(mainProduct.sdkProduct.name, itemStr))
        productGoodsList.add(printUtil.getDividerLine())
        return productGoodsList
    }

    override fun toPrintStrings(printer: AbstractPrinter?): MutableList<String> {
        this.printer = printer
        printUtil = PrintUtil(printer)
        val printStringList = mutableListOf<String>()
        printStringList.addAll(buildHeader())
        printStringList.addAll(printGoods())
        printStringList.addAll(buildDetailList())
        // Every line is written to the app log with the "lucky---->" tag before the list is
        // returned.
        printStringList.forEach {
            AppLog.log("lucky---->", it)
        }
        return printStringList
    }
}
