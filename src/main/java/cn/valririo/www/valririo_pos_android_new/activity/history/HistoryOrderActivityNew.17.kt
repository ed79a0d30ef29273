package cn.valririo.www.valririo_pos_android_new.activity.history

import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import cn.valririo.www.util.PayMethodUtil
import app.belrero.RefundApi
import callback.DataSyncCallback
import cn.valririo.www.fjInvoice.FjInvoice
import cn.valririo.www.mo.Appointment
import cn.valririo.www.mo.HistoryOrderQuery
import cn.valririo.www.mo.MiRleInvoiceData
import cn.valririo.www.mo.Ticket
import cn.valririo.www.otto.TicketUploadEvent
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.util.DatetimeUtil
import cn.valririo.www.util.ProgressHelper
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkTicketAdd
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.WanYouSyncData
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import config.BuildConfig
import cn.valririo.www.app.AppConfig
import constants.PayConfig
import dao.MiRleInvoiceTable
import dao.TicketTable
import dao.WanYouSyncTable
import de.h_2
import invoice.InvoiceUtil
import logger.AppLogger
import app.invoice.InvoiceService
import refund.ThirdPartyRefund
import thread.ThreadPool

class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {

    private var pendingPayment: SdkTicketPayment? = null
    private var refreshListDeferred: Boolean = false
    private var detailFlagB: Boolean = false
    private var detailFlagC: Boolean = false
    private var cancelSucceeded: Boolean = false
    private lateinit var binding: ActivityHistoryOrderNewBinding
    private var customerSearchPending: Boolean = false
    private var ticketAdd: SdkTicketAdd? = null
    private var pageIndex: Int = 0
    private var selectedTickets: List<Ticket>? = null
    private var ticketItemsMap: HashMap<Long, List<SdkTicketItem>>? = null
    private var cursorAdapter: OrderAdapter? = null
    private var web_order: ProductOrderAndItems? = null
    private var remark: String? = null
    private var checkedFlag: Boolean = false
    private var pendingTicket: Ticket? = null
    private var cashier2: SdkCashier? = null
    private var customerRefreshed: Boolean = false
    private var depositTicketUids: List<Long>? = null
    private var historyOrderQuery: HistoryOrderQuery? = null
    private var exceptionOrderMode: Boolean = false
    private var receiptPrinter: ProgressHelper? = null
    private var pageIndex2: Int = 0
    private var lastClickTime: Long = 0
    private var allowConfirm: Boolean = false
    private var appointment: Appointment? = null
    private val tableTicket: TicketTable = TicketTable.getInstance()
    private var listLoaded: Boolean = true
    private var pendingPaybackIndex: Int = -1
    private val orderRemarks: HashMap<Long, String> = HashMap()
    private val lazyHelper: Lazy<Array<String>>
    private val itemClickListener: AdapterView.OnItemClickListener
    private val paymentCheckedMap: HashMap<SdkTicketPayment, Boolean>
    private val checkedUids: HashSet<Long>
    private val maxItems: Int

    override fun onResume() {
        super.onResume()
        // The click-timing baseline resets each time the screen returns.
        lastClickTime = System.currentTimeMillis()
    }

    @h_2
    fun onTicketUploadEvent(event: TicketUploadEvent) {
        // The event may arrive off the UI thread, and it is dropped if the adapter does not exist
        // yet.
        runOnUiThread {
            cursorAdapter?.let {
                it.setTicketStatusMap(event.ticketStatusMap)
            }
        }
    }

    fun startPreReverseTicket2() {
        AppLogger.getInstance().log(tag, " startPreReverseTicket()")
        // When reused, the activity finishes with REQUEST_CODE_C only if the reversal check
        // completed at once. The invoice branches return false and leave it open.
        if (allowConfirm) {
            val preSuccess = preReverseTicket2(true)
            if (preSuccess) {
                setResult(REQUEST_CODE_C)
                finish()
            }
        } else {
            preReverseTicket2(false)
        }
    }

