/*
 * Runs the pay screen's OK key for PayFragment. handleOK walks a long chain of checks: device
 * support, amounts, invoices, discount and price limits, permissions, shopping cards and
 * passwords. Many of these show a dialog and return early, and the dialog's callback calls
 * onKeyInput("OK") to run the chain again. Once the checks pass, control goes to one of several
 * paths: a third-party card helper, an online path (scanner, QR code, face pay, swing card or
 * debt), a table-linked only-pay, a PAX terminal activity, or the card-pay HTTP request followed
 * by startCheckout. Card-pay responses are kept in the file-level cardPayResultMap, which is
 * cleared before each request and read by attachCarPayResult. Face pay shares facePayCallBack and
 * faceResult between initFacePay, handleFacePay and createFacePayCallBack.
 */
@file:JvmName("CheckoutPayKt")

package cn.valririo.www.valririo_pos_android_new.activity.checkout

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import cn.valririo.www.hardware.payment_equipment.PayData
import cn.valririo.www.valririo_pos_android_new.base.BaseExtPayActivity
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import config.BuildConfig
import callback.DataSyncCallback
import cn.leapad.valririo.checkout.vo.DiscountType
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.fjInvoice.FjInvoiceUtil
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.PayResponse
import cn.valririo.www.mo.PayScanRequest
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerPasswordDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.debt.PopDebtPayConfirmation
import cn.valririo.www.valririo_pos_android_new.activity.main.QrCodeFragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.util.AsyncTaskRunner
import app.payment.TableLinkedPayments
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.CustomerPasswordCheck
import cn.valririo.www.util.DeviceConfig
import cn.valririo.www.util.NumUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.SdkVersion
import cn.valririo.www.wxfacepay.FacePayCallBack
import com.android.volley.Response
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import drivepay.DrivePayHelper
import u.EventManager
import app.invoice.InvoiceService
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import logger.AppLogger
import logging.AppLog
import app.settings.ErrorMessages
import app.settings.HangOrderApi
import api.ApiConfig
import api.ApiRequest
import onlinepay.OnlinePayQueryManager
import app.overseas.OverseasPayUtil
import pay.CardPayHelper
import pay.FacePayHelper
import db.CashierAuth
import resource.ResourceHelper
import app.belrero.SalesDataService
import app.checkout.SellingManager
import app.checkout.ThirdPartyCouponHelper
import invoice.TicketVoidApi
import app.flowsearch.ShoppingCardSelector
import update.VersionUpdateDialog
import version.VersionUtil

/**
 * Holds card-pay responses at file level, so it lives as long as the process and not the fragment.
 * submitCardPay clears it before each request, and a successful response is stored under the first
 * card item's cardNo.
 */
val cardPayResultMap = HashMap<String, PayResponse>()

/**
 * Copies both order numbers from the map's first value onto the payment. When the map is empty,
 * the payment's existing fields stay as they are.
 */
fun SdkTicketPayment.attachCarPayResult() {
    if (cardPayResultMap.isNotEmpty()) {
        val payResponse = cardPayResultMap.values.first()
        localOrderNo = payResponse.localOrderNo
        externalOrderNo = payResponse.externalOrderNo
    }
}

/**
 * Returns the method of the first pay line marked isCardPay, or null when no line is. Callers
 * treat null as "no card pay" and reset the coupon state.
 */
private fun PayFragment.findFirstCardPayMethod(): SdkCustomerPayMethod? {
    for (payItem in payItems) {
        val method = payItem.payMethod
        if (method.isCardPay) {
            return method
        }
    }
    return null
}

/**
 * Builds one request entry per usable card line. Lines with a null or empty cardNo, or an amount
 * of zero or less (a null amount counts as zero), are skipped. A non-null inputCode replaces
 * cardNo as the code, and a null payCode falls back to the method's code. As a side effect,
 * changeBase becomes the sum of the kept amounts. For example, lines (A, 30), (B, 0) and (C, 20)
 * give two entries and a changeBase of 50.
 */
private fun PayFragment.buildCardPayItems(payMethod: SdkCustomerPayMethod): List<Map<String, Any?>> {
    val payItemArray = ArrayList<Map<String, Any?>>(cardPayItems.size)
    var totalPayItemAmount = BigDecimal.ZERO
    for (payItem in cardPayItems) {
        var cardPayCode: String? = payItem.cardNo
        val amount = payItem.amount ?: BigDecimal.ZERO
        if (cardPayCode.isNullOrEmpty() || amount.compareTo(BigDecimal.ZERO) <= 0) {
            continue
        }

        val enteredCode = payItem.inputCode
        if (enteredCode != null) {
            cardPayCode = enteredCode
        }

        payItemArray.add(
            hashMapOf<String, Any?>(
                "code" to cardPayCode,
                "payAmount" to amount,
                "paymethodCode" to (payItem.payCode ?: payMethod.code)
            )
        )
        totalPayItemAmount = totalPayItemAmount.add(amount)
    }
    // validateCardPayItems and the totalAmount field of submitCardPay's request body both read
    // this value, so buildCardPayItems must run before either uses it.
    changeBase = totalPayItemAmount
    return payItemArray
}

/**
 * Returns null after showing the reason when the card lines can't be used, and returns the built
 * entries otherwise. No usable lines, or a non-positive total, reopens the card pay view.
 */
private fun PayFragment.validateCardPayItems(payMethod: SdkCustomerPayMethod): List<Map<String, Any?>>? {
    val payItemArray = buildCardPayItems(payMethod)
    if (payItemArray.isEmpty() || changeBase.compareTo(BigDecimal.ZERO) <= 0) {
        showCardPay(payMethod, false)
        return null
    }

    val remainAmount = getRemainingPayAmount(payMethod)
    // A remaining amount of zero is rejected before the equality test below, so a zero charge
    // never reaches the request.
    if (remainAmount.signum() == 0) {
        showWarning(getString(R.string.amount_cannot_be_zero_ph, payMethod.showName))
        return null
    }
    // A positive remaining amount must equal the card total exactly, compared with compareTo so
    // that scale is ignored. With 50 remaining, a card total of 45 or 55 shows the balance toast
    // and reopens card pay, while 50.00 passes.
    if (remainAmount.compareTo(BigDecimal.ZERO) > 0 && changeBase.compareTo(remainAmount) != 0) {
        showToast(R.string.lack_of_balance)
        showCardPay(payMethod, false)
        return null
    }
    return payItemArray
}

/**
 * Returns true when handleOK must stop, either because an error was shown or because validation
 * failed. It returns false when there is no card line or when autoSelectPay shows the card pay
 * already went through. It repeats the checks of submitCardPay without the network check and
 * without the request.
 */
private fun PayFragment.validateCardPay(): Boolean {
    val payMethod = findFirstCardPayMethod() ?: run {
        resetCouponState()
        return false
    }
    if (autoSelectPay) {
        return false
    }
    val payMethodCode = payMethod.code ?: 0
    if (payMethodCode == 0) {
        showToast(R.string.request_error)
        return true
    }
    // A coupon picked for a different pay method code is cleared before the card lines are
    // validated.
    if (couponSelectedIndex != null && couponSelectedIndex != payMethodCode) {
        resetCouponState()
    }
    return validateCardPayItems(payMethod) == null
}

/**
 * Finds the first pay line whose device pay this build can't handle, warns with that method's name
 * and returns false. Local serial card pay, code -2009 when it is online, and supported
 * third-party codes are all allowed. For codes outside the third-party set, any online method
 * counts as supported.
 */
fun PayFragment.checkDevicePaySupported(): Boolean {
    val unsupportedPayInfo = payItems.firstOrNull {
        val method = it.payMethod
        method.isDevicePay &&
                !SdkCustomerPayMethod.isLocalSerialCardPay(method.code) &&
                !(method.code == -2009 && method.isOnlinePay) &&
                if (AppState.thirdPartyPayCodes.contains(method.code)) {
                    !AppState.supportsThirdPartyPay(BuildConfig.HAS_THIRD_PARTY_PAY, method)
                } else {
                    !method.isOnlinePay
                }
    }
    val method = unsupportedPayInfo?.payMethod
    if (method != null) {
        showWarning(getString(R.string.device_payment_not_supported_in_current_version, method.displayName))
        return false
    }
    return true
}

