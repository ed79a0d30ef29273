package cn.valririo.www.valririo_pos_android_new.activity.history

import android.content.Intent
import android.database.Cursor
import android.text.TextUtils
import android.view.View
import api.ApiConfig
import api.ApiRequest
import appointment.AppointmentRequests
import callback.ApiCallback
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Appointment
import cn.valririo.www.mo.MiRleInvoiceData
import cn.valririo.www.mo.Ticket
import cn.valririo.www.mo.deposit.DepositBalanceRefundOriginalRefundItem
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.valririo_pos_android_new.activity.checkout.InvoiceBuyerHelper
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.util.AmountUtil
import cn.valririo.www.util.CursorUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.DepositRefundItemBuilder
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.ProgressHelper
import cn.valririo.www.util.StringUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.DepositDetailsBean
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import cn.valririo.www.vo.web_order.ProductOrderInfo
import com.android.volley.Response
import f2.MessageCenterComm
import app.db.DatabaseHelper2
import app.db.TicketDao
import app.db.TicketItemTable
import deposit.DepositTraceFields
import app.invoice.InvoiceService
import app.invoice2.InvoiceUploadManager
import logger.AppLogger
import logging.AppLog
import refund.PaymentRefundLauncher
import app.belrero.HangOrderHelper
import app.belrero.OnlinePayApi
import cn.valririo.www.app.AppState
import app.pendingorder.TableOrderActions
import weborder.PayMethodMatcher
import java.math.BigDecimal
import kotlin.properties.Delegates

class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {

    private val ticketTable: TicketDao = TicketDao.getInstance()
    private val dataManager: TicketItemTable = TicketItemTable.getInstance()

    private var cursor: Cursor? = null
    private var ticketItemsMap: HashMap<Long, List<SdkTicketItem>>? = null
    private var selectedTickets: MutableList<Ticket>? = null
    private val orderRemarks = java.util.HashMap<Long, String>()
    private var cursorAdapter: TicketCursorAdapter? = null
    private var filtered = true
    private val checkedUids = HashSet<Long>()
    private var anchorView: View? = null
    private lateinit var lazyHelper: Lazy<*>
    private var ticketUid: Long = 0
    private var appointment: Appointment? = null
    private lateinit var appointmentCallback: DeleteAppointmentCallback
    private var customerSearchPending = false
    private var isSearching = false
    private var detailFlagB = false
    private var detailFlagC = false
    private var customerRefreshed = false
    private var hasPendingReload = false
    private var receiptPrinter: ProgressHelper? = null
    private var previousCursor: Cursor? = null
    private var pendingTableStatus: Int? = null
    private var hasPendingOrder = false          // 是否有待处理的退款订单
    private var orderNo: String? = null          // 待退款的 orderNo
    private var cancelSucceeded = false
    private var pendingPayment: SdkTicketPayment? = null
    private var cashier: SdkCashier? = null                // 当前收银员
    private var webOrder: ProductOrderAndItems? = null
    private var pageIndex2 = 0

    private var isExceptionOrderMode = false

    companion object {
        /**
         * Reading either code before it is assigned throws IllegalStateException.
         */
        private var exceptionOrderRequest: Int by Delegates.notNull()
        private var secondaryRequest: Int by Delegates.notNull()

        fun exceptionOrderRequestCode(): Int = exceptionOrderRequest

        fun secondaryRequestCode(): Int = secondaryRequest
    }

    private fun showExceptionOrderDialog() {
        // Looks back 5 * 60_000 = 300,000 before now. The dialog appears only when at least one
        // ticket falls in that window.
        val startDateTime = DateUtil.getDateTimeBefore(5 * 60_000)
        val endDateTime = DateUtil.getNowDateTime()
        val count = TicketDao.getInstance().countInRange(startDateTime, endDateTime)
        if (count > 0) {
            val message = getString(R.string.find_exception_order, count)
            val dialog = WarningDialogFragment.newInstance(message)
            dialog.setPositiveText(getString(R.string.to_process))
            dialog.setDialogCallback(object : BaseDialogFragment.DialogCallback {
                override fun onConfirm() {
                }

                override fun onNegative() {
                }

                // Only onResult opens exception mode; the positive and negative callbacks do
                // nothing.
                override fun onResult(data: Intent?) {
                    startExceptionMode()
                }
            })
            dialog.show(this)
        }
    }

