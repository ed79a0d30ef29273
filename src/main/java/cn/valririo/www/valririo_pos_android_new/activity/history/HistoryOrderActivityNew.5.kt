package cn.valririo.www.valririo_pos_android_new.activity.history

import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.View
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.pay.kpay.bean.KpayCancelResponse
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.PayRefundResponse
import cn.valririo.www.mo.Ticket
import cn.valririo.www.valririo_pos_android_new.activity.checkout.CheckoutApi
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.ProgressHelper
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import cn.valririo.www.vo.web_order.ProductOrderRefundExtra
import cn.valririo.www.vo.web_order.ProductOrderTradeType
import com.android.volley.Response
import com.android.volley.VolleyError
import k.PaymentCodeUtil
import app.pendingorder2.PendingOrderItemDao
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import app.belrero.RefundApi
import app.db.UnionPayResultDao
import app.pendingorder2.TableStatusDao
import logger.AppLogger
import z1.OnlinePayCallback
import onlinepay.OnlinePayQueryManager

// Excerpt: this file holds one section of the activity that handles order reversal,
// clipboard paste into the search box and the check for reversed payments.
// Members used here that are declared in other sections:
//   private fun refundByOrderNo(orderNo: String): Boolean
//   private fun resolveLocalOrderNo(ticket: Ticket, payment: SdkTicketPayment): String
//   private fun getWebOrderNoOrFallback(fallbackWebOrderNo: String): String?
//   private fun setPendingOrderNo(orderNo: String)
//   private fun isPaymentMethodValid(payment: SdkTicketPayment): Boolean
//   fun hasPendingRetry(): Boolean
//   fun preReverseTicket2(reuse: Boolean): Boolean
//   fun getMinLimit(): Int
//   fun getMaxLimit(): Int
//   fun isRefundMode(): Boolean
//   fun setListLoaded(loaded: Boolean)
//   private fun verifyAndReverse(text: String, flag: Boolean = ...)
class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {
    private var pendingPayment:    SdkTicketPayment? = null
    private var hasPendingOrder:   Boolean   = false
    private var orderNo:           String?   = null
    private lateinit var binding:  ActivityHistoryOrderNewBinding
    private var webOrder:          ProductOrderAndItems? = null
    private var hasPendingReload:  Boolean   = false
    private var progressHelper:    ProgressHelper? = null
    private var currentIndex:      Int       = 0
    private var listLoaded:        Boolean   = true
    private var selectedPosition = -1
    /**
     * Keyed by payment instance; this section only ever stores true, set when a reversal succeeds.
     */
    private val paymentReverseResult = HashMap<SdkTicketPayment, Boolean>()
    /**
     * 从剪贴板粘贴小票号并搜索
     */
    private fun pasteFromClipboard() {
        val clipboard = ManagerApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (!clipboard.hasPrimaryClip()) return
        val clip = clipboard.primaryClip
        val description = clipboard.primaryClipDescription
        if (description != null) {
            // Only the first clip item is read; a null clip or null text gives null and nothing is
            // searched.
            val text = if (clip != null && clip.getItemAt(0).text != null) clip.getItemAt(0).text.toString() else null
            if (!TextUtils.isEmpty(text)) {
                binding.inputEt.setText(text)
                // The search uses the text read back from the field, not the raw clip text.
                verifyAndReverse(binding.inputEt.text.toString())
            }
        }
    }