/**
 * Checks the total of all pay lines against the amount due. When an isMeiTuanMaiDanPayMethod line
 * exists, that pay must already be recorded in thirdPartyPayment, and its amount becomes the
 * amount due.
 */
private fun PayFragment.checkPaymentAmounts(): Boolean {
    val meituanMaiDanPayInfo = payItems.firstOrNull { it.payMethod.isMeiTuanMaiDanPayMethod }
    if (meituanMaiDanPayInfo != null) {
        // With no recorded amount, a warning is shown, that pay is started, and OK stops. The
        // re-run after it is recorded then passes this point.
        if (sellingData.thirdPartyPayment == null) {
            showWarning("请先使用美团买单")
            MeiTuanMaiDanHelper.startPay(this, meituanMaiDanPayInfo.payMethod.code)
            return false
        }
        // A recorded amount above totalAmount2 stops OK without any message.
        if ((sellingData.thirdPartyPayment as BigDecimal) > totalAmount2) {
            return false
        }
    }
    val needPayAmount = if (meituanMaiDanPayInfo != null) {
        (sellingData.thirdPartyPayment as? BigDecimal) ?: totalAmount2
    } else {
        totalAmount2
    }
    // The paid amount is receivedAmount plus every line's money. difference is paid minus due, so
    // a negative value means a shortfall.
    var paidAmount = receivedAmount
    for (payInfo in payItems) {
        paidAmount = paidAmount.add(payInfo.money)
    }
    val difference = paidAmount.subtract(needPayAmount)
    val tolerance = NumUtil.AMOUNT_TOLERANCE
    // paymentEnough allows a shortfall of up to the tolerance. With tolerance t, a difference of
    // exactly -t still counts as enough.
    if (!checkZeroAmountPayments(difference.compareTo(tolerance.negate()) >= 0)) {
        return false
    }
    // A shortfall beyond the tolerance is rejected only when both the amount due and the sale
    // amount are positive, so zero or refund sales skip this rule.
    if (needPayAmount.compareTo(BigDecimal.ZERO) > 0 && sellingData.amount.compareTo(BigDecimal.ZERO) > 0
        && difference.compareTo(BigDecimal.ZERO) < 0 && difference.abs().compareTo(tolerance) > 0
    ) {
        showToast(R.string.ticket_money_less)
        return false
    }
    // An overpayment beyond the tolerance needs a line with code 1, otherwise the change is
    // refused.
    if (difference.compareTo(tolerance) > 0) {
        if (payItems.none { it.payMethod.code == 1 }) {
            showToast(R.string.pay_method_cannot_change)
            return false
        }
    }
    return true
}

/**
 * Rejects a zero-amount line of code 2, or of an online method other than coupon or
 * isMeiTuanMaiDanPayMethod. This applies only while the amount is unedited and no online pay has
 * succeeded. A zero line is still accepted when the payment is enough, the pay isn't complete, no
 * other non-coupon line is positive, and some other source covers the sale.
 */
private fun PayFragment.checkZeroAmountPayments(paymentEnough: Boolean): Boolean {
    if (!amountEdited && !onlinePaySuccess) {
        val zeroPayInfo = payItems.firstOrNull {
            it.money.signum() == 0 && (it.payMethod.code == 2
                    || it.payMethod.isOnlinePay && !it.payMethod.isCouponPay && !it.payMethod.isMeiTuanMaiDanPayMethod)
        } ?: return true
        if (paymentEnough && !isPayComplete()) {
            val noPositivePay = payItems.none {
                it.money.compareTo(BigDecimal.ZERO) > 0 && !it.payMethod.isCouponPay
                        && !it.payMethod.isMeiTuanMaiDanPayMethod
            }
            if (noPositivePay) {
                // In free-order mode the prepay amount is tested instead of totalAmount2. For
                // example, a zero online line with prepayAmount 20 returns true.
                if ((if (freeOrderMode != 0) prepayAmount else totalAmount2).compareTo(BigDecimal.ZERO) > 0
                    || prepaidCardAmount.compareTo(BigDecimal.ZERO) > 0
                ) {
                    return true
                }
                // The remaining sources are tried one by one: extra payment, coupon discount,
                // money from points, subsidy, and point discount. Any positive value accepts the
                // zero line. If none is positive, the warning below names the zero line.
                val extraPayAmount = extraPayment?.amount ?: BigDecimal.ZERO
                if (extraPayAmount.compareTo(BigDecimal.ZERO) > 0) {
                    return true
                }
                val usedCouponDiscountMoney =
                    sellingData.discountResult?.usedCouponDiscountMoney ?: BigDecimal.ZERO
                if (usedCouponDiscountMoney.compareTo(BigDecimal.ZERO) > 0) {
                    return true
                }
                if (AppState.sellingManager.state.appliedMoneyFromPoint.compareTo(BigDecimal.ZERO) > 0
                    || subsidyAmount.compareTo(BigDecimal.ZERO) > 0
                    || sellingData.pointDiscountAmount.compareTo(BigDecimal.ZERO) > 0
                ) {
                    return true
                }
            }
        }
        showWarning(getString(R.string.selected_payment_amount_zero_hint, zeroPayInfo.payMethod.displayName))
        return false
    }
    return true
}

/**
 * Returns true when submitCardPay took over, because it sent a request or showed an error.
 * Otherwise it starts checkout, resets the pay state if startCheckout fails, and returns false.
 */
fun PayFragment.continueCheckoutAfterOnlinePaySuccess(): Boolean {
    if (submitCardPay()) {
        return true
    }
    if (!startCheckout()) {
        resetPayState()
    }
    return false
}

/**
 * Returns true when the card path handled OK: the request was queued, the network was missing, or
 * an error was shown. It returns false, so the caller goes on to startCheckout, when there is no
 * card line or when autoSelectPay shows the card pay already succeeded.
 */
private fun PayFragment.submitCardPay(): Boolean {
    val payMethod = findFirstCardPayMethod() ?: run {
        resetCouponState()
        return false
    }
    if (autoSelectPay) {
        return false
    }
    if (!checkNetworkAvailable()) {
        return true
    }
    val payMethodCode = payMethod.code ?: 0
    if (payMethodCode == 0) {
        showToast(R.string.request_error)
        return true
    }
    if (couponSelectedIndex != null && couponSelectedIndex != payMethodCode) {
        resetCouponState()
    }
    // Validation must run before the body is built, because it sets changeBase, which is sent as
    // totalAmount.
    val payItemArray = validateCardPayItems(payMethod) ?: return true
    // Clearing here stops a response from an earlier attempt from being attached to this ticket.
    cardPayResultMap.clear()

    val url = "${ApiConfig.baseUrl}/payment/card/pay"
    // The ticket uid is the paymentId. The stored account credentials go in the body together with
    // the per-card entries.
    val bodyMap = hashMapOf<String, Any?>(
        "paymentId" to AppState.sellingManager.ticketUid,
        "paymethodCode" to payMethodCode,
        "account" to AppState.valririoAccount.account,
        "password" to AppState.valririoAccount.password,
        "payChannelInfos" to payItemArray,
        "totalAmount" to changeBase
    )
    hideLoading()
    disablePayViews()
    // Without a BaseActivity there is nowhere to register the pending tag, so the views disabled
    // just above are restored through resetPayState and no request is sent.
    val baseActivity = activity as? BaseActivity
    if (baseActivity == null) {
        dismissLoading()
        resetPayState()
        showToast(R.string.request_error)
        return true
    }
    val request = ApiRequest(url, bodyMap, PayResponse::class.java, url)
    // The tag is added before the request is queued, and each listener removes it first, whatever
    // the outcome.
    baseActivity.addPendingTag(url)
    request.setSuccessListener(Response.Listener<ApiRespondData<PayResponse>> { respondData ->
        baseActivity.removePendingTag(url)
        // Only a successful response with payStatus 3 counts as paid. Any other status is handled
        // like an error, using the response's allErrorMessage when there is one.
        if (respondData?.isSuccess == true && 3 == respondData.result.payStatus) {
            // Setting autoSelectPay makes the later calls to submitCardPay and validateCardPay
            // return false. startCheckout can then finish the sale without charging the cards
            // again.
            autoSelectPay = true
            val payResponse = respondData.result
            cardPayResultMap[cardPayItems[0].cardNo] = payResponse
            // An empty localOrderNo falls back to the ticket uid, so attachCarPayResult always has
            // a value to copy.
            if (TextUtils.isEmpty(payResponse.localOrderNo)) {
                payResponse.localOrderNo = AppState.sellingManager.ticketUid.toString()
            }
            dismissLoading()
            // Builds "displayName:card1;card2;" and then drops the trailing ';'. For example, two
            // cards A and B give "Name:A;B".
            val allItemPayMsg = StringBuilder(256).apply {
                append(payMethod.displayName).append(':')
                for (cardPayItem in cardPayItems) {
                    append(cardPayItem.cardNo).append(';')
                }
            }
            if (allItemPayMsg.isNotEmpty()) {
                allItemPayMsg.deleteCharAt(allItemPayMsg.length - 1)
                if (TextUtils.isEmpty(AppState.sellingManager.state.payRemark)) {
                    AppState.sellingManager.state.payRemark = allItemPayMsg.toString()
                } else {
                    // The card text is appended straight after any existing remark, with no
                    // separator.
                    AppState.sellingManager.state.payRemark += allItemPayMsg.toString()
                }
                payCallback?.setPayRemark(AppState.sellingManager.state.payRemark)
            }
            if (!startCheckout()) {
                resetPayState()
            }
            return@Listener
        }
        // On a refused payment the entered card lines are cleared, so the operator enters them
        // again. The network error path below keeps them.
        autoSelectPay = false
        dismissLoading()
        val errorMsg = respondData?.allErrorMessage ?: getString(R.string.request_error)
        showWarning(errorMsg)
        adyenPending = false
        keyboardFragment.reset()
        resetPayState()
        cardPayItems.clear()
    })
    request.setErrorListener(Response.ErrorListener {
        baseActivity.removePendingTag(url)
        autoSelectPay = false
        dismissLoading()
        showWarning(ApiRespondData.getVolleyErrorString(it))
        adyenPending = false
        keyboardFragment.reset()
        resetPayState()
    })
    // Returns true at once. The checkout continues only from the success listener.
    ManagerApp.getRequestQueue().add(request)
    return true
}

