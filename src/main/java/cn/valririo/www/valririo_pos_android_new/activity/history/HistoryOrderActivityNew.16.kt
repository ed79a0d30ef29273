package cn.valririo.www.valririo_pos_android_new.activity.history

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import cn.valririo.www.hostclient.communication.common.NotifyType
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Appointment
import cn.valririo.www.mo.CustomerAttachedInfo
import cn.valririo.www.mo.Ticket
import cn.valririo.www.mo.TicketCustomer
import cn.valririo.www.mo.couponPaySwitch.CouponCancelOrderResponse
import cn.valririo.www.otto.PendingOrderNotifyEvent
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.util.ProgressHelper
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkTicketAdd
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import app.db.CustomerCache
import app.db.TakeoutOrderDao
import command.SelectionUtil
import java.math.BigDecimal
import app.belrero.SalesDataService
import com.squareup.otto.Subscribe
import app.pendingorder2.PendingOrderItemDao
import keyboard.KeyCodeMap
import logging.AppLog
import logger.AppLogger
import org.json.JSONException
import callback.DataSyncCallback
import ticket.TicketAddHelper

class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {
    private lateinit var binding: ActivityHistoryOrderNewBinding

    private var hasPendingOrder = false

    private var orderNo: String? = null

    private var webOrder: ProductOrderAndItems? = null
    private var selectedTickets: List<Ticket>? = null
    private var filtered = false
    private var ticketUid: Long = 0

    private var ticketItemsMap: HashMap<Long, List<SdkTicketItem>>? = null
    private var ticketAdd: SdkTicketAdd? = null
    private var pendingPayment: SdkTicketPayment? = null
    private var allowConfirm = false
    private var receiptPrinter: ProgressHelper? = null


    private var appointment: Appointment? = null
    private val appointmentCallback = AppointmentCallback()