    fun startThirdPartyRefund(ticket: Ticket, remark: String, cashier: SdkCashier?): Boolean {
        // A refund that is already in flight blocks a second one, because this flag is set just
        // before ThirdPartyRefund.start and never cleared here.
        if (detailFlagC) return false

        // First payment made with a third-party or online pay method
        val thirdPartyPayment = ticket.sdkTicketpayments.firstOrNull { payment ->
            val code = payment.payMethodCode
            // Only the first payment whose code is third-party or online is refunded, and payments
            // with a null code are skipped.
            code != null && (isThirdPartyMethod(code) || PayMethodUtil.isOnlinePayMethod(code))
        } ?: return false

        val payMethodCode = thirdPartyPayment.payMethodCode ?: return false
        val amount = thirdPartyPayment.amount ?: return false
        // A zero or negative amount returns false before any state is stored, so a rejected call
        // leaves the activity unchanged.
        if (amount.signum() <= 0) return false

        // Only when third-party pay is built in and supported for this pay method
        if (!PayConfig.supportsRefund(BuildConfig.HAS_THIRD_PARTY_PAY, PayConfig.payTypeOf(payMethodCode))) return false

        // The ticket, cashier and remark are stored before the refund starts, and true is returned
        // only after that.
        detailFlagC = true
        checkedFlag = true
        pendingTicket = ticket
        cashier2 = cashier
        this.remark = remark

        ThirdPartyRefund.start(this, ticket.sdkTicket.sn, ticket.sdkTicket.uid, amount, payMethodCode, remark)
        return true
    }

    private fun isThirdPartyMethod(payMethodCode: Int): Boolean {
        return payMethodCode in PayConfig.thirdPartyPayCodes
    }

    fun verifyAndReverse(remark: String, reused: Boolean) {
        allowConfirm = reused
        this.remark = remark
        detailFlagB = false
        checkedUids.clear()
        customerSearchPending = true
        refreshOrderSummary()
        // This requires selectedTickets to be non-null and non-empty, since index 0 throws
        // otherwise.
        RefundApi.verifyCoupons(selectedTickets!![0].sdkTicket.sn, object : DataSyncCallback() {
            override fun error(msg: String) {
                dismissLoading()
                // An empty error message falls back to the generic coupon-failure text.
                setListLoaded(false)
                if (TextUtils.isEmpty(msg)) {
                    showToast(R.string.coupon_verification_failed)
                } else {
                    showToast(msg)
                }
            }

            override fun success() {
                dismissLoading()
                // The reversal starts only after coupons verify and the ticket is not blocked from
                // editing.
                if (!isTicketEditBlocked()) {
                    startPreReverseTicket2()
                }
            }
        })
    }