/**
 * OK-key handler. Many branches show a dialog and stop, and on success the dialog re-enters
 * through onKeyInput("OK") or onKeyInput("OK"). Every check below must therefore give the same
 * answer when run again. The result is true only when a customer refresh or password dialog takes
 * over, or on a guarded fast click.
 */
fun PayFragment.handleOK(): Boolean {
    // While this flag is set, OK does nothing. It is set further down once the first checks pass,
    // and it is cleared again in several callbacks and error paths.
    if (adyenPending) {
        return false
    }
    if (SellingManager.busy) {
        return false
    }
    if (isBusy()) {
        return false
    }
    // This runs before the flag is set, so rejecting an unsupported device pay leaves the flag as
    // it was.
    if (!checkDevicePaySupported()) {
        return false
    }
    adyenPending = true
    // Both flags are reset on every pass. The face pay branch sets them again.
    isSplitPayment = false
    isPrepaying = false

    if (interceptOk()) {
        return false
    }

    // The limit check runs on every pass, including re-entries from dialogs.
    if (!checkPayMethodLimits()) {
        return false
    }

    // A debt or change repayment (hidden/exempt) goes on past OK to handleDebtOperations.
    if (!checkoutState.isHiddenOrExempt() && !isPayAllowed()) {
        return false
    }

    // The exchange difference is only computed while the pay is incomplete. Otherwise it stays
    // zero, which the zero-amount check reads as paymentEnough.
    var exchangeDiffAmount = BigDecimal.ZERO
    if (AppState.sellingManager.isExchangeMode() && !isPayComplete()) {
        exchangeDiffAmount = getExchangeDiffAmount()
    }

    // Exchange mode replaces the full amount check with the zero-amount check driven by the
    // difference's sign.
    if (AppState.sellingManager.isExchangeMode()) {
        if (!checkZeroAmountPayments(exchangeDiffAmount.signum() >= 0)) {
            return false
        }
    } else if (!checkPaymentAmounts()) {
        return false
    }

    // Because dialogs re-enter OK, this event is recorded once for each pass that gets this far.
    EventManager.getInstance().record(11000002L, sellingData.customer)
    EventManager.getInstance().flush()

    // Each invoice dialog stops this pass. The re-run is expected to find the invoice or the check
    // result in place.
    if (FjInvoiceUtil.isEnabled() && sellingData.invoice == null) {
        showInvoiceDialog()
        return false
    }
    if (TicketVoidApi.isEnabled() && cn.valririo.www.app.AppConfig.isTaxFeeEnabled && needInvoiceCheck()) {
        showInvoiceCheck(null)
        return false
    }
    if (InvoiceService.isEnabled() && cn.valririo.www.app.AppConfig.isTaxFeeEnabled) {
        // A deposit in free-order mode is refused when the items mix tax types.
        if (freeOrderMode != 0 && InvoiceService.hasMixedTax(AppState.sellingManager.state.items)) {
            showToast(R.string.mix_tax_type_forbit_receive_the_deposit)
            return false
        }
        val ticketType = AppState.sellingManager.saleMode
        // The tax check applies to sale mode 1, or to sale mode 13 when in free-order mode.
        if ((ticketType == 1 || (freeOrderMode != 0 && ticketType == 13)) && needTaxCheck()) {
            showTaxCheck(null)
            return false
        }
    }
    // Pending hang orders are deleted first, and this pass ends here. requestCounter starts at the
    // number of delete calls issued under the shared tag.
    if (CollectionUtil.isNotEmpty(hangOrderIds)) {
        showLoading("删除挂单中...")
        val size = hangOrderIds.size
        requestCounter = AtomicInteger(size)
        for (hangOrderId in hangOrderIds) {
            // The ids are dereferenced with !!, so a null id in the list throws here.
            HangOrderApi.deleteHangOrderTemp(hangOrderId!!, getLogTag() + "delHangOrderTemp")
        }
        addPendingTag(getLogTag() + "delHangOrderTemp")
        return false
    }
    // Only the first two pay lines are counted, so payItems must not be empty here. The sum must
    // be within cashback of originalAmount in either direction. For example, with
    // originalAmount 100 and cashback 0.01, a sum of 99.98 is rejected.
    if (!isOnlyPay() && freeOrderMode == 0) {
        val firstPay = payItems[0].money
        var secondPay = BigDecimal.ZERO
        if (payItems.size > 1) {
            secondPay = payItems[1].money
        }

        // The received amount counts the first two lines, prepaid card, subsidy and extra amounts.
        // In exchange mode the exchange extra is added only while the pay is incomplete.
        val extraAmount = getExtraAmount()
        var checkReceivedAmount =
            firstPay.add(secondPay).add(prepaidCardAmount).add(subsidyAmount).add(extraAmount)

        AppLog.i("firstPay=${firstPay}secondPay=${secondPay}prepaidCardAmount=${prepaidCardAmount}firstOriginalAmount=${originalAmount}cashback${cashback}")
        val payComplete = isPayComplete()
        if (AppState.sellingManager.isExchangeMode() && !payComplete) {
            checkReceivedAmount = checkReceivedAmount.add(getExchangeExtraAmount())
        }
        AppLog.i("firstPayadd=${firstPay.add(secondPay).add(prepaidCardAmount)}")
        AppLog.i("checkReceivedAmount=${checkReceivedAmount}")

        if (!payComplete && ((checkReceivedAmount.subtract(originalAmount) > cashback) || (originalAmount.subtract(
                checkReceivedAmount
            ) > cashback))
        ) {
            showWarningDialog(
                getString(R.string.checkout_check),
                getString(R.string.checkout_check_desc)
            )
            return false
        }

        // A discount below the delivery amount is refused with the discount-check dialog.
        if (discount < deliveryAmount) {
            showWarningDialog(
                getString(R.string.discount_check),
                getString(R.string.discount_check_desc)
            )
            return false
        }
    }

    // When the order discount is exactly 100, the basket items are searched for an ENTIRE_DISCOUNT
    // composite whose discount isn't 100. The first one found becomes realDiscount and ends the
    // search. For example, if only the second item has such a composite at 90, realDiscount is 90.
    var realDiscount = discount
    if (realDiscount.compareTo(NumUtil.HUNDRED) == 0) {
        val discountResult = sellingData.discountResult
        if (discountResult != null) {
            for (discountBasketItem in discountResult.discountBasketItems) {
                var finishWeightDiscount = false
                val discountComposites = discountBasketItem.groupDiscountComposites()
                if (CollectionUtil.isNotEmpty(discountComposites)) {
                    val orderDiscountComposite = discountComposites.firstOrNull {
                        it != null &&
                                (it.discount.compareTo(NumUtil.HUNDRED) != 0) &&
                                (it.discountType == DiscountType.ENTIRE_DISCOUNT)
                    }
                    if (orderDiscountComposite != null) {
                        realDiscount = orderDiscountComposite.discount
                        finishWeightDiscount = true
                    }
                }
                if (!finishWeightDiscount) {
                    if (realDiscount.compareTo(NumUtil.HUNDRED) != 0) {
                        break
                    }
                } else if (realDiscount.compareTo(NumUtil.HUNDRED) != 0) {
                    break
                }
            }
        }
    }
    // A lowest discount above realDiscount needs authorization. On success the authorizing
    // cashier's limits replace both lowestDiscount and lowestPrice, and OK runs again. Cancel
    // leaves everything as it is.
    if (lowestDiscount != null) {
        val lowestDiscountValue = BigDecimal(lowestDiscount)
        val currentDiscountValue = realDiscount
        if (lowestDiscountValue > currentDiscountValue) {
            showWarning(
                getString(
                    R.string.lowest_discount_warning,
                    "" + lowestDiscount.toString(),
                    NumUtil.dcm2String(discount)
                )
            )
            val authDialog =
                AuthDialogFragment.newInstance(222222L)
            authDialog.setAmount(realDiscount)
            authDialog.setAuthListener(object : AuthDialogFragment.AuthListener {
                override fun onAuthSuccess(sdkCashier: SdkCashier) {
                    lowestDiscount = sdkCashier.lowestDiscount
                    lowestPrice = sdkCashier.lowestPrice
                    onKeyInput("OK")
                }

                override fun onCancel() {
                }
            })
            authDialog.show(this)
            return false
        }
    }

    if (!checkPriceLimits()) {
        return false
    }

    // realAmount = originalAmount - originalAmount × discount / 100. Dividing by 100 always
    // terminates, so the divide can't throw. For example, an original of 200 with discount 10
    // gives 180.
    var realAmount = originalAmount
    realAmount = realAmount.subtract(
        originalAmount.multiply(discount).divide(NumUtil.HUNDRED)
    )
    val lowestPriceValue = lowestPrice
    // When this comparison with lowestPrice hits, a warning and a second authorization dialog are
    // shown. It follows the same re-entry pattern as the discount check above.
    if (lowestPriceValue != null && lowestPriceValue.compareTo(realAmount) < 0) {
        showWarning(
            getString(
                R.string.lowest_price_warning,
                "" + lowestPrice.toString(),
                NumUtil.dcm2String(realAmount)
            )
        )
        val authDialog =
            AuthDialogFragment.newInstance(222223L)
        authDialog.setAmount(realAmount)
        authDialog.setAuthListener(object : AuthDialogFragment.AuthListener {
            override fun onAuthSuccess(sdkCashier: SdkCashier) {
                lowestPrice = sdkCashier.lowestPrice
                lowestDiscount = sdkCashier.lowestDiscount
                onKeyInput("OK")
            }

            override fun onCancel() {
            }
        })
        authDialog.show(this)
        return false
    }
    // Local serial card pay comes with limits. It is not allowed on returns or edited amounts.
    // There must be exactly one such line and at most two lines in all. The other line may not be
    // online, device or third-party pay.
    val localSerialPayItems = payItems.filter {
        SdkCustomerPayMethod.isLocalSerialCardPay(it.payMethod.code)
    }
    if (localSerialPayItems.isNotEmpty()) {
        if (isReturnGoods || amountEdited) {
            showToast(R.string.online_payment_is_not_allowed_for_returns)
            return false
        } else if (localSerialPayItems.size != 1 || payItems.size > 2) {
            showToast(R.string.payment_can_not_combine)
            return false
        } else if (payItems.any {
                !SdkCustomerPayMethod.isLocalSerialCardPay(it.payMethod.code) &&
                        (it.payMethod.isOnlinePay ||
                                it.payMethod.isDevicePay ||
                                (AppState.thirdPartyPayCodes.contains(it.payMethod.code)))
            }) {
            showToast(R.string.payment_can_not_combine)
            return false
        }
    }

    // Each line's method is checked in turn, and the first failing line stops OK. A code 0 line on
    // a refund with nothing payable skips the permission, overseas and tip checks.
    for (i in payItems.indices) {
        val payMethod = payItems[i].payMethod
        if (payMethod.code == 0 && hasRefund()) {
            if (getPayableAmount().compareTo(BigDecimal.ZERO) <= 0) {
                continue
            }
        }
        // When the cashier lacks permission for the method, another cashier can authorize. That
        // cashier becomes the current cashier and OK runs again.
        if (!CashierAuth.instance.hasPermission(payMethod.code, cashier)) {
            val authDialog = AuthDialogFragment.newInstance(
                -1L,
                getString(R.string.current_cashier_not_allow_payment, payMethod.displayName),
                getString(R.string.the_way_cashier_payment_auth)
            )
            authDialog.setAuthListener(object : AuthDialogFragment.AuthListener {
                override fun onAuthSuccess(sdkCashier: SdkCashier) {
                    cashier = sdkCashier
                    onKeyInput("OK")
                }

                override fun onCancel() {
                }
            })
            authDialog.show(this)
            return false
        }

        // 海外支付校验，是否有服务的判断
        if (OverseasPayUtil.isOverseasOrLandiMode()) {
            // A null result means availability isn't known yet. The service is then checked
            // asynchronously, and OK is re-run only when the check succeeds. False means there is
            // no service.
            val serviceAvailable = OverseasPayUtil.resolveOverseasPayment(payMethod)
            if (serviceAvailable == null) {
                showLoading(R.string.verifying)
                OverseasPayUtil.checkOverseaStatus(
                    payMethod,
                    payItems[i].money,
                    object : DataSyncCallback {
                        override fun success() {
                            dismissLoading()
                            resetPayState()
                            onKeyInput("OK")
                            adyenPending = false
                        }

                        override fun error(msg: String?) {
                            dismissLoading()
                            showWarning(msg ?: getString(R.string.http_error_pay))
                            resetPayState()
                            adyenPending = false
                        }
                    })
                return false
            } else if (!serviceAvailable) {
                val simpleWarningDialogFragment = SimpleWarningDialogFragment.newInstance(
                    R.string.no_overseas_payment_services
                )
                simpleWarningDialogFragment.setAutoDismiss(true)
                simpleWarningDialogFragment.show(this)
                return false
            }
        }
        // A non-empty tipMsg on the method shows that tip and stops this pass.
        if (!TextUtils.isEmpty(payMethod.tipMsg)) {
            val simpleWarningDialogFragment =
                SimpleWarningDialogFragment.newInstance(payMethod.tipMsg)
            simpleWarningDialogFragment.setAutoDismiss(true)
            simpleWarningDialogFragment.show(this)
            return false
        }
    }

    // Shopping card checks run when something is due or no third-party coupon payment exists.
    // Codes 2 and 19 need a customer, otherwise the customer search is opened.
    if (totalAmount2.signum() > 0 || ThirdPartyCouponHelper.getCouponPayment(sellingData.discountResult) == null) {
        for (i in payItems.indices) {
            val payItem = payItems[i]
            val payMethod = payItem.payMethod
            if (sellingData.customer == null) {
                if ((payMethod.code == 2) || (payMethod.code == 19)) {
                    ShoppingCardSelector.openCustomerSearch(activity as BaseActivity)
                    return false
                }
            } else {
                if (payMethod.code == 19) {
                    // With no card costs loaded yet, they are loaded first and OK stops.
                    if (CollectionUtil.isEmpty(cardCosts)) {
                        preShoppingCardPay()
                        return false
                    }
                    // The code 19 amount may not exceed the sum of the card cost balances or
                    // maxShoppingCardAmount. For example, balances of 30 and 20 allow at most 50,
                    // so a line of 60 warns with 50.
                    val mainCardPayAmount = payItem.money
                    var zengSongAmount = BigDecimal.ZERO
                    cardCosts?.let {
                        for (shoppingCardCost in it) {
                            zengSongAmount = zengSongAmount.add(shoppingCardCost.balance)
                        }
                    }
                    if (mainCardPayAmount.compareTo(zengSongAmount) > 0) {
                        showWarning(
                            getString(
                                R.string.shopping_card_balance_warn,
                                NumUtil.dcm2String(zengSongAmount)
                            )
                        )
                        return false
                    }
                    if (mainCardPayAmount.compareTo(maxShoppingCardAmount) > 0) {
                        showWarning(
                            getString(
                                R.string.exceed_max_shopping_card_amount,
                                NumUtil.dcm2String(maxShoppingCardAmount)
                            )
                        )
                        return false
                    }
                }
            }
        }
    }

    // A negative discount is refused. The message shows debtOffset as the lower bound.
    if (discount.compareTo(BigDecimal.ZERO) < 0) {
        showWarning(
            "${ResourceHelper.getText(R.string.order_can_not_less_than)}${
                NumUtil.dcm2String(
                    debtOffset
                )
            }"
        )
        return false
    }

    // Change is read from the displayed text. In exchange mode the exchange difference is used
    // instead, and only while the pay is incomplete.
    val changeAmount = NumUtil.str2Decimal(changeTv.text.toString())
    if (AppState.sellingManager.isExchangeMode()) {
        if (!isPayComplete()) {
            if (exchangeDiffAmount.signum() == -1 && sellingData.amount > BigDecimal.ZERO) {
                showToast(R.string.ticket_money_less)
                return false
            } else if (exchangeDiffAmount.signum() == 1 && !canRefundOverpay()) {
                showToast(R.string.only_pay_refund_overpay_first)
                return false
            }
        }
    } else {
        // Negative change on a positive sale means the payment falls short. Positive change needs
        // a cash or check line to hand it out.
        if (changeAmount.signum() == -1 && sellingData.amount > BigDecimal.ZERO) {
            showToast(R.string.ticket_money_less)
            return false
        } else if (changeAmount.signum() == 1) {
            val hasCashPay: Boolean =
                payItems.any { it.payMethod.isCashPay || it.payMethod.isCheckPay }
            if (!hasCashPay) {
                showToast(R.string.pay_method_cannot_change)
                return false
            }
        }
    }

    // When price changes are limited, a discount above 100 is refused.
    if (AppConfig.limitModifyPrice && discount.compareTo(NumUtil.HUNDRED) > 0) {
        showToast(R.string.modify_price_limit)
        return false
    }

    // The member and password flow runs only when the discount view is shown and either the number
    // view is shown or the discount may change. Otherwise OK falls through to the customer input
    // at the end of this method.
    val isCanDiscountChange = (!AppState.sellingManager.state.priceLocked || (AppState.sellingManager.saleMode == 13))
    if (discountVisible && (numberVisible || isCanDiscountChange)) {
        // Adds up the positive lines with codes 2 and 19. A code 2 line also marks a password card
        // pay.
        var canPayShoppingCardAmount = BigDecimal.ZERO
        var hasShoppingCardPayRequest = false
        var hasPasswordCardPay = false
        for (i in payItems.indices) {
            val payItem = payItems[i]
            if ((payItem.payMethod.code == 2) || (payItem.payMethod.code == 19)) {
                if (payItem.money.compareTo(BigDecimal.ZERO) > 0) {
                    canPayShoppingCardAmount = payItem.money.add(canPayShoppingCardAmount)
                    hasShoppingCardPayRequest = true
                    if (payItem.payMethod.code == 2) {
                        hasPasswordCardPay = true
                    }
                }
            }
        }
        // With no such line, a product using the customer pass discount, or any positive subsidy,
        // still counts as a card pay request.
        if (!hasShoppingCardPayRequest) {
            for (product in sellingData.products) {
                val hasUse =
                    product.discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)
                if (hasUse) {
                    hasShoppingCardPayRequest = true
                }
            }
        }
        if (BigDecimal.ZERO.compareTo(subsidyAmount) < 0) {
            hasShoppingCardPayRequest = true
        }

        // While the customer needs refreshing, a search is started and OK returns true. The search
        // response has to restart checkout. Without a network it still returns true.
        if (!amountEdited && hasShoppingCardPayRequest && needRefreshCustomer()) {
            if (checkNetworkAvailable()) {
                showLoading(R.string.customer_refrush)
                val refrushCustomerUrl = getLogTag() + "searchCustomers"
                SalesDataService.searchCustomers(
                    "" + sellingData.customer.uid.toString(),
                    refrushCustomerUrl
                )
                addPendingTag(refrushCustomerUrl)
            }
            return true
        } else if (hasPasswordCardPay) {
            if (CustomerPasswordCheck.isPasswordMissing(
                    sellingData.customer,
                    DeviceConfig.isPasswordRequired()
                )
            ) {
                val simpleWarningDialogFragment =
                    SimpleWarningDialogFragment.newInstance(R.string.customer_without_password_stored_value_forbidden)
                simpleWarningDialogFragment.setAutoDismiss(true)
                simpleWarningDialogFragment.show(this)
                return false
            }
        }

        // When the amount is edited and returns aren't password-free, the customer pay
        // confirmation below is skipped.
        val passwordBags = amountEdited && !DeviceConfig.isReturnPasswordFree()
        // checkCustomerPayAmount returning false stops OK. From the dialog, neutral confirms and
        // re-runs OK, or cancels the customer pay. Confirm without data opens the customer detail,
        // and confirm with data turns on combined pay.
        if (hasShoppingCardPayRequest && canPayShoppingCardAmount.compareTo(BigDecimal.ZERO) > 0 && !isCustomerPayConfirmed() && sellingData.amount > BigDecimal.ZERO && !passwordBags) {
            if (!checkCustomerPayAmount(canPayShoppingCardAmount, object : BaseDialogFragment.DialogCallback {
                    override fun onCancel() {

                    }

                    override fun onNeutral() {
                        if (canConfirmCustomerPay()) {
                            setCustomerPayConfirmed(true)
                            onKeyInput("OK")
                        } else {
                            cancelCustomerPay()
                        }
                    }

                    override fun onConfirm(data: Intent?) {
                        if (data == null) {
                            ShoppingCardSelector.openCustomerDetail(
                                activity as BaseActivity,
                                sellingData.customer
                            )
                        } else if (!combinePayCb.isChecked) {
                            combinePayCb.performClick()
                        }
                    }
                })) {
                return false
            }
        }

        // A true result from validateCardPay means stop.
        // A sale without a member has no member pay to check: only a member's order applies its discount here.
        checkCustomerPay()
        if (validateCardPay())
            return false

        val loginMember = AppState.sellingManager.state.customer
        var isExchangeStoredValue = false
        // A stored-value exchange is assumed when passwords are required and a prepaid card
        // belongs to the logged-in member.
        if (DeviceConfig.isPasswordRequired()) {
            if (CollectionUtil.isNotEmpty(prepaidCards)) {
                if (loginMember != null) {
                    for (prepaidCardCost in prepaidCards) {
                        if (prepaidCardCost.customerUid == loginMember.uid) {
                            isExchangeStoredValue = true
                            break
                        }
                    }
                }
            }
        }

        // The pay is marked with or without customer card pay, which the password checks below
        // depend on.
        if (!hasShoppingCardPayRequest && !isExchangeStoredValue) {
            markWithoutCustomerCardPay()
        } else {
            markWithCustomerCardPay()
        }

        // Password prompts are skipped when the price isn't locked and no card amount is
        // requested.
        val skipPay = !AppState.sellingManager.state.priceLocked && (canPayShoppingCardAmount == BigDecimal.ZERO)
        // When a stored-value password is needed, the password dialog takes over and OK returns
        // true. A fast repeat click also returns true without a dialog. On success the need flag
        // is cleared and OK runs again.
        if (needStoredValuePassword() && (hasShoppingCardPayRequest || isExchangeStoredValue) && !skipPay) {
            if (ClickGuard.isFastClick()) {
                return true
            }

            disablePayViews()
            val callback: CustomerPasswordDialogFragment.Callback =
                object : CustomerPasswordDialogFragment.Callback {
                    override fun onSuccess() {
                        setNeedStoredValuePassword(false)
                        resetPayState()
                        onKeyInput("OK")
                        adyenPending = false
                    }

                    override fun onCancel() {
                        resetPayState()
                    }
                }
            ShoppingCardSelector.showCustomerPassword(
                activity as BaseActivity,
                sellingData.customer,
                storedValuePasswordType(),
                callback
            )
            return true
        }

        // The shopping card password is asked only when no card pay request was found. It follows
        // the same re-entry pattern as the stored-value password.
        if (needShoppingCardPassword() && !hasShoppingCardPayRequest && !skipPay) {
            if (ClickGuard.isFastClick()) {
                return true
            }

            disablePayViews()
            val callback: CustomerPasswordDialogFragment.Callback =
                object : CustomerPasswordDialogFragment.Callback {
                    override fun onSuccess() {
                        setNeedShoppingCardPassword(false)
                        resetPayState()
                        onKeyInput("OK")
                        adyenPending = false
                    }

                    override fun onCancel() {
                        resetPayState()
                        if ((scanView != null)) {
                            AsyncTaskRunner.postDelayed(Runnable { }, 150L)
                        }
                    }
                }

            ShoppingCardSelector.showCustomerPassword(
                activity as BaseActivity,
                sellingData.customer,
                shoppingCardPasswordType(),
                callback
            )
            return true
        }

        // Handles the first positive line with a supported third-party code and always returns
        // false after it, even without a network. A non-positive payable amount is rejected unless
        // the company config is that same special value. Code 1 pays the whole payable amount.
        // With two lines, the other line (index 1 - i) is passed as the second method.
        if (AppState.thirdPartyPayCodes.isNotEmpty()) {
            for (i in payItems.indices) {
                val payItem = payItems[i]
                if (payItem.money.compareTo(BigDecimal.ZERO) > 0) {
                    val payMethod = payItem.payMethod
                    val code = payMethod.code
                    if (AppState.thirdPartyPayCodes.contains(code) && AppState.supportsThirdPartyPay(
                            BuildConfig.HAS_THIRD_PARTY_PAY,
                            payMethod
                        )
                    ) {
                        // The landiERP company value allows a non-positive payable amount. Its
                        // order info is built as "name x qty" joined by ';'.
                        if (checkNetworkAvailable()) {
                            if (!AppConfig.company.equals("landiERP") && (getPayableAmount().compareTo(
                                    BigDecimal.ZERO
                                ) <= 0)
                            ) {
                                showToast(R.string.online_pay_more_than_zero)
                                return false
                            }
                            // For example, a code 1 line of 30 on a payable amount of 100 sends
                            // 100, not 30.
                            var payAmount = payItem.money
                            if (code == 1) {
                                payAmount = getPayableAmount()
                            }
                            var landiOnlineOrderInfo: String? = null
                            if (AppConfig.company == "landiERP") {
                                landiOnlineOrderInfo = AppState.sellingManager.state.products.joinToString(";") { it.sdkProduct.name + "x" + it.qty.toPlainString() }
                                AppLog.log("landi", "orderInfo = $landiOnlineOrderInfo")
                            }
                            if (isLandiSinglePayCode(code)) {
                                uploadTicket(preSn, payMethod)
                            } else {
                                var payMethod2: SdkCustomerPayMethod? = null
                                var newPayAmount: BigDecimal? = null
                                if (payItems.size == 2) {
                                    payMethod2 = payItems[1 - i].payMethod
                                    newPayAmount = payItems[1 - i].money
                                }
                                CardPayHelper.startPay(
                                    activity,
                                    this,
                                    preSn,
                                    payAmount,
                                    payMethod,
                                    payMethod2,
                                    newPayAmount,
                                    AppState.sellingManager.state.payRemark,
                                    landiOnlineOrderInfo
                                )
                            }
                        }
                        return false
                    }
                }
            }
        }


        // Unless online pay already succeeded, the online method is chosen again each pass. A line
        // qualifies if it is online or local serial card pay, is not isMeiTuanMaiDanPayMethod, and
        // its money is positive.
        if (!onlinePaySuccess) {
            onlinePayMethod = null
            onlinePayAmount = BigDecimal.ZERO

            // With two lines the first qualifying line wins, and the second is tried only when the
            // first doesn't qualify. For example, [cash 50, online 30] gives the second method and
            // 30.
            if (payItems.size == 2) {
                val payMethod = payItems[0].payMethod
                val payMethod2 = payItems[1].payMethod
                var findFirst = false
                if (payMethod.isOnlinePay || SdkCustomerPayMethod.isLocalSerialCardPay(payMethod.code)) {
                    if (!payMethod.isMeiTuanMaiDanPayMethod) {
                        if (payItems[0].money.compareTo(BigDecimal.ZERO) > 0) {
                            onlinePayMethod = payMethod
                            onlinePayAmount = onlinePayAmount.add(payItems[0].money)
                            findFirst = true
                        }
                    }
                }
                if (!findFirst && (payMethod2.isOnlinePay || SdkCustomerPayMethod.isLocalSerialCardPay(
                        payMethod2.code
                    ))
                ) {
                    if (!payMethod2.isMeiTuanMaiDanPayMethod) {
                        if (payItems[1].money.compareTo(BigDecimal.ZERO) > 0) {
                            onlinePayMethod = payMethod2
                            onlinePayAmount = onlinePayAmount.add(payItems[1].money)
                        }
                    }
                }
            } else if (payItems.size == 1) {
                val payMethod = getPayMethod(0)
                if (payMethod.isOnlinePay || SdkCustomerPayMethod.isLocalSerialCardPay(payMethod.code)) {
                    if (!payMethod.isMeiTuanMaiDanPayMethod) {
                        if (payItems[0].money.compareTo(BigDecimal.ZERO) > 0) {
                            onlinePayMethod = payMethod
                            onlinePayAmount = payItems[0].money
                        }
                    }
                }
            }
        }

        // The online pay request (and its QR code) asks for what the online method takes.
        paidTotal = onlinePayAmount
        val loggedPayMethod = onlinePayMethod
        AppLogger.getInstance().log(
            "收银流程onlinePayMethod：",
            if (loggedPayMethod == null) "null" else loggedPayMethod.code,
            ";onlinePaySuccess = " + onlinePaySuccess + ";onlinePayAmount=" + NumUtil.dcm2String(onlinePayAmount) +
                    ";firstPay=" + NumUtil.dcm2String(payItems[0].money)
        )
        // An online method is handled only while something is payable. Otherwise OK passes on
        // unless no online pay or coupon payment exists.
        if ((onlinePayMethod != null) && (!onlinePaySuccess)) {
            if (getPayableAmount().compareTo(BigDecimal.ZERO) > 0) {
                val payMethod: SdkCustomerPayMethod = onlinePayMethod
                val payCode = payMethod.code
                // Local serial card pay always goes to the swing card activity, without the
                // network check.
                if (SdkCustomerPayMethod.isLocalSerialCardPay(payCode)) {
                    startWaitSwingCardActivity()
                } else if (ErrorMessages.isNetworkAvailable()) {
                    val isScanPosPay = payMethod.name.contains("clientscanpos")
                    // Codes 15 and 14, and clientscanpos methods that aren't drive pay, skip these
                    // branches and go straight to handleOnlinePay below.
                    if (payCode != 15 && payCode != 14 && (!isScanPosPay || DrivePayHelper.isDrivePay(payCode))) {
                        if (payCode == -10004) {
                            go2ScanQrCode()
                            return false
                        }
                        // Face pay marks isPrepaying. Code 99 also marks the payment as split.
                        if (payMethod.isWxFacePay || payMethod.isAlipayFacePay || payMethod.isJdFacePay) {
                            handleFacePay(payMethod)
                            isPrepaying = true
                            if (payMethod.code == 99) {
                                isSplitPayment = true
                            }
                            return false
                        }
                        when (payCode) {
                            -502 -> {
                                startLefuTransferPay()
                                return false
                            }
                            -503 -> {
                                startLefuQrCodePay()
                                return false
                            }
                            -501 -> {
                                getPayQrCode(payMethod)
                                return false
                            }
                        }
                        // A drive pay method starts the A8S flow only when its stored config's
                        // client type matches. Otherwise a warning is shown.
                        if (DrivePayHelper.isDrivePay(payCode)) {
                            val config = app.db.ThirdPartyDrivePayConfigTable.queryConfigs("payMethodCode=?", arrayOf(payCode.toString())).firstOrNull()
                            if (config != null && config.clienttype.startsWith("LD_AxPOS_A8S")) {
                                startA8sPay()
                                return false
                            }
                            showWarning("云端配置")
                            return false
                        }
                        // Query-type methods either open the scanner or fetch a pay QR code,
                        // depending on needsScanner.
                        if (OnlinePayQueryManager.isQueryPayMethod(payCode)) {
                            if (OnlinePayQueryManager.needsScanner(payCode)) {
                                go2ScanQrCode()
                                return false
                            }
                            getPayQrCode(payMethod)
                            return false
                        }
                        when (payCode) {
                            -2009 -> startWaitSwingCardActivity()
                            -700 -> showDebtPayConfirmation()
                            -701 -> {
                                if (AppState.sellingManager.state.debtSubject == null) {
                                    showWarning("挂账人员出现错误!")
                                }

                                val contactMemberBalance =
                                    AppState.sellingManager.state.debtSubject?.accountBalance
                                // The balance must cover onlinePayAmount. onlinePayCode is set before
                                // startPay is posted to the main thread.
                                if (contactMemberBalance != null &&
                                    contactMemberBalance >= onlinePayAmount
                                ) {
                                    // The debt balance must cover the online amount. startPay is
                                    // posted so it runs after this method returns.
                                    AsyncTaskRunner.getMainHandler().post {
                                        onlinePayCode = (-701).toString()
                                        startPay()
                                    }
                                } else {
                                    showWarning("挂账余额不足!")
                                }
                            }
                            else -> {
                                // Any other code opens the scanner and also calls handleOnlinePay.
                                go2ScanQrCode()
                                handleOnlinePay(payMethod)
                            }
                        }
                        return false
                    }
                    // A result of 0 from handleOnlinePay hides the loading view.
                    if (handleOnlinePay(payMethod) == 0) {
                        hideLoading()
                    }
                } else {
                    NetWarningDialogFragment.newInstance().show(this)
                }
                return false
            }

            // A non-positive payable amount with an online method is refused unless the adapter
            // has online pay or a coupon payment exists.
            if (!payMethodAdapter.hasOnlinePay() && ThirdPartyCouponHelper.getCouponPayment(sellingData.discountResult) == null) {
                showToast(R.string.online_pay_more_than_zero)
                return false
            }
        }

        // Only-pay: the payments go to the table's pending order on the host (action 2017); the order stays open.
        if (isOnlyPayActive()) {
            val sent = TableLinkedPayments.payTableLinkedTickets(getLogTag() + "onlyPay", sellingData, getCurrentPayments()) { information ->
                AsyncTaskRunner.getMainHandler().post {
                    adyenPending = false
                    if (information.code == 0) {
                        showToast(R.string.pay_success)
                        updatePayUi("s2")
                    } else {
                        showWarning(information.msg)
                    }
                }
            }
            // When the payments weren't sent, the pending flag is cleared here so OK works again.
            if (!sent) {
                adyenPending = false
            }
            return false
        }

        // A PAX terminal line is paid on the terminal first; its answer (request 16841) goes on to checkout.
        val paxItem = payItems.firstOrNull { it.payMethod.isPaxPosLink && it.money.signum() > 0 }
        if (paxItem != null) {
            val payData = PayData()
            payData.amount = paxItem.money
            payData.remark = AppState.sellingManager.state.payRemark
            payData.payMethod = paxItem.payMethod
            startActivityForResult(Intent(activity, BaseExtPayActivity::class.java)
                .putExtra("payType", 16842).putExtra("payData", payData), 16841)
            return false
        }

        // A completed pay skips card pay and finishes at once. Otherwise card pay may take over
        // before startCheckout.
        if (isPayComplete()) {
            finishPaidCheckout()
            return false
        }
        if (submitCardPay()) {
            return false
        }
        startCheckout()
        return false
    }

    // When the member views are hidden, OK opens the customer candidate list if there is one, or
    // the matching customer input mode.
    if (!discountVisible && !numberVisible) {
        if (CollectionUtil.isNotEmpty(customerCandidates)) {
            showCustomerList(0)
        } else {
            showCustomerInput(0, 1)
        }
    } else if (!discountVisible) {
        if (CollectionUtil.isNotEmpty(customerCandidates)) {
            showCustomerList(1)
        } else {
            showCustomerInput(2, 1)
        }
    } else if (!numberVisible) {
        showCustomerInput(1, 1)
    }
    return false
}

