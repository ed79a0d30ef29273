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
import cn.valririo.www.hardware.printer.AbstractEscPrinter
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.app.AppState
import res.StringRes
import android.text.TextUtils
import cn.valririo.www.util.NumberUtil
import java.util.ArrayList
import java.util.HashMap
import cn.valririo.www.util.ProductNameUtils
import cn.valririo.www.util.ScaleUtil
import app.checkout.SellingManager
import app.order.tag.TagUtils
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.vo.SelfserviceExtData
import com.google.gson.reflect.TypeToken
import app.db.ProductDao2
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import cn.valririo.www.mo.HangTicket
import cn.valririo.www.util.DateUtil
import cn.valririo.www.vo.SdkRestaurantTable
import data.CashierDao
import app.db.GuiderDao
import cn.valririo.www.util.getResString
import cn.valririo.www.util.toPrintStr
import cn.valririo.www.vo.PrepaidCardCost
import data.ProductAttributeForClothingTable
import cn.valririo.www.mo.ProductExtPrice
import app.db.ShoppingCardRuleTable
import cn.valririo.www.util.AlignUtil
import cn.valririo.www.util.makeLTR
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R

abstract class ComboItemPrinter : PrintJob() {
    lateinit var ticket: Ticket // 小票

    lateinit var products: MutableList<Product> // 订单内容

    private var cachedTemplate: String? = null

    private val comboSummary: Boolean
        get() = isComboAndSummary && cachedTemplate != null

    private var printTemplateMeta: ClientPrintTemplateMetaData? = null

    /**
     * 餐饮服务费税费率
     */
    @JvmField
    var taxFeeRate: BigDecimal? = null

    /**
     * 是否启用分类标题
     */
    @JvmField
    protected var categoryEnabled = false

    @JvmField
    protected var showOriginAmount = false

    @JvmField
    protected var hideAmount: Boolean = false

    @JvmField
    protected var comboFlag: Boolean = false

    private val groupBatchNames: HashMap<Long, String> = HashMap(8)

    /**
     * 数量合计
     */
    @JvmField
    protected var totalQuantity: BigDecimal = BigDecimal.ZERO

    /**
     * 实收金额
     */
    protected lateinit var totalAmount: BigDecimal

    /**
     * 当前项目的分类
     */
    @JvmField
    protected var currentCategory: String? = null

