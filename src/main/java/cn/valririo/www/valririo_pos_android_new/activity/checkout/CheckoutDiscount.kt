/*
 * Extension functions on PayFragment that apply order-level price changes: toggling a free order,
 * rounding off the small change, setting a discount rate or a target amount, and showing the
 * result. The input handlers first pass through checkCashierDiscountAndPriceAuth, then write the
 * rate, custom amount or free flag into checkoutState2, drop any selected prepaid cards and call
 * commitPay. afterDiscountSet and setFreeDiscountResult redraw the discount rows from that state.
 * Fields such as payMode, discountMode, defaultLimit and changeNoticeCount are shared between
 * these calls. calculateAmountAboutDiscount splits a sale total into the part that may be
 * discounted or repriced and the part that may not.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout

import android.content.Intent
import android.text.TextUtils
import android.view.View
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import config.CurrencyConfig
import app.checkout.SellingData
import checkout2.AmountBreakdown
import cn.leapad.valririo.checkout.vo.DiscountType
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.SdkCashier
import logging.AppLog
import java.math.BigDecimal

/**
 * Toggles the free order. If it is already free, it goes straight to afterFreeDiscount, which
 * switches it off without asking for a reason. Otherwise a positive extraDiscount first shows a
 * warning with that amount, unless AppConfig.freeDiscountIgnoreFixedPrice is set.
 */
fun PayFragment.freeDiscount(target: Int) {
    if (!checkoutState2.freeOrder) {
        if (!AppConfig.freeDiscountIgnoreFixedPrice) {
            // Despite its name, this flag is true only when cashAmount is positive. After the
            // warning, the reason input opens only in that case.
            val cashAmountZero = cashAmount.signum() > 0
            if (extraDiscount.signum() > 0) {
                val fragment = WarningDialogFragment.newInstance(getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.fixed_price_item_cannot_enjoy_free_discount, NumberUtil.formatDiscount(extraDiscount)))
                fragment.setDialogCallback(object : BaseDialogFragment.DialogCallback {
                    override fun onResult(data: Intent?) {
                        if (cashAmountZero) {
                            showFreeDiscountReasonInput(target)
                        }
                    }

                    // Cancelling the warning leaves the order unchanged.
                    override fun onCancel() {}

                    override fun onConfirm() {
                        if (cashAmountZero) {
                            showFreeDiscountReasonInput(target)
                        }
                    }
                })
                fragment.show(this)
            } else {
                showFreeDiscountReasonInput(target)
            }
        } else {
            showFreeDiscountReasonInput(target)
        }
    } else {
        afterFreeDiscount(target)
    }
}

// 零头
fun PayFragment.wipeZero() {
    // Rounds the total by the chosen rounding type (12.34 wiping the fen gives 12.3, NONE keeps
    // it), which then becomes the original, discounted and payable amount.
    val amount = AppState.roundingType.round(checkoutState2.totalAmount)
    originalAmount = amount
    discountAmount = amount
    totalAmount2 = amount
    // When there are two or more pay items, the second one takes the rest: for a rounded 12.3 with
    // 10 on the first item, it gets 2.3. Coupon and isMeiTuanMaiDanPayMethod items keep their own
    // money.
    val payItems1 = payItems
    if (payItems1.size > 1) {
        if (!payItems1[1].payMethod.isCouponPay && !payItems1[1].payMethod.isMeiTuanMaiDanPayMethod) {
            payItems[1].money = amount.subtract(payItems[0].money)
        }
    } else {
        if (!payItems1[0].payMethod.isCouponPay && !payItems1[0].payMethod.isMeiTuanMaiDanPayMethod) {
            payItems[0].money = amount
        }
    }
    // commitPay runs while payMode is 6, and afterwards payMode goes back to 1.
    payMode = 6
    updatePayUi("s2")
    isPaying = true
    // The fragment keeps the rounding type used here, and afterDiscountInput copies it back to
    // AppState.
    roundingType = AppState.roundingType

    // Any selected prepaid cards are dropped, because their amounts no longer match the new total.
    // The cashier is told with a toast.
    if (prepaidCards?.isNotEmpty() == true) {
        prepaidCardAmount = BigDecimal.ZERO
        prepaidCards.clear()
        payMethodAdapter.cashPreselected = false
        payMethodAdapter.notifyDataSetChanged()
        debtSettled = false

        ManagerApp.getInstance().showToast(
            this.getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.clear_prepaid_card_hint)
        )
    }

    commitPay()
    payMode = 1
}

