package cn.valririo.www.hardware.printer.oject

import cn.leapad.valririo.checkout.vo.DiscountType
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hardware.printer.TemplateParser
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.ClientPrintTemplateMetaData
import cn.valririo.www.vo.SdkCategory
import cn.valririo.www.vo.SdkTicket
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.TicketItemPackage
import cn.valririo.www.vo.TicketItemStandardPackage
import cn.valririo.www.app.AppConfig
import java.math.BigDecimal
import logging.AppLog
import res.StringRes2

abstract class ComboItemPrinter : PrintJob() {
    lateinit var ticket: Ticket // 小票
    lateinit var products: List<Product> // 订单内容

    private var cachedTemplate: String? = null

    private var comboSummary: Boolean = false

    private var printTemplateMeta: ClientPrintTemplateMetaData? = null

    @JvmField
    var taxFeeRate: BigDecimal? = null

    @JvmField
    protected var categoryEnabled = false

    @JvmField
    protected var showOriginAmount = false

    @JvmField
    protected var hideAmount = false

    @JvmField
    protected var comboFlag = false

    private val groupBatchNames: HashMap<Long, String> = HashMap(8)

    @JvmField
    protected var totalQuantity: BigDecimal = BigDecimal.ZERO

    @JvmField
    protected var totalAmount: BigDecimal = BigDecimal.ZERO

    @JvmField
    protected var currentCategory: String = ""

    @JvmField
    protected var changeAmount: BigDecimal = BigDecimal.ZERO

    @JvmField
    var amountByRate: HashMap<BigDecimal, BigDecimal> = HashMap(4)

    @JvmField
    var baseAmountByRate: HashMap<BigDecimal, BigDecimal> = HashMap(4)

    @JvmField
    protected var headerEnabled: Boolean = true

    @JvmField
    protected var footerEnabled: Boolean = true

    private fun applyItemTemplate(printStr: String) {
        if (printStr.contains("#item")) {
            val itemStartIndex: Int = printStr.indexOf("#item\n")
            if (itemStartIndex > -1) {
                val itemEndIndex: Int = printStr.indexOf("#item1\n", itemStartIndex + 6)
                // When an #item1 marker exists, the search starts 6 past it, which lands on its
                // trailing newline. The "#item" matched is then the one after the #item1 marker,
                // not the marker itself. Without #item1, it is the next "#item" after the opening
                // marker.
                val itemEndIndex2: Int = printStr.indexOf(
                    "#item",
                    (if (itemEndIndex > -1) itemEndIndex else itemStartIndex) + 6
                )
                if (itemEndIndex2 > -1) {
                    if (itemStartIndex < itemEndIndex2) {
                        // The body runs from just after "#item\n" (6 chars) up to the closing
                        // marker, so any #item1 section stays inside it.
                        var itemStr: String =
                            printStr.substring(itemStartIndex + 6, itemEndIndex2)
                        itemTemplateWithComboStr = itemStr
                        AppLog.i("itemTemplateWithComboStr = " + this.itemTemplateWithComboStr)
                        itemStr = if (cachedTemplate != null) {
                            // The regex is greedy: it removes from the first "#item1-套餐" through
                            // the last "#item1\n" in the body. itemTemplateWithComboStr keeps the
                            // full body; only itemTemplateStr loses the combo section, and only
                            // when cachedTemplate is set.
                            Regex("#item1-套餐[\\s\\S]*#item1\\n")
                                .replace(this.itemTemplateWithComboStr, "")
                        } else {
                            this.itemTemplateWithComboStr
                        }
                        itemTemplateStr = itemStr
                    } else {
                        itemTemplateStr = this.itemHeaderStr
                    }
                }
            }
        }
    }

