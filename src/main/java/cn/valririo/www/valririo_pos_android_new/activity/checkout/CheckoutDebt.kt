package cn.valririo.www.valririo_pos_android_new.activity.checkout

import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.hardware.printer.oject.DebtRepayReceiptJob
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.valririo_pos_android_new.activity.checkout.payment.PopMultiPayActivity
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.util.AsyncTaskRunner
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.PayMethodUtil
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkOnlinePayResult
import cn.valririo.www.vo.SdkTicketPayment
import resource.ResourceHelper
import n4.TicketSubmitter
import cn.valririo.www.app.AppConfig
import config.AppConfig2
import cn.valririo.www.app.AppState
import callback.DataSyncCallback
import logger.AppLogger
import java.math.BigDecimal

/**
 * Handles debt and change operations in the checkout flow.
 */

object CheckoutDebt {

    /** Pending delayed query of an online payment result. */
    @JvmStatic
    var onlinePayQueryRunnable: Runnable? = null

    // ========== Public Methods ==========

    /**
     * Reset the debt and change operation flags and drop the current debt subject.
     */
    @JvmStatic
    fun clearDebtOperationState(fragment: PayFragment) {
        // With both flags false, handleDebtOperations returns false until one of them is set
        // again.
        val state = fragment.checkoutState
        state.hidden = false
        state.exempt = false
        state.state.debtSubject = null
    }

    /**
     * Handle debt operations (debt repayment or change repayment).
     *
     * Checks hidden/exempt state and routes to the appropriate submission.
     *
     * @return true if a debt/change operation was initiated, false otherwise
     */
    @JvmStatic
    fun handleDebtOperations(fragment: PayFragment): Boolean {
        // Debt repayment (hiddenState) is checked before change repayment (exemptState), so when
        // both flags are set only the debt repayment runs.
        val hiddenState = fragment.checkoutState
        return if (hiddenState.hidden) {
            AsyncTaskRunner.runOnMainThread {
                // Dismiss loading dialog from previous payment
                fragment.loadingDialog?.dismissAllowingStateLoss()
                fragment.prepareSave()
                val debtCallback = object : DataSyncCallback {
                    // On failure the hidden and exempt flags stay set, so the next call to
                    // handleDebtOperations takes this branch again.
                    override fun error(msg: String?) {
                        AsyncTaskRunner.runOnMainThread {
                            fragment.dismissLoading()
                            fragment.adyenPending = false
                            fragment.keyboardFragment.reset()
                            fragment.resetPayState()
                        }
                    }

                    override fun success() {
                        AsyncTaskRunner.runOnMainThread {
                            fragment.dismissLoading()
                            chargeDebtMoney(fragment)
                            // Printing must come before finishDebtOperation, because that clears
                            // debtSubject and printDebtRepayment returns without printing when it
                            // is null.
                            printDebtRepayment(fragment)
                            finishDebtOperation(fragment)
                            // The refresh event and finishSaveTicket run 200 ms later, after the
                            // debt flags and subject have already been cleared.
                            AsyncTaskRunner.runOnMainThreadDelayed({
                                BusProvider.getInstance().post(RefreshEvent(68))
                                fragment.finishSaveTicket()
                            }, 200L)
                        }
                    }
                }
                // Each callback switches to the main thread before touching the fragment, whatever
                // thread the submitter calls back on.
                TicketSubmitter.submitDebtRepayment(fragment.payCallback, debtCallback)
            }
            // Returns true as soon as the work is posted; the outcome arrives only through the
            // callbacks.
            true
        } else if (fragment.checkoutState.exempt) {
            AsyncTaskRunner.runOnMainThread {
                // Dismiss loading dialog from previous payment
                fragment.loadingDialog?.dismissAllowingStateLoss()
                fragment.prepareSave()
                val changeCallback = object : DataSyncCallback {
                    override fun error(msg: String?) {
                        AsyncTaskRunner.runOnMainThread {
                            fragment.dismissLoading()
                            fragment.adyenPending = false
                            fragment.keyboardFragment.reset()
                            fragment.resetPayState()
                        }
                    }

                    override fun success() {
                        AsyncTaskRunner.runOnMainThread {
                            fragment.dismissLoading()
                            chargeChangeMoney(fragment)
                            finishDebtOperation(fragment)
                            AsyncTaskRunner.runOnMainThreadDelayed({
                                BusProvider.getInstance().post(RefreshEvent(68))
                                fragment.finishSaveTicket()
                            }, 200L)
                        }
                    }
                }
                TicketSubmitter.submitChangePayment(fragment.payCallback, changeCallback)
            }
            true
        } else {
            false
        }
    }

