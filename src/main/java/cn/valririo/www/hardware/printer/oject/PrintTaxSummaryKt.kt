/*
 * Builds the tax parts of a ticket from two maps keyed by tax rate: amountMap holds the amounts
 * without tax and priceMap holds the tax. addTaxFeeEntry fills both maps per product before the
 * printing functions read them. buildTaxSummaryLine prints the column header and stores the column
 * widths on the printer. buildTaxCodeLines reuses those widths, so the header must be built first.
 * buildTaxSummaryLines prints the subtotal, the tax per rate, the total and the amount per rate.
 */
@file:JvmName("PrintTaxSummaryKt")

package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import config.CurrencyConfig
import app.db.ProductTagMappingDao
import app.db.SyncProductTagExtDao
import java.math.BigDecimal
import res.StringRes

internal fun TicketPrinter.buildTaxSummaryLine(): String {
    StringBuffer(maxLineLen)
    val stringBuilder = StringBuffer()
        .append(getResourceString(StringRes.tax_summary))
        .append(getResourceString(StringRes.amount))
        .append(getResourceString(StringRes.tax))
    // The width left after the three labels is split 70/30 using integer division. On a 48-column
    // line with labels 20 wide, (48 - 20) * 7 / 10 gives 19.
    val firstPartLen = (this.maxLineLen - StringUtil.getPrintWidth(
        stringBuilder.toString(),
        printer
    )) * 7 / 10
    // The left part covers the spare width plus the first two labels, which leaves the right part
    // for the tax column.
    defaultWidthLeft =
        firstPartLen +
        StringUtil.getPrintWidth(
            StringBuffer()
                .append(getResourceString(StringRes.tax_summary))
                .append(getResourceString(StringRes.amount))
                .toString(),
            printer
        )
    val defaultWidthLeft = this.defaultWidthLeft
    defaultWidthRight = this.maxLineLen - defaultWidthLeft
    return printUtil.formatColumns(
        getResourceString(StringRes.tax_summary),
        getResourceString(StringRes.amount),
        getResourceString(StringRes.tax),
        defaultWidthLeft,
        defaultWidthRight)
}

internal fun TicketPrinter.buildTaxSummaryLines(
    subTotal: BigDecimal?,
    totalAmount: BigDecimal?
): ArrayList<String> {
    val taxPrintList = ArrayList<String>(8)

    // Without a given subtotal, it is the sum of all tax-exclusive amounts. With amountMap {6.00:
    // 100, 0.00: 50} that is 150.
    val total = subTotal ?: run {
        var sumAmount = BigDecimal.ZERO
        for (entry in this.amountMap.entries) {
            sumAmount = sumAmount.add(entry.value)
        }
        sumAmount
    }

    // Without a given total, it is the subtotal plus every tax in priceMap. With priceMap {6.00:
    // 6, 0.00: 0} and a subtotal of 150 that is 156.
    val totalGoods = totalAmount ?: run {
        val sub = total
        var sumPrice = BigDecimal.ZERO
        for (entry in this.priceMap.entries) {
            sumPrice = sumPrice.add(entry.value)
        }
        sub.add(sumPrice)
    }

    taxPrintList.addAll(
        printUtil.leftRightLines(
            "SUBTOTAL",
            CurrencyConfig.symbol + NumberUtil.formatMoney(total)
        )
    )
    // Sums the taxes while printing one SST line per rate, then prints that sum right-aligned
    // under them.
    var printTax = BigDecimal.ZERO
    for ((key, value) in this.priceMap.entries) {
        printTax = printTax.add(value)
        taxPrintList.addAll(
            printUtil.leftRightLines(
                "${NumberUtil.formatNumber(key)}% SST",
                CurrencyConfig.symbol + NumberUtil.formatMoney(value)
            )
        )
    }

    taxPrintList.addAll(
        printUtil.alignRight(
            CurrencyConfig.symbol + NumberUtil.formatMoney(printTax)))

    taxPrintList.add("TOTAL        ${CurrencyConfig.symbol + NumberUtil.formatMoney(totalGoods)}${printer.LF}")
    taxPrintList.add("Tax Code Summary${printer.LF}")
    // The code summary lists each rate's tax-exclusive amount, taken from amountMap.
    val iterator8 = this.amountMap.entries.iterator()
    while (iterator8.hasNext()) {
        val (key, value) = iterator8.next()
        taxPrintList.addAll(printUtil
                .leftRightLines("SV=${NumberUtil.formatNumber(key)}%", CurrencyConfig.symbol + NumberUtil.formatMoney(value)))
    }
    return taxPrintList
}