/**
 * Prepares face pay. faceResult false means preparation is under way, the callback sets it to true
 * when ready, and it becomes null after a failure. The callback is created only once and reused.
 */
fun PayFragment.initFacePay(
    facePayMethod: SdkCustomerPayMethod
) {
    AppLog.i("initFacePay")
    faceResult = false
    isPrepaying = false
    if (facePayCallBack == null) {
        createFacePayCallBack(facePayMethod)
    }
    FacePayHelper.prepare(facePayMethod, facePayCallBack)
}

/**
 * The copy, not debtSubject itself, is set on sellingData. startPay is posted so it runs
 * after the dialog callback returns.
 */
private fun PayFragment.showDebtPayConfirmation() {
    // The dialog is shown before its callback is set. Only a confirmed result acts.
    val dialog = PopDebtPayConfirmation.newInstance(
        NumUtil.dcm2String(onlinePayAmount),
        debtSubject
    )
    (requireActivity() as BaseActivity).showFragment(dialog)
    dialog.setConfirmCallback(object : PopDebtPayConfirmation.ConfirmCallback {
        override fun onConfirm(confirmed: Boolean, psw: String) {
            if (confirmed) {
                // The password is stored on debtSubject before the copy is taken, so the copy
                // carries it. onlinePayCode becomes the debt person's uid.
                debtSubject.psw = psw
                sellingData.debtSubject = debtSubject.deepCopy()
                onlinePayCode = debtSubject.personUid.toString()
                selectedPayMethod = onlinePayMethod
                AsyncTaskRunner.getMainHandler().post { startPay() }
            }
        }
    })
}