/**
 * When AppConfig.remarkRequired is set, a reason must be entered before the free order is applied.
 * Otherwise it is applied at once.
 */
fun PayFragment.showFreeDiscountReasonInput(target: Int) {
    if (AppConfig.remarkRequired) {
        val popupRemark = PopupRemark.newInstance("")
        // The reason is limited to 7 characters.
        popupRemark.setMaxLength(7)
        popupRemark.setRemarkListener(object : PopupRemark.RemarkListener {
            override fun onRemark(label: String?) {
                // A null or empty reason only shows a toast and returns, so the popup stays open
                // and nothing is applied.
                if (label?.isNotEmpty() != true) {
                    showToast(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.input_free_discount_reason)
                    return
                }

                // The reason is stored in invoiceNoExtra. The back press then closes the popup.
                invoiceNoExtra = label
                afterFreeDiscount(target)

                requireActivity().onBackPressed()
            }
        })

        // The popup is posted through uiHandler, so it is queued rather than shown inside the
        // current call.
        uiHandler.post {
            (activity as BaseActivity).showFragment(popupRemark)
        }
    } else {
        afterFreeDiscount(target)
    }
}

/**
 * Shows either the free-order row or the normal discount rows. The discount switch button comes
 * back only when the discount row is hidden.
 */
fun PayFragment.setFreeDiscountResult() {
    if (checkoutState2.freeOrder) {
        discountDv.visibility = View.GONE
        discountLl.visibility = View.GONE
        free_order_ll.visibility = View.VISIBLE
        free_order_dv.visibility = View.VISIBLE
        discountSwitchBtn.visibility = View.GONE

        // The reduction shown is originalAmount minus the amount kept. For example, originalAmount
        // 50 and a kept amount of 0 display a minus sign before 50, as formatted by dcm2String.
        val amount = if (checkoutState2.customAmount != null) discountAmount else checkoutState2.amount
        val discount = originalAmount.subtract(amount)
        free_order_tv.text = "-".plus(NumberUtil.dcm2String(discount))
    } else {
        free_order_ll.visibility = View.GONE
        free_order_dv.visibility = View.GONE
        if (discountLl.visibility == View.GONE) {
            discountSwitchBtn.visibility = View.VISIBLE
        }
    }
}

/**
 * Flips freeOrder and clears every other discount source (points, rate back to 100, custom amount)
 * before recalculating. Calling it twice therefore restores the non-free state, but not any
 * earlier discount.
 */
fun PayFragment.afterFreeDiscount(updateType: Int) {
    checkoutState2.freeOrder = !checkoutState2.freeOrder
    isPaying = true
    checkoutState2.payPoint = BigDecimal.ZERO
    checkoutState2.payCount = 0
    checkoutState2.discountRate = NumberUtil.ONE_HUNDRED
    checkoutState2.customAmount = null
    discountMode = updateType
    commitPay()
}

/**
 * Handles a typed target amount. It returns false when authorization is still pending, and true
 * once the amount has been applied. Passing checkLowestDiscount as false skips the limit check.
 */
fun PayFragment.afterAmountInput(target: Int, discountStr: String?, afterAmountStr: String?, checkLowestDiscount: Boolean): Boolean {
    payMode = 0
    val discount = if (discountStr != null) {
        ClickGuard.convertDiscount(TextUtil.toBigDecimal(discountStr)).toPlainString()
    } else null
    // This function is handed over as the retry callback. The retry passes true as the last
    // argument, so the values are checked again against the limits copied from the authorizing
    // cashier.
    if (!checkLowestDiscount || checkCashierDiscountAndPriceAuth(1, discount, afterAmountStr, this::afterAmountInput)) {
        val targetBigDecimal = TextUtil.toBigDecimal(afterAmountStr)
        if (payableAmount.compareTo(BigDecimal.ZERO) != 0) { //防止分母为0报错
            // Stores the target as a percentage of payableAmount, to 9 decimals: target 80,
            // debtOffset 0 and payable 100 give 80.000000000.
            defaultLimit = targetBigDecimal.subtract(debtOffset).multiply(NumberUtil.ONE_HUNDRED).divide(payableAmount, 9, BigDecimal.ROUND_HALF_EVEN)
        }
        checkoutState2.discountRate = NumberUtil.ONE_HUNDRED
        invoiceNoExtra = null
        checkoutState2.freeOrder = false
        // A target equal to originalAmount counts as no custom amount. For example, 100 typed on a
        // 100 order leaves customAmount null.
        checkoutState2.customAmount = if (targetBigDecimal.compareTo(originalAmount) != 0) {
            targetBigDecimal
        } else {
            null
        }
        checkoutState2.payPoint = BigDecimal.ZERO
        checkoutState2.payCount = 0
        checkoutState2.freeOrder = false
        invoiceNoExtra = null

        if (prepaidCards?.isNotEmpty() == true) {
            prepaidCardAmount = BigDecimal.ZERO
            prepaidCards.clear()
            payMethodAdapter.cashPreselected = false
            payMethodAdapter.notifyDataSetChanged()

            isPaying = true
            debtSettled = false

            ManagerApp.getInstance().showToast(
                this.getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.clear_prepaid_card_hint)
            )
        }

        commitPay()
        return true
    } else {
        return false
    }

}