    /**
     * Handle the result of an online payment query.
     *
     * @param handleType 1 for a single check, 2 to keep polling while the payment is pending
     */
    @JvmStatic
    fun handleNewOnlinePayResult(
        activity: PopMultiPayActivity,
        data: ApiRespondData<*>,
        respondTag: String,
        handleType: Int
    ) {
        val result = data.result as SdkOnlinePayResult
        val json = JsonUtil.getGson().toJson(result)
        AppLogger.getInstance().log(
            activity.logTag,
            "<<\u65b0>>\u652f\u4ed8\u8fd4\u56de\u7ed3\u679c\uff1a",
            json,
            ", handleType=",
            handleType
        )
        // Status 2 is treated as still pending. Any handleType other than 1 or 2 leaves statuses 2
        // and 3 unhandled.
        when (result.payStatus) {
            2 -> {
                if (handleType == 1) {
                    activity.showPayResult(false, activity.getString(R.string.online_pay_status_error))
                } else if (handleType == 2) {
                    // Query the payment again after a delay
                    onlinePayQueryRunnable = Runnable {
                        activity.queryOnlinePayResult(activity.currentPayment, respondTag)
                    }
                    val handler = activity.uiHandler
                    handler.postDelayed(onlinePayQueryRunnable!!, AppConfig.onlinePayQueryDelay)
                }
            }
            3 -> {
                if (handleType == 1) {
                    val message = ResourceHelper.getString(R.string.pay_success_already)
                    activity.handleOnlinePaySuccess(result, 3, message)
                } else if (handleType == 2) {
                    // Only the polling path (handleType 2) marks OnlinePayState as finished. A
                    // single check reports the payment as already paid instead.
                    activity.handleOnlinePaySuccess(result)
                    OnlinePayState.finish()
                }
            }
            // A closed or voided payment, and any unknown status, sets OnlinePayState to 6. A
            // refunded payment (status 6) does not change it.
            4 -> {
                OnlinePayState.update(6)
                activity.showPayResult(true, activity.getString(R.string.online_pay_status_has_closed))
            }
            5 -> {
                OnlinePayState.update(6)
                activity.showPayResult(true, activity.getString(R.string.void_payment_successful))
            }
            6 -> {
                activity.showPayResult(true, activity.getString(R.string.online_pay_status_has_refunded))
            }
            else -> {
                activity.showPayResult(false, activity.getString(R.string.online_pay_status_cancelled_fail))
                OnlinePayState.update(6)
            }
        }
    }

    /**
     * Get cash ticket payment for change operations.
     *
     * @param changeMoney The change amount
     * @return SdkTicketPayment with the negated change amount
     */
    @JvmStatic
    fun getCashChangeTicketPayment(fragment: PayFragment, changeMoney: BigDecimal): SdkTicketPayment {
        val payMethod = AppState.getCustomerPayMethod(1)
        // If no configured pay method is found, create one with code 1
        val sdkCustomerPayMethod = payMethod ?: SdkCustomerPayMethod.getSdkCustomerPayMethodWithCode(1)
        // The change is recorded as a negative payment, for example change 5.00 becomes a cash
        // payment of -5.00.
        return SdkTicketPayment.getTicketPayment(sdkCustomerPayMethod, changeMoney.negate())
    }

    /**
     * Get the pay method code for change operations.
     *
     * Priority:
     * 1. Cash pay (code 1) where money > changeMoney
     * 2. CheckPay (code -4041) where money > changeMoney
     * 3. Cash pay (code 1) - any
     * 4. CheckPay (code -4041) - any
     *
     * @param changeMoney The change amount
     * @return Pay method code, or null if none suitable
     */
    @JvmStatic
    fun getChangePayMethodCode(fragment: PayFragment, changeMoney: BigDecimal): Int? {
        // The comparison is strict, so a payment equal to the change is skipped in the first two
        // passes. For change 5 with cash 5 and check 10, the result is -4041.
        val cashPay = fragment.payItems.find {
            it.payMethod.isCashPay && it.money > changeMoney
        }
        if (cashPay != null) return 1

        val checkPay = fragment.payItems.find {
            it.payMethod.isCheckPay && it.money > changeMoney
        }
        if (checkPay != null) return -4041

        // These fallbacks pick cash, then check, even when the amount does not exceed the change.
        if (fragment.payItems.find { it.payMethod.isCashPay } != null) return 1

        if (fragment.payItems.find { it.payMethod.isCheckPay } != null) return -4041

        return null
    }

