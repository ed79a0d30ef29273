/*
 * Works out the checkout rounding adjustment and whether it may be applied. calculateRounding
 * rebuilds the amount still due, rounds it according to the RoundingType, and returns the amount
 * before rounding minus the amount after. A positive result lowers the total and a negative one
 * raises it. formatSigned turns that value into display text, and canWipeZero checks the current
 * pay methods against a configured list of allowed codes.
 */
package checkout2

import cn.valririo.www.app.AppState
import cn.leapad.valririo.checkout.discount.DiscountResult
import cn.leapad.valririo.checkout.vo.DiscountContext
import cn.leapad.valririo.checkout.vo.DiscountSwitch
import cn.leapad.valririo.checkout.vo.RoundingType
import cn.valririo.www.util.NumberUtil2
import java.math.BigDecimal
import java.math.RoundingMode

object RoundingCalculator {

    /**
     * 计算抹零金额
     * @return 抹零金额
     */
    fun calculateRounding(context: DiscountContext, result: DiscountResult, roundingType: RoundingType): BigDecimal {
        // Adding result.rounding back undoes any earlier rounding: an amount of 12.30 with a prior
        // rounding of 0.04 restarts from 12.34.
        var resultAmount = AppState.sellingManager.state.amount.abs().add(result.rounding ?: BigDecimal.ZERO) // 拿程序原有的金额，然后减出来就是抹零金额
        // When the switch is on, amounts already paid (null counts as zero) are deducted, so only
        // the unpaid rest is rounded: 12.34 minus 10 gives 2.34.
        if (DiscountSwitch.openPaymethodRounding(context.userId)) {
            context.paymethods.forEach { sdkCustomerPayMethodSaleDiscountItem ->
                resultAmount = resultAmount.minus(sdkCustomerPayMethodSaleDiscountItem.paidAmount ?: BigDecimal.ZERO)
            }
        }
        var rounding = BigDecimal.ZERO
        if (resultAmount > BigDecimal.ZERO) {
            // 有正数的金额才抹零
            var dst = resultAmount
            // The ROUNDING types round half-up to 2, 1 or 0 decimals; for YUAN, 12.5 becomes 13,
            // giving a rounding of -0.5.
            if (roundingType == RoundingType.ROUNDING_FEN) {
                dst = resultAmount.setScale(2, RoundingMode.HALF_UP)
            } else if (roundingType == RoundingType.ROUNDING_JIAO) {
                dst = resultAmount.setScale(1, RoundingMode.HALF_UP)
            } else if (roundingType == RoundingType.ROUNDING_YUAN) {
                dst = resultAmount.setScale(0, RoundingMode.HALF_UP)
            } else if (roundingType == RoundingType.WIPE_ZERO_FEN) {
                dst = resultAmount.setScale(1, RoundingMode.FLOOR)
            } else if (roundingType == RoundingType.WIPE_ZERO_JIAO) {
                dst = resultAmount.setScale(0, RoundingMode.FLOOR)
            } else if (roundingType == RoundingType.WIPE_ZERO_YUAN) {
                // Floors to a multiple of ten: 123.45 becomes 12.3450, then 12, then 120, giving a
                // rounding of 3.45.
                dst = resultAmount.divide(BigDecimal.TEN, 4, RoundingMode.HALF_UP).setScale(0, RoundingMode.FLOOR).multiply(BigDecimal.TEN)
            } else if (roundingType == RoundingType.MEDIAN_DOWN) {
                // With the remainder taken modulo 0.1, a remainder below 0.05 drops to the tenth
                // (12.34 becomes 12.30), exactly 0.05 stays, and a larger one becomes .x5 (12.37
                // becomes 12.35).
                val POINT_5 = BigDecimal("0.05")
                val yu = resultAmount.remainder(BigDecimal("0.1"))
                dst = if (yu.compareTo(BigDecimal.ZERO) == 0) {
                    resultAmount
                } else if (yu < POINT_5) {
                    resultAmount.subtract(yu)
                } else if (yu.compareTo(POINT_5) == 0) {
                    resultAmount
                } else {
                    resultAmount.subtract(yu).add(POINT_5)
                }
            } else if (roundingType == RoundingType.MEDIAN) {
                // Any nonzero remainder becomes .x5, whether above or below it: both 12.31 and
                // 12.38 become 12.35.
                val POINT_5 = BigDecimal("0.05")
                val yu = resultAmount.remainder(BigDecimal("0.1"))
                dst = if (yu.compareTo(BigDecimal.ZERO) != 0) {
                    resultAmount.subtract(yu).add(POINT_5)
                } else {
                    resultAmount
                }
            } else if (roundingType == RoundingType.MEDIAN_UP) {
                // A remainder below 0.05 goes up to .x5 (12.31 becomes 12.35) and one above goes
                // to the next tenth (12.36 becomes 12.40).
                val POINT_5 = BigDecimal("0.05")
                val yu = resultAmount.remainder(BigDecimal("0.1"))
                dst = if (yu.compareTo(BigDecimal.ZERO) == 0) {
                    resultAmount
                } else if (yu < POINT_5) {
                    resultAmount.subtract(yu).add(POINT_5)
                } else if (yu.compareTo(POINT_5) == 0) {
                    resultAmount
                } else {
                    resultAmount.subtract(yu).add(POINT_5).add(POINT_5)
                }
            } else if (roundingType == RoundingType.THREE_HALF_DOWN) {
                // A remainder of at most 0.02 is dropped (12.32 becomes 12.30), up to 0.07 becomes
                // .x5 (12.33 becomes 12.35), and above that rises to the next tenth (12.38 becomes
                // 12.40).
                val POINT_02 = BigDecimal("0.02")
                val POINT_5 = BigDecimal("0.05")
                val POINT_7 = BigDecimal("0.07")
                val yu = resultAmount.remainder(BigDecimal("0.1"))
                dst = if (yu.compareTo(BigDecimal.ZERO) == 0) {
                    resultAmount
                } else if (yu <= POINT_02) {
                    resultAmount.subtract(yu)
                } else if (yu <= POINT_7) {
                    resultAmount.subtract(yu).add(POINT_5)
                } else {
                    resultAmount.subtract(yu).add(POINT_5).add(POINT_5)
                }
            }
            // A type that matches no branch leaves dst equal to the amount, so the result is zero.
            rounding = resultAmount.subtract(dst)
        }
        return rounding
    }