    /**
     * 格式化套餐子商品行数据
     */
    private fun formatComboPackageLine(pkg: TicketItemPackage): String {
        val sb: StringBuilder = StringBuilder(32)
        val qty: BigDecimal? = pkg.qty
        val sellPrice: BigDecimal? = pkg.sellPrice
        val name: String? = TextUtil.cleanName(pkg.name)

        sb.append("* ")
        sb.append(name)

        // This is a plain substring test on the whole cached template; a null template always
        // prints prices.
        val isHidePrice: Boolean = cachedTemplate != null &&
                cachedTemplate!!.contains("args<hidePrice>")
        if (isHidePrice) {
            return sb.append(" X ").append(NumberUtil2.formatQty(qty)).toString()
        }

        // 添加单价部分
        sb.append("(")
            .append(AppConfig.currencyString)
            .append(NumberUtil2.formatPrice(sellPrice))
            .append(")")
            .append("   ")
        // Output looks like "* Cola(¥3.50)    X 2": three spaces from the append plus one from " X
        // ". With hidePrice it is just "* Cola X 2".
        return sb.append(" X ")
            .append(NumberUtil2.formatQty(qty))
            .toString()
    }

    private fun compareProductsByCategory(lhs: Product, rhs: Product): Int {
        var category: SdkCategory?
        var category2: SdkCategory?
        var result: Int = Int.MIN_VALUE
        // A combo lhs returns Int.MIN_VALUE, which sorts it before rhs. A combo rhs returns 0, so
        // it counts as equal. Items without both categories also return Int.MIN_VALUE.
        if (lhs.discountTypes
                .contains(
                    DiscountType.PROMOTION_COMBO
                )
        ) {
            return result
        }
        if (rhs.discountTypes
                .contains(
                    DiscountType.PROMOTION_COMBO
                )
        ) {
            result = 0
            return result
        }
        if (lhs.sdkProduct != null &&
            rhs.sdkProduct != null &&
            lhs.sdkProduct.sdkCategory != null &&
            rhs.sdkProduct.sdkCategory != null
        ) {
            category = if (comboFlag)
                TextUtil.getSortCategory(lhs.sdkProduct.sdkCategory)
        else
            lhs.sdkProduct.sdkCategory
            category2 = if (comboFlag)
                TextUtil.getSortCategory(rhs.sdkProduct.sdkCategory)
        else
            rhs.sdkProduct.sdkCategory
            if (category != null && category2 != null) {
                result = category.name.compareTo(category2.name)
                // With comboFlag, sort categories are compared first, and equal sort categories
                // fall back to the items' own category names.
                if (result == 0 && comboFlag) {
                    result = lhs.sdkProduct.sdkCategory.name.compareTo(rhs.sdkProduct.sdkCategory.name)
                }
            }
            AppLog.i("numnum....." + lhs.sdkProduct.sdkCategory.name + "-" + rhs.sdkProduct.sdkCategory.name + "=" + result)
        }
        return result
    }

    private fun compareTicketItemsByCategory(lhs: SdkTicketItem, rhs: SdkTicketItem): Int {
        var category: SdkCategory?
        var category2: SdkCategory?
        var result: Int = Int.MIN_VALUE
        // Ticket items hold discount types as strings, so the enum is compared through toString().
        if (CollectionUtil.isNotEmpty(lhs.discountTypes) && lhs.discountTypes
                .contains(
                    DiscountType.PROMOTION_COMBO
                        .toString()
                )
        ) {
            return result
        }
        if (CollectionUtil.isNotEmpty(rhs.discountTypes) && rhs.discountTypes
                .contains(
                    DiscountType.PROMOTION_COMBO
                        .toString()
                )
        ) {
            result = 0
            return result
        }
        if (lhs.sdkProduct != null &&
            rhs.sdkProduct != null &&
            lhs.sdkProduct.sdkCategory != null &&
            rhs.sdkProduct.sdkCategory != null
        ) {
            category = if (comboFlag)
                TextUtil.getSortCategory(lhs.sdkProduct.sdkCategory)
        else
            lhs.sdkProduct.sdkCategory
            category2 = if (comboFlag)
                TextUtil.getSortCategory(rhs.sdkProduct.sdkCategory)
        else
            rhs.sdkProduct.sdkCategory
            if (category != null && category2 != null) {
                result = category.name.compareTo(category2.name)
                if (result == 0 && comboFlag) {
                    result = lhs.sdkProduct.sdkCategory.name.compareTo(rhs.sdkProduct.sdkCategory.name)
                }
            }
        }
        return result
    }