    @Subscribe
    @Throws(JSONException::class)
    fun onHttpRespond(data: ApiRespondData<*>) {
        val dataTag = data.tag
        AppLogger.getInstance().log(tag, " onHttpRespond dataTag = $dataTag")
        // Tags missing from handledTags are ignored entirely.
        if (handledTags.contains(dataTag)) {
            if (dataTag.contains("orderReverse")
                || dataTag.contains("generalPayReverse")
                || dataTag.contains("web_order_refund")
                || dataTag.contains("orderService/orderRefund")
                || dataTag.contains("thirdPartyCoupon/customer/cancelOrder")
                || dataTag.contains("thirdPartyCouponV2/cancel")
            ) {
                // Only a failed response with a non-empty body counts as a failure here; a failed
                // but empty response falls through and is handled like a success.
                if (!data.isSuccess && !PendingOrderItemDao.isEmptyResponse(data.raw)) {
                    dismissLoading()
                    val ticketUid = selectedTickets?.getOrNull(0)?.sdkTicket?.uid
                    AppLogger.getInstance().log(
                        tag,
                        "reverse remote refund/order reverse failed, dataTag=",
                        dataTag,
                        ", error=",
                        data.allErrorMessage,
                        ", ticketUid=",
                        ticketUid
                    )

                    // Clears the pending order state so that the next attempt starts from nothing.
                    hasPendingOrder = false
                    orderNo = null

                    // A volleyError means the request never got a server answer, so a network
                    // warning is shown; otherwise the server's own message is shown.
                    if (data.volleyError != null) {
                        if (netWarningEnabled) {
                            NetWarningDialogFragment.newInstance().show(this)
                        } else {
                            showToast(R.string.net_error_warning)
                        }
                    } else {
                        showToast(data.allErrorMessage)
                    }
                    // The flag is cleared on every early exit so that a later failed customer
                    // refresh is not taken as following a successful refund.
                    customerSearchPending = false
                    return
                }

                dismissLoading()

                if (dataTag.contains("thirdPartyCoupon/customer/cancelOrder")) {
                    val cancelOrderResponse = data.result as? Array<CouponCancelOrderResponse>
                    // A failed cast, an empty array or a first element whose status is not
                    // "success" all count as a failed coupon cancel.
                    if (cancelOrderResponse == null || cancelOrderResponse.isEmpty() || cancelOrderResponse[0].status != "success") {
                        showToast(R.string.meituan_coupon_cancel_fail)
                        customerSearchPending = false
                        return
                    }
                }

                // Marks this payment as reversed remotely; when isReverseComplete() returns true,
                // the handler stops here and no local reverse is started.
                pendingPayment?.let { payment ->
                    paymentCheckedMap[payment] = true
                    val paidTicketUid = selectedTickets?.getOrNull(0)?.sdkTicket?.uid
                    AppLogger.getInstance().log(
                        tag,
                        "reverse pay success, continue local reverse, ticketUid=",
                        paidTicketUid,
                        ", payMethodCode=",
                        pendingPayment?.payMethodCode,
                        ", dataTag=",
                        dataTag
                    )
                    if (isReverseComplete()) {
                        return
                    }
                }

                // Responses whose tag neither starts with this screen's tag nor contains
                // "web_order_refund" go to appointment handling instead, with no success toast and
                // no local reverse.
                if (!dataTag.startsWith(tag) && !dataTag.contains("web_order_refund")) {
                    SelectionUtil.handleAppointment(
                        this,
                        null,
                        data,
                        appointment,
                        appointmentCallback
                    )
                    deleteAppointment()
                    return
                }
                showToast(R.string.del_success)
                val ticketUid = selectedTickets?.getOrNull(0)?.sdkTicket?.uid
                AppLogger.getInstance().log(
                    tag,
                    "reverse remote refund/order reverse success, start preReverseTicket, ticketUid=",
                    ticketUid,
                    ", dataTag=",
                    dataTag,
                    ", needReuse=",
                    allowConfirm
                )
                preReverseTicket2(allowConfirm)


                // This is an exact match, unlike the contains() checks above. Clearing webOrder
                // keeps the takeout state from being set to 3 a second time.
                if (webOrder != null && dataTag == "web_order_refund") {
                    TakeoutOrderDao.getInstance().updateState(webOrder!!.id, 3)
                    webOrder = null
                }

                // The screen only closes with REQUEST_CODE_C when allowConfirm is set; otherwise
                // it stays open after the reverse.
                if (allowConfirm) {
                    setResult(REQUEST_CODE_C)
                    finish()
                }
            } else if (dataTag.contains("searchCustomers") || dataTag == "customerForTicket") {
                dismissLoading()
                if (!data.isSuccess) {
                    // The remote refund has already gone through at this point, so a failed
                    // customer refresh still continues the local reverse, using the customer
                    // already attached to the ticket.
                    if (customerSearchPending && isLocalReverseAllowed()) {
                        val oldCustomerTicketUid = selectedTickets?.getOrNull(0)?.sdkTicket?.uid
                        AppLogger.getInstance().log(
                            tag,
                            "reverse customer refresh failed after refund success, continue local reverse with old customer, error=",
                            data.allErrorMessage,
                            ", ticketUid=",
                            oldCustomerTicketUid
                        )
                        showRequestError(data, getString(R.string.http_error_search_customer))
                        isSyncing = true
                        if (!isReverseComplete()) {
                            if (preReverseTicket2(allowConfirm)) {
                                setResult(REQUEST_CODE_C)
                                finish()
                            }
                        }
                        return
                    }
                    val errorTicketUid = selectedTickets?.getOrNull(0)?.sdkTicket?.uid
                    AppLogger.getInstance().log(
                        tag,
                        "reverse customer refresh failed before local reverse, error=",
                        data.allErrorMessage,
                        ", ticketUid=",
                        errorTicketUid
                    )
                    showRequestError(data, getString(R.string.http_error_search_customer))
                    customerSearchPending = false
                } else {
                    val customer = data.result as SdkCustomer?
                    if (customer == null) {
                        showToast(R.string.search_no_customers)
                        customerSearchPending = false
                        return
                    }
                    // A non-null ticketAdd means this lookup came from the ticket-details flow.
                    // The customer is cached against the ticket sn, and the search is run again
                    // instead of reversing.
                    if (ticketAdd != null) {
                        if (dataTag == "customerForTicket") {
                            applyPaymentToCustomerBalance(customer)
                        }
                        val ticketCustomer = TicketCustomer(customer, ticketAdd!!.sn)
                        CustomerCache.getInstance().put(ticketCustomer)
                        ticketAdd = null
                        searchKeyword(binding.inputEt.text.toString(), false)
                        return
                    }

                    // The subsidy balance is kept from the customer already on the ticket and
                    // written onto the refreshed customer, so the refreshed value is discarded;
                    // with no previous customer it becomes zero.
                    var subsidyBalance: BigDecimal? = BigDecimal.ZERO
                    // Requires at least one selected ticket; only the first one is reversed.
                    val ticket = selectedTickets!![0]

                    val sdkTicket = ticket.sdkTicket
                    if (sdkTicket.getSdkCustomer() != null) {
                        subsidyBalance = sdkTicket.getSdkCustomer().getSubsidyBalance()
                    }
                    sdkTicket.setSdkCustomer(customer)
                    customer.setSubsidyBalance(subsidyBalance)

                    isSyncing = true
                    // 撤销预约
                    if (reverseAppointment2(ticket)) return
                    // 撤销订单
                    if (!isReverseComplete()) {
                        if (preReverseTicket2(allowConfirm)) {
                            setResult(REQUEST_CODE_C)
                            finish()
                        }
                    }
                }
            } else if (dataTag.contains("pos/v1/ticket/queryTicketDetails")) {
                if (data.isSuccess) {
                    ticketAdd = data.result as? SdkTicketAdd
                    if (ticketAdd == null) {
                        dismissLoading()
                        showToast(R.string.hang_no_receipt_error)
                    } else {
                        // A customerUid of 0 means the ticket has no customer.
                        val customer = if (ticketAdd!!.customerUid != 0L) {
                            SdkCustomer(ticketAdd!!.customerUid)
                        } else {
                            null
                        }
                        val ticketAddHelper = TicketAddHelper
                        ticketAddHelper.applyTicketAdd(ticketAdd!!, customer, ticketUid, false)

                        SalesDataService.syncTicketData(
                            ticketAdd!!.uid,
                            customer,
                            object : DataSyncCallback {
                                // Sync success and sync error both forward the customer refund, so
                                // a failed sync never blocks it.
                                override fun success() {
                                    forwardCustomerRefund(this@HistoryOrderActivityNew, customer)
                                }

                                override fun error(msg: String) {
                                    forwardCustomerRefund(this@HistoryOrderActivityNew, customer)
                                }
                            })
                    }
                } else {
                    dismissLoading()
                    showRequestError(
                        data,
                        getString(R.string.hang_no_receipt_error)
                    )
                }
            } else if (dataTag.contains("customerAttachedInfo")) {
                val ticket = selectedTickets!![0]
                if (data.isSuccess) {
                    val customerAttachedInfo = data.result as CustomerAttachedInfo
                    val customerRemarks = customerAttachedInfo.customerArchives
                    if (customerRemarks != null && !customerRemarks.isEmpty()) {
                        val archives: HashMap<String, String> = HashMap(customerRemarks.size)
                        for (key in customerRemarks.keys) {
                            val value: Any? = customerRemarks[key]
                            // Only archive entries whose key contains "attribute" and whose value
                            // is a String are copied onto the ticket customer.
                            if (key.contains("attribute") && value != null && value is String) {
                                archives[key] = value.toString()
                            }
                        }
                        ticket.sdkTicket.sdkCustomer.customerArchives = archives
                    }
                } else {
                    AppLogger.getInstance().log("商品详情页面获取会员附加信息失败")
                }
                // The reprint dialog opens whether or not the attached info loaded; on failure the
                // customer data on the ticket is left unchanged.
                showReprintDialog(ticket)
            }
        }
    }