    fun formatSigned(rounding: BigDecimal): String {
        // The sign is inverted for display: a positive rounding, which lowers the total, shows
        // "-", a negative one shows "+", and zero has no sign.
        var prefix = if (rounding > BigDecimal.ZERO)
            "-"
        else if (rounding < BigDecimal.ZERO)
            "+"
        else
            ""
        return "$prefix${NumberUtil2.formatAmount(rounding.abs())}"
    }

    /**
     * 是否允许抹零
     */
    fun canWipeZero(context: DiscountContext): Boolean {
        // A missing option or an empty list means every pay method may be rounded.
        val wipeEnable = AppState.syncUserOption?.balanceWipeLimitPayMethods ?: ""
        if (wipeEnable.isNullOrEmpty()) {
            // 不带限制
            return true
        } else {
            // 当前支付方式只要是允许抹零的都允许。
            if (context.paymethods.size <= 0) return false //当前没有支付方式
            val arr = context.paymethods.map { it.code }
            val arrStr: MutableList<Int> = mutableListOf()
            // The split drops trailing empty pieces, and toInt throws on any non-numeric piece;
            // with "1,5," and method codes [3, 5], the check returns true.
            wipeEnable.split("[,]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach {
                arrStr.add(it.toInt())
            }
            for (s in arr) {
                if (arrStr.contains(s)) {
                    return true
                }
            }
            return false
        }
    }
}
