/*
 * Prints a receipt for bought coupons. It starts with the company lines from the printer manager,
 * then a title with the cashier and the time. One line follows per coupon with its code and face
 * value, and then the count, the summed amount and the pay type. toPrintStrings must set printer
 * and printUtil first, because both builders use them. The drawer is asked to open only when the
 * pay type equals the cash pay type text, and the copy count comes from AppConfig.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.PrintUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkPromotionCoupon
import cn.valririo.www.app.AppConfig
import config.AppConfig2
import config.CurrencyConfig
import java.math.BigDecimal
import res.StringRes

/**
 * 购买券打印任务
 */
class CouponPrintJob2(private val promotionCoupons: MutableList<SdkPromotionCoupon>, private val sdkCashier: SdkCashier, private val payType: String) : PrintJob() {

    init {
        needOpenDrawer = payType == getResourceString(StringRes.pay_type_cash)
    }

    private fun buildCouponLines(printer: AbstractPrinter?): ArrayList<String> {
        val printEx: ArrayList<String> = ArrayList()
        printEx.add(getResourceString(StringRes.coupon_for_this_purchase))
        printEx.add(printer?.LF ?: "\n")

        // Folds over the coupons to sum their selling prices, appending each coupon's line as a
        // side effect. For prices 10 and 5 the total is 15; an empty list gives zero and no coupon
        // lines.
        val total = promotionCoupons.indices.fold(BigDecimal.ZERO) { acc, i ->
            val coupon = promotionCoupons[i]
            printEx.add("No. ${coupon.code}(${getResourceString(StringRes.face_value)}${NumberUtil.formatNumber(coupon.sellingPrice)})")
            printEx.add(printer?.LF ?: "\n")
            acc.add(coupon.sellingPrice)
        }

        printEx.add(printUtil.getDividerLine())
        printEx.add("${getResourceString(StringRes.total_cnt)}: ${promotionCoupons.size}${printer?.LF}")
        val text = "${getResourceString(StringRes.amount)}: ${CurrencyConfig.symbol}${NumberUtil.formatNumber(total)}"
        val txt = "${getResourceString(StringRes.pin_print_pay_type)}: $payType"
        // The amount and the pay type share one row, with the amount on the left.
        printEx.addAll(printUtil.leftRightLines(text, txt))
        return printEx
    }

    private fun buildHeaderLines(): ArrayList<String> {
        val printEx: ArrayList<String> = ArrayList()
        printEx.addAll(printUtil.titleLines(getResourceString(StringRes.buy_coupon)))
        val cashier = "${sdkCashier.name}-${sdkCashier.jobNumber}"
        printEx.add("${getResourceString(StringRes.cashier_str)}$cashier${printer.LF}")
        printEx.add("${getResourceString(StringRes.time_str)}: ${DateUtil.getDateTimeStr()}${printer.LF}")
        printEx.add(printUtil.getDividerLine())
        return printEx
    }

    override fun toPrintStrings(printer: AbstractPrinter?): MutableList<String> {
        this.printer = printer
        printUtil = PrintUtil(printer)
        val strings = ArrayList<String>()
        strings.addAll(AppConfig2.printerManager.getCompanyLines(printUtil))
        strings.addAll(buildHeaderLines())
        strings.addAll(buildCouponLines(printer))
        return strings
    }

    override fun getPrintTimes(): Int {
        return AppConfig.couponPrintTimes
    }


}