    /**
     * Check if there are check pay items (CheckPay) with money exceeding zero.
     *
     * @return true if any checkPay item has money > 0
     */
    @JvmStatic
    fun hasCheckPayChange(fragment: PayFragment): Boolean {
        return fragment.payItems.any {
            // Zero or negative check amounts do not count.
            it.payMethod.isCheckPay && it.money > BigDecimal.ZERO
        }
    }

    /**
     * Check if a pay method is a change-related pay method (CashPay or CheckPay).
     */
    @JvmStatic
    fun isChangePayMethod(fragment: PayFragment, payMethod: SdkCustomerPayMethod?): Boolean {
        // A null pay method returns false.
        return payMethod != null && (payMethod.isCashPay || payMethod.isCheckPay)
    }

    /**
     * Prepare debt repayment by balance.
     *
     * Sets the pay method index to the balance pay method (code -701) if the debt subject's
     * account balance >= totalAmount2.
     *
     * @return true if balance repay payment was set, false otherwise
     */
    @JvmStatic
    fun prepareDebtRepaymentByBalance(fragment: PayFragment): Boolean {
        val balance = AppState.sellingManager.state.debtSubject?.accountBalance

        // An equal balance is enough, for example balance 100 against a total of 100. The result
        // is also false when -701 is not among the displayed methods.
        if (balance == null || balance < fragment.totalAmount2) return false
        for (i in fragment.payMethods.indices) {
            val payMethod = fragment.payMethods[i]
            if (payMethod.code == -701) {
                fragment.setPayMethodIndex(i)
                return true
            }
        }
        return false
    }

    // ========== Private Methods ==========

    /**
     * Print debt repayment receipt.
     *
     * Builds a DebtRepayReceiptJob and prints via printerManager.
     */
    @JvmStatic
    private fun printDebtRepayment(fragment: PayFragment) {
        val debtSubject = fragment.checkoutState.state.debtSubject ?: return

        val payment = fragment.payCallback.sdkTicketPayments?.firstOrNull()

        val changePay = fragment.payCallback.changePay ?: BigDecimal.ZERO

        // Remaining debt after repayment, at least 0
        val debtLeft = (debtSubject.amountInArrear ?: BigDecimal.ZERO)
            .subtract(changePay).coerceAtLeast(BigDecimal.ZERO)

        // Uses the configured display name for the code, then the payment's own method text, then
        // an empty string.
        val payMethodName = payment?.payMethodCode?.let {
            PayMethodUtil.findByCode(it)?.displayName
        } ?: (payment?.payMethod ?: "")

        val loginJobNumber = AppState.cashierData.loginCashier?.jobNumber
        val company = AppState.sdkUser?.company
        val currentDate = DateUtil.getToday()
        val customerName = debtSubject.name

        AppConfig2.printerManager.printJob(
            DebtRepayReceiptJob(
                loginJobNumber, company, currentDate,
                customerName, changePay, payMethodName, debtLeft
            )
        )
    }

    /**
     * Charge the change amount to the customer with the first payment's pay method.
     */
    @JvmStatic
    private fun chargeChangeMoney(fragment: PayFragment) {
        val changePay = fragment.payCallback.changePay ?: BigDecimal.ZERO
        // compareTo ignores scale, so 0.00 also counts as zero, which equals would not treat the
        // same way.
        if (changePay.compareTo(BigDecimal.ZERO) == 0) {
            return
        }
        // Nothing is charged when there is no payment or its method cannot be resolved.
        val payment = fragment.payCallback.sdkTicketPayments?.firstOrNull() ?: return
        val payMethod = PayMethodUtil.findByCode(payment.payMethodCode)
            ?: SdkCustomerPayMethod.getSdkCustomerPayMethodWithCode(payment.payMethodCode)
            ?: return
        AppState.cashierData.chargeCustomerMoney(changePay, BigDecimal.ZERO, payMethod, false)
    }

    /**
     * Charge the repaid amount against the customer's debt.
     */
    @JvmStatic
    private fun chargeDebtMoney(fragment: PayFragment) {
        // A missing changePay charges zero.
        val changePay = fragment.payCallback.changePay ?: BigDecimal.ZERO
        AppState.cashierData.chargeCustomerDebtMoney(changePay)
    }

    @JvmStatic
    private fun finishDebtOperation(fragment: PayFragment) {
        clearDebtOperationState(fragment)
    }
}