/**
 * Shows one update dialog per call and removes it from the list first. Dismissing a dialog shows
 * the next, until the list is empty.
 */
private fun PayFragment.showNextPluginDialog(versions: MutableList<SdkVersion>) {
    if (CollectionUtil.isNotEmpty(versions)) {
        val version = versions.removeAt(0)
        val dialog: Dialog = VersionUpdateDialog(activity, R.style.TransParentDialogStyle, version)
        dialog.show()
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface?) {
                if (CollectionUtil.isNotEmpty(versions)) {
                    showNextPluginDialog(versions)
                }
            }
        })
    }
}

/**
 * Sums the money of the card lines whose code matches the given method. A null method code gives
 * zero.
 */
private fun PayFragment.sumCardPayAmount(payMethod: SdkCustomerPayMethod): BigDecimal {
    val selectedPayMethodCode = payMethod.code ?: return BigDecimal.ZERO
    var result = BigDecimal.ZERO
    for (payItem in payItems) {
        val method = payItem.payMethod
        if (method.isCardPay && method.code == selectedPayMethodCode) {
            result = result.add(payItem.money ?: BigDecimal.ZERO)
        }
    }
    return result
}

/**
 * With combined pay and several lines, the remaining amount is that method's card total. Otherwise
 * it is the payable amount minus the displayed change, clamped at zero. For example, total 100 and
 * change 20 give 80, and change 120 gives 0.
 */