/** The order's discount goes back to none (100 %) before a new one is set. */
fun PayFragment.resetDiscount() {
    checkoutState2.discountRate = cn.valririo.www.util.NumberUtil2.HUNDRED
    checkoutState2.customAmount = null
}

/**
 * Redraws the discount area after a change. With the rate at 100 and no custom amount, it clears
 * the text and shows the switch button and the coupon row. Otherwise it builds a summary of the
 * reduction.
 */
fun PayFragment.afterDiscountSet(updateType: Int) {
    if (checkoutState2.discountRate.compareTo(NumberUtil.ONE_HUNDRED) == 0 && checkoutState2.customAmount == null) {
        changeNoticeCount = 0
        discountEt.setText("")
        discountDv.visibility = View.GONE
        discountLl.visibility = View.GONE
        discountSwitchBtn.visibility = View.VISIBLE
        if (discountCouponLl.visibility == View.GONE) {
            discountCouponLl.visibility = View.VISIBLE
        }
        original_amount_tv.visibility = View.GONE
        afterAmountTv.text = TextUtil.formatAmount(checkoutState2.totalAmount)
    } else {
        val surcharge = checkoutState2.discountResult?.getTotalAdditionalFee("surcharge") ?: BigDecimal.ZERO
        val tipFee = checkoutState2.discountResult?.tipFee ?: BigDecimal.ZERO
        val allAmount: BigDecimal
        allAmount = if (checkoutState2.customAmount != null) {
            discountAmount
        } else {
            checkoutState2.totalAmount
        }
        // The shown reduction includes surcharge and tip: originalAmount 100, total 85, surcharge
        // 2 and tip 0 give 17.
        val reduction = originalAmount.subtract(allAmount)
        val subMoney: BigDecimal = reduction.add(surcharge).add(tipFee)
        // updateType 3 reuses the last stored changeNoticeCount, so a refresh keeps the earlier
        // wording. Type 1 selects the price-change text and type 2 the amount-off text.
        val type = if (updateType == 3) {
            changeNoticeCount
        } else {
            updateType
        }
        var discountViewStr = ""
        // A rate other than 100 always uses the discount-rate text, whatever the type.
        // afterAmountTv is set only in the other branch.
        if (checkoutState2.discountRate.compareTo(NumberUtil.ONE_HUNDRED) != 0) {
            discountViewStr = getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.pay_discount_ph, NumberUtil.dcm2String(ClickGuard.convertDiscount(checkoutState2.discountRate)), CurrencyConfig.symbol + NumberUtil.dcm2String(subMoney))
        } else {
            afterAmountTv.text = TextUtil.formatAmount(allAmount)
            if (type == 1) {
                discountViewStr = getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.pay_change_price_ph, CurrencyConfig.symbol + NumberUtil.dcm2String(subMoney))
            } else if (type == 2) {
                discountViewStr = getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.pay_sub_money_ph, CurrencyConfig.symbol + NumberUtil.dcm2String(subMoney))
            }
        }

        changeNoticeCount = type
        discountEt.setText(discountViewStr)
        discountDv.visibility = View.VISIBLE
        discountLl.visibility = View.VISIBLE
        discountSwitchBtn.visibility = View.GONE
        if (CollectionUtil.isNotEmpty(checkoutState2.coupons)) {
            discountCouponLl.visibility = View.GONE
        }
        original_amount_tv.visibility = View.VISIBLE
    }
    setFreeDiscountResult()
    // payMode is set from freeOrderMode after every redraw.
    payMode = freeOrderMode
    discountMode = updateType
}

/**
 * Handles a typed discount rate. The string must not be null, because the non-null assertion on it
 * throws. The return value means the same as in afterAmountInput.
 */
