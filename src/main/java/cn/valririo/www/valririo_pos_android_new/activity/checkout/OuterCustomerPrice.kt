/*
 * Applies the "liangpin" POS mode rules for an outer customer on the pay screen. These rules are a
 * cap on how much discount the customer price may give, a check before paying and a reset that
 * re-runs payment. Each check reads sellingData.outerCustomer and compares its maxDiscountPrice
 * with originalAmount minus the current discount. handleMaxCustomerPrice and reload both end by
 * calling commitPay.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout

import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.util.DecimalUtils

import java.math.BigDecimal

import cn.valririo.www.app.AppConfig

import cn.valririo.www.app.AppState

fun PayFragment.handleMaxCustomerPrice(): Boolean {
    // The reduction tested here is originalAmount minus sellingData.amount. For example, an
    // original of 100 and an amount of 70 give 30, so a maxDiscountPrice of 20 triggers the cap.
    if (AppConfig.posMode == "liangpin" && isVipCard && sellingData.outerCustomer != null && sellingData.outerCustomer.maxDiscountPrice != null
        && sellingData.outerCustomer.maxDiscountPrice < originalAmount.subtract(sellingData.amount)
    ) {
        // isVipCard is cleared in both branches, so it is false after every call.
        isVipCard = false
        sellingData.outerCustomer.setDisableCustomerPrice(true)

        val maxDiscountPrice: BigDecimal = sellingData.outerCustomer.maxDiscountPrice
        showWarning(getString(R.string.outer_customer_max_discount_price_warning, DecimalUtils.formatMoney(maxDiscountPrice)))
        // With originalAmount 100 and maxDiscountPrice 20, discountAmount becomes 80.
        discountAmount = originalAmount.subtract(maxDiscountPrice)
        // defaultLimit is (discountAmount - debtOffset) times ratioBase over payableAmount, kept
        // to 9 decimals with half-even rounding. A zero payableAmount makes BigDecimal.divide
        // throw ArithmeticException.
        defaultLimit = discountAmount.subtract(debtOffset)
            .multiply(DecimalUtils.ratioBase)
            .divide(payableAmount, 9, BigDecimal.ROUND_HALF_EVEN)

        // The rate is reset to ratioBase and the manual discount is zeroed, so the whole reduction
        // is carried by sellingDiscount.
        sellingData.apply {
            discountRate = DecimalUtils.ratioBase
            sellingDiscount = discountAmount
            manualDiscount = BigDecimal.ZERO
        }

        commitPay()
        return true
    }

    isVipCard = false
    return false
}

/**
 * Reads the shared selling manager state instead of a PayFragment, so it works outside the
 * fragment.
 */
fun isOuterCustomerActive(): Boolean = AppConfig.posMode == "liangpin" && AppState.sellingManager.state.outerCustomer != null

fun PayFragment.isLiangpinPriceOK(): Boolean {
    if (AppConfig.posMode == "liangpin"
        && sellingData.outerCustomer != null
        && sellingData.outerCustomer.maxDiscountPrice != null
        && sellingData.outerCustomer.maxDiscountPrice < originalAmount.subtract(discountAmount)) {
        SimpleWarningDialogFragment.newInstance(
            getString(
                R.string.lowest_price_warning,
                sellingData.outerCustomer.maxDiscountPrice.toString(),
                DecimalUtils.formatMoney(originalAmount.subtract(discountAmount))
            )
        ).apply {
            setCancelableOnTouchOutside(true)
            show(this@isLiangpinPriceOK)
        }

        // False tells the caller not to pay. The dialog can also be dismissed by touching outside
        // it.
        return false
    }

    return true
}

fun PayFragment.reload() {
    // Only liangpin mode does anything. With no outer customer left, it undoes the discount fields
    // that handleMaxCustomerPrice set, then commits again with autoPayMode on.
    if (AppConfig.posMode == "liangpin") {
        if (sellingData.outerCustomer == null) {
            discountAmount = null
            sellingData.apply {
                discountRate = DecimalUtils.ratioBase
                sellingDiscount = null
                manualDiscount = BigDecimal.ZERO
            }
        }

        autoPayMode = true
        commitPay()
    }
}

fun PayFragment.uploadTicket(ticketUid: Long, tag: String) {
    isOuterCustomerActive()
}