internal fun TicketPrinter.buildTaxCodeLines(list: List<Map.Entry<BigDecimal, BigDecimal>>): ArrayList<String> {
    val taxPrintList = ArrayList<String>(8)
    for (entry in list) {
        val tax = entry.key
        val amount = entry.value
        StringBuffer(maxLineLen)
        taxPrintList.add(
            printUtil.formatColumns(if (tax > BigDecimal.ZERO) "S=${NumberUtil.formatNumber(tax)}%" else "Z=0%",
                NumberUtil.formatAmount(amount),
                NumberUtil.formatAmount(this.priceMap[tax]),
                defaultWidthLeft,
                defaultWidthRight))
    }
    return taxPrintList
}

internal fun ComboItemPrinter.addTaxFeeEntry(
    sdkProduct: SdkProduct,
    taxFee: BigDecimal?,
    withoutTax: BigDecimal,
    serviceFee: BigDecimal?,
    serviceTaxFee: BigDecimal?
) {
    val productTaxFee = taxFee ?: BigDecimal.ZERO
    // The product's rate is the highest taxPercent across the extensions of all its tags, so tags
    // at 6 and 10 give 10.
    val productTagMappings = ProductTagMappingDao.getInstance().query("productUid=?", arrayOf("${sdkProduct.uid}"))
    var rate: BigDecimal? = null
    var needAdd = true
    if (CollectionUtil.isNotEmpty(productTagMappings)) {
        val productTagUpdateIds = ArrayList<Long?>(productTagMappings.size)
        productTagMappings.forEach { it ->
            productTagUpdateIds.add(it.productTagUid)
            val SyncProductTagExts = SyncProductTagExtDao.getInstance().query("productTagUid=?", arrayOf(it.productTagUid.toString() + ""))
            if (CollectionUtil.isNotEmpty(SyncProductTagExts)) {
                SyncProductTagExts.forEach {
                    var aux = it.taxPercent
                    // keep the highest tax rate among the product's tags
                    if (rate == null || rate!!.compareTo(aux) < 0) rate = aux
                }
            }
        }
    }
    // With no tag rate, the store-wide rate applies. When hideZeroTax is set, no new bucket is
    // created for that rate, though an existing bucket for it still accumulates.
    if (rate == null) {
        rate = AppState.syncUserOption.taxFeeRate
        needAdd = !AppConfig.hideZeroTax()
    }

    // Keys are rounded to two decimals so that rates such as 6 and 6.000 land in the same bucket.
    // A missing rate becomes 0.00.
    val taxRate = (rate ?: BigDecimal.ZERO).setScale(2, BigDecimal.ROUND_HALF_UP)
    val tempAmount = amountMap[taxRate]
    if (tempAmount == null) {
        if (needAdd) {
            amountMap[taxRate] = withoutTax
            priceMap[taxRate] = productTaxFee
        }
    } else {
        amountMap[taxRate] = tempAmount.add(withoutTax)
        // Every branch here puts into both maps together, so the non-null assertion relies on
        // priceMap having each key that amountMap has.
        val tempPrice = priceMap[taxRate]!!
        priceMap[taxRate] = tempPrice.add(productTaxFee)
    }

    // A nonzero service tax goes into the bucket for the receiver's taxFeeRate, which must be set.
    // Otherwise, unless hideZeroTax is set, the service fee is added to the 0.00 bucket, with its
    // tax taken as zero when null.
    if (serviceTaxFee != null && serviceTaxFee.compareTo(BigDecimal.ZERO) != 0) {
        val serviceFeeRate = taxFeeRate!!
            .setScale(2, BigDecimal.ROUND_HALF_UP)
        val tempAmount = amountMap[serviceFeeRate]
        if (tempAmount == null) {
            amountMap[serviceFeeRate] = serviceFee ?: BigDecimal.ZERO
            priceMap[serviceFeeRate] = serviceTaxFee
        } else {
            amountMap[serviceFeeRate] = tempAmount.add(serviceFee ?: BigDecimal.ZERO)
            val tempPrice = priceMap[serviceFeeRate]!!
            priceMap[serviceFeeRate] = tempPrice.add(serviceTaxFee)
        }
    } else if (!AppConfig.hideZeroTax()) {
        val zeroServiceTaxFee = serviceTaxFee ?: BigDecimal.ZERO
        val zeroRate = BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP)
        val tempAmount = amountMap[zeroRate]
        if (tempAmount == null) {
            amountMap[zeroRate] = serviceFee ?: BigDecimal.ZERO
            priceMap[zeroRate] = zeroServiceTaxFee
        } else {
            amountMap[zeroRate] = tempAmount.add(serviceFee ?: BigDecimal.ZERO)
            val tempPrice = priceMap[zeroRate]!!
            priceMap[zeroRate] = tempPrice.add(zeroServiceTaxFee)
        }
    }

}