fun PayFragment.afterDiscountInput(target: Int, discountStr: String?, afterAmountStr: String?, checkLowestDiscount: Boolean): Boolean {
    payMode = 1
    AppState.roundingType = roundingType
    // The parse falls back to 100, which means no discount. The value is converted only after the
    // limit check passes, and then stored as discountRate.
    defaultLimit = NumberUtil.parseDiscount(discountStr!!, NumberUtil.ONE_HUNDRED)
    val discount = ClickGuard.convertDiscount(TextUtil.toBigDecimal(discountStr)).toPlainString()
    if (!checkLowestDiscount || checkCashierDiscountAndPriceAuth(0, discount, afterAmountStr, this::afterDiscountInput)) {
        defaultLimit = ClickGuard.convertDiscount(defaultLimit)
        discountEt.setText(discountStr)
        checkoutState2.customAmount = null
        invoiceNoExtra = null
        checkoutState2.freeOrder = false
        checkoutState2.discountRate = defaultLimit
        checkoutState2.payPoint = BigDecimal.ZERO
        AppLog.i("sellingData.payPoint = " + checkoutState2.payPoint)

        if (prepaidCards?.isNotEmpty() == true) {
            prepaidCardAmount = BigDecimal.ZERO
            prepaidCards.clear()
            payMethodAdapter.cashPreselected = false
            payMethodAdapter.notifyDataSetChanged()

            isPaying = true
            debtSettled = false

            ManagerApp.getInstance().showToast(
                this.getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.clear_prepaid_card_hint)
            )
        }

        // checkCustomerPay runs before commitPay, so the recalculation sees its result.
        checkCustomerPay()
        commitPay()
        return true
    } else {
        return false
    }
}

/**
 * Returns true when the discount is not below the cashier's lowest discount and the reduction is
 * within lowestPrice. Otherwise it shows a warning and an authorization dialog, and returns false.
 * On a successful authorization, it copies that cashier's limits and calls callback again. If the
 * callback returns true, it closes the dialog and redraws through afterDiscountSet.
 */
fun PayFragment.checkCashierDiscountAndPriceAuth(discountMode: Int,
                                                 discount: String?,
                                                 amount: String?,
                                                 callback: (mode: Int, typeStr: String?, valStr: String?, isAuthed: Boolean) -> Boolean): Boolean {
    val lowestDiscount = this.lowestDiscount
    // The caller is re-run with the discount as typed (discount is that value converted).
    val typedDiscount = discount?.let { ClickGuard.convertDiscount(BigDecimal(it)).toPlainString() }
    // The discount string arrives already converted, so both sides are compared in that form. For
    // example, a lowest discount of 80 with a discount of 70 needs authorization.
    if (lowestDiscount != null && discount != null) {
        val lowestDiscount1 = BigDecimal(lowestDiscount)
        val discount1 = BigDecimal(discount)
        if (lowestDiscount1.compareTo(discount1) > 0) {
            showWarning(
                getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.lowest_discount_warning, lowestDiscount.toString(), discount)
            )
            val fragment = AuthDialogFragment.newInstance(222222)
            fragment.setAuthValue(discount1)
            // The dialog is given the reduction originalAmount minus amount. An empty or
            // unparsable amount gives zero.
            val targetAmount = if (!TextUtils.isEmpty(amount)) {
                try {
                    originalAmount.subtract(BigDecimal(amount))
                } catch (e: Exception) {
                    e.printStackTrace()
                    BigDecimal.ZERO
                }
            } else {
                BigDecimal.ZERO
            }
            fragment.setAmount(targetAmount)
            fragment.setAuthListener(object : AuthDialogFragment.AuthListener {
                override fun onAuthSuccess(cashier: SdkCashier) {
                    this@checkCashierDiscountAndPriceAuth.lowestDiscount = cashier.lowestDiscount
                    lowestPrice = cashier.lowestPrice
                    val isSuccess = callback(discountMode, typedDiscount, amount, true)
                    if (isSuccess) {
                        requireActivity().onBackPressed()
                        afterDiscountSet(discountMode)
                    }
                }

                override fun onCancel() {}
            })
            fragment.show(requireActivity())
            // Returning false stops the caller for now. The only way forward is the auth callback.
            return false
        }
    }
    // Here an empty or unparsable amount gives null, which skips the price check entirely.
    val targetAmount1 = if (!TextUtils.isEmpty(amount)) {
        try {
            originalAmount.subtract(BigDecimal(amount))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    } else {
        null
    }
    val lowestPrice1 = lowestPrice

    // A reduction larger than lowestPrice needs authorization: originalAmount 100 and amount 70
    // give 30, which exceeds a lowestPrice of 20.
    if (lowestPrice1 != null && targetAmount1 != null && lowestPrice1.compareTo(targetAmount1) < 0) {
        showWarning(
            getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.lowest_price_warning, "" + lowestPrice.toString(), NumberUtil.dcm2String(targetAmount1))
        )
        val fragment = AuthDialogFragment.newInstance(222223)
        fragment.setAuthValue(defaultLimit)
        val targetAmount2 = if (!TextUtils.isEmpty(amount)) {
            try {
                originalAmount.subtract(BigDecimal(amount))
            } catch (e: Exception) {
                e.printStackTrace()
                BigDecimal.ZERO
            }
        } else {
            BigDecimal.ZERO
        }
        fragment.setAmount(targetAmount2)
        fragment.setAuthListener(object : AuthDialogFragment.AuthListener {
            override fun onAuthSuccess(cashier: SdkCashier) {
                this@checkCashierDiscountAndPriceAuth.lowestDiscount = cashier.lowestDiscount
                lowestPrice = cashier.lowestPrice
                val isSuccess = callback(discountMode, typedDiscount, amount, true)
                if (isSuccess) {
                    requireActivity().onBackPressed()
                    afterDiscountSet(discountMode)
                }
            }

            override fun onCancel() {}
        })
        fragment.show(requireActivity())
        return false
    }

    return true
}

