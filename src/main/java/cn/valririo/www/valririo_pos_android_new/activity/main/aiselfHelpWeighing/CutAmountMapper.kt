package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import app.checkout.SellingManager
import java.math.BigDecimal
import cn.valririo.www.app.AppConfig

/** Applies the subtotal rounding type to an amount. */
internal object CutAmountMapper : (BigDecimal) -> BigDecimal {
    /**
     * The rounding mode is read at each call, so setting changes apply immediately.
     */
    override fun invoke(amount: BigDecimal): BigDecimal =
        SellingManager.roundByMode(AppConfig.subtotalRoundType, amount)
}
