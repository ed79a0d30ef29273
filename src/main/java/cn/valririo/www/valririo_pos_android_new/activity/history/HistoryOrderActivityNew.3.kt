package cn.valririo.www.valririo_pos_android_new.activity.history

import android.view.View
import api.ApiConfig
import api.ApiRequest
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Ticket
import cn.valririo.www.mo.wanyou.WanYouTicketSyncData
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.DepositBalanceUtil
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.OriginalRefundUtil
import cn.valririo.www.util.PaymentUtil
import cn.valririo.www.util.ProgressHelper
import cn.valririo.www.util.RefundItemUtil
import cn.valririo.www.vo.DepositDetailsBean
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkTicket
import cn.valririo.www.vo.SdkTicketAdd
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.WanYouSyncData
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import app.db.CloudSyncManager
import data.TicketDatabase
import logging.AppLog
import app.wanyou.WanYouSender
import java.math.BigDecimal

class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {
    private lateinit var binding: ActivityHistoryOrderNewBinding
    private var sdkTicketAdd: SdkTicketAdd? = null
    private var ticketItemsByUid: HashMap<Long, List<SdkTicketItem>>? = null
    private var cashier: SdkCashier? = null
    private var productOrderAndItems: ProductOrderAndItems? = null
    private var stateFlag = false
    private var pendingTicket: Ticket? = null
    private var hasPendingReload: Boolean = false // true while a remark update request is running
    private var anchorView: View? = null
    private val ticketTable: TicketDatabase = TicketDatabase.getInstance()
    private var ticketUid: Long = 0
    private var receiptPrinter: ProgressHelper? = null
    private var ready = true
    private var pageIndex2: Int = 0

    /**
     * Throws if sdkTicketAdd has not been set. The customer's money is changed in place and
     * nothing is saved here.
     */
    private fun applyPaymentToCustomerBalance(customer: SdkCustomer) {
        val ticketAdd = sdkTicketAdd!!
        // pay method code 2 is the customer balance payment
        val positivePayment = ticketAdd.sdkTicketpayments
            .firstOrNull { it.payMethodCode == 2 }
            ?.amount
            ?: BigDecimal.ZERO
        // If there is no pay method code 2 entry, or its amount is zero, the balance is left
        // unchanged.
        if (positivePayment.signum() == 0) {
            return
        }

        // The payment is added when reversed and refund are both 0 or both non-zero, and
        // subtracted when exactly one is non-zero. For example, with a payment of 30 and money of
        // 100 the result is 130 or 70.
        val notReversed = ticketAdd.reversed == 0
        val notRefunded = ticketAdd.refund == 0
        val changedBalance = if (notReversed == notRefunded) {
            customer.money.add(positivePayment)
        } else {
            customer.money.subtract(positivePayment)
        }
        customer.money = changedBalance
    }

