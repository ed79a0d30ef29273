package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hardware.printer.AbstractEscPrinter
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import java.math.BigDecimal
import logging.AppLog
import res.StringRes

abstract class ComboItemPrinter : PrintJob() {
    @JvmField
    protected var serviceFeeEnabled: Boolean = false

    @JvmField
    var amount: BigDecimal? = null

    lateinit var ticket: Ticket

    lateinit var products: MutableList<Product>

    @JvmField
    var ticketItems: MutableList<SdkTicketItem>? = null

    protected lateinit var template: String

    @JvmField
    protected var columnWidth = 0

    protected var headerStr: String? = null
    private var cachedTemplate: String? = null
    // 模板中是否包含品类
    @JvmField
    protected var categoryEnabled = false

    // 模板中是否包含品类-TR
    @JvmField
    protected var categoryTrEnabled = false

    @JvmField
    protected var featureEnabled = false

    @JvmField
    protected var nameWidth = 13

    @JvmField
    protected var priceWidth = 6

    @JvmField
    protected var columnCount = 4

    @JvmField
    protected var amountWidth = 17

    @JvmField
    protected var changeAmount: BigDecimal? = null

    @JvmField
    var amountMap: HashMap<BigDecimal, BigDecimal>? = null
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
            val pName = TextUtil.convertText(productName)!!
            val wholeStr = clStateStr + pName

            itemStr = insertProductName(itemStr, isDiscount, wholeStr)
                    .replace("#{商品名称}", wholeStr)
                    .replace("#{品项}", wholeStr)
                    .replace("#{品名}", wholeStr)

            val pNameTr = TextUtil.convertText(productNameTR)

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

            val itemNameLenth = StringUtil.getPrintLength(productName, printer)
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
                                    val firstLineLenth = StringUtil.getPrintLength(name, printer)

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
        if (headerStr == null) {
            setItemTemplateStr(getItemHeaderStr())
            setComboItemTemplate(getItemTemplateStr())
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
        if (getItemTemplateStr().contains("#{品类}")) {
            categoryEnabled = true
            when (kitchenNotifyType) {
                1, 2, 3, 6, 8, 9 -> ticketItems?.sortWith { o1, o2 -> compareTicketItemsByCategory(this, o1, o2) }
                0 -> products.sortWith { o1, o2 -> compareProductsByCategory(this, o1, o2) }
            }
        }
        if (getItemTemplateStr().contains("#{品类-TR}")) {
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
}