    private fun consumePendingOrder(): Boolean {
        val orderNo = this.orderNo
        // The pending state is cleared before refundByOrderNo runs, so the same order cannot be
        // consumed twice. The number is read into a local first so it survives the clearing.
        return if (hasPendingOrder && !TextUtils.isEmpty(orderNo)) {
            hasPendingOrder = false
            this.orderNo = null
            pendingPayment = null
            refundByOrderNo(orderNo!!)
        } else {
            false
        }
    }

    private fun setPendingOrderNo(orderNo: String) {
        hasPendingOrder = true
        this@HistoryOrderActivityNew.orderNo = orderNo
    }

    private fun loadTicketDetail(ticketUid: Long) {
        // These are the tickets whose sellTicketUid points at this sale. The sale itself is
        // fetched by its own uid on the next line.
        selectedTickets = ticketTable.queryTickets("sellTicketUid=?", arrayOf(ticketUid.toString()))
        val sellTickets = ticketTable.queryTickets("uid=?", arrayOf(ticketUid.toString()))
        if (sellTickets.isEmpty()) {
            showToast(R.string.data_error)
        } else {
            // Sale tickets go in front so that index 0 is always the original sale and the linked
            // refund tickets follow it. tryOpenCardRefund reads the payments of selectedTickets[0]
            // on this basis.
            selectedTickets!!.addAll(0, sellTickets)
            ticketItemsMap = HashMap(2)
            for (i in selectedTickets!!.indices) {
                val singleTicket = selectedTickets!![i].sdkTicket
                val uid = singleTicket.uid
                val selectionArgs = arrayOf(uid.toString())
                val items = dataManager.searchTicketItems("ticketUid=?", selectionArgs)
                AppLog.i("detailTicketItems.size = " + items.size)
                ticketItemsMap!![uid] = items
            }
            populateTicketDetail()
            // Detail state is reset only after a successful load. A missing sale ticket leaves the
            // previous state as it was.
            cancelSucceeded = false
            detailFlagB = false
            detailFlagC = false
            customerRefreshed = false
            checkedUids.clear()
            isSearching = false
        }
    }

    private fun sendReverseInvoice(invoice: MiRleInvoiceData) {
        val reversePayload = InvoiceService.buildInvalidJson(invoice)
        // The reverse record gets a fresh uid but keeps the ticket uid, invoice number, period and
        // datetime of the invoice it reverses.
        val reverseData = MiRleInvoiceData(
            NumberUtil2.nextUid(),
            invoice.ticketUid,
            invoice.invoiceNo,
            invoice.invoicePeriod,
            null,
            invoice.invoiceDatetime,
            4
        )
        reverseData.reverseInvoiceInfo = reversePayload
        reverseData.invoiceBuyer = InvoiceBuyerHelper.getBuyer()
        reverseData.createdDatetime = DateUtil.getNowDateTime()
        // Stored locally before it is queued for upload.
        DatabaseHelper2.getInstance().insert(reverseData)
        InvoiceUploadManager.getInstance().enqueue(reverseData)
    }

    private fun searchByDateRange(startDate: String, endDate: String) {
        showLoading()
        val startDateTime = "$startDate 00:00:00"
        val endDateTime = "$endDate 23:59:59"
        // The third argument fills "sentState!=?", so tickets with sentState 15 are excluded from
        // the range.
        val args = arrayOf(startDateTime, endDateTime, 15.toString())
        AppLogger.getInstance().log(
            tag,
            " startDateSearchThread startDate = $startDate endDate = $endDate"
        )
        orderRemarks.clear()
        resetOrderList()
        cursor = ticketTable.queryCursor(
            "datetime>=? AND datetime<=? AND sentState!=?",
            args
        )
        // The cursor is positioned at the first row before the range search reads it.
        cursor!!.moveToFirst()
        searchOrdersInRange("", startDate, endDate)
        onTicketListLoaded()
        dismissLoading()
    }

    private fun deleteAppointment() {
        AppLogger.getInstance().log(tag, "onHttpRespond deleteAttachAppointment()")
        showLoadingMessage(R.string.delete_going)
        AppointmentRequests.delete(this@HistoryOrderActivityNew, appointment!!, appointmentCallback)
    }

    private fun isPaymentMethodValid(payment: SdkTicketPayment): Boolean {
        return PayMethodMatcher.matches(webOrder, payment.payMethodCode, payment.name)
    }

