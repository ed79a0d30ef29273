/*
 * Turns a discount into percent form: values at or below one are multiplied by
 * NumberUtil.BigDecimal_100, and larger values are returned unchanged.
 */
@file:JvmName("DiscountUtil")

package app.pendingorder

import cn.valririo.www.util.NumberUtil
import java.math.BigDecimal

val lock = Any()


fun toPercentDiscount(appointDiscount: BigDecimal): BigDecimal {
    var appointDiscount = appointDiscount
    // Exactly one is still scaled. A value already above one is treated as a percent.
    if (appointDiscount.compareTo(BigDecimal.ONE) <= 0) {
        appointDiscount = appointDiscount.multiply(NumberUtil.BigDecimal_100)
    }

    return appointDiscount
}