    /**
     * 属性变化金额
     */
    protected lateinit var changeAmount: BigDecimal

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
        val name: String? = TextUtil.sanitize(pkg.name)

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
            .append(NumberUtil2.formatAmount(sellPrice))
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
        // Combo items sort before all others and compare equal to each other. Items without a
        // category sort after categorized ones.
        if (lhs.discountTypes
                .contains(
                    DiscountType.PROMOTION_COMBO
                )
        ) {
            return if (rhs.discountTypes.contains(DiscountType.PROMOTION_COMBO)) 0 else -1
        }
        if (rhs.discountTypes
                .contains(
                    DiscountType.PROMOTION_COMBO
                )
        ) {
            result = 1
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
            } else {
                result = (category2 != null).compareTo(category != null)
            }
            AppLog.i("numnum....." + lhs.sdkProduct.sdkCategory.name + "-" + rhs.sdkProduct.sdkCategory.name + "=" + result)
        } else {
            result = (rhs.sdkProduct?.sdkCategory != null).compareTo(lhs.sdkProduct?.sdkCategory != null)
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
            return if (CollectionUtil.isNotEmpty(rhs.discountTypes) && rhs.discountTypes.contains(DiscountType.PROMOTION_COMBO.toString())) 0 else -1
        }
        if (CollectionUtil.isNotEmpty(rhs.discountTypes) && rhs.discountTypes
                .contains(
                    DiscountType.PROMOTION_COMBO
                        .toString()
                )
        ) {
            result = 1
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
            } else {
                result = (category2 != null).compareTo(category != null)
            }
        } else {
            result = (rhs.sdkProduct?.sdkCategory != null).compareTo(lhs.sdkProduct?.sdkCategory != null)
        }
        return result
    }

    private fun formatStandardPackageLine(pkg: TicketItemStandardPackage): String {
        val sb: StringBuilder = StringBuilder(32)
        val qty: BigDecimal? = pkg.qty
        val price: BigDecimal? = pkg.price
        val name: String? = TextUtil.sanitize(pkg.name)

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
            .append(NumberUtil2.formatAmount(price))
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
                printUtil.subTitle(
                    getResourceString(
                        StringRes2.add_print_receipt
                    )
                )
            )
        }

        if (type == 2) {
            printStrings.addAll(
                printUtil.subTitle(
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
                    printUtil.titleLines(
                        getResourceString(
                            StringRes2.del_sale_receipt
                        )
                    )
                )
            } else {
                // 打印退货作废标签
                printStrings.addAll(
                    printUtil.titleLines(
                        getResourceString(
                            StringRes2.del_return_receipt
                        )
                    )
                )
            }
            printStrings.add(printUtil.getDividerLine())
        } else if (this.ticket.isExchangeMode) {
            // Refund 1 or 3 in exchange mode prints the return title; any other value prints the
            // exchange title.
            if ((sdkTicket.refund != 1) &&
                (sdkTicket.refund != 3)
            ) {
                printStrings.addAll(
                    printUtil.titleLines(
                        TextUtil.getString(StringRes2.refund_exchange) +
                                " --- " + getResourceString(StringRes2.exchange_job)
                    )
                )
            } else {
                printStrings.addAll(
                    printUtil.titleLines(
                        TextUtil.getString(StringRes2.refund_exchange) +
                                " --- " + getResourceString(StringRes2.return_receipt)
                    )
                )
            }
            printStrings.add(printUtil.getDividerLine())
        } else if (sdkTicket.refund == 1 ||
            (3 == type && sdkTicket.refund == 3)
        ) {
            printStrings.addAll(
                printUtil.titleLines(
                    getResourceString(
                        StringRes2.return_receipt
                    )
                )
            )
            printStrings.add(printUtil.getDividerLine())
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
        val productItemContentCnt: Int = countItemFields(itemStr)

        // 单价
        itemStr = itemStr.replace("#{单价}", flushRight2(priceWidth, TextUtil.formatAmount(pkg.sellPrice)))

        // 数量
        itemStr = itemStr.replace("#{数量}", flushRight2(columnCount, TextUtil.formatDecimal(pkg.qty)))

        // 折后价
        itemStr = itemStr.replace("#{折后价}", TextUtil.formatAmount(pkg.price))

        // 小计
        itemStr = itemStr.replace("#{小计}", TextUtil.formatAmount(pkg.price))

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
                                        NumberUtil2.toBigDecimal(attribute.originalAttributeValue)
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
    protected val itemHeaderStr: String
        get() {
            val pWidth = maxLineLen
            var headerStr = "#{商品名称}  #{单价}#{数量}#{小计}\n"
            // Widths up to 32 use the compact header, as do widths above 64, since no branch
            // matches them. 33–42, 43–48 and 49–64 each widen the gaps between columns.
            if (pWidth > 32) {
                if (pWidth <= 42) {
                    headerStr = "#{商品名称}     #{单价}     #{数量}    #{小计}\n"
                } else if (pWidth <= 48) {
                    headerStr = "#{商品名称}       #{单价}       #{数量}      #{小计}\n"
                } else if (pWidth <= 64) {
                    headerStr = "#{商品名称}         #{单价}         #{数量}        #{小计}\n"
                }
            }

            return headerStr
        }
    protected lateinit var itemTemplateStr: String

    protected lateinit var itemTemplateWithComboStr: String

    /**
     * 订单详情内容
     */
    @JvmField
    var ticketItems: MutableList<SdkTicketItem>? = null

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

    @JvmField
    protected var enabled: Boolean = true

    /**
     * 品名宽度
     */
    @JvmField
    protected var nameWidth = 13

    /**
     * 单价宽度
     */
    @JvmField
    protected var priceWidth = 6

    /**
     * 列数
     */
    @JvmField
    protected var columnCount = 4

    /**
     * 金额宽度
     */
    @JvmField
    protected var amountWidth = 17


    companion object {
        fun extractTableBlock(printStr: String): String? {
            val start = printStr.indexOf("#table{")
            if (start > -1) {
                // The search starts at the opening marker, so an end marker that appears before it
                // is ignored. Null is returned if either marker is missing.
                val end = printStr.indexOf("#table:end\n", start)
                if (end > -1) {
                    // 11 is the length of "#table:end\n", so the block keeps the end marker and
                    // its newline. For "a#table{x}#table:end\nb", start is 1, end is 10, and the
                    // result is "#table{x}#table:end\n".
                    return printStr.substring(start, end + 11)
                }
            }
            return null
        }
    }
    @JvmField
    var amount: BigDecimal? = null

    /**
     * 模板
     */
    protected lateinit var template: String

    protected lateinit var headerStr: String

    /**
     * 是否外文小票启用分类标题
     */
    @JvmField
    protected var categoryTrEnabled = false

    @JvmField
    protected var featureEnabled = false

    @JvmField
    var amountMap: HashMap<BigDecimal, BigDecimal> = HashMap(4)

    private val longStrMap: HashMap<Long, String?> = hashMapOf()

    /**
     * 按模板宽度排版商品名称；名称过长需换行时逐行写入 out 并返回空串，否则返回替换后的行模板。
     */
    private fun formatProductName(
            productName: String,
            itemStr: String,
            productItemContentCnt: Int,
            template: String,
            out: StringBuilder,
            productNameTR: String?,
            isDiscount: Boolean,
            productFlag: Int
    ): String {
        var itemStr = itemStr

        // Product flags 5 and 7 put a kitchen state label in front of the name. All other flags
        // add nothing.
        val clStateStr: String = when (productFlag) {
            5 -> getResourceString(StringRes.kitchen_receipt_wait)
            7 -> getResourceString(StringRes.kitchen_receipt_serve_at_once)
            else -> ""
        }

        // In advanced mode the name is substituted as-is, with no width layout. The wait or
        // serve-now prefix is kept, and a null translated name becomes an empty string.
        if (isAdvancedMode) {
            val pName = TextUtil.sanitize(productName)!!
            val wholeStr = clStateStr + pName

            itemStr = insertProductName(itemStr, isDiscount, wholeStr)
                    .replace("#{商品名称}", wholeStr)
                    .replace("#{品项}", wholeStr)
                    .replace("#{品名}", wholeStr)

            val pNameTr = TextUtil.sanitize(productNameTR)

            return itemStr.replace("#{商品名称-TR}", pNameTr ?: "")
                    .replace("#{品项-TR}", pNameTr ?: "")
                    .replace("#{品名-TR}", pNameTr ?: "")

        }

        val spaceStartIndex = template.indexOf("#{商品名称}")
        if (spaceStartIndex >= 0) {
            columnWidth = 0
            // "#{商品名称}" is 7 characters long, so this index is the first character after the
            // placeholder.
            var charAfterIndex = spaceStartIndex + 7
            val strLenth = template.length

            // The spaces that follow the placeholder are the padding that belongs to the name
            // column. Their count becomes columnWidth, which is a shared field overwritten on
            // every call.
            while (charAfterIndex < strLenth && template[charAfterIndex] == ' ') {
                columnWidth++
                ++charAfterIndex
            }
            if (columnWidth > 1) {
                //由于#{商品名称}后面会有空格填充位，此处所占的一个位置不用了。
                --columnWidth
            }

            AppLog.logTag("kmt", "productNameSpaceLenth===$columnWidth")

            val itemNameLenth = StringUtil.getDisplayWidth(productName, printer)
            val needNewLine = itemStr.contains("#{商品名称}\n")

            AppLog.logTag("kmt", "needNewLine===$needNewLine")

            // Wrapping happens only when the name is wider than nameWidth and the template does
            // not already put the name on its own line. Otherwise the name is padded into a single
            // column.
            if (!needNewLine && itemNameLenth > nameWidth) {
                // The name is wider than its column plus the trailing padding. It is split across
                // several lines written to out, and itemStr ends up empty so the caller knows the
                // lines were already emitted.
                if (itemNameLenth > nameWidth + columnWidth) {
                    val lines = itemStr.split("\n").toTypedArray()

                    for (line in lines) {
                        if (line.contains("#{商品名称}")) {
                            val space = StringBuilder()
                            val spaceL = line.indexOf("#{商品名称}")
                            var notNameStr = line.substring(0, spaceL)

                            // 下面的代码换行时如果有缩放样式，要过滤掉，否则会因位置的问题突出来
                            if (notNameStr.contains(printer.DHDW_STR)) {
                                notNameStr = notNameStr.replace(printer.DHDW_STR, "")
                            }
                            if (notNameStr.contains(printer.DH_STR)) {
                                notNameStr = notNameStr.replace(printer.DH_STR, "")
                            }

                            if (notNameStr.contains(printer.CLR_HW_STR)) {
                                notNameStr = notNameStr.replace(printer.CLR_HW_STR, "")
                            }
                            if (notNameStr.contains(printer.CLR_H_STR)) {
                                notNameStr = notNameStr.replace(printer.CLR_H_STR, "")
                            }

                            // The print width of the text before the name, with scaling codes
                            // removed, is the indent for continuation lines. This keeps them
                            // aligned under the first line of the name.
                            val notNameStrLenth = StringUtil.getPrintWidth(notNameStr, false, printer)

                            for (i in 0 until notNameStrLenth) {
                                space.append(' ')
                            }

                            var productNameLenth = nameWidth + columnWidth
                            // With only one content column the name may use double width.
                            // Otherwise the combined width is capped at amountWidth. For example,
                            // nameWidth 13 and columnWidth 5 give 18, which is capped to 17.
                            if (productItemContentCnt == 1) {
                                productNameLenth = nameWidth * 2
                            } else {
                                if (productNameLenth > amountWidth) {
                                    productNameLenth = amountWidth
                                }
                            }

                            val nameLists = printUtil.cutString(productName, productNameLenth)
                            val listCount = nameLists.size

                            for (i in 0 until listCount) {
                                if (i == 0) {
                                    var name = nameLists[0]
                                    val firstLineLenth = StringUtil.getDisplayWidth(name, printer)

                                    // A name piece shorter than the column gets one extra space so
                                    // it does not touch the next column.
                                    if (firstLineLenth < productNameLenth) {
                                        name += " "
                                    }

                                    val lineStr: String
                                    if (columnWidth > 0) {
                                        val strBuf = StringBuilder()
                                        strBuf.append("#{商品名称}")

                                        for (i in 0 until columnWidth) {
                                            strBuf.append(' ')
                                        }

                                        AppLog.logTag("kmt", "====$strBuf====")

                                        // The placeholder is replaced together with its padding
                                        // spaces. The padded name then takes exactly that room,
                                        // and the columns to the right keep their positions.
                                        lineStr = line.replace(strBuf.toString(), flushLeft2(productNameLenth, name))
                                    } else {
                                        lineStr = line.replace("#{商品名称}", flushLeft2(productNameLenth, name))
                                    }

                                    out.append(lineStr.toString())
                                    out.append(printer.LINE_FEED)
                                    itemStr = ""
                                } else {
                                    // Continuation lines reapply the same scaling the template
                                    // line uses and close it again. Without this they would print
                                    // at normal size under a scaled first line.
                                    if (StringUtil.isNotEmpty(printer.DHDW_STR)
                                            && line.contains(printer.DHDW_STR)
                                    ) {
                                        val lineStr = printer.DHDW_STR + nameLists[i] + printer.CLR_HW_STR
                                        out.append(space.toString()).append(lineStr)
                                        out.append(printer.LINE_FEED)
                                    } else if (StringUtil.isNotEmpty(printer.DH_STR)
                                            && line.contains(printer.DH_STR)
                                    ) {
                                        val lineStr = printer.DH_STR + nameLists[i] + printer.CLR_H_STR
                                        out.append(space.toString()).append(lineStr)
                                        out.append(printer.LINE_FEED)
                                    } else {
                                        out.append(space.toString()).append(nameLists[i])
                                        out.append(printer.LINE_FEED)
                                    }
                                }

                            }

                        } else {
                            // Empty pieces from split, such as the one after a trailing newline,
                            // are dropped.
                            if (line.length > 0) {
                                out.append(line).append(printer.LINE_FEED)
                            }
                        }

                    }

                } else {
                    val strBuf = StringBuffer()
                    for (i in 0 until columnWidth) {
                        strBuf.append(' ')
                    }
                    // The name fits within nameWidth plus the padding. It is laid out in
                    // nameWidth, or in amountWidth when the combined width would exceed
                    // amountWidth.
                    val productNameCanUsedLenth = if (nameWidth + columnWidth > amountWidth) amountWidth else nameWidth
                    AppLog.log("PPPPPP spaceBuf = $strBuf")
                    return itemStr.replace(("#{商品名称}" + strBuf), flushLeft2(productNameCanUsedLenth, productName))
                }
            } else {
                // Same cap as the wrapping case: nameWidth 13 plus columnWidth 5 is limited to
                // amountWidth 17.
                var productNameCanUsedLenth = nameWidth + columnWidth
                val strBuf = StringBuffer()
                for (i in 0 until columnWidth) {
                    strBuf.append(' ')
                }
                if (productNameCanUsedLenth > amountWidth) {
                    productNameCanUsedLenth = amountWidth
                }
                if (printer is AbstractEscPrinter && (printer as AbstractEscPrinter).specialReplace) {
                    itemStr = StringUtil.replaceText(itemStr, "#{商品名称}" + strBuf, flushLeft2(productNameCanUsedLenth, productName))
                } else {
                    itemStr = itemStr.replace(("#{商品名称}" + strBuf), flushLeft2(productNameCanUsedLenth, productName))
                }
            }
        }

        return itemStr
    }

    protected open fun printContent(printStr: String) {
        parseComboTemplate(printStr)
        applyItemTemplate(printStr)

        // No header was found in the template, so the item template and combo template are rebuilt
        // from the header string and the cached template is dropped.
        if (!::itemTemplateStr.isInitialized) {
            itemTemplateStr = itemHeaderStr
            itemTemplateWithComboStr = itemTemplateStr
            cachedTemplate = null
        }
    }

    /**
     * Widths depend on maxLineLen. Paper widths not listed here keep the values from earlier
     * calls, or the field defaults 13, 6 and 4. Only templates containing "#item" change
     * priceWidth and columnCount.
     */
    protected open fun configureColumnWidths() {
        columnWidth = 0
        if ("landiERP" == AppConfig.flavor) {
            //下面获取不同纸张宽度设置的名称列和金额列的宽度
            if (template.contains("#item")) {
                when (maxLineLen) {
                    32 -> {
                        nameWidth = 12
                        priceWidth = 6
                        columnCount = 4
                    }
                    42 -> {
                        nameWidth = 14
                        priceWidth = 6
                        columnCount = 4
                    }
                    48 -> {
                        nameWidth = 16
                        priceWidth = 7
                        columnCount = 5
                    }
                    64 -> {
                        nameWidth = 16
                        priceWidth = 7
                        columnCount = 5
                    }
                }
            } else {
                when (maxLineLen) {
                    32 -> nameWidth = 12
                    42 -> nameWidth = 14
                    48 -> nameWidth = 16
                    64 -> nameWidth = 16
                }
            }

        } else {

            if (template.contains("#item")) {
                if (maxLineLen == 32) {
                    if (ClickGuard.isActive()) {
                        nameWidth = 10
                        priceWidth = 7
                        columnCount = 4
                    } else {
                        nameWidth = 12
                        priceWidth = 4
                        columnCount = 4
                    }

                } else if (maxLineLen == 42) {
                    if (ClickGuard.isActive()) {
                        nameWidth = 10
                        priceWidth = 7
                        columnCount = 4
                    } else {
                        nameWidth = 14
                        priceWidth = 4
                        columnCount = 4
                    }
                } else if (maxLineLen == 48) {
                    if (ClickGuard.isActive()) {
                        nameWidth = 14
                        priceWidth = 7
                        columnCount = 4
                    } else {
                        nameWidth = 14
                        priceWidth = 4
                        columnCount = 4
                    }
                } else if (maxLineLen == 64) {
                    if (ClickGuard.isActive()) {
                        nameWidth = 16
                        priceWidth = 7
                        columnCount = 4
                    } else {
                        nameWidth = 16
                        priceWidth = 4
                        columnCount = 4
                    }

                }
            } else {
                if (maxLineLen == 32) {
                    nameWidth = 12
                } else if (maxLineLen == 42) {
                    nameWidth = 14
                } else if (maxLineLen == 48) {
                    nameWidth = 16
                } else if (maxLineLen == 64) {
                    nameWidth = 16
                }
            }
        }

        // This override runs last, so it wins over the flavor tables. Every width not listed,
        // including 42, gets 30.
        if (FeatureSwitch.isEnabled()) {
            nameWidth = when (maxLineLen) {
                32 -> 16
                48 -> 20
                64 -> 36
                else -> 30
            }
        }
    }

    /**
     * The category flags are only ever set to true here, never reset. Notify types 1, 2, 3, 6, 8
     * and 9 sort ticketItems, and type 0 sorts products. initPrintFlags runs in every case.
     */
    protected open fun sortItems(kitchenNotifyType: Int) {
        if (itemTemplateStr.contains("#{品类}")) {
            categoryEnabled = true
            when (kitchenNotifyType) {
                1, 2, 3, 6, 8, 9 -> ticketItems?.sortWith { o1, o2 -> compareTicketItemsByCategory(o1, o2) }
                0 -> products.sortWith { o1, o2 -> compareProductsByCategory(o1, o2) }
            }
        }
        if (itemTemplateStr.contains("#{品类-TR}")) {
            categoryTrEnabled = true
        }
        initPrintFlags()
    }

    /**
     * Matching of the fixed method names ignores case. For other methods the last entry in
     * customerPayMethods with the same code wins. If none matches, the raw payMethod is returned,
     * which may be null.
     */
    fun getPayMethodName(payment: SdkTicketPayment): String? {
        var payMethodName: String? = payment.payMethod

        when {
            "alipayInStore".equals(payMethodName, true) -> payMethodName = ManagerApp.getInstance().getString(StringRes.alipay)
            "wxpayInStore".equals(payMethodName, true) -> payMethodName = ManagerApp.getInstance().getString(StringRes.wxpay)
            "jdpayInStore".equals(payMethodName, true) -> payMethodName = ManagerApp.getInstance().getString(StringRes.jdpay)
            "posScanJdPay".equals(payMethodName, true) -> payMethodName = ManagerApp.getInstance().getString(StringRes.jdpay)
            "PlatformBalance".equals(payMethodName, true) -> payMethodName = ManagerApp.getInstance().getString(StringRes.order_source_ziying_platform_pay)
            else -> {
                val payMethodCode = payment.payMethodCode
                for (method in AppState.sdkCustomerPayMethods) {
                    if (method.code == payMethodCode) {
                        payMethodName = method.displayName
                    }
                }

            }
        }

        return payMethodName
    }

    fun appendPointMoney(sb: StringBuilder) {
        val pointMoney = ticket.appliedMoneyFromCustomerPoint
        // Only a positive point amount is appended, in the form "," + label + amount.
        if (pointMoney != null && pointMoney > BigDecimal.ZERO) {
            sb.append(",").append(getResourceString(StringRes.point_ex_money_str) + pointMoney)
        }
    }

    /**
     * Products with either of these two uids are moved to the end of the list, and both the moved
     * and the remaining items keep their relative order. Type 8 is not handled here, a null
     * ticketItems list is left alone, and items without an sdkProduct stay where they are.
     */
    protected open fun moveSpecialItemsToEnd(kitchenNotifyType: Int) {
        when (kitchenNotifyType) {
            0 -> {
                val specialProducts = mutableListOf<Product>()
                val iterator = products.iterator()
                while (iterator.hasNext()) {
                    val product = iterator.next()
                    if (product.sdkProduct.getUid() == 999912388869479999L || product.sdkProduct.getUid() == 88881238886947888L) {
                        specialProducts.add(product)
                        iterator.remove()
                    }
                }
                if (specialProducts.isNotEmpty()) {
                    products.addAll(specialProducts)
                }
            }
            1, 2, 3, 6, 9 -> {
                val specialItems = mutableListOf<SdkTicketItem>()
                val items = ticketItems ?: return
                val iterator = items.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    val sdkProduct = item.sdkProduct ?: continue
                    if (sdkProduct.uid == 999912388869479999L || sdkProduct.uid == 88881238886947888L) {
                        specialItems.add(item)
                        iterator.remove()
                    }
                }
                if (specialItems.isNotEmpty()) {
                    items.addAll(specialItems)
                }
            }
        }
    }

    /**
     * Adds up (discounted sell price − customer price) × qty over the products. Only positive
     * differences count. Combo children (groupUid > 0) and products without a customer price or
     * with a zero one are skipped. For example, 12 − 10 with qty 3 adds 6.
     */
    private fun calculateSaveMoney(): BigDecimal {
        var saveMoney = BigDecimal.ZERO
        for (product in products) {
            val sdkProduct = product.sdkProduct
            val customerPrice = sdkProduct.customerPrice
            val groupUid = product.groupUid

            if (groupUid > 0 || customerPrice == null || customerPrice.compareTo(BigDecimal.ZERO) == 0) {
                continue
            }

            val promotionPrice = product.discountedSellPrice

            var discountSub = promotionPrice.subtract(customerPrice)
            if (discountSub.compareTo(BigDecimal.ZERO) > 0) {
                discountSub = discountSub.multiply(product.qty)
                saveMoney = saveMoney.add(discountSub)
            }
        }

        return saveMoney
    }
    open fun buildPaymentText(type: Int): String {
        var result: String? = null
        val sb = StringBuilder(32)
        // Type 2 with an order-level payment method prints only that method's name, without
        // amounts or point money. Names match case-insensitively, and an unlisted method prints an
        // empty string.
        if (type == 2 && StringUtil.isNotNullOrEmpty(ticket.paymentMethod)) {
            val paymentMethod = ticket.paymentMethod
            var payName = ""
            if (paymentMethod.equals("Cash", true)) {
                payName = getResourceString(StringRes2.pay_face)
            } else if (paymentMethod.equals("CustomerBalance", true)) {
                payName = getResourceString(StringRes2.balance_pay)
            } else if (paymentMethod.equals("AliPay", true) || paymentMethod.equals(
                    "FastAliPay",
                    true
                )
            ) {
                payName = ManagerApp.getInstance().getString(StringRes2.alipay)
            } else if (paymentMethod.equals("Wxpay", true)) {
                payName = ManagerApp.getInstance().getString(StringRes2.wxpay)
            } else if (paymentMethod.equals("PlatformBalance", true)) {
                payName = ManagerApp.getInstance().getString(StringRes2.order_source_ziying_platform_pay)
            }
            sb.append(payName)
        } else {
            var sdkTicketPayments = ticket.sdkTicketpayments

            // 换货模式退款时，支付方式金额标记为负值
            var record = false
            val len: Int = when {
                sdkTicketPayments == null -> {
                    0
                }

                else -> {
                    sdkTicketPayments.size
                }
            }
            // A null payment list prints nothing but still gets point money appended.
            if (sdkTicketPayments == null) {
                sdkTicketPayments = ArrayList()
            }

            var totalPayAmount = BigDecimal.ZERO

            if (ticket.isExchangeMode && ticket.sdkTicket.refund == 1) {
                if (sdkTicketPayments.size == 1) {
                    record = true
                } else if (sdkTicketPayments.isNotEmpty()) {
                    val lastPayment = sdkTicketPayments.last()
                    // The last payment counts only when its code is -119 and its amount is below
                    // the ticket total.
                    if (lastPayment.payMethodCode != null && lastPayment.payMethodCode == -119 && lastPayment.amount < ticket.sdkTicket.totalAmount) {
                        record = true
                    }
                }
            }

            for (i in 0 until len) {
                val per = sdkTicketPayments[i]
                val payMethodName = getPayMethodName(per)
                totalPayAmount = totalPayAmount.add(per.amount)
                // In an exchange-mode refund where record is set, a single payment prints with a
                // minus sign. With several payments, every payment but the last prints with a
                // minus sign.
                if (record && (len == 1 || i < len - 1)) {
                    sb.append(payMethodName).append(":-").append(NumberUtil.formatAmount(per.amount))
                } else {
                    sb.append(payMethodName).append(":").append(NumberUtil.formatAmount(per.amount))
                }
                // Commas go only between entries, so two payments give "name1:amt1,name2:amt2".
                if (i != len - 1) {
                    sb.append(",")
                }
            }

            appendPointMoney(sb)
        }

        result = sb.toString()

        return result
    }

    /**
     * 模板中含有如下字符串之一时，替换为开票信息
     * #{开票信息}
     * #{网单发票抬头}
     * #{网单发票税号}
     *
     * @return 替换后的字符串
     */
    protected fun replaceInvoiceCode(printStr: String): String {
        var ticketStr = printStr
        val containsInvoiceCode =
            printStr.contains("#{开票信息}")
                    || printStr.contains("#{网单发票抬头}")
                    || printStr.contains("#{网单发票税号}")

        // Templates without any invoice placeholder return unchanged, so the ticket is never read.
        if (!containsInvoiceCode) {
            return ticketStr
        }

        // When both title and taxpayer ID are empty, the placeholders are removed rather than
        // replaced with blanks.
        if (TextUtils.isEmpty(ticket.invoiceTitle) && TextUtils.isEmpty(ticket.taxpayerId)) {
            ticketStr = ElectronicInvoiceUtil.removePlaceholder(this, ticketStr, "#{开票信息}")!!
            ticketStr = ElectronicInvoiceUtil.removePlaceholder(this, ticketStr, "#{网单发票抬头}")!!
            ticketStr = ElectronicInvoiceUtil.removePlaceholder(this, ticketStr, "#{网单发票税号}")!!
        } else {
            if (ticketStr.contains("#{开票信息}")) {
                // Each non-empty field becomes its own line ending in LF, so a ticket with only a
                // title prints one line.
                val tmp = StringBuilder()
                if (!TextUtils.isEmpty(ticket.invoiceTitle)) {
                    tmp.append("抬头: ").append(ticket.invoiceTitle).append(printer.LF)
                }
                if (!TextUtils.isEmpty(ticket.taxpayerId)) {
                    tmp.append("税号: ").append(ticket.taxpayerId).append(printer.LF)
                }
                ticketStr = ticketStr.replace("#{开票信息}", tmp.toString())
            }
            // A null title or ID becomes an empty string here.
            ticketStr = ticketStr.replace("#{网单发票抬头}", ticket.invoiceTitle ?: "")
            ticketStr = ticketStr.replace("#{网单发票税号}", ticket.taxpayerId ?: "")
        }

        return ticketStr
    }

    protected fun replacePlaceholders(template: String): String {
        // Each open/close bracket pair becomes the printer's matching set and clear control
        // string.
        return template.replace("[[", printer.DH_STR)
            .replace("]]", printer.CLR_H_STR)
            .replace("[%", printer.DHDW_STR)
            .replace("%]", printer.CLR_HW_STR)
    }

    fun countItemFields(itemTemplateStr: String): Int {
        var cnt = 0
        // Each field kind counts once. Both spec placeholders together still add 1, so the result
        // is 0 to 5.
        if (itemTemplateStr.contains("#{数量}")) cnt++
        if (itemTemplateStr.contains("#{折后价}")) cnt++
        if (itemTemplateStr.contains("#{单价}")) cnt++
        if (itemTemplateStr.contains("#{小计}")) cnt++
        if (itemTemplateStr.contains("#{商品规格}") ||
            itemTemplateStr.contains("#{规格}")
        ) cnt++
        AppLog.log("dev", "isSimpleProductItem cnt ===$cnt")
        return cnt
    }
    protected lateinit var colorSizeRemark: String

    @JvmField
    protected var groupBatchUid: Long = 0L

    @JvmField
    var priceMap: HashMap<BigDecimal, BigDecimal> = HashMap(4)

    /**
     * 属性价格
     */
    @JvmField
    protected var attrWithPrice = false

    @JvmField
    protected var isHeaderPrinted = false

    /**
     * products is the full item list. When it is null, category headers and item order numbers are
     * skipped.
     */
    @JvmOverloads
    protected fun printProductItem(
        printProduct: Product,
        itemStrBuffs: StringBuilder,
        products: List<Product>? = null
    ) {
        val product = printProduct.sdkProduct
        val quantity = printProduct.qty
        var itemAmount = printProduct.amount
        val originalAmount = product.sellPrice.multiply(quantity)
        val isScaleCounting = AppConfig.scaleBarcodeAsOnePiece && !TextUtils.isEmpty(printProduct.scaleBarCode)
        // 特殊商品不计入总数量
        if (product.uid != 88881238886947888L && product.uid != 999912388869479999L) {
            // With scale-barcode-as-one-piece, a weighed line adds 1 to the total quantity instead
            // of its weight. For example, 0.35 kg adds 1. Products marked isCounting still add
            // their real quantity.
            val addQty = if (isScaleCounting && !product.isCounting) BigDecimal.ONE else quantity
            totalQuantity += addQty
        }

        var combinedCategoryNameStr = ""
        var combinedCategoryStr = ""
        if (product.sdkCategory != null &&
            (categoryEnabled || categoryTrEnabled) &&
            products != null &&
            !printProduct.discountTypes.contains(DiscountType.PROMOTION_COMBO)
        ) {
            var displayCategory = product.sdkCategory!!
            // The same resolveCategory step is applied in the summing loop. Both sides must be
            // mapped alike, or no item would match the header.
            if (comboFlag) {
                displayCategory = TextUtil.getSortCategory(displayCategory)
            }

            val categoryName = TextUtil.sanitize(displayCategory.name)!!

            // currentCategory is a field that persists between calls, so a header is emitted only
            // when the category changes from the previous item. A category whose items are not
            // adjacent gets a header at each run.
            if (currentCategory != categoryName) { // 如果需要打印的类别与当前类别不相等
                currentCategory = categoryName
                var categoryAmount = BigDecimal.ZERO // 定义商品实售总价
                var categoryOriginalAmount = BigDecimal.ZERO // 定义商品原总售价

                // Totals are summed over the whole list with the same exclusions as the check
                // above (combo promotions, null category). This way the header amount covers every
                // item printed under that category.
                for (reportProduct in products) {
                    if (reportProduct.discountTypes.contains(DiscountType.PROMOTION_COMBO) ||
                        reportProduct.sdkProduct.sdkCategory == null
                    ) {
                        continue
                    }

                    var cateName = reportProduct.sdkProduct.sdkCategory!!
                    if (comboFlag) {
                        cateName = TextUtil.getSortCategory(cateName)
                    }

                    if (currentCategory == cateName.name) { // 如果当前商品类别与需要打印类别相等
                        categoryAmount = categoryAmount.add(reportProduct.amount) // 累加商品实售总价
                        categoryOriginalAmount = categoryOriginalAmount.add(reportProduct.originalAmount) // 累加商品原总价
                    }
                }

                val multiGroupName = ">>"
                val categoryAmountStr = buildCategoryAmountText(categoryAmount, categoryOriginalAmount)
                if (categoryEnabled) {
                    combinedCategoryStr = "$multiGroupName$currentCategory$categoryAmountStr"
                }
                if (categoryTrEnabled) {
                    val categoryTr = TextUtil.sanitize(ProductNameUtils.categoryDisplayName(displayCategory))
                    combinedCategoryNameStr = "$multiGroupName$categoryTr$categoryAmountStr"
                }
            }
        }


        // 处理备注、口味与相关信息
        var attrOriginalAmount = BigDecimal.ZERO
        // 获取分隔符
        val separator = if (itemTemplateStr.contains("#{备注-换行}")) {
            printer.LF
        } else {
            ","
        }
        val tag = printProduct.tags
        val tags = TagUtils.parseTags(tag)
        var remarks = SellingManager.buildDefaultAttributeText(product)
        var sizeRemarks = SellingManager.buildAttributeText2(product, false)

        if ((printProduct.remarks != null && printProduct.remarks.length > 0) ||
            (tags != null && tags.size > 0) ||
            printProduct.packageOption != null ||
            printProduct.flag == 5
        ) {
            val extraTags = tags
            var tagText: CharSequence
            if (extraTags != null && extraTags.isNotEmpty()) {
                for (pt in extraTags) {
                    // Each selected unit of a tag is counted separately. With selectedQty 2,
                    // attributeValue 3, product qty 2 and no fixed price, changeAmount grows by 6
                    // twice, giving 12.
                    for (i in 0 until pt.selectedQty) {
                        var attrWeight: BigDecimal =
                            NumberUtil2.toBigDecimal(pt.originalAttributeValue)
                        // Only attributes with a non-zero original value are parsed. For those,
                        // attributeValue must be numeric, or the BigDecimal constructor throws.
                        if (attrWeight.compareTo(BigDecimal.ZERO) != 0) {
                            var attrValue: BigDecimal = BigDecimal(pt.attributeValue)

                            val attrPrice = BigDecimal.ZERO
                            // A fixed price of 0 is handled like no fixed price, and the attribute
                            // value and weight scale with the product quantity. Any other fixed
                            // price is added once per selection.
                            if (pt.fixedPrice != null) {
                                val fixedPrice = pt.fixedPrice
                                if (fixedPrice != null && fixedPrice == 0) {
                                    attrValue = attrValue.multiply(printProduct.qty)
                                    attrWeight = attrWeight.multiply(printProduct.qty)
                                }
                            } else {
                                attrValue = attrValue.multiply(printProduct.qty)
                                attrWeight = attrWeight.multiply(printProduct.qty)
                            }

                            attrOriginalAmount = attrOriginalAmount.add(attrWeight)
                            changeAmount = changeAmount.add(attrValue)
                        }
                    }
                }
            }

            if (!isAdvancedMode) {
                tagText = AppState.getTagPrintStr(tags, attrWithPrice, separator, false)
            } else {
                tagText = StringBuffer(0)
            }

            // ticket is lateinit. Reading it before assignment throws, so the order source is only
            // checked when it has been set.
            if (this::ticket.isInitialized) {
                val orderSource = ticket.orderSource
                // For other order sources, the price and attribute text is dropped first. Item
                // remarks, package options and tags are appended after this, so they still print.
                if (orderSource != null && orderSource != getResourceString(StringRes2.order_source_ziying)) {
                    remarks = ""
                    sizeRemarks = ""
                }
            }

            val productRemarks = printProduct.remarks
            if (productRemarks != null && productRemarks != "") {
                // Joining this way avoids a leading separator when the earlier text is empty.
                remarks = if (remarks == "") {
                    productRemarks
                } else {
                    remarks + separator + productRemarks
                }

                sizeRemarks = if (sizeRemarks == "") {
                    productRemarks
                } else {
                    sizeRemarks + separator + productRemarks
                }
            }
            if (printProduct.packageOption != null && printProduct.packageOption.optionProduct != null) {
                remarks =
                    if (remarks.isNotEmpty()) remarks + separator + printProduct.packageOption.remarkStr else printProduct.packageOption.remarkStr
                sizeRemarks =
                    if (sizeRemarks.isNotEmpty()) sizeRemarks + separator + printProduct.packageOption.remarkStr else printProduct.packageOption.remarkStr
            }
            if (tagText.isNotEmpty()) {
                remarks = if (remarks.isNotEmpty()) remarks + separator + tagText else tagText.toString()
                sizeRemarks =
                    if (sizeRemarks.isNotEmpty()) sizeRemarks + separator + tagText else tagText.toString()
            }
        }


        // The total accumulates amounts before discount, not the sold amount.
        totalAmount += printProduct.originalAmount


        var price = product.sellPrice
        val priceStr = NumberUtil2.formatAmount(price)

        val originalPrice =
            if (printProduct.productExtPrice == null) price else printProduct.productExtPrice.originalSellPrice
        val originalPriceStr = NumberUtil2.formatAmount(originalPrice)
        val amountStr = TextUtil.formatAmount(itemAmount)

        //数量
        var quantityStr = printProduct.covertQty2Time()

        // 如果转换次数的数量为null，则继续处理自由称重类型
        if (quantityStr == null) {
            if (AppConfig.flavor == "uepay") {
                quantityStr = ScaleUtil.formatWeightText(product.baseUnitName, quantity)
            } else {
                quantityStr = if (isScaleCounting && !product.isCounting) {
                    "1"
                } else {
                    val isBaseWeight =
                        product.isWeighting() || product.isBarcodeScaleProduct()
                    NumberUtil2.formatQuantity(
                        quantity,
                        "0",
                        AppConfig.quantityDigits,
                        FeatureSwitch.isEnabled() || !isBaseWeight,
                    )
                }
            }
        }

        val auxiliaryQuantity = printProduct.getAuxiliaryQuantity()
        if (auxiliaryQuantity != null && auxiliaryQuantity.signum() > 0) {
            val auxQty = "(" + NumberUtil2.formatDecimal(auxiliaryQuantity) + printProduct.getAuxiliaryUnitName() + ")"
            quantityStr = quantityStr + auxQty
        }

        var productNameStr = product.getName(false)
        if (printProduct.getIsHotpotBase()) {
            productNameStr = printProduct.hotpotType + "-" + productNameStr
        }
        var productBarcodeStr = product.barcode
        if (productBarcodeStr == null) {
            productBarcodeStr = ""
        }


        //税额
        val taxFee = printProduct.taxFee
        //商品加购总价
        val tagsAmount = printProduct.tagsAmount
        //原始加购价商品加购总价
        val originalTagsAmount = printProduct.originalTagsAmount

        //外卖前面显示外卖
        val takeAwayNum = printProduct.takeAwayNum
        if (takeAwayNum != null && takeAwayNum.compareTo(BigDecimal.ZERO) > 0) {
            productNameStr = getResourceString(StringRes2.take_away_sign) + productNameStr
        }

        //如果启用打印商品未税价小票，且商品具有税额时，显示未税单价（小计不变）
        if (AppConfig.printPriceWithoutTax && quantity.compareTo(BigDecimal.ZERO) > 0 && taxFee != null && taxFee.compareTo(
                BigDecimal.ZERO
            ) != 0
        ) {
            // The price becomes the per-unit amount without tax: (amount - tagsAmount - taxFee) /
            // qty, rounded to 3 places. For 23.00 - 3.00 - 2.00 over qty 3 this gives 6.000.
            // amountStr was already built from the old itemAmount, so the printed subtotal keeps
            // its value. The qty > 0 check rules out division by zero.
            price = product.sellPriceWithoutTax
            itemAmount =
                itemAmount.subtract(tagsAmount).subtract(taxFee).divide(quantity, 3, BigDecimal.ROUND_HALF_UP)
        }

        if (serviceFeeEnabled || AppConfig.useServiceTax()) {
            val serviceFee = printProduct.getServiceFee()
            // This overwrites the public taxFeeRate with the store setting on every call.
            taxFeeRate = AppState.syncUserOption.taxFeeRate
            var serviceFeeAmount = BigDecimal.ZERO
            if (AppConfig.serviceFeeTaxable && serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                if (taxFeeRate != null && taxFeeRate!!.compareTo(BigDecimal.ZERO) != 0) {
                    serviceFeeAmount =
                        serviceFee.multiply(taxFeeRate).divide(NumberUtil2.PERCENT_DIVISOR, 5, BigDecimal.ROUND_HALF_EVEN)
                }
            }

            if (AppConfig.printPriceWithoutTax && product.taxFeeRate.compareTo(BigDecimal.ZERO) != 0) {
                addTaxFeeEntry(product, taxFee, itemAmount.add(tagsAmount), serviceFee, serviceFeeAmount)
            } else {
                addTaxFeeEntry(product, taxFee, itemAmount, serviceFee, serviceFeeAmount)
            }
        }

        var discountedPriceStr = priceStr
        if (!product.isDisableDiscountProduct) {
            discountedPriceStr = NumberUtil2.formatAmount(printProduct.discountedSellPrice)
        }

        // 获取服务员姓名和工号
        val guiders = printProduct.sdkGuiders
        var guiderNameStr: String? = null
        var guiderJobNumberStr: String? = null
        if (CollectionUtil.hasItems(guiders)) {
            val guiderNameText = StringBuilder(32)
            val guiderJobNumberText = StringBuilder(32)
            for (guider in guiders) {
                guiderNameText.append(guider.name).append(",")
                guiderJobNumberText.append(guider.jobNumber).append(",")
            }
            // Removes the trailing comma. hasItems guarantees at least one name was appended.
            guiderNameText.deleteCharAt(guiderNameText.length - 1)
            guiderJobNumberText.deleteCharAt(guiderJobNumberText.length - 1)
            guiderNameStr = guiderNameText.toString()
            guiderJobNumberStr = guiderJobNumberText.toString()
        }

        val promoDiscount = ClickGuard.convertDiscount(printProduct.promotionDiscount)
        val promoDiscountStr = NumberUtil2.formatDecimal(promoDiscount)
        // manualGift is compared to true so that a null value counts as not a gift.
        if (printProduct.manualGift == true ||
            printProduct.discountTypes?.contains(DiscountType.ITEM_MANUAL_GIFT) == true
        ) {
            val freeStr = getResourceString(StringRes2.product_print_free)
            productNameStr = "【$freeStr】$productNameStr"
        }

        productNameStr = resolveProductName(printProduct, productNameStr)

        val serviceFeeRate = printProduct.getSdkProduct().getTaxFeeRate()
        if (AppConfig.useServiceTax()) {
            if (serviceFeeRate != null && serviceFeeRate.compareTo(BigDecimal.ZERO) > 0) {
                if (printProduct.taxFee.compareTo(BigDecimal.ZERO) > 0) {
                    // The marker is added only when the product rate and the item tax are both
                    // positive. A rate of 10 prints "[SV-10%]".
                    productNameStr = productNameStr + "[SV-" + NumberUtil2.formatDecimal(serviceFeeRate) + "%]"
                }
            }
        }

        val isDiscountItemStr = printProduct.discountTypes?.contains(DiscountType.ITEM_MANUAL_DISCOUNT) == true ||
                printProduct.discountTypes?.contains(DiscountType.PROMOTION_PRODUCT_DISCOUNT) == true

        val unitStr = product.baseUnitName ?: ""
        // Line amount is sellPrice × qty plus attribute weights. For price 10, qty 2 and
        // attributes 3, it prints 23.00.
        val lineAmountStr = NumberUtil2.formatAmount(originalAmount.add(attrOriginalAmount))
        val productionDate = product.productionDate
        val shelfLife = product.shelfLife

        //是否有套餐
        val isCombo = printProduct.groupUid > 0 || printProduct.ticketItemStandardPackage != null


        var memberPrice = BigDecimal.ZERO
        // This reads ticket without the initialization check, so ticket must be set whenever the
        // template contains the member-price placeholder.
        if (itemTemplateStr.contains("#{会员价}")) {
            memberPrice =
                AppState.getCustomerPrice(ticket.sdkTicket.sdkCustomer, product)
        }

        val productBatches = printProduct.productBatches
        var batchCostStr = ""
        if (CollectionUtil.hasItems(productBatches)) {
            val sb: StringBuilder = StringBuilder()
            for (batch in productBatches) {
                sb.append(batch.productBatch.batchNo + " x " + NumberUtil2.formatDecimal(batch.qty) + "，")
            }
            batchCostStr = sb.toString()
            // Drops the final full-width comma, which is a single character.
            batchCostStr = batchCostStr.substring(0, batchCostStr.length - 1)
        }


        val attributeValues = SellingManager.getAttributeValues(product)

        //标价拼接
        val attribute = product.productAttributeForClothing
        val tagPrice = attribute?.tagPrice
        val tagPriceStr = getTagPriceString(product.uid, tagPrice)

        // 套餐主品从模板里取出是否打印附属品价格
        val hideSubPrice: Boolean
        // attrWithPrice is a field, so the value set for a combo also applies to later items.
        if (isAdvancedMode && isCombo) {
            hideSubPrice = shouldHideSubProductPrice()
            attrWithPrice = !hideSubPrice
        } else {
            hideSubPrice = false
        }

        //口味拼接
        if (!isHeaderPrinted) {
            val args = TemplateParser.parseArgs(itemTemplateStr)
            isHeaderPrinted = args != null && args.contains("ShowPrice")
        }

        val attr = AppState.getTagPrintStr(tags, isHeaderPrinted).toString()
        val attrLine = AppState.getTagPrintStr(tags, isHeaderPrinted, "\n", false).toString()
        val templateStr = itemTemplateStr
        val showPriceArg = "-args<ShowPrice>"
        // Stripping "-args<ShowPrice>" from the template means later calls can no longer find it,
        // so the check above must run first and its result is kept in isHeaderPrinted.
        itemTemplateStr = templateStr.replace(showPriceArg, "", false)
        cachedTemplate =
            cachedTemplate?.replace(showPriceArg, "", false)
        //有税额加 *
        val taxFeeStr = if (AppConfig.printPriceWithoutTax && product.getTaxFeeRate()
                .compareTo(BigDecimal.ZERO) != 0
        ) "*" else ""
        val builder = ItemLineBuilder(itemStrBuffs)
        builder.setCombo(isCombo)
            .setSellPrice(priceStr)
            .setOriginalSellPrice(originalPriceStr)
            .setItemAmount(amountStr)
            .setQty(quantityStr!!)
            .setProductName(productNameStr)
            .setSpecification(product.getAttribute6())
            .setBarcode(productBarcodeStr)
            .setDstPrice(discountedPriceStr!!)
            .setRemark(remarks)
            .setColorSizeRemark(sizeRemarks)
            .setGuiderName(guiderNameStr)
            .setGuiderNumber(guiderJobNumberStr)
            .setTaxFee(taxFee)
            .setDiscount(promoDiscountStr)
            .setPriceWithoutTax(NumberUtil2.formatAmount(price))
            .setProductUnit(unitStr)
            .setOriginalItemAmount(lineAmountStr)
            .setCategory(combinedCategoryStr)
            .setProductionDate(productionDate)
            .setShelfLife(shelfLife)
            .setProductExtPrice(printProduct.getProductExtPrice())
            .setProductCustomerPrice(NumberUtil2.formatAmount(memberPrice))
            .setProductCode(product.attribute4)
            .setBatchCost(batchCostStr)
            .setColor(attributeValues[0])
            .setSize(attributeValues[1])
            .setClothingTagPrice(tagPriceStr)
            .setAttr(attr)
            .setLineBreakAttr(attrLine)
            .setComboHideSubPrice(hideSubPrice)
            .setDescription(product.description)
            .setScaleBarCode(printProduct.scaleBarCode)
            .setTaxSymbol(taxFeeStr) // 设置商品税的标记
            .setDiscountItem(isDiscountItemStr)
            .setHiddenCode(ElectronicInvoiceUtil.buildHiddenCode(itemTemplateStr, product.uid, tags))
            .setProductFlag(printProduct.flag.toInt())



        // Translated fields are looked up only when a translation locale is set and the template
        // uses the matching placeholder.
        if (AppConfig.translationLocale != null) {
            if (itemTemplateStr.contains("#{商品名称-TR}") || itemTemplateStr.contains("#{品项-TR}") || itemTemplateStr.contains(
                    "#{品名-TR}"
                )
            ) {
                val cateNameTr = ProductNameUtils.getNameTr(product)
                builder.setProductNameTR(cateNameTr ?: "")
            }
            if (categoryTrEnabled) {
                builder.setCategoryTR(combinedCategoryNameStr)
            }
            if (itemTemplateStr.contains("#{规格-TR}")) {
                val specificationTr = ProductNameUtils.getSpecificationTr(product)
                builder.setSpecificationTR(specificationTr ?: "")
            }
            if (itemTemplateStr.contains("#{口味-TR}")) {
                val tagsTr = AppState.getTagPrintStr(tags, attrWithPrice, "/", true).toString()
                builder.setAttrTR(tagsTr)
            }
        }

        // 商品序号从1开始
        run {
            // Position is 1-based and found by identity (===), so equal-valued items each get
            // their own index. If the list is null or the item is absent, no order is set.
            products?.apply {
                for ((i, product) in this.withIndex()) {
                    if (printProduct === product) {
                        builder.setProductOrder(i + 1)
                        return@run
                    }
                }
            }
        }

        if (isAdvancedMode && isCombo && enabled) {
            // The standard package's batch uid is preferred, with the item's own uid as the
            // fallback.
            val groupBatchUid = printProduct.ticketItemStandardPackage?.groupBatchUId ?: printProduct.groupBatchUId
            val comboText = getPackageHeader(
                printProduct.groupUid,
                groupBatchUid,
                printProduct.ticketItemPackage,
                printProduct.getTicketItemStandardPackage()
            )
            builder.setComboInfo(comboText)
        }

        builder.build()

    }
    private val uidStringMap = HashMap<Long, String>()


    /**
     * Renders one ticket item into itemStrBuffs and updates the running totals and category state.
     * The result depends on the order in which items are passed.
     */
    @JvmOverloads
    open fun printItem(
            sdkTicketItem: SdkTicketItem,
            itemStrBuffs: StringBuilder?,
            sdkTicketItems: List<SdkTicketItem>?,
            forcePrintItemRemark: Boolean = false
    ) {
        val sdkProduct = sdkTicketItem.sdkProduct

        var categoryStr = ""
        var outerCategoryStr = ""
        if (sdkProduct.sdkCategory != null && sdkTicketItems != null && (categoryEnabled || categoryTrEnabled)) {
            var categoryEnable = false
            // Items in a combo promotion never start a category heading.
            if (sdkTicketItem.discountTypes.isNullOrEmpty()) {
                categoryEnable = true
            } else if (!sdkTicketItem.discountTypes.contains(DiscountType.PROMOTION_COMBO.name)) {
                categoryEnable = true
            }

            if (categoryEnable) {
                val category =
                        if (comboFlag) TextUtil.getSortCategory(sdkProduct.sdkCategory) else sdkProduct.sdkCategory
                val curCategory = TextUtil.sanitize(category.name)
                // The header is emitted only when the category differs from the previous item's,
                // because currentCategory persists across calls. Items must arrive grouped by
                // category, or the same heading prints again.
                if (curCategory != currentCategory) {
                    currentCategory = curCategory
                    var categoryQuantity = BigDecimal.ZERO
                    var originalQuantity = BigDecimal.ZERO
                    // Sums totalAmount and original amount, not quantity, for every item sharing
                    // the category. Combo-promotion items and items without a category are
                    // skipped, as they are for the heading itself.
                    for (ticketItem in sdkTicketItems) {
                        if (ticketItem.sdkProduct.sdkCategory == null) {
                            continue
                        }

                        if (!ticketItem.discountTypes.isNullOrEmpty()
                                && ticketItem.discountTypes.contains(DiscountType.PROMOTION_COMBO.name)
                        ) {
                            continue
                        }

                        val tempCategory =
                                if (comboFlag) TextUtil.getSortCategory(ticketItem.sdkProduct.sdkCategory) else ticketItem.sdkProduct.sdkCategory
                        if (currentCategory == tempCategory.name) {
                            categoryQuantity = categoryQuantity.add(ticketItem.totalAmount)
                            originalQuantity =
                                    originalQuantity.add(ticketItem.originalAmount)
                        }
                    }

                    val amountText = buildCategoryAmountText(categoryQuantity, originalQuantity)
                    categoryStr = if (categoryEnabled) ">>$currentCategory$amountText" else ""
                    outerCategoryStr = if (categoryTrEnabled) {
                        val trCategory = TextUtil.sanitize(ProductNameUtils.categoryDisplayName(category))
                        ">>" + (trCategory ?: currentCategory) + amountText
                    } else ""
                }
            }
        }

        val isTagWeighLog = (AppConfig.isTagWeighEnabled && CollectionUtil.isNotEmpty(
                sdkTicketItem.tagWeighLogSns
        ))
        val qty = sdkTicketItem.quantity
        // A tag-weighed item of a non-counting product counts as one unit whatever it weighs. For
        // example, 0.75 kg adds 1 to totalQuantity.
        totalQuantity = totalQuantity.add(
                if (isTagWeighLog && !sdkProduct.isCounting) BigDecimal.ONE
                else qty
        )

        val itemAmount = sdkTicketItem.totalAmount
        var price = sdkTicketItem.sellPrice
        val amount = price.multiply(qty)
        // Formatted before price can be swapped for the tax-exclusive price below. The sell-price
        // column keeps the original sell price, while setPriceWithoutTax gets the swapped value.
        val priceStr = NumberUtil2.formatAmount(price)
        val discountedPriceStr = NumberUtil2.formatAmount(
                sdkTicketItem.productExtPrice?.originalSellPrice ?: price
        )
        val outerPriceStr = NumberUtil2.formatAmount(sdkTicketItem.discountedSellPrice)
        var qtyStr = sdkTicketItem.covertQty2Time()
        if (qtyStr == null) {
            if (isTagWeighLog && !sdkProduct.isCounting) {
                qtyStr = "1"
            } else {
                // The last argument is true unless the product is weighed or scale-barcoded, or
                // when decimal quantities are switched on.
                val isNeedRound =
                        sdkProduct.isWeighting == false && sdkProduct.isBarcodeScaleProduct == false
                qtyStr = NumberUtil2.formatQuantity(
                        qty,
                        "0",
                        AppConfig.qtyRoundMode,
                        FeatureSwitch.isQtyDecimal() || isNeedRound
                )
            }
        }

        if (sdkTicketItem.auxiliaryUnitQuantity != null) {
            val auxiliaryQty = sdkTicketItem.auxiliaryUnitQuantity.auxiliaryQuantity
            val auxiliaryName = sdkTicketItem.auxiliaryUnitName
            qtyStr += "(" + NumberUtil2.formatNumber(auxiliaryQty) + auxiliaryName + ")"
        }

        var name = sdkProduct.getName(false)
        var barcode = sdkProduct.barcode ?: ""

        val taxFeeAmount = sdkTicketItem.taxFee
        val tagsAmount = sdkTicketItem.tagsAmount //标签总金额
        if (StringUtil.isNotEmpty(sdkTicketItem.selfServiceOrderExtData)) {
            val type = object : TypeToken<SelfserviceExtData?>() {}.type
            val getSelfserviceExtData: SelfserviceExtData =
                    JsonUtil.getInstance().fromJson(sdkTicketItem.selfServiceOrderExtData, type)
            if (getSelfserviceExtData.isHotpotBaseProduct) {
                name = getSelfserviceExtData.hotpotType + "-" + name
            }
        }
        if (sdkTicketItem.takeAwayNum != null && sdkTicketItem.takeAwayNum.compareTo(BigDecimal.ZERO) > 0) {
            name = getResourceString(StringRes2.take_away_sign) + name
        }
        val productTaxFeeRate = sdkTicketItem.sdkProduct.taxFeeRate
        if (AppConfig.isTaxFeeShown()
                && productTaxFeeRate != null && productTaxFeeRate.compareTo(BigDecimal.ZERO) > 0 && taxFeeAmount.compareTo(
                        BigDecimal.ZERO
                ) > 0
        ) {
            name="$name[SV-${NumberUtil2.formatNumber(productTaxFeeRate)}%]"
        }

        var priceWithoutTax = itemAmount
        if (AppConfig.isTaxFeeEnabled && qty.compareTo(BigDecimal.ZERO) > 0 && taxFeeAmount != null && taxFeeAmount.compareTo(
                        BigDecimal.ZERO
                ) != 0
        ) {
            price = sdkProduct.sellPriceWithoutTax
            // Net unit price rounded half-up to 3 places. For example, item amount 21.20, tags
            // 1.00, tax 1.20 and quantity 2 give 19.00 / 2 = 9.500. The qty > 0 check keeps zero
            // and negative quantities out of the divide.
            priceWithoutTax = itemAmount.subtract(tagsAmount).subtract(taxFeeAmount).divide(qty, 3, BigDecimal.ROUND_HALF_UP)
        }

        if (serviceFeeEnabled) {
            val serviceFeeAmount = sdkTicketItem.serviceFee
            // Overwrites the public taxFeeRate field with the store rate on every item printed
            // while service fees are on.
            taxFeeRate = AppState.syncUserOption.taxFeeRate
            var serviceTaxFee = BigDecimal.ZERO
            if (AppConfig.isServiceFeeCalc && serviceFeeAmount != null && serviceFeeAmount.compareTo(
                            BigDecimal.ZERO
                    ) != 0
            ) {
                if (taxFeeRate != null && taxFeeRate!!.compareTo(BigDecimal.ZERO) != 0) {
                    // Tax on the service fee, scaled by PERCENT_BASE and rounded half-even to 5
                    // places. It stays zero when the fee or the rate is zero or null.
                    serviceTaxFee = serviceFeeAmount.multiply(taxFeeRate).divide(NumberUtil2.PERCENT_BASE, 5, BigDecimal.ROUND_HALF_EVEN)
                }
            }

            if (AppConfig.isTaxFeeEnabled && sdkProduct.taxFeeRate.compareTo(BigDecimal.ZERO) != 0) {
                addTaxFeeEntry(sdkProduct, taxFeeAmount, priceWithoutTax.add(tagsAmount), serviceFeeAmount, serviceTaxFee)
            } else {
                addTaxFeeEntry(sdkProduct, taxFeeAmount, priceWithoutTax, serviceFeeAmount, serviceTaxFee)
            }
        }


        var remarks = SellingManager.buildDefaultAttributeText(sdkProduct)
        var itemRemarks = SellingManager.buildAttributeText2(sdkProduct, false)

        var atrPriceTotal = BigDecimal.ZERO
        // If the template asks for line-broken remarks, the pieces join with the printer line
        // feed; otherwise they join with a comma.
        val colon = if (itemTemplateStr.contains("#{备注-换行}")) {
            printer.LF
        } else {
            ","
        }

        val tags = TagUtils.toTagList(sdkTicketItem.sdkProductAttributes)
        // Without remarks, tags or a package option, remarks stays the full price text and
        // itemRemarks stays the attribute text.
        if (sdkTicketItem.remarks != null && sdkTicketItem.remarks != "" || tags != null && !tags.isNullOrEmpty() || sdkTicketItem.productPackageOption != null) {
            if (CollectionUtil.isNotEmpty(tags)) {
                for (tag in tags!!) {
                    // Only attributes whose original value is non-zero contribute. atrPriceTotal
                    // gathers original values, and changeAmount gathers current attribute values.
                    var perAtrPrice = NumberUtil2.toBigDecimal(tag.originalAttributeValue).multiply(tag.quantity)
                    if (perAtrPrice.compareTo(BigDecimal.ZERO) != 0) {
                        var changeAmt = BigDecimal(tag.attributeValue).multiply(tag.quantity)
                        val fixedPrice = tag.fixedPrice
                        // 非固定价格的属性按商品数量累计
                        if (fixedPrice == null || fixedPrice.toInt() == 0) {
                            changeAmt = changeAmt.multiply(sdkTicketItem.quantity)
                            perAtrPrice = perAtrPrice.multiply(sdkTicketItem.quantity)
                        }
                        atrPriceTotal = atrPriceTotal.add(perAtrPrice)
                        changeAmount = changeAmount.add(changeAmt)
                    }
                }
            }
            val itemRemarkTmp = itemRemarks
            // In advanced mode no tag text is appended to the remarks.
            val trTags: CharSequence = if (!isAdvancedMode) {
                AppState.getTagPrintStr(tags, attrWithPrice, colon, false)
            } else {
                StringBuffer(0)
            }
            itemRemarks = sdkTicketItem.remarks
            val orderSource = ticket.orderSource
            //如果是第三方平台，备注中去除除自营外的所有属性
            if (orderSource != null && orderSource != getResourceString(
                            StringRes2.order_source_ziying
                    )
            ) {
                remarks = ""
                itemRemarks = ""
            }
            if (itemRemarks != null && itemRemarks != "") {
                if (remarks == "") {
                    remarks = itemRemarks
                } else {
                    remarks = remarks + colon + itemRemarks
                }
                if (itemRemarkTmp != "") {
                    itemRemarks = itemRemarkTmp + colon + itemRemarks
                }
            } else {
                itemRemarks = itemRemarkTmp
            }

            // The package option's remark is added only when its option product is found locally.
            if (sdkTicketItem.productPackageOption != null && ProductDao2.getInstance().findByUid(
                            sdkTicketItem.productPackageOption.optionProductUid
                    ) != null
            ) {
                remarks = if (remarks.isNotEmpty()) {
                    remarks + colon + sdkTicketItem.productPackageOption.remarkStr
                } else {
                    sdkTicketItem.productPackageOption.remarkStr
                }
                itemRemarks = if (itemRemarks.isNotEmpty()) {
                    itemRemarks + colon + sdkTicketItem.productPackageOption.remarkStr
                } else {
                    sdkTicketItem.productPackageOption.remarkStr
                }
            }

            if (trTags.isNotEmpty()) {
                remarks = if (remarks.isNotEmpty()) {
                    remarks + colon + trTags
                } else {
                    trTags.toString()
                }
                itemRemarks = if (itemRemarks.isNotEmpty()) {
                    itemRemarks + colon + trTags
                } else {
                    trTags.toString()
                }
            }
        }

        if (sdkTicketItem.sellAmount != null) {
            totalAmount = totalAmount.add(sdkTicketItem.sellAmount)
        } else {
            // Without a sellAmount, the line falls back to sell price × quantity plus attribute
            // prices, rounded half-up to 2 places. For example, 4.5 × 3 + 6 = 19.50.
            val sellAmount = amount.add(atrPriceTotal).setScale(2, BigDecimal.ROUND_HALF_UP)
            totalAmount = totalAmount.add(sellAmount)
        }

        val totalAmountStr = TextUtil.formatAmount(itemAmount)

        val sdkGuiders = sdkTicketItem.sdkGuiders
        var guiders: String? = null
        var guiderNumbers: String? = null
        if (CollectionUtil.isNotEmpty(sdkGuiders)) {
            val stringBuilderName = StringBuilder(32)
            val stringBuilderNumber = StringBuilder(32)
            for (guider in sdkGuiders) {
                stringBuilderName.append(guider.getName()).append(",")
                stringBuilderNumber.append(guider.jobNumber).append(",")
            }
            // Drops the trailing comma; the list is non-empty here, so at least one character
            // exists.
            stringBuilderName.deleteCharAt(stringBuilderName.length - 1)
            stringBuilderNumber.deleteCharAt(stringBuilderNumber.length - 1)
            guiders = stringBuilderName.toString()
            guiderNumbers = stringBuilderNumber.toString()
        }
        val discount = NumberUtil2.formatNumber(
                ClickGuard.convertDiscount(sdkTicketItem.getDiscount())
        )

        val discountTypes = sdkTicketItem.discountTypes
        if (discountTypes != null && discountTypes.contains(DiscountType.ITEM_MANUAL_GIFT.name)) {
            // Name prefixes stack in this order, giving for example "[free]take-away
            // hotpotType-name[SV-rate%]".
            name = "[" + getResourceString(StringRes2.product_print_free) + "]" + name
        }

        val electronicInvoiceUnit = sdkProduct.baseUnitName ?: ""
        val fullAmountStr = NumberUtil2.formatAmount(amount.add(atrPriceTotal))
        val productDate = sdkTicketItem.productionDate
        val eatTime = sdkTicketItem.shelfLife
        val isPackageOptions =
                !(sdkTicketItem.groupUId <= 0 && sdkTicketItem.ticketItemStandardPackage == null)
        // The member price is looked up only when the template prints it.
        val priceCustomer =
                if (itemTemplateStr.contains("#{会员价}")) AppState.getCustomerPrice(
                        ticket.sdkTicket.sdkCustomer,
                        sdkProduct
                ) else BigDecimal.ZERO
        var batchCostText = ""
        if (CollectionUtil.isNotEmpty(sdkTicketItem.batchCosts)) {
            for (batchCost in sdkTicketItem.batchCosts) {
                batchCostText += batchCost.batchNo + " x " + NumberUtil2.formatNumber(batchCost.cost) + "，"
            }
            // Drops the single trailing full-width comma.
            batchCostText = batchCostText.substring(0, batchCostText.length - 1)
        }

        val arr = SellingManager.getAttributeValues(sdkTicketItem.sdkProduct)
        //标签价
        val productUid = sdkProduct.uid
        val tagPrice = sdkProduct.productAttributeForClothing?.tagPrice
        val tagPriceStr = getTagPriceString(productUid, tagPrice)

        var hideSubPrice = false
        if (isAdvancedMode && isPackageOptions) {
            hideSubPrice = shouldHideSubProductPrice()
            // Overwrites the shared attrWithPrice field, so later items in the same print also see
            // the new value.
            attrWithPrice = !hideSubPrice
        }

        var atrStr: String?
        if (!isHeaderPrinted) {
            val refer = TemplateParser.parseArgs(itemTemplateStr)
            isHeaderPrinted = refer?.contains("ShowPrice") ?: false
        }

        atrStr = AppState.getTagPrintStr(tags, isHeaderPrinted).toString()
        val atrMultiLine = AppState.getTagPrintStr(tags, isHeaderPrinted, "\n", false)
                .toString()
        itemTemplateStr = itemTemplateStr.replace("-args<ShowPrice>", "")
        cachedTemplate = cachedTemplate?.replace("-args<ShowPrice>", "")

        //选择有税率的就展示星号
        val taxSymbol = if (AppConfig.isTaxFeeEnabled && sdkProduct.taxFeeRate.compareTo(
                        BigDecimal.ZERO
                ) != 0
        ) "*" else ""

        // Throws if itemStrBuffs is null, despite the nullable parameter.
        val itemLineBuilder = ItemLineBuilder(itemStrBuffs!!)
        itemLineBuilder.setCombo(isPackageOptions)
                .setSellPrice(priceStr)
                .setOriginalSellPrice(discountedPriceStr)
                .setItemAmount(totalAmountStr)
                .setQty(qtyStr)
                .setProductName(name)
                .setSpecification(sdkProduct.getAttribute6())
                .setBarcode(barcode)
                .setDstPrice(outerPriceStr)
                .setRemark(remarks)
                .setColorSizeRemark(itemRemarks)
                .setGuiderName(guiders)
                .setGuiderNumber(guiderNumbers)
                .setTaxFee(taxFeeAmount)
                .setDiscount(discount)
                .setPriceWithoutTax(NumberUtil2.formatAmount(price))
                .setProductUnit(electronicInvoiceUnit)
                .setOriginalItemAmount(fullAmountStr)
                .setCategory(categoryStr)
                .setProductionDate(productDate)
                .setShelfLife(eatTime)
                .setProductExtPrice(sdkTicketItem.productExtPrice)
                .setProductCustomerPrice(NumberUtil2.formatAmount(priceCustomer))
                .setProductCode(sdkProduct.attribute4)
                .setBatchCost(batchCostText)
                .setColor(arr[0])
                .setSize(arr[1])
                .setClothingTagPrice(tagPriceStr)
                .setAttr(atrStr)
                .setLineBreakAttr(atrMultiLine)
                .setForcePrintItemRemark(forcePrintItemRemark)
                .setDescription(sdkProduct.description)
                .setTaxSymbol(taxSymbol)
                .setHiddenCode(
                        ElectronicInvoiceUtil.buildHiddenCode(
                                itemTemplateStr,
                                sdkTicketItem.sdkProduct.uid,
                                tags
                        )
                )
        // Translated fields are filled only when an extended template exists and names the
        // matching placeholder.
        if (AppConfig.translationLocale != null) {
            if (itemTemplateStr.contains("#{商品名称-TR}")
                    || itemTemplateStr.contains("#{品项-TR}")
                    || itemTemplateStr.contains("#{品名-TR}")
            ) {
                itemLineBuilder.setProductNameTR(
                        ProductNameUtils.getNameTr(
                                sdkProduct
                        ) ?: ""
                )
            }
            if (categoryTrEnabled) {
                itemLineBuilder.setCategoryTR(outerCategoryStr)
            }
            if (itemTemplateStr.contains("#{规格-TR}")) {
                itemLineBuilder.setSpecificationTR(ProductNameUtils.getSpecificationTr(sdkProduct) ?: "")
            }
            if (itemTemplateStr.contains("#{口味-TR}")) {
                itemLineBuilder.setAttrTR(AppState.getTagPrintStr(tags, attrWithPrice, "/", true).toString())
            }
        }

        if (!sdkTicketItem.tagWeighLogSns.isNullOrEmpty()) {
            // Only the first scale barcode is printed.
            itemLineBuilder.setScaleBarCode(sdkTicketItem.tagWeighLogSns[0])
        }

        if (sdkTicketItems != null) {
            var index = 0
            for (item in sdkTicketItems) {
                index += 1
                // Identity comparison; the position is 1-based. If the item is not in the list, no
                // order is set.
                if (sdkTicketItem === item) {
                    itemLineBuilder.setProductOrder(index)
                    break
                }
            }
        }

        if (isAdvancedMode && isPackageOptions && enabled) {
            // A standard package's batch uid takes precedence over the item's own.
            val newGroupBatchUId = if (sdkTicketItem.ticketItemStandardPackage != null) {
                sdkTicketItem.ticketItemStandardPackage.groupBatchUId
            } else {
                sdkTicketItem.groupBatchUId
            }
            val group = getPackageHeader(
                    sdkTicketItem.groupUId, newGroupBatchUId,
                    sdkTicketItem.ticketItemPackage, sdkTicketItem.ticketItemStandardPackage
            )
            itemLineBuilder.setComboInfo(group)
            itemLineBuilder.setComboHideSubPrice(hideSubPrice)
        }
        itemLineBuilder.build()
    }
    /**
     * Only changes state when the refund header is present and a later "#item" marker exists;
     * otherwise the item template is left as it was.
     */
    protected open fun splitRefundItems(printStr: String) {
        if ("#item-\u9000\u83dc" in printStr) {
            val refundItemHeaderIndex = printStr.indexOf("#item-\u9000\u83dc\n")
            if (refundItemHeaderIndex > -1) {
                // The +6 skips past the "#item-" prefix so the header itself is not found again.
                // When a combo block closes with "#item1\n", the refund section is read up to the
                // first "#item" after that block, not the first one inside it.
                val comboEndIndex = printStr.indexOf("#item1\n", refundItemHeaderIndex + 6)
                // Example: with the header at index 100 and no combo block, the search for "#item"
                // starts at 106.
                val endIndex = printStr.indexOf("#item", (if (comboEndIndex <= -1) refundItemHeaderIndex else comboEndIndex) + 6)
                if (endIndex > -1) {
                    val itemTemplateStr = if (refundItemHeaderIndex < endIndex) {
                        // 跳过 "#item-退菜\n" 本身
                        val itemTemplate = printStr.substring(refundItemHeaderIndex + 9, endIndex)

                        itemTemplateWithComboStr = itemTemplate

                        AppLog.i("itemTemplateWithComboStr = ${itemTemplateWithComboStr}")

                        // While a template is cached, the greedy regex removes everything from the
                        // first combo opener to the last "#item1\n" line.
                        if (cachedTemplate != null) {
                            val templateStr = Regex("#item1-\u5957\u9910[\\s\\S]*#item1\\n").replace(itemTemplateWithComboStr, "")
                            templateStr
                        } else {
                            itemTemplateWithComboStr
                        }
                    } else {
                        itemHeaderStr
                    }
                    this.itemTemplateStr = itemTemplateStr
                }
            }
        }
    }

    /**
     * Only Meituan-type sources get the "M" prefix. JD codes are wrapped in #barcode{} only
     * outside advanced mode. An empty order serial number blanks the placeholder instead of
     * printing a bare "_WAIMAI_".
     */
    fun replaceDeliveryCode(printStr: String): String {
        var result = printStr

        if (result.contains("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}")) {
            val orderSource = ticket.orderSource

            if (ManagerApp.getInstance().getString(StringRes2.order_source_meituan) == orderSource || "MEITUAN_WAIMAI" == orderSource || ManagerApp.getInstance().getString(StringRes2.order_source_meituan_pinhaofan) == orderSource) {
                val orderSn = ticket.orderSourceSn
                if (!TextUtils.isEmpty(orderSn)) {
                    val mtCode = "M" + StringUtil.toMeituanCode(orderSn)
                    AppLog.infoWithTag("mtCode", "mtCode=$mtCode   ticket.getOrderSourceSn()=$orderSn")

                    result = result.replace("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}", "_WAIMAI_$mtCode")
                } else {
                    result = result.replace("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}", "")
                }
            } else if (ManagerApp.getInstance().getString(StringRes2.order_source_ele) == orderSource || "ELEME_WAIMAI" == orderSource || ManagerApp.getInstance().getString(StringRes2.order_source_tfs) == orderSource
                || ManagerApp.getInstance().getString(StringRes2.order_source_ele_baopintuan) == orderSource || ManagerApp.getInstance().getString(StringRes2.order_source_ele_baopintuan_show) == orderSource) {

                val orderSn = ticket.orderSourceSn
                if (!TextUtils.isEmpty(orderSn)) {
                    val elCode = StringUtil.toEleCode(orderSn)
                    AppLog.infoWithTag("eleCode", "eleCode=$elCode   ticket.getOrderSourceSn()=$orderSn")

                    result = result.replace("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}", "_WAIMAI_$elCode")
                } else {
                    result = result.replace("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}", "")
                }
            } else if (ManagerApp.getInstance().getString(StringRes2.order_source_jingdong) == orderSource || "JDDJ_MIAOSONG" == orderSource) {
                val jdCode = ticket.orderSourceSn
                if (!TextUtils.isEmpty(jdCode)) {
                    AppLog.infoWithTag("jingdongCode", "jingdongCode=$jdCode")

                    val barCode = if (isAdvancedMode) "_WAIMAI_$jdCode" else "#barcode{_WAIMAI_$jdCode}"
                    result = result.replace("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}", barCode)
                } else {
                    result = result.replace("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}", "")
                }
            } else {
                // The second placeholder here is only cleared when the first one is present in the
                // template.
                result = result.replace("#{\u7f8e\u56e2\u8ba2\u5355\u4e00\u7ef4\u7801}", "")
                    .replace("#{\u5916\u5356\u51fa\u9910\u4e00\u7ef4\u7801}", "")
            }
        }

        return result
    }

    /**
     * Returns the text between the header and the next "#item\n" line. Returns null when either
     * marker is missing.
     */
    protected open fun extractShoppingCardDetail(printStr: String): String? {
        return if ("#item-\u8d2d\u7269\u5361\u652f\u4ed8\u660e\u7ec6\n" in printStr) {
            val separatorIndex = printStr.indexOf("#item-\u8d2d\u7269\u5361\u652f\u4ed8\u660e\u7ec6\n", 0)
            if (separatorIndex > -1) {
                // 14 is the header length: "#item-" (6) plus seven characters plus "\n".
                val startIndex = separatorIndex + 14
                val endIndex = printStr.indexOf("#item\n", startIndex)
                if (endIndex > -1) {
                    printStr.substring(startIndex, endIndex)
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Items sharing a package uid become contiguous, with packages in order of first appearance.
     * Items without a package, or with uid 0, move to the end in their original order. Lists of
     * size 0 or 1, and lists with no packaged items, are returned as the same instance.
     */
    protected fun groupProductsByPackage(products: List<cn.valririo.www.mo.Product>): List<cn.valririo.www.mo.Product> {
        if (products.size <= 1) return products

        val packageGroupMap = LinkedHashMap<Long, MutableList<cn.valririo.www.mo.Product>>()
        val standaloneList = mutableListOf<cn.valririo.www.mo.Product>()

        for (product in products) {
            val standardPackage = product.ticketItemStandardPackage
            if (standardPackage != null && standardPackage.uid != 0L) {
                val packageUid = standardPackage.uid
                packageGroupMap.getOrPut(packageUid) { mutableListOf() }.add(product)
            } else {
                standaloneList.add(product)
            }
        }

        if (packageGroupMap.isEmpty()) return products

        return mutableListOf<cn.valririo.www.mo.Product>().apply {
            packageGroupMap.values.forEach { addAll(it) }
            addAll(standaloneList)
        }
    }

    /**
     * Items with a null cartId share the "" group. LinkedHashMap keeps groups in first-seen order.
     * A null list yields null.
     */
    fun groupProductsByCartId(products: List<cn.valririo.www.mo.Product>?): Map<String, MutableList<cn.valririo.www.mo.Product>>? {
        return products?.groupByTo(LinkedHashMap()) { it.cartId ?: "" }
    }

    fun groupSdkItemsByCartId(sdkTicketItems: List<SdkTicketItem>?): Map<String, MutableList<SdkTicketItem>>? {
        return sdkTicketItems?.groupByTo(LinkedHashMap()) { it.cartId ?: "" }
    }

    /**
     * 对 SdkTicketItem 列表按套餐分组排序，同一套餐的子项连续排列
     */
    protected fun groupSdkItemsByPackage(ticketItems: List<SdkTicketItem>): List<SdkTicketItem> {
        if (ticketItems.size <= 1) return ticketItems

        val packageGroupMap = LinkedHashMap<Long, MutableList<SdkTicketItem>>()
        val standaloneList = mutableListOf<SdkTicketItem>()

        for (item in ticketItems) {
            val standardPackage = item.ticketItemStandardPackage
            if (standardPackage != null && standardPackage.uid != 0L) {
                val packageUid = standardPackage.uid
                packageGroupMap.getOrPut(packageUid) { mutableListOf() }.add(item)
            } else {
                standaloneList.add(item)
            }
        }

        if (packageGroupMap.isEmpty()) return ticketItems

        return mutableListOf<SdkTicketItem>().apply {
            packageGroupMap.values.forEach { addAll(it) }
            addAll(standaloneList)
        }
    }

    /**
     * The remark is printed only inside this block, so a remark with no name, phone or address
     * prints nothing. A divider always precedes the block.
     */
    protected fun addCustomerInfo(printStrings: ArrayList<String>) {
        if ((ticket.orderName != null && ticket.orderName != "")
            || (ticket.orderTel != null && ticket.orderTel != "")
            || (ticket.orderAddress != null && ticket.orderAddress != "")) {
            printStrings.add(printUtil.getDividerLine())
            if (ticket.orderName != null && ticket.orderName != "") {
                printStrings.add(getResourceString(StringRes2.name_str) + ticket.orderName + printer.LF)
            }
            if (ticket.orderTel != null && ticket.orderTel != "") {
                printStrings.add(getResourceString(StringRes2.tel_str) + ticket.orderTel + printer.LF)
            }
            if (ticket.orderAddress != null && ticket.orderAddress != "") {
                printStrings.add(getResourceString(StringRes2.addr_str) + ticket.orderAddress + printer.LF)
            }
            if (ticket.orderComment != null && ticket.orderComment != "") {
                printStrings.add(getResourceString(StringRes2.customer_remarks_str) + ticket.orderComment + printer.LF)
            }
        }
    }

    protected open fun fillHangTicketTemplate(hangTicket: HangTicket, danHao: String?, printStr: String): String {
        val socketOrder = hangTicket.sdkSocketOrder

        val cashierUid = socketOrder.cashierUid
        // Only the first matching cashier row is used. With no match, both cashier placeholders
        // are blanked.
        val sdkCashiers = CashierDao.getInstance().query("uid=?", arrayOf("" + cashierUid))
        var filledXml = if (CollectionUtil.isNotEmpty(sdkCashiers)) {
            val sdkCashier = sdkCashiers[0]
            // 收银员姓名
            printStr.replace("#{\u6536\u94f6\u5458\u59d3\u540d}", sdkCashier.name)
                // 收银员工号
                .replace("#{\u6536\u94f6\u5458\u5de5\u53f7}", sdkCashier.jobNumber)
        } else {
            printStr.replace("#{\u6536\u94f6\u5458\u59d3\u540d}", "")
                .replace("#{\u6536\u94f6\u5458\u5de5\u53f7}", "")
        }

        // 单据号
        filledXml = filledXml.replace("#{\u5355\u636e\u53f7}", "" + socketOrder.number)
        filledXml = replaceCardMark(
            filledXml,
            ElectronicInvoiceUtil.getTableMarkStr(this, printTemplateMeta, socketOrder.sdkRestaurantTables, socketOrder.markNO, null, null) ?: ""
        )
        // The day sequence is preferred, then the order's markNO, then the resource "null" string.
        val daySeq = if (ticket.daySeq != null) {
            ticket.daySeq
        } else {
            socketOrder.markNO
        } ?: getResourceString(StringRes2.null_str)
        // 取餐码
        filledXml = filledXml.replace("#{\u53d6\u9910\u7801}", daySeq)

        // 点送方式
        val foodType = socketOrder.foodType ?: getResourceString(StringRes2.null_str)
        filledXml = filledXml.replace("#{\u70b9\u9001\u65b9\u5f0f}", foodType)

        // 支付方式
        val paymentType = socketOrder.payment ?: getResourceString(StringRes2.null_str)
        filledXml = filledXml.replace("#{\u652f\u4ed8\u65b9\u5f0f}", paymentType)
        // 打印时间
        filledXml = filledXml.replace("#{\u6253\u5370\u65f6\u95f4}", DateUtil.getDateTimeStr())
        // 下单时间
        filledXml = filledXml.replace("#{\u4e0b\u5355\u65f6\u95f4}", socketOrder.datetime)
        // 到店时间
        filledXml = filledXml.replace("#{\u5230\u5e97\u65f6\u95f4}", socketOrder.datetime)
        // 就餐人数
        val customerCount = hangTicket.sdkSocketOrder.count
        // A count of zero or less prints the "null" string rather than "0".
        filledXml = if (customerCount > 0) {
            filledXml.replace("#{\u5c31\u9910\u4eba\u6570}", "" + customerCount)
        } else {
            val null_str = getResourceString(StringRes2.null_str)
            filledXml.replace("#{\u5c31\u9910\u4eba\u6570}", null_str)
        }
        // 备注
        val remark = socketOrder.remark
        filledXml = if (remark != null && remark != "") {
            filledXml.replace("#{\u5907\u6ce8}\n", (getResourceString(StringRes2.mark_str) + remark).trimIndent())
                .replace("#{\u5907\u6ce8}", getResourceString(StringRes2.mark_str) + remark)
        } else {
            ElectronicInvoiceUtil.removePlaceholder(this, filledXml, "#{\u5907\u6ce8}")!!
        }
        // The guider lookup runs only when the placeholder is present. A guider row with uid 0
        // leaves the placeholder unchanged, and no row prints the "null" string.
        filledXml = if ("#{\u5bfc\u8d2d\u5458}" !in filledXml) {
            filledXml
        } else {
            // 导购员处理
            val guiderId = socketOrder.guiderUid
            val sdkGuiders = GuiderDao.getInstance().query("uid=?", arrayOf("" + guiderId))
            if (CollectionUtil.isNotEmpty(sdkGuiders)) {
                val guider = sdkGuiders[0]
                AppLog.i("sdkGuider = $guider")
                if (guider != null && guider.uid != 0L) {
                    val guiderText = guider.name + "/" + guider.jobNumber
                    // The newline-terminated form is replaced first, so the line break after the
                    // placeholder is dropped with it. Bare occurrences are handled next.
                    filledXml.replace("#{\u5bfc\u8d2d\u5458}\n", guiderText.trimIndent())
                        .replace("#{\u5bfc\u8d2d\u5458}", guiderText)
                } else {
                    filledXml
                }
            } else {
                filledXml.replace("#{\u5bfc\u8d2d\u5458}", getResourceString(StringRes2.null_str))
            }
        }

        // These two placeholders are always blanked for hang tickets.
        return filledXml.replace("#{\u7a0e\u8d39}", "")
            .replace("#{\u670d\u52a1\u8d39}", "")
    }

    /**
     * Parses only while no metadata is held, so later calls are ignored once parsing succeeds. A
     * parse failure leaves it null, and the next call retries.
     */
    fun parseMetaData(meta: String) {
        if (TextUtils.isEmpty(meta)) return

        if (printTemplateMeta == null) {
            printTemplateMeta = try {
                JsonUtil.getGson().fromJson(meta, ClientPrintTemplateMetaData::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * 替换电子发票信息
     */
    protected fun replaceInvoiceCode(printStr: String, needPrint: Boolean): String {
        var resultStr = printStr
        resultStr = fillElectronicInvoice(resultStr, needPrint)
        // When both invoice placeholders are present, only the first form is filled or removed,
        // and the other stays in the text.
        if (resultStr.contains("#{\u7535\u5b50\u53d1\u7968}") || resultStr.contains("#{E-Invoice}")) {
            val invoiceParamStr = if (resultStr.contains("#{\u7535\u5b50\u53d1\u7968}")) {
                "#{\u7535\u5b50\u53d1\u7968}"
            } else {
                "#{E-Invoice}"
            }
            resultStr = when {
                // A QR code is printed only for a positive take amount on a ticket that is neither
                // refunded nor reversed, and only when needPrint is set.
                BigDecimal.ZERO < ticket.takeMoney && ticket.sdkTicket.refund != 1 && ticket.sdkTicket.reversed != 1 && needPrint -> {
                    // 打印开票二维码的逻辑
                    val invoiceUri = if (resultStr.contains("#{\u7535\u5b50\u53d1\u7968}") && !AppConfig.useDefaultInvoiceUri()) {
                        ElectronicInvoiceUtil.getChineseInvoiceUri(ticket)
                    } else {
                        ElectronicInvoiceUtil.getInvoiceUri(ticket)
                    }

                    AppLog.i("invoiceApiUri = $invoiceUri")
                    if (isAdvancedMode) {
                        resultStr.replace(invoiceParamStr, invoiceUri)
                    } else {
                        // Outside advanced mode the URI is wrapped in #INVOICE{} so the printer
                        // layer renders it as an invoice code.
                        resultStr.replace(invoiceParamStr, "#INVOICE{" + invoiceUri + "}")
                    }
                }

                else -> {
                    // 不打印开票二维码的逻辑
                    resultStr = ElectronicInvoiceUtil.removePlaceholder(this, resultStr, invoiceParamStr)!!
                    // Also removes the fixed caption line that accompanies the QR code.
                    ElectronicInvoiceUtil.removePlaceholder(this, resultStr, "\u626b\u7801\u5f00\u7535\u5b50\u53d1\u7968")!!
                }
            }
        }
        return resultStr
    }

    /**
     * Side effect: sets comboFlag from whether the marker appears, then strips the marker from the
     * template.
     */
    fun parseTopCategoryFlag(itemTemplate: String): String {
        comboFlag = "-args<TopCategoryStatistics>" in itemTemplate
        val result = itemTemplate.replace("-args<TopCategoryStatistics>", "")

        return result
    }

    /**
     * 把联台桌台明细模板转为填完值的字符串
     */
    protected fun replaceTableDetail(printStr: String, tables: List<SdkRestaurantTable>?): String {
        val resultStr: String
        // Table detail is printed only for two or more joined tables. A single table, no tables or
        // null blanks the placeholder.
        if (!tables.isNullOrEmpty() && tables.size != 1) {
            val parentTable = ElectronicInvoiceUtil.getTableDetail(tables, "")
            resultStr = printStr.replace("#{\u8054\u53f0\u684c\u53f0\u660e\u7ec6}", parentTable)
        } else {
            resultStr = printStr.replace("#{\u8054\u53f0\u684c\u53f0\u660e\u7ec6}", "")
        }
        return resultStr
    }
    @JvmField
    protected var enabledFlag: Boolean = false

    private var extraStr: String? = null

    protected fun initPrintFlags() {
        showOriginAmount = containsArgName("ShowOriginAmount")
        hideAmount = containsArgName("HideSubtotal")
    }
    protected open fun appendGroupHeader(
        groupUid: Long,
        groupBatchUId: Long,
        ticketItemPackage: TicketItemPackage?,
        isBigBold: Boolean,
        itemStrBuffs: StringBuilder,
    ) {
        AppLog.i("XXXX lastGroupBatchUid = $groupBatchUid")
        // A separator goes in only if a group was already open (groupBatchUid not 0). A non-combo
        // item closes the open group and resets the batch to 0.
        if (groupUid > 0) {
            // With a null package the batch is not recorded, so the next item of the same batch
            // tries the header again.
            if (groupBatchUid != groupBatchUId && ticketItemPackage != null) {
                if (groupBatchUid != 0L) itemStrBuffs.append(printUtil.groupSeparator())
                if (comboSummary) {
                    itemStrBuffs.append(
                        replaceItemPlaceholders(groupUid, groupBatchUId, ticketItemPackage)
                    )
                } else {
                    val comboLine = formatComboPackageLine(ticketItemPackage)
                    if (isBigBold) itemStrBuffs.append(printer.DHDW_STR)
                    itemStrBuffs.append(comboLine)
                    if (isBigBold) itemStrBuffs.append(printer.CLR_HW_STR)
                    itemStrBuffs.append(printer.LF)
                }
                this.groupBatchUid = groupBatchUId
            }
        } else {
            if (groupBatchUid != 0L) itemStrBuffs.append(printUtil.groupSeparator())
            groupBatchUid = 0L
        }
    }
    protected fun replaceOrderNo(printStr: String, pendingOrderNo: Int): String {
        var returnPrintStr = printStr
        if (returnPrintStr.contains("#{下单序号}")) {
            // An order number of zero or less removes the placeholder.
            returnPrintStr = if (pendingOrderNo > 0) {
                returnPrintStr.replace("#{下单序号}", pendingOrderNo.toString())
            } else {
                returnPrintStr.replace("#{下单序号}", "")
            }
        }
        return returnPrintStr
    }
    protected open fun replaceReceiptStatus(
        printStr: String,
        sdkTicket: SdkTicket,
        type: Int,
        printStrings: ArrayList<String>,
    ): String {
        var returnPrintStr = printStr
        if (returnPrintStr.contains("#{票据状态}")) {
            // Types 2 and 3 get their own labels, and other types start blank. A reversed ticket
            // overrides this, then exchange mode, then a plain refund.
            var receiptStatus = when (type) {
                2 -> getResourceString(StringRes.send_receipt)
                3 -> getResourceString(StringRes.add_print_receipt)
                else -> ""
            }
            if (sdkTicket.reversed == 1) {
                receiptStatus = if (sdkTicket.refund == 0) {
                    getResourceString(StringRes.del_sale_receipt)
                } else {
                    getResourceString(StringRes.del_return_receipt)
                }
            } else if (ticket.isExchangeMode) {
                receiptStatus = if (sdkTicket.refund == 1) {
                    "${getResString(StringRes.refund_exchange)} --- ${getResourceString(StringRes.return_receipt)}"
                } else {
                    "${getResString(StringRes.refund_exchange)} --- ${getResourceString(StringRes.exchange_job)}"
                }
            } else if (sdkTicket.refund == 1) {
                receiptStatus = getResourceString(StringRes.return_receipt)
            }
            returnPrintStr = returnPrintStr.replace("#{票据状态}", receiptStatus)
        } else {
            // Without the placeholder, the status is added as separate header lines in
            // printStrings.
            addReceiptHeaders(sdkTicket, type, printStrings)
        }
        return returnPrintStr
    }
    protected fun replaceMemberDiscountTip(printStr: String, replaceEmpty: Boolean): String {
        var returnPrintStr = printStr
        if (returnPrintStr.contains("#{办会员卡优惠提示}")) {

            // replaceEmpty forces zero so the placeholder is removed. Only a positive saving is
            // printed.
            val saveMoney = if (replaceEmpty) BigDecimal.ZERO else calculateSaveMoney()
            if (saveMoney.compareTo(BigDecimal.ZERO) > 0) {
                val s = getResourceString(StringRes.customer_ad_str, saveMoney.toPrintStr())
                returnPrintStr = returnPrintStr.replace("#{办会员卡优惠提示}", s)
            } else {
                returnPrintStr = ElectronicInvoiceUtil.removePlaceholder(this, returnPrintStr, "#{办会员卡优惠提示}")!!
            }
        }
        return returnPrintStr
    }
    protected fun replaceCardMark(printStr: String, markNo: String): String {
        var res = printStr

        // The bold codes around the placeholder are stripped so that the big-mark branch, which
        // adds its own DHDW/CLR_HW codes, does not wrap the number twice.
        val containsGenerateBoldFont =
            (res.contains("${printer.DH_STR}#{牌号}") && res.contains("#{牌号}${printer.CLR_H_STR}")) ||
                    (res.contains("${printer.DHDW_STR}#{牌号}") && res.contains("#{牌号}${printer.CLR_HW_STR}"))
        if (containsGenerateBoldFont) {
            res = res.replace("${printer.DHDW_STR}#{牌号}${printer.CLR_HW_STR}", "#{牌号}")
                .replace("${printer.DH_STR}#{牌号}${printer.CLR_H_STR}", "#{牌号}")
        }
        return if (AppConfig.businessMode == 4 && AppConfig.bigMarkNo) {
            res.replace("#{牌号}", "${printer.DHDW_STR}${markNo}${printer.CLR_HW_STR}")
        } else {
            // This branch uses the unstripped text, so the template's own bold codes around the
            // mark number stay.
            printStr.replace("#{牌号}", markNo)
        }
    }
    fun flushLeft2(length: Int, string: String?): String {
        // In advanced mode the text is returned unpadded, and flushRight2 does the same.
        return if (isAdvancedMode) {
            string ?: ""
        } else {
            StringUtil.flushLeft(' ', length, string, printer)
        }
    }
    fun replacePrepaidCards(printStr: String): String {
        return replacePrepaidCardTemplate(printStr, ticket.prepaidCardCostList)
    }
    fun replacePrepaidCardTemplate(
        printStr: String,
        prepaidCardCosts: List<PrepaidCardCost>?,
    ): String {
        var res = printStr
        if (res.contains("#item-预付卡")) {
            val indexBegin = res.indexOf("#item-预付卡")
            // The search starts at offset 1 so it does not match the opening "#item-预付卡" itself.
            // If the block opens at 10 and the closing "#item" sits at 40, the substring offset is
            // 30 and indexEnd is 30 + 10 = 40. With no closing marker indexOf gives -1, indexEnd
            // falls below indexBegin and the text is left unchanged.
            val indexEnd = res.substring(indexBegin).indexOf("#item", 1) + indexBegin
            if (indexEnd > indexBegin) {
                val itemPrepaidTemplateStr = res.substring(indexBegin, indexEnd + "#item".length)
                AppLog.i("jcs---->itemPrepaidTemplateStr=$itemPrepaidTemplateStr")
                var itemPrepaidStr = ""
                if (CollectionUtil.isNotEmpty(prepaidCardCosts)) {
                    for (cardCost in prepaidCardCosts!!) {
                        // The opening marker is removed together with its newline first, so each
                        // card line does not start with a blank line.
                        var itemStr = itemPrepaidTemplateStr.replace("#item-预付卡\n", "")
                            .replace("#item-预付卡", "")
                        itemStr = itemStr.replace("#{预付卡卡号}", cardCost.cardNumber ?: "")
                        itemStr = itemStr.replace("#{预付卡余额}", NumberUtil2.formatAmount(cardCost.balance))
                        itemStr = itemStr.replace("#{预付卡消费}", NumberUtil2.formatAmount(cardCost.amount))
                        itemStr = itemStr.replace("#item\n", "").replace("#item", "")
                        itemPrepaidStr += itemStr
                    }
                }
                // With a null or empty card list the whole block is replaced by an empty string.
                res = printStr.replace(itemPrepaidTemplateStr, itemPrepaidStr)
            }
        } else {
            //如果找不到#item -预付卡，就要替换掉#{预付卡余额}
            return if (CollectionUtil.isNotEmpty(prepaidCardCosts)) {
                // Without an item block only one balance is shown: the first card with a positive
                // balance, or zero if none is positive.
                var balance = BigDecimal.ZERO
                for (cardCost in prepaidCardCosts!!) {
                    if (BigDecimal.ZERO < cardCost.balance) {
                        balance = cardCost.balance
                        break
                    }
                }
                printStr.replace("#{预付卡余额}", NumberUtil2.formatNumber(balance))
            } else {
                printStr.replace("#{预付卡余额}", getResourceString(StringRes.null_str))
            }
        }
        return res
    }
    protected fun flushRight2(length: Int, string: String): String {
        return if (isAdvancedMode) {
            string
        } else {
            StringUtil.flushRight(' ', length, string, printer)
        }
    }

    protected open fun appendProduct(itemStrBuffs: StringBuilder, product: Product) {
        appendProductWithGroup(itemStrBuffs, product, null)
    }
    protected open fun appendProductWithGroup(
        itemStrBuffs: StringBuilder,
        product: Product,
        productList: List<Product>?,
    ) {
        if (!isAdvancedMode) {
            appendGroupHeader(product.groupUid, product.groupBatchUId, product.ticketItemPackage, false, itemStrBuffs)
        }
        if (comboSummary && product.groupUid != 0L && product.ticketItemPackage != null) {
            // If the header was already written above, the batch is already recorded and this call
            // appends nothing.
            appendGroupHeader(product.groupUid, product.groupBatchUId, product.ticketItemPackage, false, itemStrBuffs)
            val sdkProduct = product.sdkProduct
            // Two reserved product uids are left out of the combo totals
            if (sdkProduct.uid != 88881238886947888L && sdkProduct.uid != 999912388869479999L) {
                // A weighed item counts as one unit when the config flag is set and it has a scale
                // barcode, unless the product is a counting one. For example, 0.75 kg adds 1 to
                // the quantity.
                val countAsOne = AppConfig.weighedItemCountAsOne && !TextUtils.isEmpty(product.scaleBarCode)
                totalQuantity = totalQuantity.add(if (countAsOne && !sdkProduct.isCounting) BigDecimal.ONE else product.qty)
                totalAmount = totalAmount.add(product.originalAmount)
            }
            return
        }
        // An explicit list takes precedence. Otherwise products is used only when hasProducts() is
        // true, else null is passed.
        val printProducts = productList ?: if (hasProducts()) products else null
        printProductItem(product, itemStrBuffs, printProducts)
    }
    protected fun getTagPriceString(productUid: Long, productTagPrice: BigDecimal?): String {
        // The first result per productUid is cached, an empty string included. A tag price passed
        // in later calls for the same uid is ignored, and the table is not queried again.
        return tagPriceStringCache[productUid] ?: run {
            val attr = productTagPrice ?: ProductAttributeForClothingTable.getInstance()
                .query("productUid=?", arrayOf(productUid.toString()))
                .takeIf { CollectionUtil.isNotEmpty(it) }?.get(0)?.tagPrice
            attr?.let { NumberUtil2.formatAmount(it) }.orEmpty().also {
                tagPriceStringCache[productUid] = it
            }
        }
    }
    private val tagPriceStringCache = HashMap<Long, String>()

    @JvmOverloads
    protected open fun appendTicketItem(
        itemStrBuffs: StringBuilder,
        sdkTicketItem: SdkTicketItem,
        forcePrintItemRemark: Boolean = false,
    ) {
        if (!isAdvancedMode) {
            appendGroupHeader(sdkTicketItem.groupUId, sdkTicketItem.groupBatchUId, sdkTicketItem.ticketItemPackage,
                false, itemStrBuffs)
        }
        if (comboSummary && sdkTicketItem.groupUId != 0L && sdkTicketItem.ticketItemPackage != null) {
            appendGroupHeader(sdkTicketItem.groupUId, sdkTicketItem.groupBatchUId, sdkTicketItem.ticketItemPackage,
                false, itemStrBuffs)
            val sdkProduct = sdkTicketItem.sdkProduct
            // Two reserved product uids are left out of the combo totals
            if (sdkProduct.uid != 88881238886947888L && sdkProduct.uid != 999912388869479999L) {
                val countAsOne = AppConfig.weighedItemCountAsOne && CollectionUtil.isNotEmpty(sdkTicketItem.tagWeighLogSns)
                totalQuantity = totalQuantity.add(if (countAsOne && !sdkProduct.isCounting) BigDecimal.ONE else sdkTicketItem.quantity)
                // A null sell amount counts as zero so the total stays defined.
                totalAmount = totalAmount.add(sdkTicketItem.sellAmount ?: BigDecimal.ZERO)
            }
            return
        }
        printItem(sdkTicketItem, itemStrBuffs, ticketItems, forcePrintItemRemark)
    }

    protected open fun getPackageHeader(
        groupUid: Long,
        groupBatchUId: Long,
        ticketItemPackage: TicketItemPackage?,
        ticketItemStandardPackage: TicketItemStandardPackage?,
    ): String? {
        AppLog.i("XXXX lastGroupBatchUid = $groupBatchUid")
        // A standard package takes precedence over groupUid. The header is returned only when the
        // batch changes, and the batch is recorded even when ticketItemPackage is null.
        if (ticketItemStandardPackage != null) {
            if (groupBatchUid != groupBatchUId) {
                groupBatchUid = groupBatchUId
                return formatStandardPackageLine(ticketItemStandardPackage)
            }
        } else if (groupUid > 0) {
            if (groupBatchUid != groupBatchUId) {
                groupBatchUid = groupBatchUId
                if (ticketItemPackage != null) {
                    return formatComboPackageLine(ticketItemPackage)
                }
            }
        } else {
            groupBatchUid = 0L
        }
        return null
    }
    private var comboItemTemplateStr: String? = null

    private var isComboAndSummary = false

    private var printTemplateMetaData: ClientPrintTemplateMetaData? = null


    /**
     * 补充/裁剪购物卡支付明细
     *
     * @param printStr 未补充的打印模板内容
     *
     * @return 打印模板文本
     */
    /**
     * The index just past the end marker of a block starting at [from]: past the first "#{:end}\n",
     * or, when none follows, past a "#{:end}" with no newline, as at the end of a template.
     */
    protected fun blockEndIndex(text: String, from: Int): Int {
        val lineEnd = text.indexOf("#{:end}\n", from)
        return if (lineEnd > -1) lineEnd + "#{:end}\n".length else text.indexOf("#{:end}", from) + "#{:end}".length
    }

    /** The text without its "#{:end}\n" markers and without a closing "#{:end}" with no newline. */
    protected fun removeEndMarkers(text: String): String = text.replace("#{:end}\n", "").removeSuffix("#{:end}")

    fun fillShoppingCardDetail(
        printStr: String,
        ticket: Ticket,
    ): String {
        var tempPrintStr = printStr
        val startHolder = "#{:start}-checkList<购物卡支付明细>\n"

        var start = printStr.indexOf(startHolder, 0)
        if (start > -1) {
            // The end index is taken past the end marker, so the cut-out block includes both
            // markers and the trailing newline when one follows.
            var end = blockEndIndex(printStr, start)

            val cardDetail = printStr.substring(start, end)
            val itemStr = extractShoppingCardDetail(cardDetail)

            val shoppingCardCost = ticket.shoppingCardCostList

            // Reversed tickets, a block with no item template and tickets with no shopping card
            // payments all lose the whole block, markers included, so no empty section is printed.
            if (ticket.sdkTicket.reversed != 0 || itemStr.isNullOrEmpty() || shoppingCardCost.isNullOrEmpty()) {
                tempPrintStr = printStr.replaceRange(start, end, "")
            } else {
                val replaceBuilder = StringBuilder(768)
                for (spc in shoppingCardCost) {
                    // The balance before paying is what was spent plus what is left. With
                    // useBalance 30 and afterUsedBalance 70, it is 100.
                    val before = spc.useBalance + spc.afterUsedBalance

                    val useGiftBalance = spc.useGiftBalance ?: BigDecimal.ZERO
                    val afterUsedGiftBalance: BigDecimal = spc.afterUsedGiftBalance ?: BigDecimal.ZERO
                    val beforeGiftBalance: BigDecimal = useGiftBalance + afterUsedGiftBalance
                    // Principal is the balance minus the gift part. With gift spent 5 and gift
                    // left 15, the gift before is 20 and the principal before is 100 - 20 = 80.
                    val beforePrincipal = before - beforeGiftBalance
                    // This is the principal part of the payment, 30 - 5 = 25 in the example above.
                    // A null gift amount counts as zero.
                    val payRoundUsedBalance: BigDecimal = spc.useBalance - useGiftBalance

                    // The name stays blank when the uid is null or zero or no card rule matches
                    // it.
                    var name = ""
                    if (!TextUtil.isNullOrZero(spc.uid)) {
                        val p = ShoppingCardRuleTable.getInstance()
                            .query("uid=?", arrayOf(spc.uid.toString()))
                        if (p.isNotEmpty()) {
                            name = p[0].name
                        }
                    }
                    val itemReplaced = itemStr
                        .replace("#{名称}", name)
                        .replace("#{支付前余额}", TextUtil.formatAmount(before))
                        .replace("#{支付前本金}", TextUtil.formatAmount(beforePrincipal))
                        .replace("#{支付前赠金}", TextUtil.formatAmount(beforeGiftBalance))
                        .replace("#{支付费用}", TextUtil.formatAmount(spc.useBalance))
                        .replace("#{支付本金}", TextUtil.formatAmount(payRoundUsedBalance))
                        .replace("#{支付赠金}", TextUtil.formatAmount(spc.useGiftBalance))
                        .replace("#{支付后余额}", TextUtil.formatAmount(spc.afterUsedBalance))
                        .replace("#{支付后本金}", TextUtil.formatAmount(spc.afterUsedBalance - (spc.afterUsedGiftBalance ?: BigDecimal.ZERO)))
                        .replace("#{支付后赠金}", TextUtil.formatAmount(spc.afterUsedGiftBalance))
                    replaceBuilder.append(itemReplaced)
                }

                // The item section is replaced only where the block holds exactly this marker,
                // item template and closing marker text.
                val itemHolder = "#item-购物卡支付明细\n" + itemStr + "#item\n"

                tempPrintStr = printStr.replaceRange(
                    start,
                    end,
                    cardDetail
                        .replace(itemHolder, replaceBuilder.toString())
                        .replace(startHolder, "")
                        .let { removeEndMarkers(it) }
                ).toString()
            }
        }

        return tempPrintStr
    }

    /**
     * 补充在模板中的桌号
     *
     * @param printStr 信息块内容
     * @param tableNo 桌号
     * @param tableNoNoArea 不含区域的桌号
     * @param areaName 区域名
     *
     * @return 替换了桌号的信息
     */
    protected fun fillTableNo(printStr: String, tableNo: String, tableNoNoArea: String, areaName: String): String {
        // "#{桌号}" ends with its brace, so replacing it first leaves "#{桌号(不包含区域名)}" intact.
        return printStr
            .replace("#{桌号}", tableNo)
            .replace("#{桌号(不包含区域名)}", tableNoNoArea)
            .replace("#{桌台区域名}", areaName)
    }

    protected fun fillItems(itemStrs: String, printStr: String): String {
        if (printStr.contains("#item")) {
            // "#item\n" is stripped before a bare "#item", so the markers leave no blank lines.
            return printStr.replace(itemTemplateWithComboStr, itemStrs).replace("#item\n", "").replace("#item", "")
        }

        // Templates without item markers take the rendered items in place of the whole "#{商品信息}"
        // line.
        return printStr.replace("#{商品信息}\n", itemStrs)
    }

    protected open fun parseComboTemplate(printStr: String) {
        val comboHolder = "#item1-套餐汇总"
        // The summary marker must be checked first because "#item1-套餐" is a prefix of it and would
        // match too.
        if (printStr.contains(comboHolder)) {
            var start = printStr.indexOf(comboHolder, 0)
            // the template starts one character after the marker
            var end = printStr.indexOf("#item1", start + comboHolder.length + 1)
            // If no closing "#item1" follows, end is -1 and the template keeps its previous value.
            // The summary flag is still set.
            if (start < end) {
                comboItemTemplateStr = printStr.substring(start + comboHolder.length + 1, end)
            }
            isComboAndSummary = true
        } else if (printStr.contains("#item1-套餐")) {
            var start = printStr.indexOf("#item1-套餐", 0)
            var end = printStr.indexOf("#item1", start + "#item1-套餐".length + 1)
            if (start < end) {
                comboItemTemplateStr = printStr.substring(start + "#item1-套餐".length + 1, end)
            }
            isComboAndSummary = false
        }
        AppLog.i("comboItemTemplateStr = $comboItemTemplateStr")
        cachedTemplate = comboItemTemplateStr
    }

    /**
     * 替换模板中的电子发票内容
     *
     * @param printStr 待处理的打印模板
     * @param needPrint 是否需要打印电子发票
     *
     * @return 处理后的打印模板
     */
    protected fun fillElectronicInvoice(printStr: String, needPrint: Boolean): String {
        var tPrintStr = printStr

        val startHolder = "#{:start}-check<电子发票>"
        val endHolder = "#{:end}\n"

        if (!tPrintStr.contains(startHolder)) {
            return tPrintStr
        }

        // The invoice is printed only for a positive takeMoney on a ticket that is neither
        // refunded nor reversed, and only when needPrint is set. The block is then kept and its
        // markers are reduced.
        return if (BigDecimal.ZERO < ticket.takeMoney && ticket.sdkTicket.refund != 1 && ticket.sdkTicket.reversed != 1 && needPrint) {
            StringUtil.replaceBlockEnd(
                tPrintStr.replace("#{电子发票}", ElectronicInvoiceUtil.getInvoiceText(ticket)),
                startHolder,
                endHolder,
                ""
            )
                .replace("#{:start}-check<电子发票>", "-check<电子发票>")
        } else {
            // Otherwise the whole marked block is replaced with an empty string.
            StringUtil.replaceBlock(
                tPrintStr,
                startHolder,
                endHolder,
                ""
            )
        }
    }

    protected open fun resolveProductName(
        printProduct: Product,
        productName: String
    ): String {
        // By default the name is returned unchanged. Subclasses may override this to rewrite it
        // per product.
        return productName
    }

    /**
     * This checks the lateinit property so callers avoid the exception thrown when it is read
     * before being set.
     */
    fun hasProducts(): Boolean = ::products.isInitialized

    fun hasTemplate(): Boolean = ::template.isInitialized

    protected fun getPrintTemplateMetaData(): ClientPrintTemplateMetaData? = printTemplateMeta

    protected fun getComboItemTemplateStr(): String? {
        return comboItemTemplateStr
    }

    protected fun setEnabled(isEnabled: Boolean) {
        enabled = isEnabled
    }
    /**
     * Each setter returns this builder so calls can be chained. Fields that are never set stay
     * null.
     */
    @JvmField
    protected var lineCount: Int = 0

    protected lateinit var templateStr: String

    protected lateinit var footerStr: String

    private var titleStr: String? = null

    private var titlePrinted: Boolean = false

    @JvmField
    protected var printAttr: Boolean = false

    @JvmField
    protected var lenMoney: Int = 6

    @JvmField
    protected var qtyWidth: Int = 4

    @JvmField
    protected var comboDetail: Boolean = false

    @JvmField
    protected var priceWithAttr: Boolean = false

    /**
     * Fills one item template and appends the result to the shared itemSb. The lateinit text
     * fields read in build(), such as sellPriceStr, qtyStr, productUnit and discountStr, must be
     * set before build() runs, or it fails on first access.
     */
    inner class ItemLineBuilder(private val itemSb: StringBuilder) {
        private var isCombo: Boolean = false
        private var comboInfo: String? = null
        private lateinit var sellPriceStr: String
        private lateinit var originalSellPriceStr: String
        private lateinit var itemAmountStr: String
        private lateinit var qtyStr: String
        private lateinit var productName: String
        private var specification: String? = null
        private var barcode: String? = null
        private lateinit var dstPriceStr: String
        private var remarkStr: String? = null
        private var colorSizeRemarkStr: String? = null
        private var guiderName: String? = null
        private var guiderNumber: String? = null
        private var taxFee: BigDecimal? = null
        private lateinit var discountStr: String
        private lateinit var priceWithoutTaxStr: String
        private lateinit var productUnit: String
        private var originalItemAmountStr: String? = null
        private var categoryStr: String? = null
        private var productionDate: String? = null
        private var shelfLife: Int = 0
        private var productExtPrice: ProductExtPrice? = null
        private var memberPriceStr: String? = null
        private var productCode: String? = null
        private var batchCostStr: String? = null
        private var colorStr: String? = null
        private var sizeStr: String? = null
        private var clothingTagPriceStr: String = ""
        private var attrStr: String? = null
        private var lineBreakAttrStr: String? = null
        private var forcePrintItemRemark: Boolean = false
        private var productOrder: Int = 0
        private var comboHidePrintSubProductPrice: Boolean = false
        private var description: String? = null
        private var scaleBarCode: String? = null
        private var taxSymbol: String? = null
        private var hiddenCode: String = ""
        private var productNameTR: String? = null
        private var categoryStrTR: String? = null
        private var specificationStrTR: String? = null
        private var attrStrTR: String? = null
        private var isDiscount: Boolean = false
        private var productFlag: Int = 0

        fun build() {
            // Combo items use their own template when one is configured
            val template = if (isCombo && comboItemTemplateStr != null) comboItemTemplateStr else itemTemplateStr
            val style = countItemFields(template!!)
            // amountWidth belongs to the outer printer, not to this builder. Each build() call
            // resets it, and the new value stays in effect for everything printed afterwards.
            amountWidth = if (style == 4) {
                17
            } else {
                // Style 4 always uses 17. Other styles use 19, except printers whose runtime class
                // name contains "Kitchen", which keep their current width. Renaming a subclass can
                // therefore change this width.
                if (this@ComboItemPrinter::class.simpleName!!.contains("Kitchen")) amountWidth else 19
            }

            // Strip the size tags around the remark and remember which one was used
            val isRemarkDH: Boolean
            var itemStr: String
            // When the remark tag is wrapped in double-height tags, the wrapper is removed here.
            // The flag is passed to buildRemarkSb for both remark texts instead.
            if (template.contains(printer.DH_STR + "#{备注}" + printer.CLR_H_STR)) {
                itemStr = template.replace(printer.DH_STR + "#{备注}" + printer.CLR_H_STR, "#{备注}")
                isRemarkDH = true
            } else {
                itemStr = template
                isRemarkDH = false
            }
            val isRemarkDHDW: Boolean
            if (template.contains(printer.DHDW_STR + "#{备注}" + printer.CLR_HW_STR)) {
                itemStr = template.replace(printer.DHDW_STR + "#{备注}" + printer.CLR_HW_STR, "#{备注}")
                isRemarkDHDW = true
            } else {
                isRemarkDHDW = false
            }

            val totalTaxPriceStr: String
            val priceWithTaxStr: String
            val priceWithoutTaxExtStr: String
            // Without extended prices, the three tax-related values are empty strings rather than
            // null, so moneyOrBlank does not turn them into a space on that account.
            if (productExtPrice != null) {
                totalTaxPriceStr = NumberUtil.formatMoney(productExtPrice!!.totalOriginalTaxPrice)
                priceWithTaxStr = NumberUtil.formatMoney(productExtPrice!!.totalOriginalPriceWithTax)
                priceWithoutTaxExtStr = NumberUtil.formatMoney(productExtPrice!!.totalOriginalPriceWithoutTax)
            } else {
                totalTaxPriceStr = ""
                priceWithTaxStr = ""
                priceWithoutTaxExtStr = ""
            }

            itemStr = itemStr.replace("#{条码}", barcode ?: "")
            itemStr = itemStr.replace("#{货号}", productCode ?: "")
            itemStr = itemStr.replace("#{称重码}", scaleBarCode ?: "")
            itemStr = itemStr.replace("#{含税标识}", taxSymbol ?: "")
            // A single space, rather than an empty string, keeps the price column padded to
            // lenMoney.
            val sellPrice = if (isCombo && comboHidePrintSubProductPrice) {
                " "
            } else {
                moneyOrBlank(NumberUtil.formatMoneyStr(sellPriceStr))
            }
            itemStr = itemStr.replace("#{单价}", formatColumn(lenMoney, sellPrice))
            itemStr = itemStr.replace("#{批发模式下商品原价}",
                formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoneyStr(originalSellPriceStr))))
            itemStr = itemStr.replace("#{会员价}",
                formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoneyStr(memberPriceStr))))
            itemStr = itemStr.replace("#{数量}", formatColumn(qtyWidth, qtyStr))
            itemStr = itemStr.replace("#{小计}",
                formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoneyStr(itemAmountStr))))
            itemStr = itemStr.replace("#{折后价}",
                formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoneyStr(dstPriceStr))))
            // Missing guide values print the null_str resource text instead of leaving the tag
            // blank.
            itemStr = itemStr.replace("#{导购员}", guiderName ?: getResourceString(R.string.null_str))
            itemStr = itemStr.replace("#{商品导购}", guiderName ?: getResourceString(R.string.null_str))
            itemStr = itemStr.replace("#{导购员编号}", guiderNumber ?: getResourceString(R.string.null_str))
            itemStr = itemStr.replace("#{单位}", productUnit)
            itemStr = itemStr.replace("#{税费}", formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoney(taxFee))))
            itemStr = itemStr.replace("#{商品税费}", formatColumn(lenMoney, moneyOrBlank(totalTaxPriceStr)))
            itemStr = itemStr.replace("#{含税单价}",
                formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoneyStr(priceWithTaxStr))))
            itemStr = itemStr.replace("#{不含税单价}",
                formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoneyStr(priceWithoutTaxExtStr))))
            itemStr = itemStr.replace("#{折扣}", formatColumn(lenMoney, moneyOrBlank(discountStr)))
            itemStr = itemStr.replace("#{税后单价}",
                formatColumn(lenMoney, moneyOrBlank(NumberUtil.formatMoneyStr(priceWithoutTaxStr))))
            // The original-amount column is one character wider than the other money columns.
            itemStr = itemStr.replace("#{商品原价小计}",
                formatColumn(lenMoney + 1, moneyOrBlank(NumberUtil.formatMoneyStr(originalItemAmountStr))))
            // "S" is printed only for a tax fee strictly above zero. A null, zero or negative fee
            // prints "Z".
            val taxMark = if (taxFee != null && taxFee!! > BigDecimal.ZERO) "S" else "Z"
            itemStr = itemStr.replace("#{商品含税标记}", taxMark)
            itemStr = itemStr.replace("#{商品描述}", if (description == null) "" else description.toString())
            // In advanced mode the specification is inserted as is. Otherwise it is right-aligned
            // to lenMoney so it lines up with the money columns.
            if (isAdvancedMode) {
                itemStr = itemStr.replace("#{规格}", specification.makeLTR() ?: "")
                itemStr = itemStr.replace("#{商品规格}", specification.makeLTR() ?: "")
            } else {
                itemStr = itemStr.replace("#{规格}",
                    AlignUtil.flushRight(lenMoney, specification.makeLTR() ?: "", printer))
                itemStr = itemStr.replace("#{商品规格}",
                    AlignUtil.flushRight(lenMoney, specification.makeLTR() ?: "", printer))
            }

            // Lines whose value is missing are removed from the template
            val categoryReplaced: String? = if (TextUtils.isEmpty(categoryStr)) {
                deleteTagLine(itemStr, "#{品类}")
            } else {
                itemStr.replace("#{品类}", categoryStr ?: "")
            }
            // A production date counts as missing when it is empty, null, or the literal text
            // "null" in any letter case. In that case the whole line is removed.
            val dateReplaced: String? = if (!TextUtils.isEmpty(productionDate) && !productionDate.equals("null", true)) {
                categoryReplaced?.replace("#{生产日期}", productionDate ?: "")
            } else {
                deleteTagLine(categoryReplaced, "#{生产日期}")
            }
            // A shelf life of zero or less removes its line instead of printing "0".
            val shelfLifeReplaced: String? = if (shelfLife > 0) {
                dateReplaced?.replace("#{保质期}", "" + shelfLife)
            } else {
                deleteTagLine(dateReplaced, "#{保质期}")
            }

            // Both remark buffers receive the same size flags taken from the template, so
            // colour-size remarks use the same size as the item remark.
            val remarkSb = buildRemarkSb(remarkStr, isRemarkDHDW, isRemarkDH)
            val colorSizeRemarkSb = buildRemarkSb(colorSizeRemarkStr, isRemarkDHDW, isRemarkDH)
            // The forms with a trailing newline are replaced first so the tag's line break goes
            // with it. If the bare form were replaced first, the newline would remain and leave an
            // empty line.
            val remarkReplaced = shelfLifeReplaced!!
                .replace("#{备注}\n", remarkSb.toString())
                .replace("#{备注}", remarkSb.toString())
                .replace("#{备注-换行}\n", remarkSb.toString())
                .replace("#{备注-换行}", remarkSb.toString())
            var printStr: String? = replaceAttr(remarkReplaced, attrStr, lineBreakAttrStr)
            printStr = replaceTagOrDeleteLine(printStr, "#{批次号}", batchCostStr)
            printStr = replaceTagOrDeleteLine(printStr, "#{颜色尺码}", colorSizeRemarkSb.toString())
            val clothingStr = printStr!!
                .replace("#{颜色}", colorStr ?: "")
                .replace("#{尺码}", sizeStr ?: "")
                .replace("#{吊牌价}", clothingTagPriceStr)
                .replace("#{套餐信息}", comboInfo ?: "")
            // Order numbers below 10 are padded with a leading zero
            val orderStr = if (productOrder != 0) {
                if (productOrder < 10) "0$productOrder" else productOrder.toString()
            } else {
                ""
            }
            val orderReplaced = clothingStr
                .replace("#{序号}", orderStr)
                .replace("#{下单序号}", orderStr)
                .replace("#{制作暗码}", hiddenCode)
            // processItemStr runs only after every tag above has been replaced, so it sees the
            // final item text.
            val processedStr = fillTemplate(orderReplaced)
            // buildItemStr receives the raw template as well as the filled text, together with the
            // name, its translation and the discount flag.
            val itemLine = formatProductName(productName, processedStr, style, template, itemSb, productNameTR, isDiscount, productFlag)
            itemSb.append(itemLine)
            // The remark is appended below the item only when the built line no longer contains
            // the remark tag, the remark is not empty, and printing is forced. It is split to
            // maxLineLen, and each piece is printed as its own double-height line.
            if (!itemLine.contains("#{备注}") && !TextUtils.isEmpty(remarkSb) && forcePrintItemRemark) {
                for (line in printUtil.cutString(remarkSb.toString(), maxLineLen)) {
                    itemSb.append(printer.DH_STR).append(line).append(printer.CLR_H_STR)
                        .append(printer.LF)
                }
            }
        }

        fun setAttrTR(attrStrTR: String): ItemLineBuilder {
            this.attrStrTR = attrStrTR
            return this
        }

        fun setBarcode(barcode: String): ItemLineBuilder {
            this.barcode = barcode
            return this
        }

        fun setCategoryTR(categoryStrTR: String): ItemLineBuilder {
            this.categoryStrTR = categoryStrTR
            return this
        }

        fun setClothingTagPrice(clothingTagPriceStr: String): ItemLineBuilder {
            this.clothingTagPriceStr = clothingTagPriceStr
            return this
        }

        fun setDiscount(discountStr: String): ItemLineBuilder {
            this.discountStr = discountStr
            return this
        }

        fun setDstPrice(dstPriceStr: String): ItemLineBuilder {
            this.dstPriceStr = dstPriceStr
            return this
        }

        fun setHiddenCode(hiddenCode: String): ItemLineBuilder {
            this.hiddenCode = hiddenCode
            return this
        }

        fun setItemAmount(itemAmountStr: String): ItemLineBuilder {
            this.itemAmountStr = itemAmountStr
            return this
        }

        // Money columns stay blank for combo items that have no template of their own
        private fun moneyOrBlank(moneyStr: String?): String {
            // && binds tighter than ||. The result is a single space when the item is a combo
            // without its own combo template, or when the value is null. For example, a combo with
            // no combo template and value "12.00" gives " ", and a plain item with null gives " ".
            return if (isCombo && comboItemTemplateStr == null || moneyStr == null) " " else moneyStr
        }

        fun setLineBreakAttr(lineBreakAttrStr: String?): ItemLineBuilder {
            this.lineBreakAttrStr = lineBreakAttrStr
            return this
        }

        fun setOriginalItemAmount(originalItemAmountStr: String?): ItemLineBuilder {
            this.originalItemAmountStr = originalItemAmountStr
            return this
        }

        fun setProductCode(productCode: String?): ItemLineBuilder {
            this.productCode = productCode
            return this
        }

        fun setProductExtPrice(productExtPrice: ProductExtPrice?): ItemLineBuilder {
            this.productExtPrice = productExtPrice
            return this
        }

        fun setProductFlag(productFlag: Int): ItemLineBuilder {
            this.productFlag = productFlag
            return this
        }

        fun setProductOrder(productOrder: Int): ItemLineBuilder {
            this.productOrder = productOrder
            return this
        }

        fun setProductionDate(productionDate: String?): ItemLineBuilder {
            this.productionDate = productionDate
            return this
        }

        fun setRemark(remarkStr: String?): ItemLineBuilder {
            this.remarkStr = remarkStr
            return this
        }

        fun setScaleBarCode(scaleBarCode: String?): ItemLineBuilder {
            this.scaleBarCode = scaleBarCode
            return this
        }

        fun setShelfLife(shelfLife: Int): ItemLineBuilder {
            this.shelfLife = shelfLife
            return this
        }

        fun setSize(sizeStr: String?): ItemLineBuilder {
            this.sizeStr = sizeStr
            return this
        }

        fun setSpecification(specification: String?): ItemLineBuilder {
            this.specification = specification
            return this
        }

        fun setTaxFee(taxFee: BigDecimal?): ItemLineBuilder {
            this.taxFee = taxFee
            return this
        }

        fun setTaxSymbol(taxSymbol: String?): ItemLineBuilder {
            this.taxSymbol = taxSymbol
            return this
        }

        fun setAttr(attrStr: String?): ItemLineBuilder {
            this.attrStr = attrStr
            return this
        }

        fun setBatchCost(batchCostStr: String?): ItemLineBuilder {
            this.batchCostStr = batchCostStr
            return this
        }

        fun setCategory(categoryStr: String?): ItemLineBuilder {
            this.categoryStr = categoryStr
            return this
        }

        fun setColorSizeRemark(colorSizeRemarkStr: String?): ItemLineBuilder {
            this.colorSizeRemarkStr = colorSizeRemarkStr
            return this
        }

        fun setColor(colorStr: String?): ItemLineBuilder {
            this.colorStr = colorStr
            return this
        }

        fun setComboHideSubPrice(comboHidePrintSubProductPrice: Boolean): ItemLineBuilder {
            this.comboHidePrintSubProductPrice = comboHidePrintSubProductPrice
            return this
        }

        fun setComboInfo(comboInfo: String?): ItemLineBuilder {
            this.comboInfo = comboInfo
            return this
        }

        fun setDescription(description: String?): ItemLineBuilder {
            this.description = description
            return this
        }

        fun setForcePrintItemRemark(forcePrintItemRemark: Boolean): ItemLineBuilder {
            this.forcePrintItemRemark = forcePrintItemRemark
            return this
        }

        fun setGuiderName(guiderName: String?): ItemLineBuilder {
            this.guiderName = guiderName
            return this
        }

        fun setGuiderNumber(guiderNumber: String?): ItemLineBuilder {
            this.guiderNumber = guiderNumber
            return this
        }

        fun setCombo(isCombo: Boolean): ItemLineBuilder {
            this.isCombo = isCombo
            return this
        }

        fun setDiscountItem(isDiscount: Boolean): ItemLineBuilder {
            this.isDiscount = isDiscount
            return this
        }

        fun setProductName(productName: String) = apply {
            this.productName = productName
        }

        fun setProductNameTR(productNameTR: String) = apply {
            this.productNameTR = productNameTR
        }

        fun setPriceWithoutTax(priceWithoutTaxStr: String) = apply {
            this.priceWithoutTaxStr = priceWithoutTaxStr
        }

        fun setOriginalSellPrice(originalSellPriceStr: String) = apply {
            this.originalSellPriceStr = originalSellPriceStr
        }

        fun setProductUnit(productUnit: String) = apply {
            this.productUnit = productUnit
        }

        fun setQty(qtyStr: String) = apply {
            this.qtyStr = qtyStr
        }

        fun setProductCustomerPrice(productCustomerPriceStr: String) = apply {
            this.memberPriceStr = productCustomerPriceStr
        }

        fun setSellPrice(sellPriceStr: String) = apply {
            this.sellPriceStr = sellPriceStr
        }

        fun setSpecificationTR(specificationTR: String) = apply {
            this.specificationStrTR = specificationTR
        }

        private fun fillTemplate(itemStr: String): String {
            var itemStr = itemStr
            // Both spec tags take the same specificationTR. Outside advanced mode it is right-aligned
            // to priceWidth columns (six by default) so it lines up with the price column.
            itemStr = if (isAdvancedMode) {
                itemStr.replace("#{规格-TR}", TextUtil.makeLTR(specificationStrTR) ?: "")
                    .replace("#{商品规格-TR}", TextUtil.makeLTR(specificationStrTR) ?: "")
            } else {
                val specificationTR =
                    StringUtil.flushRight(
                        priceWidth,
                        TextUtil.makeLTR(specificationStrTR) ?: "",
                        printer
                    )
                itemStr.replace("#{规格-TR}", specificationTR)
                    .replace(
                        "#{商品规格-TR}",
                        StringUtil.flushRight(
                            priceWidth,
                            TextUtil.makeLTR(specificationStrTR) ?: "",
                            printer
                        )
                    )
            }
            // TextUtils.isEmpty treats null and "" alike, so an unset category drops its tag. The
            // !! throws if removePlaceholder returns null.
            if (TextUtils.isEmpty(categoryStrTR)) {
                itemStr = ElectronicInvoiceUtil.removePlaceholder(this@ComboItemPrinter, itemStr, "#{品类-TR}")!!
            } else {
                itemStr = itemStr.replace("#{品类-TR}", categoryStrTR!!)
            }
            if (TextUtils.isEmpty(attrStrTR)) {
                itemStr = ElectronicInvoiceUtil.removePlaceholder(this@ComboItemPrinter, itemStr, "#{口味-TR}")!!
            } else {
                itemStr = itemStr.replace("#{口味-TR}", attrStrTR!!)
            }
            return itemStr
        }

        private fun replaceAttr(itemStr: String, attrStr: String?, lineBreakAttrStr: String?): String {
            // Blank entries are dropped, so consecutive newlines add no blank lines.
            val lineBreakAttrs = lineBreakAttrStr?.split("\n")?.filter { it.isNotEmpty() } ?: emptyList()
            val lineBreakTag = "#{口味}-args<IsLineBreak>"
            // Line-break tags must be expanded before the plain "#{口味}" replace. That tag is a
            // prefix of the line-break tag and would otherwise leave "-args<IsLineBreak>" behind.
            return itemStr.split("\n").joinToString("\n") { line ->
                // 换行口味：每个口味各占一行模板
                if (line.contains(lineBreakTag)) {
                    // One template line per attribute: "辣\n\n甜" gives two copies, one with 辣 and
                    // one with 甜. With no attributes the line becomes empty but is kept.
                    lineBreakAttrs.joinToString("\n") { attr -> line.replace(lineBreakTag, attr) }
                } else {
                    line
                }
            }.replace("#{口味}", attrStr ?: "")
        }

        /** A money or quantity column: right-aligned to width columns (as it comes in advanced mode). */
        private fun formatColumn(width: Int, value: String?): String =
            if (isAdvancedMode) value ?: "" else StringUtil.rightAlign(width, value ?: "", printer)

        /** The text without the template lines that hold tag. */
        private fun deleteTagLine(itemStr: String?, tag: String): String? =
            itemStr?.split("\n")?.filterNot { it.contains(tag) }?.joinToString("\n")

        /** The tag replaced by value, or its line removed when the value is empty. */
        private fun replaceTagOrDeleteLine(itemStr: String?, tag: String, value: String?): String? =
            if (TextUtils.isEmpty(value)) deleteTagLine(itemStr, tag) else itemStr?.replace(tag, value!!)

        private fun buildRemarkSb(remark: String?, isRemarkDHDW: Boolean, isRemarkDH: Boolean): StringBuilder {
            val builder = StringBuilder()
            // A null or empty remark yields an empty builder.
            if (remark != null) {
                if (remark.isNotEmpty()) {
                    // A remark that already contains line feeds is kept as written and only
                    // wrapped in size codes. The matching clear code stops the enlarged size from
                    // carrying into later lines.
                    if (remark.contains(printer.LF)) {
                        var tRemark = remark
                        if (isRemarkDHDW) {
                            tRemark = printer.DHDW_STR + tRemark + printer.CLR_HW_STR
                        } else if (isRemarkDH) {
                            tRemark = printer.DH_STR + tRemark + printer.CLR_H_STR
                        }
                        builder.append(tRemark).append(printer.LF)
                    } else {
                        val lines = if (isRemarkDHDW) {
                            printUtil.splitDoubleSizeLines(remark)
                        } else if (isRemarkDH) {
                            printUtil.splitDoubleHeightLines(remark)
                        } else {
                            // Advanced mode passes the remark through as one unsplit line.
                            if (isAdvancedMode) {
                                arrayListOf(remark)
                            } else {
                                printUtil.splitLines(
                                    remark
                                )
                            }
                        }

                        for (line in lines) {
                            builder.append(line)
                        }
                    }
                }
            }
            return builder
        }
    }
}