    private fun buildDepositTraceId(depositUid: Long): String {
        // A positive deposit uid gets its own trace id. Otherwise the trace is tied to the refund
        // ticket uid.
        return if (depositUid > 0) {
            DepositTraceFields.depositTraceId(depositUid)
        } else {
            DepositTraceFields.sessionTraceId(getDepositRefundTicketUid())
        }
    }

    /**
     * A 10-character date gets " 23:59:59", and a 16-character date-time without seconds gets
     * ":00". Any other length is passed through unchanged.
     */
    private fun normalizeEndDateTime(endDateTime: String?): String {
        if (endDateTime.isNullOrEmpty()) {
            return "${DateUtil.getToday()} 23:59:59"
        }
        return when (endDateTime.length) {
            10 -> "$endDateTime 23:59:59"
            16 -> "$endDateTime:00"
            else -> endDateTime
        }
    }

    /**
     * An empty start falls back to six days before today at midnight. Together with the end
     * default of today 23:59:59, that covers seven calendar days.
     */
    private fun normalizeStartDateTime(startDateTime: String?): String {
        if (startDateTime.isNullOrEmpty()) {
            return "${DateUtil.getDateByOffset(-6)} 00:00:00"
        }
        return when (startDateTime.length) {
            10 -> "$startDateTime 00:00:00"
            16 -> "$startDateTime:00"
            else -> startDateTime
        }
    }

    fun searchKeyword(keyword: String, limitTime: Boolean) {
        showLoading()
        var searchText = keyword
        if (!TextUtils.isEmpty(searchText)) {
            var start = 0
            // Strips characters <= ' ' from both ends, like String.trim. For example, "  12 "
            // becomes "12", and an all-blank input ends with start past end, which gives "".
            var end = searchText.length - 1
            var trimmedStart = false
            while (start <= end) {
                val currentChar = if (!trimmedStart) searchText[start] else searchText[end]
                if (!trimmedStart) {
                    if (currentChar <= ' ') {
                        start++
                    } else {
                        trimmedStart = true
                    }
                } else {
                    if (currentChar > ' ') {
                        break
                    }
                    end--
                }
            }
            searchText = searchText.subSequence(start, end + 1).toString()
        }

        searchOrders(searchText, limitTime)
        dismissLoading()
        val adapter = cursorAdapter!!
        // The server is asked only when the local search found nothing, the text is not blank and
        // no ticket uid is set. The tag is recorded so the response can be matched.
        if (adapter.count == 0 && searchText.length > 0 && ticketUid == 0L) {
            showLoading()
            MessageCenterComm.queryTicketDetails(searchText, "pos/v1/ticket/queryTicketDetails")
            pendingRequestTags.add("pos/v1/ticket/queryTicketDetails")
        }
    }

    private fun fillWebOrderItems(ticket: Ticket, callback: () -> Unit) {
        val cachedWebOrder = webOrder
        // Every path below calls callback exactly once, including a failed lookup, so the caller
        // always continues. An order fetched earlier is reused without another request.
        if (cachedWebOrder != null) {
            TextUtil.applyWebOrder(ticket, cachedWebOrder)
            callback()
            return
        }
        val webOrderNo = ticket.sdkTicket?.webOrderNo
        if (webOrderNo.isNullOrEmpty()) {
            callback()
            return
        }
        HangOrderHelper.queryWebOrder(webOrderNo, object : ApiCallback {
            override fun error(resp: ApiRespondData<*>?) {
                callback()
            }

            override fun success(resp: ApiRespondData<*>) {
                if (resp.isSuccess) {
                    val result = resp.result
                    if (result is ProductOrderInfo) {
                        val itemsResult = HangOrderHelper.toOrderAndItems(result, true)
                        if (itemsResult != null) {
                            // The converted order is cached so the next call skips the network.
                            webOrder = itemsResult
                            TextUtil.applyWebOrder(ticket, itemsResult)
                        }
                    }
                }
                callback()
            }
        })
    }

    private fun postRefreshEvent() {
        // The refresh event is posted only while the feature switch is on.
        if (!FeatureSwitch.isEnabled()) return
        val event = RefreshEvent()
        event.type = 54
        BusProvider.getInstance().post(event)
    }


    private fun tryOpenCardRefund(): Boolean {
        // Only the first card or prepaid card payment starts a refund, for that payment's amount.
        // payMethodCode must not be null here.
        for (payment in selectedTickets!![0].sdkTicketpayments) {
            val methodCode = payment.payMethodCode!!
            if (OnlinePayApi.isCardPayMethod(methodCode) || OnlinePayApi.isPrepaidCardPayMethod(methodCode)) {
                val ticket = selectedTickets!![0].sdkTicket
                PaymentRefundLauncher.launch(this, ticket.sn, ticket.uid, payment.amount, methodCode)
                return true
            }
        }
        return false
    }

