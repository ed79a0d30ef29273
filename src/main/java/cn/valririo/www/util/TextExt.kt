package cn.valririo.www.util

import java.math.BigDecimal

/** The number as shown on screen: at most 2 decimals, trailing zeros dropped ("0" for null). */
fun BigDecimal?.toShowString(): String = NumberUtil2.formatPoint(this)

/** The amount as printed: two decimals. */
fun BigDecimal?.toPrintStr(): String = TextUtil.formatAmount(this)

/** Numeric text to a BigDecimal; blank or unparsable text gives 0. */
fun String?.toDecimal(): BigDecimal = NumberUtil2.toBigDecimal(this)

/** The text led by a left-to-right mark, so it prints in reading order. */
fun String?.makeLTR(): String? = TextUtil.makeLTR(this)

fun getResString(resId: Int): String = TextUtil.getString(resId)