    private fun formatStandardPackageLine(pkg: TicketItemStandardPackage): String {
        val sb: StringBuilder = StringBuilder(32)
        val qty: BigDecimal? = pkg.qty
        val price: BigDecimal? = pkg.price
        val name: String? = TextUtil.cleanName(pkg.name)

        sb.append("* ")
        sb.append(name)

        val isHidePrice: Boolean = cachedTemplate != null &&
                cachedTemplate!!.contains("args<hidePrice>")
        if (isHidePrice) {
            return sb.append(" X ").append(NumberUtil2.formatQty(qty)).toString()
        }

        // 添加单价部分
        sb.append("(")
            .append(AppConfig.currencyString)
            .append(NumberUtil2.formatPrice(price))
            .append(")")
            .append("   ")
        // Same layout as combo package lines, but it uses the standard package's price rather than
        // a sell price.
        return sb.append(" X ")
            .append(NumberUtil2.formatQty(qty))
            .toString()
    }

    private fun insertProductName(itemStr: String, isDiscount: Boolean, productName: String): String {
        var itemStr: String = itemStr
        val namePrefixIndex: Int = itemStr.indexOf("$]-check<#{品名折扣前缀}>")

        // placeholder  pattern: $]-check<#{品名折扣前缀}>
        if (namePrefixIndex != -1) {
            // 把商品名称放到品名折扣前缀前面
            if (isDiscount) {
                // Equal start and end indices insert the name without removing anything.
                itemStr = itemStr.replaceRange(namePrefixIndex, namePrefixIndex, productName).toString()
            } else {
                // 用商品名称替换前缀之前最近一个 [$ 与前缀之间的内容
                val prevPrefixIndex: Int = StringUtil.indexesOf(itemStr, "[$")
                    .filter { it < namePrefixIndex }
                    .fold(-1) { acc, i -> if (acc == -1 || i > acc) i else acc }
                if (prevPrefixIndex != -1) {
                    // Only the text between that "[$" and the placeholder is replaced. For
                    // example, "[$#{品名}$]-check<#{品名折扣前缀}>" becomes "[$Cola$]-check<#{品名折扣前缀}>".
                    itemStr = itemStr.replaceRange(prevPrefixIndex + 2, namePrefixIndex, productName).toString()
                }
            }
            // The name placeholders are cleared only when the prefix placeholder was found, so the
            // name is not printed twice. A template without the prefix is returned unchanged.
            itemStr = itemStr
                .replace("#{商品名称}", "")
                .replace("#{品项}", "")
                .replace("#{品名}", "")
        }
        return itemStr
    }