    private fun refreshCursorAdapter(sourceCategories: Map<Long, Int>) {
        // With no pending table status, only the category map changes and the current cursor is
        // left as it is.
        if (pendingTableStatus == null) {
            cursorAdapter?.setSourceCategories(sourceCategories)
            return
        }
        // The unfiltered cursor is kept so it can be filtered again. It is never closed here; only
        // a replaced cursor that differs from it and is still open gets closed.
        val previous = previousCursor ?: return
        val filteredCursor = CursorUtil.filter(previous, sourceCategories.keys)
        val previousCount = cursorAdapter?.count ?: 0
        val oldCursor = cursorAdapter?.swapCursor(filteredCursor)
        cursor = filteredCursor
        if (oldCursor != null && oldCursor !== previous && !oldCursor.isClosed) {
            oldCursor.close()
        }
        cursorAdapter?.setSourceCategories(sourceCategories)
        // The loaded hook runs only when the list goes from empty to non-empty, not on every
        // re-filter.
        if (previousCount == 0 && filteredCursor.count > 0) {
            onTicketListLoaded()
        }
    }

    private fun queryTickets(startDateTime: String?, endDateTime: String?, sentState: Int?): Int {
        showLoading()
        orderRemarks.clear()
        // Clauses are joined with " AND " only when something already precedes them. Arguments are
        // appended in the same order as their placeholders. If all three inputs are null, the
        // selection is empty.
        val selection = StringBuffer()
        val selectionArgs = mutableListOf<String>()
        if (startDateTime != null) {
            selection.append("datetime>=?")
            selectionArgs.add(startDateTime)
        }
        if (endDateTime != null) {
            if (!TextUtils.isEmpty(selection.toString())) {
                selection.append(" AND ")
            }
            selection.append("datetime<=?")
            selectionArgs.add(endDateTime)
        }
        if (sentState != null) {
            if (!TextUtils.isEmpty(selection.toString())) {
                selection.append(" AND ")
            }
            selection.append("sentState==?")
            selectionArgs.add(sentState.toString())
        }
        resetOrderList()
        AppLogger.getInstance().log(tag, " startSearchTicket sqlStr = $selection")
        // sentState 15 uses the list cursor and refreshes receiptPrinter instead of running the
        // range search.
        cursor = if (sentState == null || sentState != 15) {
            ticketTable.queryCursor(selection.toString(), selectionArgs.toTypedArray())
        } else {
            ticketTable.queryListCursor(selection.toString(), selectionArgs.toTypedArray(), null)
        }
        // Returns 0 when the cursor is null or empty. In that case the loaded hook does not run.
        var resultCount = 0
        if (cursor != null) {
            resultCount = cursor!!.count
            cursor!!.moveToFirst()
            if (resultCount > 0) {
                if (sentState == null || sentState != 15) {
                    searchOrdersInRange("", startDateTime, endDateTime)
                } else {
                    receiptPrinter?.refresh()
                }
                onTicketListLoaded()
            }
        }
        dismissLoading()
        return resultCount
    }

    private fun restoreTable(tableGroupId: Long) {
        showLoadingMessage(R.string.restore_table_loading)
        val tableOrderActions = TableOrderActions()
        val callback = RestoreTableCallback(this, tableGroupId)
        val requestSent = tableOrderActions.sendFuTaiRequest(
            tag + "_fuTai",
            tableGroupId,
            callback
        )
        // When no request was sent, the callback will never dismiss the loading view, so it is
        // dismissed here.
        if (!requestSent) {
            dismissLoading()
            showToast(R.string.restore_table_fail)
        }
    }

    private fun startExceptionMode() {
        val intent = Intent(this, HistoryOrderActivityNew::class.java).apply {
            putExtra("exceptionOrderMode", true)
        }
        startActivityForResult(intent, exceptionOrderRequest)
    }