private fun PayFragment.getRemainingPayAmount(payMethod: SdkCustomerPayMethod): BigDecimal {
    if (combinePayCb.isChecked && payItems.size > 1) {
        return sumCardPayAmount(payMethod)
    }
    val payableAmount =
        if (freeOrderMode != 0 && AppState.sellingManager.saleMode == 13) {
            prepayAmount
        } else {
            totalAmount2
        }
    val remainAmount = payableAmount.subtract(NumUtil.str2Decimal(changeTv.text.toString()))
    return if (remainAmount.compareTo(BigDecimal.ZERO) < 0) BigDecimal.ZERO else remainAmount
}

@Suppress("DEPRECATION")
private fun PayFragment.getInstalledPackageInfo(packageName: String): PackageInfo? {
    // Returns null when the package isn't installed. activity!! throws if the fragment is
    // detached.
    val packageManager = activity!!.packageManager
    return try {
        packageManager.getPackageInfo(
            packageName,
            PackageManager.GET_ACTIVITIES
        )
    } catch (_: PackageManager.NameNotFoundException) {
        null
    }
}

private fun PayFragment.startWaitSwingCardActivity() {
    // Starts only when the activity is active, using request 8668 with the chosen online amount
    // and method.
    if (activity != null && (activity as BaseActivity).isActive()) {
        disablePayViews()

        val request = PayScanRequest(onlinePayAmount, onlinePayMethod)
        val intent = Intent(activity, WaitSwingCardActivity::class.java)
        intent.putExtra("PayScanRequest", request)
        startActivityForResult(intent, 8668)
    }
}