    private fun updateRestoreTableButton() {
        // The button shows only when the switch is on, no ticket uid is set (0) and the config
        // does not hide it.
        val visible = FeatureSwitch.isEnabled() && ticketUid == 0L && !AppConfig.hideRestoreTable
        binding.Z.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object{
        fun firstMode():Int{
            return getMinLimit()
        }
        fun secondMode():Int{
            return getMaxLimit()
        }
    }

    private fun refundDepositOrder(
        detail: DepositDetailsBean,
        paymentId: Long,
        amount: BigDecimal,
        isSettlementInProgress: Boolean,
    ) {
        // A deposit that already has an order refund in its change list is rejected before any
        // refund items are built.
        if (PaymentUtil.hasOrderRefund(detail.changeList)) {
            forwardRecordPayment(
                detail.uid,
                paymentId,
                amount,
                "result",
                "failed",
                "duplicate_order_refund",
                "deposit order refund already exists",
            )
            val reason = getString(
                R.string.deposit_order_refund_not_supported_again,
                detail.uid,
            )
            onDepositRefundFailed(
                "deposit does not support a second order refund, uid=${detail.uid}",
                reason,
            )
            return
        }

        val originalItems = RefundItemUtil.buildRefundItems(detail.changeList, amount.toPlainString())
        // The rebuilt items must add up to the requested amount and pass the original-refund
        // check, or the refund stops here.
        val valid = RefundItemUtil.isAmountMatched(originalItems, amount.toPlainString())
            && OriginalRefundUtil.isValid(originalItems)
        if (!valid) {
            forwardRecordPayment(
                detail.uid,
                paymentId,
                amount,
                "result",
                "failed",
                "validate_original_refund",
                "invalid original payment data",
            )
            onDepositRefundFailed(
                "invalid original payment data, uid=${detail.uid}, amount=$amount",
                getString(R.string.data_error),
            )
            return
        }

        val originalRefundItems = OriginalRefundUtil.toOriginalRefundItems(originalItems)
        val settlementAmountValid = DepositBalanceUtil.checkBalance(
            detail.totalAmount,
            detail.balance,
        )

        // Starts at index 0 of the items. On success or failure, the record is forwarded first and
        // then the flow continues or fails.
        refundDepositItems(
            originalRefundItems,
            0,
            settlementAmountValid,
            {
                forwardRecordPayment(
                    detail.uid,
                    paymentId,
                    amount,
                    "original_refund",
                    if (originalRefundItems.isEmpty()) "skipped" else "success",
                    null,
                    null,
                    settlementAmountValid,
                )

                continueDepositRefund(
                    detail,
                    originalItems,
                    originalRefundItems,
                    paymentId,
                    amount,
                    isSettlementInProgress,
                )
            },
            { refundMsg ->
                forwardRecordPayment(
                    detail.uid,
                    paymentId,
                    amount,
                    "original_refund",
                    "failed",
                    "original_refund",
                    refundMsg,
                    settlementAmountValid,
                )
                onDepositRefundFailed(
                    "original payment refund failed, uid=${detail.uid}, error=$refundMsg",
                    refundMsg,
                )
            },
        )
    }

    private fun updateTicketRemark(ticket: Ticket, updateRemark: String) {
        // Ignores repeat taps while a request is in flight. Both listeners clear the flag, so it
        // is reset on success, business failure and network error.
        if (hasPendingReload) {
            return
        }

        // Uses the screen's cashier if there is one, otherwise the logged-in cashier.
        val operator = cashier?.uid ?: AppState.cashierData.loginCashier.uid
        hasPendingReload = true
        showLoadingDialog(R.string.modifying_remarks)
        val request = ApiConfig.createUpdateRemarkRequest(ticket.sdkTicket.uid, operator, updateRemark, requestTag + "pos/v1/ticket/updateAffiliateInfo")
        request.setSuccessListener { result ->
                hasPendingReload = false
                dismissLoadingDialog()
                if (!result.isSuccess) {
                    showToast(result.allErrorMessage)
                    return@setSuccessListener
                }

                // The local ticket and the views change only after the server accepts the remark.
                // An empty remark hides X.
                ticket.remark = updateRemark
                ticketTable.editTicket(ticket)
                binding.X.visibility = if (updateRemark.isEmpty()) View.GONE else View.VISIBLE
                binding.Y.text = updateRemark
                onBackPressed()
                showToast(R.string.modify_remark_success)
            }.setErrorListener { error ->
                hasPendingReload = false
                dismissLoadingDialog()
                showToast(ApiRespondData.getVolleyErrorString(error))
            }
        ManagerApp.getRequestQueue().add(request)
    }
    private fun refundDepositPayment(payment: SdkTicketPayment, isSettlementInProgress: Boolean) {
        // A missing or non-numeric localOrderNo becomes 0, which the check below rejects.
        val orderNo = payment.localOrderNo?.toLongOrNull() ?: 0L
        val paymentId = payment.paymentId
        val amount = payment.amount

        // Every failure path sends a "result"/"failed" record and calls onDepositRefundFailed,
        // with a step name that tells the cases apart.
        if (orderNo <= 0L || paymentId <= 0L || amount == null || amount.signum() <= 0) {
            forwardRecordPayment(
                orderNo,
                paymentId,
                amount,
                "result",
                "failed",
                "validate_refund_data",
                "missing deposit refund data",
            )
            onDepositRefundFailed(
                "missing refund data, localOrderNo=${payment.localOrderNo}, paymentId=$paymentId, amount=$amount",
                getString(R.string.data_error),
            )
            return
        }

        forwardRecordPayment(orderNo, paymentId, amount, "start", "started", null, null)
        showLoadingDialog(R.string.mapping_data_processing)
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pcc/down/payment/detail")
        val p = HashMap(ApiConfig.DefaultParams)
        p["uid"] = orderNo.toString()
        val request = ApiRequest(
            url,
            p,
            DepositDetailsBean::class.java,
            requestTag + "depositOrderRefundDetail",
        )
        ManagerApp.getRequestQueue().add(request)

        request.setSuccessListener { respondData ->
            val detail = respondData.result
            // The business flag is checked before the result, so a server error is reported as
            // "business" even when a body is present.
            if (!respondData.isSuccess) {
                recordDepositRequestFailure(
                    orderNo,
                    "detail_order_refund",
                    "business",
                    respondData.allErrorMessage,
                )
                forwardRecordPayment(
                    orderNo,
                    paymentId,
                    amount,
                    "result",
                    "failed",
                    "detail",
                    respondData.allErrorMessage,
                )
                onDepositRefundFailed("detail failed: ${respondData.raw}", respondData.allErrorMessage)
                return@setSuccessListener
            }

            if (detail == null) {
                recordDepositRequestFailure(
                    orderNo,
                    "detail_order_refund",
                    "invalid_result",
                    "empty deposit detail",
                )
                forwardRecordPayment(
                    orderNo,
                    paymentId,
                    amount,
                    "result",
                    "failed",
                    "detail",
                    "empty deposit detail",
                )
                onDepositRefundFailed("empty deposit detail", getString(R.string.data_error))
                return@setSuccessListener
            }

            applyDepositDetails(detail, paymentId, amount, isSettlementInProgress)
        }
        request.setErrorListener { error ->
            val msg = ApiRespondData.getVolleyErrorString(error)
            // Transport errors are tagged "network" to tell them apart from business and
            // empty-result failures.
            recordDepositRequestFailure(orderNo, "detail_order_refund", "network", msg)
            forwardRecordPayment(orderNo, paymentId, amount, "result", "failed", "detail", msg)
            onDepositRefundFailed("detail error: $msg", msg)
        }
    }

    // Builds a reverse (type "2") WanYou trade record for the ticket and queues it for sending.
    private fun pushWanYouReverseSync(syncData: WanYouSyncData, sdkTicket: SdkTicket) {
        val reverse = WanYouTicketSyncData().apply {
            type = "2"
            orderId = sdkTicket.uid.toString()
            shopNo = AppConfig.wanYouConfig.shopNo
            tradeAmount = NumberUtil2.formatDecimal(sdkTicket.totalOriginalMoneyWithTax)
            payType = syncData.wanYouPayType
            payAmount = NumberUtil2.formatDecimal(sdkTicket.totalAmount)
            tradeTime = DateUtil.getCurrentDateTime()

            val customerCardNo = syncData.wanYouCustCardNo
            // The customer info block is sent only when a card number is present.
            if (!customerCardNo.isNullOrEmpty()) {
                custInfo = WanYouTicketSyncData.CustInfo().apply {
                    custCardNo = syncData.wanYouCustCardNo
                }
            }

            // Throws if no items are held for this ticket uid.
            val ticketItems = ticketItemsByUid!![sdkTicket.uid]!!
            details = ArrayList<WanYouTicketSyncData.TradeDetail>().also { list ->
                for (item in ticketItems) {
                    WanYouTicketSyncData.TradeDetail().apply {
                        skuId = item.sdkProduct.uid.toString()
                        skuName = item.sdkProduct.name
                        category = item.sdkProduct.sdkCategory?.name
                        num = NumberUtil2.formatQuantity(item.quantity)
                        item.sdkProduct.baseUnit?.let { baseUnit ->
                            unit = baseUnit.syncProductUnit.name
                        }
                        // Unit price is the line total over the quantity at 9 decimals with
                        // rounding mode 6 (half-even). For example, 10 / 3 gives 3.333333333. A
                        // zero quantity throws ArithmeticException.
                        price = NumberUtil2.formatDecimal(item.totalAmount.divide(item.quantity, 9, 6))
                        total = NumberUtil2.formatDecimal(item.totalAmount)
                    }.let { list.add(it) }
                }
            }
        }

        val reverseBody = JsonUtil.getGson().toJson(reverse).also { AppLog.i("reverseBody---->$it") }
        val reverseSyncData = WanYouSyncData().apply {
            uid = NumberUtil2.generateUid()
            ticketUid = syncData.ticketUid
            createdDatetime = DateUtil.getCurrentDateTime()
            reverseJson = reverseBody
            sentState = 4
        }
        // The sync record is stored before sending, so it exists even if the send does not
        // complete.
        CloudSyncManager.getInstance().insert(reverseSyncData)
        WanYouSender.getInstance().send(reverseSyncData)
    }

    private fun resolveWebOrderNo(ticket: Ticket?): String? {
        // The web order's number takes priority. Otherwise the ticket's webOrderNo is used, and
        // the result is null when neither is available.
        return if (!productOrderAndItems?.orderNo.isNullOrEmpty()) {
            productOrderAndItems?.orderNo
        } else {
            ticket?.sdkTicket?.webOrderNo
        }
    }

}
