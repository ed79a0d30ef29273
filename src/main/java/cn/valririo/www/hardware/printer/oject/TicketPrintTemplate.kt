/*
 * Builds the text lines of a printed ticket for subclasses of BaseTicketPrinter. This covers a
 * header block and, per item, a name line, a joined attribute line and a remark/tag line. When a
 * position is given, an item adds the ticket remark and a counter. The two item builders repeat
 * the same layout, one for entries of products and one for SdkTicketItem entries of ticketItems,
 * so they need to be changed together. Each method returns a fresh list that relies on printUtil
 * for wrapping, titles, dividers and double-size text.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import app.order.tag.TagUtils
import restaurant.TableNameUtil
import app.settings.AppSettings2
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.QuantityTextUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkTicketItem
import res.StringRes2
import logging.AppLog

abstract class TicketPrintTemplate : BaseTicketPrinter() {
    /**
     * 生成product打印信息
     * @param position 现在打印的是第几条product，从零开始
     */
    protected fun buildProductLines(product: Product, position: Int?) : ArrayList<String> {
        AppLog.i("JJJJJ product = ${product.sdkProduct.name}")
        val lines = arrayListOf<String>()
        //打印内容：商品名称
        var productName = "${QuantityTextUtil.format(NumberUtil2.formatNumber(product.qty).toString())}${getResourceString(StringRes2.cnt_fen)}${product.sdkProduct.name}"
        if (AppConfig.showItemAmount || ticketType == 6) {
            productName += (", ${getResourceString(StringRes2.all_money_str)}${NumberUtil2.formatNumber(product.amount)}")
        }
        lines.addAll(printUtil.wrapLines(productName))

        val sdkProduct = product.sdkProduct
        val attribute1 = sdkProduct.attribute1
        val attribute2 = sdkProduct.attribute2
        val builder = StringBuffer(maxLineLen)
        // An attribute is printed only if it is non-null, non-empty and not "y" or "n" in any
        // case; when both are kept they are joined by a comma, e.g. "Large,Hot".
        if (attribute1 != null && attribute1 != "" && !attribute1.equals("y", true) && !attribute1.equals("n", true)) {
            builder.append(attribute1)
        }

        if (attribute2 != null && attribute2 != "" && !attribute2.equals("y", true) && !attribute2.equals("n", true)) {
            if (builder.isEmpty()) {
                builder.append(attribute2)
            } else {
                builder.append(",")
                builder.append(attribute2)
            }
        }

        if (builder.isNotEmpty()) {
            if (builder.length <= maxLineLen) {
                lines.add(builder.toString() + printer.LF)
            } else {
                // Attribute text longer than maxLineLen is cut to its first maxLineLen - 1
                // characters, e.g. 31 of 40 when maxLineLen is 32, before the line feed is added.
                lines.add(builder.substring(0, maxLineLen - 1) + printer.LF)
            }
        }

        //remark
        val remarks = product.remarks
        val tags = TagUtils.toTagList(product.tags)
        // The remark line is built when there is a remark or at least one tag; a remark is
        // followed by ", " and then the tag text from AppState.getTagPrintStr.
        if (!remarks.isNullOrEmpty() || (tags != null && tags.size > 0)) {
            var allMarks = ""
            if (remarks != null && remarks != "") {
                allMarks += "$remarks, "
            }

            allMarks += AppState.getTagPrintStr(tags)

            if (allMarks != "") {
                lines.addAll(printUtil.wrapLines(getResourceString(StringRes2.mark_str) + allMarks))
            }
        }

        // The ticket remark and the counter appear only when a position is passed; the counter is
        // 1-based, so position 0 with 3 products prints "1-3".
        if (position != null) {
            val remark = ticket.remark
            if (!StringUtil.isEmpty(remark)) {
                lines.add(printUtil.getDividerLine())
                lines.addAll(printUtil.wrapLines(remark))
            }

            //第几项/总共几项
            lines.addAll(printUtil.splitDoubleSizeLines("${position + 1}-${products.size}"))
        }

        return lines
    }

    /**
     * Same layout as buildProductLines for an SdkTicketItem: totalAmount replaces amount,
     * productAttribute1/2 replace the product attributes, and sdkProductAttributes supplies the
     * tags.
     */
    protected fun buildTicketItemLines(sdkTicketItem: SdkTicketItem, position: Int?): ArrayList<String> {
        AppLog.i("JJJJJ product = ${sdkTicketItem.name}")
        val lines = arrayListOf<String>()
        //打印内容：商品名称
        var productName = "${QuantityTextUtil.format(NumberUtil2.formatNumber(sdkTicketItem.quantity).toString())}${getResourceString(StringRes2.cnt_fen)}${sdkTicketItem.name}"
        if (AppConfig.showItemAmount || ticketType == 6) {
            // Unlike the product version, the amount here follows a bare "," with no space.
            productName += ("," + getResourceString(StringRes2.all_money_str) + NumberUtil2.formatNumber(sdkTicketItem.totalAmount))
        }
        lines.addAll(printUtil.wrapLines(productName))

        val attribute1 = sdkTicketItem.productAttribute1
        val attribute2 = sdkTicketItem.productAttribute2
        val builder = StringBuffer(maxLineLen)
        if (attribute1 != null && attribute1 != "" && !attribute1.equals("y", true) && !attribute1.equals("n", true)) {
            builder.append(attribute1)
        }

        if (attribute2 != null && attribute2 != "" && !attribute2.equals("y", true) && !attribute2.equals("n", true)) {
            if (builder.isEmpty()) {
                builder.append(attribute2)
            } else {
                builder.append(",")
                builder.append(attribute2)
            }
        }

        if (builder.isNotEmpty()) {
            if (builder.length <= maxLineLen) {
                lines.add(builder.toString() + printer.LF)
            } else {
                lines.add(builder.substring(0, maxLineLen - 1) + printer.LF)
            }
        }

        //remark
        val remarks = sdkTicketItem.remarks
        val tags = TagUtils.toTagList(sdkTicketItem.sdkProductAttributes)
        if (!remarks.isNullOrEmpty() || (tags != null && tags.size > 0)) {
            var allMarks = ""
            if (remarks != null && remarks != "") {
                allMarks += "$remarks, "
            }

            allMarks += AppState.getTagPrintStr(tags)

            if (allMarks != "") {
                lines.addAll(printUtil.wrapLines(getResourceString(StringRes2.mark_str) + allMarks))
            }
        }

        if (position != null) {
            val remark = ticket.remark
            if (!StringUtil.isEmpty(remark)) {
                lines.add(printUtil.getDividerLine())
                lines.addAll(printUtil.wrapLines(remark))
            }

            // The counter total is the size of ticketItems, which must be non-null whenever a
            // position is passed.
            lines.addAll(printUtil.splitDoubleSizeLines("${position + 1}-${ticketItems!!.size}"))
        }

        return lines
    }

    /**
     * Returns an empty list when showHeader is false. Otherwise the order is fixed: beep, the
     * buildShoppingCardText title, the header title, refund notice, tables, mark number, delivery
     * type, date/time, cashier, customer and a closing divider. Subclasses may override it.
     */
    open fun buildHeaderLines(): ArrayList<String> {
        val allLines = arrayListOf<String>()
        if (!showHeader) return allLines

        //蜂鸣器
        if (AppConfig.beepEnabled) {
            allLines.add(printer.BEEP)
        }

        val shoppingCardText = buildShoppingCardText()
        if (StringUtil.isNotEmpty(shoppingCardText)) {
            allLines.addAll(printUtil.titleLines(shoppingCardText))
        }

        val headerText = buildHeaderText()
        allLines.addAll(printUtil.titleLines(headerText))

        //under refund?
        if (ticket.sdkTicket.refund == 1) {
            // Printed only when sdkTicket.refund equals 1.
            allLines.addAll(printUtil.wrapLines(getResourceString(StringRes2.return_goods)))
        }

        //餐桌
        if (AppState.restaurantTables.isNotEmpty()) {
            val builder = StringBuffer(32)
            val sdkRestaurantTables = ticket.sdkRestaurantTables
            if (sdkRestaurantTables != null && sdkRestaurantTables.size > 0) {
                builder.append(getResourceString(StringRes2.table_num))
                builder.append(sdkRestaurantTables[0].restaurantAreaName)
                for (table in sdkRestaurantTables) {
                    builder.append(TableNameUtil.formatTableName(table.name, table.splitName))
                    builder.append(",")
                }
                // Drops the comma after the last table; the size check above guarantees at least
                // one was appended.
                builder.deleteCharAt(builder.length - 1)
                builder.append(printer.LF)
                allLines.addAll(printUtil.wrapLines(builder.toString()))
            }
        }

        //排号
        val markNO = ticket.markNO
        // A mark number that is null, empty or "0" is skipped.
        if (markNO != null && markNO != "" && markNO != "0") {
            allLines.addAll(printUtil.wrapLines(getResourceString(StringRes2.paihao_str) + ": $markNO${printer.LF}"))
        }

        //外卖配送类型
        if ((AppConfig.showDeliveryType || isTakeout || AppSettings2.isDeliveryTypeEnabled()) && ticket.sdkTicket.sdkTicketDeliveryType != null
            && ticket.sdkTicket.sdkTicketDeliveryType != SdkTicketDeliveryTypeEnum.NULL.sdkTicketDeliveryType
        ) {
            // Printed when showDeliveryType, isTakeout or the delivery-type setting holds, and the
            // ticket's type is neither null nor the NULL enum value.
            allLines.addAll(printUtil.wrapLines(getResourceString(StringRes2.type_str) + ticket.sdkTicket.sdkTicketDeliveryType.name))
        }

        allLines.addAll(printUtil.wrapLines("${ticket.sdkTicket.datetime}${printer.LF}"))

        allLines.addAll(printUtil.wrapLines("${getResourceString(StringRes2.cashier_str)}${ticket.sdkTicket.sdkCashier.name}"))

        val sdkCustomer = ticket.sdkTicket.sdkCustomer
        // Requires printCustomer to be on and a customer with a non-zero uid.
        if (AppConfig.printCustomer && sdkCustomer != null && sdkCustomer.uid != 0L) {
            //客户处理
            val customerName = sdkCustomer.name
            allLines.addAll(printUtil.wrapLines("${getResourceString(StringRes2.customer_str)}${customerName}${printer.LF}"))
        }

        // Every header that is built ends with this divider.
        allLines.add(printUtil.getDividerLine())

        return allLines
    }
}