fun PayFragment.go2ScanQrCode() {
    if (activity != null && (activity as BaseActivity).isActive()) {
        // An onlinePayCode that is already filled means a code is in hand, so no scanner or QR
        // code is opened.
        if (!StringUtil.isEmpty(onlinePayCode)) {
            return
        }
        disablePayViews()
        // In scanPayMode 1 the scanner activity is started with request 12356. Otherwise a QR code
        // view is shown, and closing it resets the pay state.
        if (AppConfig.scanPayMode == 1) {
            val request = PayScanRequest(onlinePayAmount, onlinePayMethod)
            val intent = Intent(activity, WaitOnlinePayScannerActivity::class.java)
            intent.putExtra("PayScanRequest", request)
            startActivityForResult(intent, 12356)
        } else {
            showQrCode(2, object : QrCodeFragment.OnCloseListener {
                override fun onClose() {
                    resetPayState()
                }
            })
        }
    }
}

/**
 * For isAlipayFacePay, both required packages are checked against minimum versions. Any missing or
 * older package is queued for download, and payment stops until that is handled.
 */
private fun PayFragment.handleFacePay(facePayMethod: SdkCustomerPayMethod) {
    if (facePayMethod.isAlipayFacePay) {
        val allVersion = ArrayList<SdkVersion>(2)
        var zolozInfo = getInstalledPackageInfo("com.alipay.zoloz.smile")
        if (zolozInfo == null || VersionUtil.isLower(
                zolozInfo.versionName,
                "6.1.46.88"
            )
        ) {
            val alipayVersion = SdkVersion()
            alipayVersion.setUrl("https://apk.download.example/abcp_release.apk")
            alipayVersion.setNews("smile插件")
            alipayVersion.title = "支付宝刷脸插件下载"
            alipayVersion.setIsUpdateWithoutConfirmation(true)
            alipayVersion.setQuiet("0")
            allVersion.add(alipayVersion)
        }
        zolozInfo = getInstalledPackageInfo("com.alipay.iot.service")
        if (zolozInfo == null || VersionUtil.isLower(
                zolozInfo.versionName,
                "6.0.7"
            )
        ) {
            val alipayVersion = SdkVersion()
            alipayVersion.setUrl("https://apk.download.example/alipay_Iotservice.apk")
            alipayVersion.setNews("iot插件")
            // When a package is already queued, the second download needs confirmation and says
            // one remains. On its own, it installs without confirmation.
            if (CollectionUtil.isNotEmpty(allVersion)) {
                alipayVersion.title = "还剩一个刷脸插件需下载"
                alipayVersion.okBtnTv = "确认下载"
                alipayVersion.setIsUpdateWithoutConfirmation(false)
            } else {
                alipayVersion.title = "支付宝刷脸插件下载"
                alipayVersion.okBtnTv = "确认下载"
                alipayVersion.setIsUpdateWithoutConfirmation(true)
            }
            alipayVersion.setQuiet("0")
            allVersion.add(alipayVersion)
        }
        if (CollectionUtil.isNotEmpty(allVersion)) {
            val aliPayTitleDialog =
                WarningDialogFragment.newInstance("检测到支付宝刷脸插件未安装")
            aliPayTitleDialog.setCancelableOnTouchOutside(true)
            aliPayTitleDialog.setPositiveText("现在安装")
            aliPayTitleDialog.setDialogCallback(object : BaseDialogFragment.DialogCallback {
                override fun onCancel() {
                }

                override fun onNeutral() {
                }

                override fun onConfirm(data: Intent?) {
                    showNextPluginDialog(allVersion)
                }
            })
            aliPayTitleDialog.show(this)
            return
        }
    }

    // Code 99 pays only once preparation has finished. A null faceResult, meaning a failure,
    // prepares again. False means still waiting. Other codes get a new callback on every call.
    if (facePayMethod.code == 99) {
        val faceReady = faceResult
        if (faceReady == null) {
            showToast(R.string.recall_face_pay)
            FacePayHelper.prepare(facePayMethod, facePayCallBack)
            return
        } else if (!faceReady) {
            showToast(R.string.face_pay_waiting)
            return
        }
    } else {
        createFacePayCallBack(facePayMethod)
    }

    showPresentation(this, 2, false)

    showLoading(getString(R.string.alipay_del))
    // The ticket serial is set before the face pay starts. The amount charged is the chosen online
    // amount.
    AppState.sellingManager.sn = preSn
    FacePayHelper.pay(onlinePayAmount, facePayMethod, "1", facePayCallBack)
}

