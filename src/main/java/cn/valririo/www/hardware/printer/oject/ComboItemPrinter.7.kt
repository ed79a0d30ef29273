package cn.valririo.www.hardware.printer.oject

import android.text.TextUtils
import cn.valririo.www.mo.Product
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.getResString
import cn.valririo.www.util.toPrintStr
import cn.valririo.www.vo.PrepaidCardCost
import cn.valririo.www.vo.SdkTicket
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.TicketItemPackage
import cn.valririo.www.vo.TicketItemStandardPackage
import data.ProductAttributeForClothingTable
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import logging.AppLog
import cn.valririo.www.app.AppConfig
import res.StringRes

/**
 * Base for printers that lay out ticket lines with combo grouping. groupBatchUid holds the batch
 * whose header was printed last, so each combo header is written once however many items the batch
 * has.
 */
abstract class ComboItemPrinter: PrintJob() {

    @JvmField
    var ticketItems: MutableList<SdkTicketItem> = mutableListOf()
    @JvmField
    protected var groupBatchUid: Long = 0

    @JvmField
    protected var showOriginAmount = false
    @JvmField
    protected var hideAmount: Boolean = false

    @JvmField
    protected var comboFlag: Boolean = false
    @JvmField
    protected var columnWidth: Int = 0
    protected lateinit var headerStr: String

    @JvmField
    protected var nameWidth = 13
    @JvmField
    protected var columnCount = 4
    @JvmField
    protected var amountWidth: Int = 17
    @JvmField
    protected var totalQuantity: BigDecimal = BigDecimal.ZERO
    @JvmField
    protected var totalAmount: BigDecimal = BigDecimal.ZERO
    @JvmField
    protected var enabledFlag: Boolean = false
    private var extraStr: String? = null
    private var comboSummary: Boolean = false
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
    protected fun replaceCardMark(printStr: String, markNo: String): String? {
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
    fun flushLeft2(length: Int, string: String): String? {
        // In advanced mode the text is returned unpadded, and flushRight2 does the same.
        return if (isAdvancedMode) {
            string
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
                        itemStr = itemStr.replace("#{预付卡余额}", NumberUtil2.dcm2PrintString(cardCost.balance))
                        itemStr = itemStr.replace("#{预付卡消费}", NumberUtil2.dcm2AmountString(cardCost.amount))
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
                printStr.replace("#{预付卡余额}", NumberUtil2.dcm2String(balance))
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
            attr?.let { NumberUtil2.dcm2AmountString(it) }.orEmpty().also {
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

}