/**
 * Adds up the amounts that cannot be discounted or repriced, then takes them from the absolute
 * totalAmount. For a total of 100 with a 20 fixed-price item, the discountable part is 80, or 100
 * when AppConfig.includeFixedPrice is set. The modifiable part stays 80 either way.
 */
fun calculateAmountAboutDiscount(sellingData: SellingData): AmountBreakdown {
    AppLog.i("KKKKK caculateAmountAboutDiscount")
    var cannotDiscountAmount: BigDecimal
    var cannotModifyAmount: BigDecimal
    cannotModifyAmount = BigDecimal.ZERO
    cannotDiscountAmount = cannotModifyAmount
    for (p in sellingData.products) {
        val product = p.sdkProduct
        // Items that are not discounted or that have a virtual fixed price are excluded, unless a
        // CUSTOMER_PASS_PRODUCT_DISCOUNT already applies to them.
        if ((product.isDisableDiscountProduct || product.isVirtualFixPriceProduct) && !p.discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            AppLog.i("KKKKKK product = " + product.name + ", amount = " + p.amount)
            if (!AppConfig.includeFixedPrice) cannotDiscountAmount = cannotDiscountAmount.add(p.amount)
            cannotModifyAmount = cannotModifyAmount.add(p.amount)
        } else {
            // Priced tags that do not take part in the discount are excluded per unit. A tag
            // priced 2 on a quantity of 3 adds 6.
            if (CollectionUtil.isNotEmpty(p.tags)) {
                var allTagPrice = BigDecimal.ZERO
                for (r in p.tags) {
                    val price = NumberUtil.parseDecimal(r.attributeValue)
                    if (price.compareTo(BigDecimal.ZERO) != 0 && !r.enjoyDiscount()) {
                        allTagPrice = allTagPrice.add(price.multiply(p.qty))
                    }
                }
                AppLog.i("allTagPrice = $allTagPrice")
                cannotDiscountAmount = cannotDiscountAmount.add(allTagPrice)
                cannotModifyAmount = cannotModifyAmount.add(allTagPrice)
            }
        }
    }
    // Unless AppConfig.serviceFeeExcluded is set, the service fee and its tax are excluded from
    // both the discountable and the modifiable amount.
    if (!AppConfig.serviceFeeExcluded) {
        val discountResult = sellingData.discountResult
        if (discountResult != null) {
            cannotDiscountAmount = cannotDiscountAmount.add(discountResult.serviceFee)
            cannotDiscountAmount = cannotDiscountAmount.add(discountResult.serviceTaxFee)
            cannotModifyAmount = cannotModifyAmount.add(discountResult.serviceFee)
            cannotModifyAmount = cannotModifyAmount.add(discountResult.serviceTaxFee)
        }
    }
    val canDiscountAmount = sellingData.totalAmount.abs().subtract(cannotDiscountAmount)
    val canModifyAmount = sellingData.totalAmount.abs().subtract(cannotModifyAmount)
    AppLog.i("KKKKKK cannotDiscountAmount = $cannotDiscountAmount, canDiscountAmount = $canDiscountAmount")
    return AmountBreakdown(canDiscountAmount, cannotDiscountAmount, canModifyAmount, cannotModifyAmount)
}