    fun preReverseTicket2(reuse: Boolean): Boolean {
        AppLogger.getInstance().log(tag, "preReverseTicket()")

        val selectedTicket = selectedTickets!![0]
        val ticketExt = selectedTicket.ticketExt

        // Each tax-invoice branch returns false at once. preReverseTicket2Check runs later on the
        // UI thread, and only if the reversal succeeds, so a failure stops the refund there.
        if (FjInvoice.isEnabled()) {
            showLoading("Tax refund")
            val uid = selectedTickets!![0].sdkTicket.uid
            FjInvoice.reverseInvoice(selectedTicket, ticketItemsMap!![uid]) { success ->
                runOnUiThread {
                    dismissLoading()
                    if (success) {
                        preReverseTicket2Check(reuse)
                    }
                }
            }
            return false
        }

        if (InvoiceUtil.isEnabled()) {
            showLoading("Tax refund")
            val invoiceUuid = selectedTickets!![0].ticketExt.myrInvoiceUuid
            InvoiceUtil.cancelInvoice(invoiceUuid) { success ->
                runOnUiThread {
                    dismissLoading()
                    if (success) {
                        preReverseTicket2Check(reuse)
                    }
                }
            }
            return false
        }

        // An upload counts as done only when the ext exists, an invoice number is set and the
        // upload flag equals 1.
        val isUploadSuccess = ticketExt != null && ticketExt.twInvoiceNo != null && ticketExt.isTwInvoiceUploadSuccess == 1
        if (isUploadSuccess) {
            showLoading("上傳作廢發票...")
            // The pooled task only posts back to the UI thread, so the check still runs on the UI
            // thread.
            ThreadPool.getInstance().execute {
                runOnUiThread {
                    dismissLoading()
                    preReverseTicket2Check(reuse)
                }
            }
            return false
        }

        if (AppConfig.company == "Wanyouhaima") {
            val count = WanYouSyncTable.getInstance().countByTicketUid(selectedTicket.sdkTicket.uid)
            if (count > 0) {
                // Only the first sync row for this ticket is pushed, and the count above
                // guarantees that at least one exists.
                val wanYouSyncData = WanYouSyncTable.getInstance().query("ticketUid=?", arrayOf("" + selectedTicket.sdkTicket.uid.toString()))[0] as WanYouSyncData
                val sdkTicket = selectedTicket.sdkTicket
                pushWanYouReverseSync(wanYouSyncData, sdkTicket)
                return preReverseTicket2Check(reuse)
            }
        }

        if (InvoiceService.isEnabled()) {
            // The invoice is looked up only after the count confirms that a row exists for this
            // ticket.
            val hasInvoice = MiRleInvoiceTable.getInstance().count("ticketUid=?", arrayOf(selectedTicket.sdkTicket.uid.toString())) > 0L
            if (hasInvoice) {
                val invoice: MiRleInvoiceData = MiRleInvoiceTable.getInstance().queryByTicketUid(ticketExt.ticketUid)
                sendReverseInvoice(invoice)
                return preReverseTicket2Check(reuse)
            }
        }

        return preReverseTicket2Check(reuse)
    }

    override fun delayInit2(): Boolean {
        AppLogger.getInstance().log(tag, "delayInit()")

        if (exceptionOrderMode) {
            // Without a query, the range runs from getDatetimeNearStr(-60) up to now.
            val startTime = historyOrderQuery?.startDatetime ?: DatetimeUtil.getDatetimeNearStr(-60)
            val endTime = historyOrderQuery?.endDatetime ?: DatetimeUtil.getDateTimeStr()
            countOrdersInRange(startTime, endTime)
        } else if (historyOrderQuery != null) {
            queryTickets(
                historyOrderQuery?.startDatetime,
                historyOrderQuery?.endDatetime,
                historyOrderQuery?.sentState
            )
        } else {
            releaseTableGroup { refreshAfterPay() }
        }

        // Deposit ticket uids are loaded once and kept across later inits.
        if (depositTicketUids == null) {
            depositTicketUids = tableTicket.queryDepositTicketUids()
        }

        // Cleared only after the first load has been started.
        customerSearchPending = false
        return super.delayInit2()
    }

    private fun printTicketReceipt(
        ticket: Ticket,
        ticketItems: List<SdkTicketItem>,
        receiptType: Int,
        printKitchenReceipt: Boolean
    ) {
        // Printing waits for fillWebOrderItems to call back.
        fillWebOrderItems(ticket) {
            TicketPrinter.print(ticket, ticketItems, receiptType, printKitchenReceipt)
        }
    }

    private fun toEndOfDay(dateTime: String): String {
        // A 10-character date such as yyyy-MM-dd becomes yyyy-MM-dd 23:59:59. Longer strings pass
        // through unchanged.
        return if (dateTime.length == 10) "$dateTime 23:59:59" else dateTime
    }

    private fun toStartOfDay(dateTime: String): String {
        return if (dateTime.length == 10) "$dateTime 00:00:00" else dateTime
    }

    private fun getStringArray(): Array<String> {
        return lazyHelper.value
    }

    private fun handleResultCode(code: Int) {
        runOnUiThread {
            // Result codes other than reload and print are ignored.
            when (code) {
                getReloadCode() -> reloadOrders()
                getPrintCode() -> printTicket()
            }
        }
    }

    private fun getSentStateOrNull(): Int? {
        // A value of 0 or below means no sent-state filter.
        return if (pageIndex2 > 0) pageIndex2 else null
    }
}