    public override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only F1–F12 are remapped. The event is always passed on to super as well, so the default
        // handling still runs.
        if ((keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12)) {
            val keyValue = KeyCodeMap.getKeyMap().get(keyCode) as Int?
            if (keyValue != null && keyValue != 0) {
                when (keyValue) {
                    11 -> {
                        binding.btnSearch.performClick()
                    }

                    20 -> {
                        binding.btnRefund.performClick()
                    }

                    21 -> {
                        binding.btnPrint.performClick()
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private var pageIndex = 0
    private var isSyncing = false

    private var customerSearchPending = false
    private var customerRefreshed = false
    private var firstLoad = true
    /**
     * Keyed by payment object; records which payments have already been reversed remotely.
     */
    private val paymentCheckedMap: HashMap<SdkTicketPayment, Boolean> =
        HashMap()

    @Subscribe
    fun onPendingOrderNotifyEvent(event: PendingOrderNotifyEvent) {
        val notifyInformation = event.notifyInformation
        AppLog.log(tag, " onPendingOrderNotifyEvent type = ", notifyInformation.notifyType)
        runOnUiThread(Runnable {
            dismissLoading()
            if (notifyInformation.notifyType == NotifyType.NOTIFY_ACTION) {
                val callbackData = notifyInformation.callbackData
                // Notifications for other screens are ignored; the actionTag must equal this
                // screen's title text.
                if (getTitleText(this) != callbackData.actionTag) return@Runnable
                if (notifyInformation.code == 0) {
                    // A successful notification closes the screen only for actionType 2009; other
                    // success types are ignored.
                    if (callbackData.actionType == 2009) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                } else {
                    val warningDialogNum =
                        WarningDialogFragment.newInstance(notifyInformation.msg)
                    warningDialogNum.setCancelable(true)
                    warningDialogNum.show(this)
                    // Every way of leaving the warning dialog closes the screen with
                    // RESULT_CANCELED.
                    warningDialogNum.setDialogCallback(object : BaseDialogFragment.DialogCallback {
                        override fun onCancel() {
                            setResult(Activity.RESULT_CANCELED)
                            finish()
                        }

                        override fun onConfirm() {
                            setResult(Activity.RESULT_CANCELED)
                            finish()
                        }

                        override fun onResult(data: Intent?) {
                            setResult(Activity.RESULT_CANCELED)
                            finish()
                        }
                    })
                }
            }
        })
    }

    companion object {
        val REQUEST_CODE_B: Int = 20
        /**
         * Used as the result code once a reverse has finished and the screen closes.
         */
        val REQUEST_CODE_C: Int = 30
    }

}