    private fun refundDepositBalance(
        depositDetails: DepositDetailsBean,
        refundItems: List<DepositDetailsBean.ChangeListBean>,
        originalItems: List<DepositBalanceRefundOriginalRefundItem>,
        paymentId: Long,
        paymentAmount: BigDecimal,
        formal: Boolean
    ) {
        // This is a full refund when the balance still equals the total amount.
        val fullRefund = AmountUtil.isEqual(depositDetails.totalAmount, depositDetails.balance)
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pcc/down/payment/return/balance")
        val params = HashMap<String, Any>(ApiConfig.DefaultParams)
        params["cashierUid"] = AppState.cashierData.loginCashier.uid
        params["uid"] = depositDetails.uid

        val customerPayMethods = AppState.getCustomerPayMethods(true)
        val items = ArrayList<Any?>()
        for (refundItem in refundItems) {
            // An item matches when an original has the same localOrderNo and a paymentCode equal
            // in string form. The two codes are compared as text.
            val isMatch = originalItems.any { original ->
                original.localOrderNo == refundItem.localOrderNo &&
                        original.paymentCode.toString() == refundItem.paymentCode
            }
            items.add(DepositRefundItemBuilder.build(refundItem, customerPayMethods, isMatch))
        }
        params["items"] = items

        // Captured once so that every report for this attempt carries the same flag.
        val finalFullRefund = fullRefund
        // "started" is reported before the request, so each attempt is followed by exactly one
        // "success" or "failed" report.
        reportDepositRefund(
            depositDetails.uid,
            paymentId,
            paymentAmount,
            "return_balance",
            "started",
            null,
            null,
            finalFullRefund
        )

        val requestTag = tag + "depositOrderReturnBalance"
        val callback = object : Response.Listener<ApiRespondData<Any>> {
            override fun onResponse(respondData: ApiRespondData<Any>) {
                if (!respondData.isSuccess) {
                    reportDepositRefund(
                        depositDetails.uid,
                        paymentId,
                        paymentAmount,
                        "return_balance",
                        "failed",
                        "business",
                        respondData.allErrorMessage,
                        finalFullRefund
                    )
                    onDepositRefundFailed(
                        "return balance failed: ${respondData.raw}",
                        respondData.allErrorMessage
                    )
                } else {
                    reportDepositRefund(
                        depositDetails.uid,
                        paymentId,
                        paymentAmount,
                        "return_balance",
                        "success",
                        null,
                        null,
                        finalFullRefund
                    )
                    AppLogger.getInstance().log(
                        tag,
                        "deposit order refund success, uid=${depositDetails.uid}, paymentId=$paymentId"
                    )
                    // The payment is marked done before preReverseCheck runs, so that check sees
                    // it.
                    checkedUids.add(paymentId)
                    this@HistoryOrderActivityNew.dismissLoading()
                    preReverseCheck(formal)
                }
            }
        }
        val errorListener = Response.ErrorListener { error ->
            val errorMsg = ApiRespondData.getVolleyErrorString(error)
            reportDepositRefund(
                depositDetails.uid,
                paymentId,
                paymentAmount,
                "return_balance",
                "failed",
                "network",
                errorMsg,
                finalFullRefund
            )
            onDepositRefundFailed("return balance error: $errorMsg", errorMsg)
        }

        val request = ApiRequest<Any>(url, params, null, requestTag)
        ManagerApp.getRequestQueue().add(request)
        request.setSuccessListener(callback)
        request.setErrorListener(errorListener)
    }

    private fun onDepositRefundFailed(logMessage: String, toastMessage: String) {
        val self = this@HistoryOrderActivityNew
        self.dismissLoading()
        customerSearchPending = false
        val log = AppLogger.getInstance()
        log.log(tag, "deposit order refund failed: $logMessage")
        // Falls back to the generic refund failure text when the server gave no message.
        val msg = if (!StringUtil.hasText(toastMessage)) getString(R.string.refund_fail) else toastMessage
        showToast(msg)
    }

    private fun checkAuthAndRefund() {
        val cashier = this@HistoryOrderActivityNew.cashier!!
        // The same permission id is checked directly and requested through the dialog. Either way,
        // copyTaxInvoice runs only once the cashier holds it.
        if (cashier.hasAuth(1369619075620792870L)) {
            copyTaxInvoice()
        } else {
            val authDialog = AuthDialogFragment.newInstance(1369619075620792870L)
            val listener = object : AuthDialogFragment.AuthListener {
                override fun onCancel() {
                    authDialog.dismissAllowingStateLoss()
                }

                override fun onAuthSuccess(cashier: SdkCashier) {
                    copyTaxInvoice()
                }
            }
            authDialog.setAuthListener(listener)
            authDialog.show(this)
        }
    }

}