    private fun containsArgName(argName: String): Boolean {
        val args: MutableList<String> = ArrayList<String>()
        val itemArgs: Iterable<String> = TemplateParser.parseArgs(this.itemTemplateStr)
        for (itemArg in itemArgs) {
            // Each parsed arg may hold several names separated by ',' or ';'. Each name is trimmed
            // and compared ignoring case.
            args.addAll(itemArg.split(',', ';'))
        }
        for (arg in args) {
            if (arg.trim().equals(argName, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * 是否设置不打印子产品/套餐 金额
     */
    private fun shouldHideSubProductPrice(): Boolean {
        val printTemplateMeta: ClientPrintTemplateMetaData = this.printTemplateMeta
            ?: return false
        val widgets: List<ClientPrintTemplateMetaData.Widget>? = printTemplateMeta.getWidgets()
        if (widgets == null || widgets.isEmpty()) {
            return false
        }
        // The first widget of type "Product" decides. A null template meta, a null widget list or
        // an empty widget list all mean prices are shown.
        for (i in 0..<printTemplateMeta.getWidgets().size) {
            val clientPrintTemplateWidgetItem: ClientPrintTemplateMetaData.Widget =
                printTemplateMeta.getWidgets().get(i)

            if ("Product" == clientPrintTemplateWidgetItem.getType()) {
                return clientPrintTemplateWidgetItem.isHidePrintSubProductPrice
            }
        }
        return false
    }

    /**
     * 添加小票级别的打印头
     */
    private fun addReceiptHeaders(
        sdkTicket: SdkTicket,
        type: Int,
        printStrings: ArrayList<String>
    ) {
        // 如果此单是补打销售小票，则打印补打标识，否则不打印
        if (type == 3) {
            printStrings.addAll(
                printUtil.formatCenterLines(
                    getResourceString(
                        StringRes2.add_print_receipt
                    )
                )
            )
        }

        if (type == 2) {
            printStrings.addAll(
                printUtil.formatCenterLines(
                    getResourceString(
                        StringRes2.send_receipt
                    )
                )
            )
        }

        /////////////////// 收银小票表头 ///////////////////
        // 如果小票是作废标签 状态reversed 为 1
        if (sdkTicket.reversed == 1) {
            // 如果是销售作废 refund 为 0
            if (sdkTicket.refund == 0) {
                printStrings.addAll(
                    printUtil.formatLargeLines(
                        getResourceString(
                            StringRes2.del_sale_receipt
                        )
                    )
                )
            } else {
                // 打印退货作废标签
                printStrings.addAll(
                    printUtil.formatLargeLines(
                        getResourceString(
                            StringRes2.del_return_receipt
                        )
                    )
                )
            }
            printStrings.add(printUtil.separatorLine())
        } else if (this.ticket.isExchangeMode) {
            // Refund 1 or 3 in exchange mode prints the return title; any other value prints the
            // exchange title.
            if ((sdkTicket.refund != 1) &&
                (sdkTicket.refund != 3)
            ) {
                printStrings.addAll(
                    printUtil.formatTitleLines(
                        TextUtil.getResString(StringRes2.refund_exchange) +
                                " --- " + getResourceString(StringRes2.exchange_job)
                    )
                )
            } else {
                printStrings.addAll(
                    printUtil.formatTitleLines(
                        TextUtil.getResString(StringRes2.refund_exchange) +
                                " --- " + getResourceString(StringRes2.return_receipt)
                    )
                )
            }
            printStrings.add(printUtil.separatorLine())
        } else if (sdkTicket.refund == 1 ||
            (3 == type && sdkTicket.refund == 3)
        ) {
            printStrings.addAll(
                printUtil.formatTitleLines(
                    getResourceString(
                        StringRes2.return_receipt
                    )
                )
            )
            printStrings.add(printUtil.separatorLine())
        }
    }

    private fun replaceItemPlaceholders(
        groupUid: Long,
        groupBatchUId: Long,
        pkg: TicketItemPackage
    ): String {
        val itemStrBuffs = StringBuilder((maxLineLen * 2))
        // cachedTemplate must be set before this runs, or the !! throws.
        val currentTemplate: String = cachedTemplate!!
        var itemStr: String = currentTemplate

        // Counted on the raw template before any placeholder is replaced.
        val productItemContentCnt: Int = countItemContents(itemStr)

        // 单价
        itemStr = itemStr.replace("#{单价}", flushRight2(priceWidth, TextUtil.formatPrice(pkg.sellPrice)))

        // 数量
        itemStr = itemStr.replace("#{数量}", flushRight2(columnCount, TextUtil.formatDecimal(pkg.qty)))

        // 折后价
        itemStr = itemStr.replace("#{折后价}", TextUtil.formatPrice(pkg.price))

        // 小计
        itemStr = itemStr.replace("#{小计}", TextUtil.formatPrice(pkg.price))

        // 单位
        itemStr = itemStr.replace("#{单位}", "")

        // 条码
        itemStr = itemStr.replace("#{条码}", "")

        // 商品原价小计
        if (itemStr.contains("#{商品原价小计}")) {
            var amounts: BigDecimal = BigDecimal.ZERO
            // Ticket items take precedence; products are summed only when ticketItems is null or
            // empty. Only rows whose group uid and batch uid both match are counted.
            if (CollectionUtil.isNotEmpty(this.ticketItems)) {
                for (ticketItem in this.ticketItems!!) {
                    if (ticketItem.groupUId == groupUid && ticketItem.groupBatchUId == groupBatchUId) {
                        if (ticketItem.sellAmount != null) {
                            amounts = amounts.add(ticketItem.sellAmount)
                        } else {
                            // With no sellAmount, the original line value is (sellPrice + each
                            // attribute's original value) × quantity. For example, price 10,
                            // attributes 2 and 1, quantity 3 gives 39.
                            var oriPrice: BigDecimal = BigDecimal.ZERO.add(ticketItem.sellPrice)
                            if (CollectionUtil.isNotEmpty(ticketItem.sdkProductAttributes)) {
                                for (attribute in ticketItem.sdkProductAttributes) {
                                    val oriAttrPrice: BigDecimal =
                                        NumberUtil2.str2Decimal(attribute.attributeOriginalValue)
                                    oriPrice = oriPrice.add(oriAttrPrice)
                                }
                            }

                            amounts = amounts.add(oriPrice.multiply(ticketItem.quantity))
                        }
                    }
                }
            } else if (CollectionUtil.isNotEmpty(this.products)) {
                for (p in this.products) {
                    if (p.groupUid == groupUid && p.groupBatchUId == groupBatchUId) {
                        amounts = amounts.add(p.originalAmount)
                    }
                }
            }
            itemStr = itemStr.replace("#{商品原价小计}", TextUtil.formatDecimal(amounts))
        }

        return formatProductName(
            pkg.name, itemStr,
            productItemContentCnt, currentTemplate, itemStrBuffs, null,
            false, 0
        )
    }

    private fun buildCategoryAmountText(
        categoryAmount: BigDecimal,
        categoryOriginalAmount: BigDecimal
    ): String {
        var amountText: String
        // When both hideAmount and showOriginAmount are set, only the original amount is shown.
        // hideAmount alone yields an empty string.
        if (hideAmount && showOriginAmount) {
            amountText = ManagerApp.getInstance()
                .getString(StringRes2.sell_print_original_amount, NumberUtil2.formatAmount(categoryOriginalAmount))
        } else if (hideAmount) {
            amountText = ""
        } else if (showOriginAmount) {
            amountText = ManagerApp.getInstance()
                .getString(StringRes2.sell_print_amount_with_original_price
                    , NumberUtil2.formatAmount(categoryAmount), NumberUtil2.formatAmount(categoryOriginalAmount))
        } else {
            amountText = ManagerApp.getInstance().getString(StringRes2.sell_print_amount, NumberUtil2.formatAmount(categoryAmount))
        }
        return amountText
    }

    protected lateinit var itemHeaderStr: String

    protected lateinit var itemTemplateStr: String

    protected lateinit var itemTemplateWithComboStr: String

    @JvmField
    var ticketItems: List<SdkTicketItem>? = null

    @JvmField
    protected var columnWidth: Int = 0

    @JvmField
    protected var groupBatchUId: Long = 0

    @JvmField
    protected var serviceFeeEnabled: Boolean = false

    @JvmField
    protected var taxEnabled: Boolean = false

    @JvmField
    protected var comboDetailEnabled: Boolean = true

    private var enabled: Boolean = true

    @JvmField
    protected var nameWidth: Int = 13

    @JvmField
    protected var priceWidth: Int = 6

    @JvmField
    protected var columnCount: Int = 4

    @JvmField
    protected var amountWidth: Int = 17

    companion object {
        /**
         * 提取完整的 #table{...} 块（含 #table:end）
         */
        fun extractTableBlock(printStr: String): String? {
            val start: Int = printStr.indexOf("#table{")
            if (start > -1) {
                // The end marker is searched only from the start marker on. The result includes
                // "#table:end\n": "x#table{a}\nr\n#table:end\ny" gives
                // "#table{a}\nr\n#table:end\n". It is null if either marker is missing.
                val end: Int = printStr.indexOf("#table:end\n", start)
                if (end > -1) {
                    return printStr.substring(start, end + "#table:end\n".length)
                }
            }
            return null
        }
    }
}