/**
 *  初始化刷脸回调函数
 */
private fun PayFragment.createFacePayCallBack(facePayMethod: SdkCustomerPayMethod) {
    // An empty faceCode only reports that preparation is ready. A non-empty code is the payment
    // code and continues on the UI thread into doOnlinePay.
    facePayCallBack = object : FacePayCallBack {
        override fun brushFaceSuccess(faceCode: String, extMsg: String?) {
            AppLog.i("initFacePay brushFaceSuccess faceCode empty = ${faceCode.isEmpty()}, extInfo = $extMsg")
            if (faceCode == "") {
                faceResult = true
            } else {
                isPrepaying = false
                val activity = activity
                activity?.runOnUiThread {
                    dismissLoading()
                    showPresentation(this@createFacePayCallBack, 13, false)

                    // Code 99 switches to the method with code 11 before paying, and warns and
                    // stops when that method is missing.
                    if (facePayMethod.code == 99) {
                        val alipayFacePayMethod = AppState.getCustomerPayMethod(11)
                        if (alipayFacePayMethod != null) {
                            alipayFacePayMethod.code
                            onlinePayMethod = alipayFacePayMethod
                            currentPayMethod = alipayFacePayMethod
                        } else {
                            showWarning("不支持支付宝刷脸支付")
                            return@runOnUiThread
                        }
                    }
                    onlinePayCode = faceCode
                    extInfo = extMsg
                    doOnlinePay(true)
                }
            }
        }

        override fun payFail(msg: String) {
            AppLog.i("initFacePay payFail")
            isPrepaying = false
            // Setting faceResult to null makes the next code 99 attempt prepare again instead of
            // waiting.
            faceResult = null

            val activity = activity
            activity?.runOnUiThread {
                dismissLoading()
                if (StringUtil.isNotNullOrEmpty(msg)) {
                    showWarning(msg)
                    AppLogger.getInstance().log(msg)
                }
                showPresentation(this@createFacePayCallBack, 13, true)
            }
        }
    }
}

/**
 * True only for the landiERP company value with a single pay line whose code is 1, 2 or 48.
 */
private fun PayFragment.isLandiSinglePayCode(payCode: Int): Boolean {
    if (AppConfig.company == "landiERP"
        && payItems.size == 1
        && (payCode == 1 || payCode == 2 || payCode == 48)
    ) {
        return true
    }
    return false
}

/**
 * Sends the full payable amount with no second method, amount, remark or order info.
 */
private fun PayFragment.uploadTicket(sn: String, sdkCustomerPayMethod: SdkCustomerPayMethod) {
    // The order goes to the Landi terminal the way a card pay does (pay.CardPayHelper).
    CardPayHelper.startPay(activity, this, sn, getPayableAmount(), sdkCustomerPayMethod, null, null, null, null)
}
