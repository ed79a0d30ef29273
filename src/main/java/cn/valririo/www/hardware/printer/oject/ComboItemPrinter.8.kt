package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.mo.Product
import cn.valririo.www.mo.ProductExtPrice
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.ClientPrintTemplateMetaData
import app.db.ShoppingCardRuleTable
import java.math.BigDecimal
import logging.AppLog

abstract class ComboItemPrinter : PrintJob() {
    @JvmField
    var taxFeeRate: BigDecimal? = null

    lateinit var ticket: Ticket

    lateinit var products: List<Product>

    protected lateinit var template: String

    @JvmField
    protected var columnWidth = 0

    protected lateinit var itemTemplateStr: String

    protected lateinit var itemTemplateWithComboStr: String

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

    @JvmField
    protected var comboFlag = false

    @JvmField
    var priceMap: HashMap<BigDecimal, BigDecimal>? = null

    private var comboItemTemplateStr: String? = null

    private var isComboAndSummary = false

    private var enabled = true

    private var printTemplateMetaData: ClientPrintTemplateMetaData? = null

    @JvmField
    protected var comboDetailEnabled = true

    @JvmField
    protected var columnCount = 4

    @JvmField
    protected var totalAmount: BigDecimal? = null

    @JvmField
    protected var isHeaderPrinted = false

    @JvmField
    protected var currentCategory: String? = null

    @JvmField
    protected var changeAmount: BigDecimal? = null

    inner class ItemLineBuilder(itemStrBuffs: StringBuilder) {
        private val builder = itemStrBuffs
        private var productName: String? = null
        private var nameStr: String? = null
        private var categoryTR: String? = null
        private var categoryStr: String? = null
        private var category: String? = null
        private var category2: String? = null
        private var barcode: String? = null
        private var barcode2 = ""
        private var productCode: String? = null
        private var guiderName: String? = null
        private var discountStr: String? = null
        private var discount: String? = null
        private var colorText: String? = null
        private var colorSizeRemark: String? = null
        private var sellPrice: String? = null
        private var originalSellPriceStr: String? = null
        private var price: BigDecimal? = null
        private var qtyStr: String? = null
        private var qtyStr2: String? = null
        private var amountStr: String? = null
        private var itemAmount: String? = null
        private var attrTR: String? = null
        private var attr: String? = null
        private var printAttrs: String? = null
        private var description: String? = null
        private var comboInfo: String? = null
        private var advancedMode: String? = null
        private var memberPriceStr: String? = ""
        private var customerPriceStr: String? = null
        private var dstPrice: String? = null
        private var batchCost: String? = null
        private var clothingTagPrice: String? = ""
        private var footerStr: String? = ""
        private var color: String? = null
        private var isCombo = false
        private var forcePrintItemRemark = false
        private var sequence = 0
        private var extPrice: ProductExtPrice? = null
        private var isFlagged = false
        private var itemIndex = 0
        private var decimalPlaces = 0
        private var productNameTR: String? = null
        private var isDiscount = false

        private var remark: String? = null

        private fun buildRemark(remark: String?, isRemarkDHDW: Boolean, isRemarkDH: Boolean): StringBuilder {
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
                            printUtil.splitDhdwLines(remark)
                        } else if (isRemarkDH) {
                            printUtil.splitDhLines(remark)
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

    companion object {
        /**
         * 提取打印模板中的表格部分
         *
         * @param printStr 模板文本
         * @return 表格模板文本
         */
        fun extractTableBlock(printStr: String): String? {
            // The returned text runs from "#table{" through "#table:end\n" inclusive. It is null
            // if either marker is missing or the end marker has no trailing newline.
            var start = printStr.indexOf("#table{", 0)
            if (start > -1) {
                val end = printStr.indexOf("#table:end\n", start)
                if (end > -1) {
                    return printStr.substring(start, end + "#table:end\n".length)
                }
            }
            return null
        }
    }

    /**
     * 补充/裁剪购物卡支付明细
     *
     * @param printStr 未补充的打印模板内容
     *
     * @return 打印模板文本
     */
    fun fillShoppingCardDetail(
        printStr: String,
        ticket: Ticket,
    ): String {
        var tempPrintStr = printStr
        val startHolder = "#{:start}-checkList<购物卡支付明细>\n"
        val endHolder = "#{:end}\n"

        var start = printStr.indexOf(startHolder, 0)
        if (start > -1) {
            // The end index is taken past the end marker, so the cut-out block includes both
            // markers and the trailing newline.
            var end = printStr.indexOf(endHolder, start) + endHolder.length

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
                        .replace(endHolder, "")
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

    protected fun getPrintTemplateMetaData(): ClientPrintTemplateMetaData? = printTemplateMetaData

    protected fun getComboItemTemplateStr(): String? {
        return comboItemTemplateStr
    }

    protected fun setEnabled(isEnabled: Boolean) {
        enabled = isEnabled
    }
}