    private fun reverseOnline(sdkTicketPayment: SdkTicketPayment, orderNo: String, selectedTicket: Ticket, tag: String): Boolean {
        AppLogger.d().k(tag, "reverseOnline()")
        // Non-positive amounts return false, so reverseOrder clears its pending state and falls
        // back to refundByOrderNo.
        if (sdkTicketPayment.amount.signum() <= 0) return false
        if (!TextUtils.isEmpty(orderNo) && "openApi" == selectedTicket.webOriginalOrderSource) return false
        var uid: String?
        if (sdkTicketPayment.isAdyenPay()) {

            val adyenTypeTag = "${tag}orderReverse"

            if (webOrder != null) {
                uid = webOrder!!.orderNo
            } else {
                // Split-bill tickets prefer the payment's own local order number, since the ticket
                // uid alone may not match that payment.
                uid = if (selectedTicket.remark != null && selectedTicket.remark.contains(getString(R.string.bill_split_complete))) {
                    sdkTicketPayment.localOrderNo ?: selectedTicket.sdkTicket.uid.toString()
                } else {
                    selectedTicket.sdkTicket.uid.toString()
                }
            }

            if (sdkTicketPayment.payMethodCode == null || sdkTicketPayment.payMethodCode != -1633) {
                if (!TextUtils.isEmpty(AppConfig.adyenSetting)) {
                    showLoading()
                    // The refund reference is the ticket uid plus "R", e.g. uid 123 gives "123R",
                    // so it differs from the ticket uid.
                    val ticketUid = selectedTicket.sdkTicket.uid.toString() + "R"
                    PaymentCodeUtil.refundAdyen(uid!!, ticketUid, null, adyenTypeTag)
                } else {
                    showToast(R.string.set_adyen_setting_warning)
                    // Returns true after the warning so the caller does not fall back to
                    // refundByOrderNo without an Adyen setting.
                    return true
                }
            } else {
                // Code -1633 takes the callback refund, which prefers the payment's local order
                // number and keeps uid only when that is null or empty.
                uid = if (!(sdkTicketPayment.localOrderNo == null || sdkTicketPayment.localOrderNo.isEmpty())) sdkTicketPayment.localOrderNo else uid
                showLoading()
                PaymentCodeUtil.refundWithCallback(uid!!, sdkTicketPayment.amount, adyenTypeTag) { errorMsg ->
                    showError(errorMsg)
                }
            }
            recordReverse(adyenTypeTag)
            return true
        }
        val payMethod = sdkTicketPayment.payMethodCode
        if (PendingOrderItemDao.isUnionPayMethod(payMethod)) {
            if (PendingOrderItemDao.findUnionPayCode(payMethod) == null) return true
            val ticketUid = selectedTicket.sdkTicket.uid.toString()
            val unionPayResultList = UnionPayResultDao.queryByCondition(
                "userId=? AND ticketUid=?".toString(),
                arrayOf(AppState.valririoAccount!!.userId.toString(), ticketUid),
            )
            if (CollectionUtil.isEmpty(unionPayResultList)) {
                showError("查不到支付单据")
                return true
            }
            // Only the first matching result row for this user and ticket is used.
            val unionPayResult = unionPayResultList[0]
            val amount = sdkTicketPayment.amount
            showLoading()
            val unionTypeTag = "${tag}orderReverse"
            // Compared with true so a null shouldRefund() takes the reverse branch.
            if (unionPayResult.shouldRefund() == true) {
                PendingOrderItemDao.refundUnionPay(amount, unionPayResult, unionTypeTag)
            } else {
                PendingOrderItemDao.reverseUnionPay(amount, unionPayResult, unionTypeTag)
            }
            recordReverse(unionTypeTag)
            return true
        }
        val payType = payMethod
        if (OnlinePayQueryManager.supportsOnlinePay(payType)) {
            showLoading()
            // A fresh id is generated for each cancel attempt.
            val orderAndPayNo = NumberUtil2.generateId().toString()
            val callback = object : OnlinePayCallback {
                override fun onSuccess(response: KpayCancelResponse) {
                    // Callback results are moved to the UI thread before views or activity state
                    // are touched.
                    runOnUiThread {
                        hideLoading()
                        if (pendingPayment != null) {
                            paymentReverseResult.put(pendingPayment!!, true)
                            // When hasPendingRetry() reports true, the success toast,
                            // preReverseTicket2 and finish are skipped.
                            if (hasPendingRetry()) return@runOnUiThread
                        }
                        showToast(R.string.del_success)
                        preReverseTicket2(isRefundMode())
                        if (isRefundMode()) {
                            setResult(reverseResultCode())
                            finish()
                        }
                    }
                }

                override fun error(msg: String) {
                    runOnUiThread {
                        setListLoaded(false)
                        hideLoading()
                        showError(msg)
                    }
                }

                override fun onComplete() {
                    runOnUiThread {
                        hideLoading()
                        showInfo(getString(R.string.kpay_cancel_confirm))
                    }
                }
            }
            OnlinePayQueryManager.cancelOnlinePay(orderAndPayNo, selectedTicket.sdkTicket.uid.toString(), null, callback)
            return true
        }
        if (sdkTicketPayment.isCardPay()) {
            val payCode = sdkTicketPayment.payMethodCode
            // Without a pay method code no card refund is sent, and false lets the caller fall
            // back.
            if (payCode != null) {
                showLoading()
                val cardTag = "$tag/payment/card/refund"
                val params = HashMap<String, Any?>()
                params.put("paymentId", selectedTicket.sdkTicket.uid)
                // The payment's local order number wins; the ticket's is used only when it is
                // null.
                params.put("localOrderNo", sdkTicketPayment.localOrderNo ?: selectedTicket.localOrderNo)
                params.put("account", AppState.valririoAccount!!.account)
                params.put("password", AppState.valririoAccount!!.password)
                params.put("totalAmount", sdkTicketPayment.amount)
                val request = CheckoutApi.createCardRefund(this, payCode, params, cardTag)
                request.setSuccessListener(object : Response.Listener<ApiRespondData<PayRefundResponse?>?> {
                    override fun onResponse(response: ApiRespondData<PayRefundResponse?>?) {
                        // The tag leaves pendingRequests on both success and error so the request
                        // is no longer tracked.
                        pendingRequests.remove(cardTag)
                        hideLoading()
                        if (response != null && response.isSuccess) {
                            if (pendingPayment != null) {
                                paymentReverseResult.put(pendingPayment!!, true)
                                if (hasPendingRetry()) return
                            }
                            showToast(R.string.del_success)
                            preReverseTicket2(isRefundMode())
                            if (isRefundMode()) {
                                setResult(reverseResultCode())
                                finish()
                            }
                        } else {
                            // Falls back to a generic message when the response or its error text
                            // is null.
                            val errorMsg = response?.allErrorMessage ?: getString(R.string.request_error)
                            showError(errorMsg)
                            setListLoaded(false)
                        }
                    }
                })
                request.setErrorListener(object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError?) {
                        pendingRequests.remove(cardTag)
                        hideLoading()
                        showError(ApiRespondData.getVolleyErrorString(error))
                        setListLoaded(false)
                    }
                })
                ManagerApp.getRequestQueue().add(request)
                return true
            }
            return false
        }
        if (sdkTicketPayment.isOldOnlinePay() || sdkTicketPayment.isGeneralFacePay() || sdkTicketPayment.isGeneralOpenPay() || sdkTicketPayment.isGeneralBlindBoxPrepayment()) {
            showLoading()
            val refundExtra = ProductOrderRefundExtra.buildProductOrderRefundExtra(webOrder, selectedTicket.sdkTicket.uid, ProductOrderTradeType.REVERSE)
            // Blind-box prepayments go through this block even when web order refund is off,
            // provided an order number exists.
            if ((AppConfig.webOrderRefundEnabled || sdkTicketPayment.isGeneralBlindBoxPrepayment()) && !TextUtils.isEmpty(orderNo)) {
                val fallbackOrderNo = getWebOrderNoOrFallback(orderNo)
                if (TextUtils.isEmpty(fallbackOrderNo)) return false
                // With web order refund off (blind box only) or an invalid method, the refund goes
                // straight through refundByOrderNo.
                if (!AppConfig.webOrderRefundEnabled || !isPaymentMethodValid(sdkTicketPayment)) return refundByOrderNo(fallbackOrderNo!!)
                // An order number already pending is kept rather than overwritten.
                if (!hasPendingOrder) setPendingOrderNo(fallbackOrderNo!!)
            }
            if (sdkTicketPayment.isGeneralOpenPay()) {
                val generalPayReverseTag = "${tag}generalPayReverse"
                val targetOrderNo = resolveLocalOrderNo(selectedTicket, sdkTicketPayment)
                val hasLocalOrder = !TextUtils.isEmpty(targetOrderNo) && isPaymentMethodValid(sdkTicketPayment)
                // The raw order number is passed only when neither a pending order nor a valid
                // local order number exists.
                RefundApi.refundByOrderNo(targetOrderNo, if (!hasPendingOrder && !hasLocalOrder) orderNo else null, selectedTicket.sdkTicket.uid, sdkTicketPayment.payMethodCode, sdkTicketPayment.amount, generalPayReverseTag, refundExtra)
                recordReverse(generalPayReverseTag)
            } else {
                val plainReverseTag = "${tag}orderReverse"
                val refundOrderNo = resolveLocalOrderNo(selectedTicket, sdkTicketPayment)
                // A valid local order number replaces the raw order number, which is then passed
                // as null.
                val orderNoToPass = if (!TextUtils.isEmpty(refundOrderNo) && isPaymentMethodValid(sdkTicketPayment)) null else orderNo
                RefundApi.refundFromTicketPayment(refundOrderNo, orderNoToPass, selectedTicket.sdkTicket.uid, sdkTicketPayment, sdkTicketPayment.amount, plainReverseTag, refundExtra)
                recordReverse(plainReverseTag)
            }
            return true
        }
        return false
    }

    /**
     * 分组内是否存在记录
     */
    private fun hasTicketsInGroup(groupUid: Long): Boolean {
        val tickets = TableStatusDao.getInstance().queryByCondition("groupUid=?", arrayOf(groupUid.toString()))
        // Both a null result and an empty list count as no records.
        return tickets != null && !tickets.isEmpty()
    }

    private fun reverseOrder(orderNo: String, sdkTicketPayment: SdkTicketPayment?, selectedTicket: Ticket): Boolean {
        // Pending order number and payment are set before reverseOnline so its async callbacks can
        // record the result against pendingPayment.
        if (AppConfig.webOrderRefundEnabled && sdkTicketPayment != null && isPaymentMethodValid(sdkTicketPayment)) {
            setPendingOrderNo(orderNo)
            pendingPayment = sdkTicketPayment
            if (reverseOnline(sdkTicketPayment, orderNo, selectedTicket, tag)) return true
            // A false result means no online path took the payment, so the pending state is
            // cleared before the order-number refund.
            hasPendingOrder = false
            this.orderNo = null
            pendingPayment = null
        }
        return refundByOrderNo(orderNo)
    }

    private fun anyPaymentReversed(): Boolean {
        // True once at least one payment has been reversed successfully.
        return paymentReverseResult.values.any { it }
    }

    companion object {
        fun firstMode(): Int = getMinLimit()
        /**
         * The code passed to setResult after a successful reversal in refund mode.
         */
        fun reverseResultCode(): Int = getMaxLimit()

    }
}
