package cn.valririo.www.valririo_pos_android_new.activity.history

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.text.TextUtils
import android.view.View
import cn.valririo.www.http.pay.kpay.bean.KPayQuery
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Ticket
import cn.valririo.www.valririo_pos_android_new.activity.comm.CommInputDialog
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.ProgressHelper
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkOnlinePayResult
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import com.android.volley.Response
import com.android.volley.VolleyError
import java.util.ArrayList
import java.util.HashMap
import cn.valririo.www.app.AppConfig
import app.belrero.SalesDataService
import thread.ThreadPool
import u.EventManager
import app.db.DatabaseHelper2
import app.db.PaymentRecordManager
import app.db.TicketDao
import y1.PayQueryCallback
import onlinepay.OnlinePayQueryManager

class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {

    companion object {
        fun getMinLimit(): Int = minLimit

        fun getMaxLimit(): Int = maxLimit
    }

    private lateinit var binding: ActivityHistoryOrderNewBinding

    private var cursor: Cursor? = null
    private var selectedTickets: List<Ticket>? = null
    private var ticketItemsMap: HashMap<Long, List<SdkTicketItem>>? = null
    private var cursorAdapter: OrderAdapter? = null
    private var listAdapter: ProductAdapter? = null
    private var filtered = false
    private var customer: SdkCustomer? = null
    private var cashier: SdkCashier? = null
    private var needSync = false
    private var bigParent: View? = null
    private var ticketUid: Long = 0

    private var getMore = false
    private var receiptPrinter: ProgressHelper? = null
    private var pos = 0
    private var detailVisible = true



    private fun checkPayStatus() {
        // Drops repeat taps under this key so that no second query starts while one is still
        // running.
        if (ClickGuard.shouldBlock("queryPayStatus")) return
        // Throws if selectedTickets is null or empty, so callers must have a ticket selected
        // first. Only the first selected ticket is checked.
        val selectedReceipt = selectedTickets!![0]

        if (selectedReceipt.remark?.contains(getString(R.string.bill_split_complete), false) == true) {
            showToast(R.string.bill_split_not_support_make_up)
            return
        }

        // A payment with code -501 takes precedence and goes to queryAdyenStatus, so the KPay and
        // online-pay checks below are skipped for that ticket.
        val sdkTicketPayment = selectedReceipt.sdkTicketpayments.find { it.payMethodCode == -501 }

        if (sdkTicketPayment != null) {
            queryAdyenStatus(hostActivity, tag, selectedReceipt, sdkTicketPayment, selectedReceipt.sdkTicket.uid.toString())
            return
        }

        val payments = selectedReceipt.sdkTicketpayments

        val onlinePayments = payments.filter { it.isKpay }
        // The KPay query runs whatever AppConfig.checkOnlinePayStatus is set to. That flag only
        // gates the branch below.
        if (!onlinePayments.isEmpty()) {
            showLoading(R.string.query_pay_result)
            OnlinePayQueryManager.queryKPayResult(selectedReceipt.sdkTicket.uid.toString(), object : PayQueryCallback {
                override fun onQueryResult(query: KPayQuery) {
                    hideLoading()
                    // Only payResult 2 fills the order. Any other value, including null, shows a
                    // one-button warning with query.reason.
                    if (query.payResult != null && query.payResult == 2) {
                        val shoppingResults = ArrayList<SdkOnlinePayResult>()
                        val result = SdkOnlinePayResult().apply {
                            // Only the first KPay payment's code is used. If the ticket has
                            // several KPay payments, the result is matched to that code alone.
                            paymentCode = onlinePayments[0].payMethodCode
                            // Uses transactionNo, or refNo when transactionNo is null or empty.
                            externalOrderNo = if (TextUtils.isEmpty(query.transactionNo)) {
                                query.refNo
                            } else {
                                query.transactionNo
                            }
                            localOrderNo = query.outTradeNO
                        }
                        shoppingResults.add(result)
                        // tradeNo is passed as null. The remark then takes the trade number from
                        // this result's externalOrderNo.
                        fillOrderWithOnlineResults(selectedReceipt, null, shoppingResults)
                    } else {
                        showFillOrderWarning(
                            selectedReceipt,
                            getString(R.string.fill_order_not_allowed, query.reason),
                            false
                        )
                    }
                }

                override fun payFail(msg: String) {
                    hideLoading()
                    showFillOrderWarning(selectedReceipt, msg, false)
                }
            })
            return
        }

        if (AppConfig.checkOnlinePayStatus) {
            val newPayMethods = selectedReceipt.sdkTicketpayments.filter { it.isOnlinePay || it.isOldOnlinePay }
            if (newPayMethods.isNotEmpty()) {
                showLoading(R.string.query_pay_result)
                // The status query runs on a pool thread. The progress shown above is left for
                // PayStatusCallback to handle.
                ThreadPool.getInstance().execute(PayStatusCallback(this, newPayMethods, selectedReceipt))
                return
            }
        }

        // When no online query applies, this falls back to a trade number typed by hand.
        showForceCompleteDialog(selectedReceipt)
    }

    // Only tickets with sent state 15 can be completed by entering a trade number by hand
    private fun showForceCompleteDialog(ticket: Ticket) {
        if (ticket.sentState == 15) {
            val dialog = CommInputDialog()
            dialog.setTitle(getString(R.string.fill_order))
            dialog.setHint(getString(R.string.force_complete_hint))
            dialog.setWarning(getString(R.string.history_order_pay_input_trade_no_warning))
            dialog.setPositiveText(getString(R.string.confirm_fill_order))
            dialog.setDialogCallback(object : BaseDialogFragment.DialogCallback {
                override fun onResult(data: Intent?) {
                    if (data != null) {
                        // The guard sits inside the callback so that a double confirm cannot fill
                        // the same ticket twice.
                        if (ClickGuard.shouldBlock("unknownPayStateForceCompleteDialog"))
                            return

                        val tradeNo = data.getStringExtra("input_result")
                        // Empty input is replaced by a placeholder string so that the remark
                        // always carries some trade number.
                        val representTradeNo = if (TextUtils.isEmpty(tradeNo)) {
                            getString(R.string.cashier_unfill_trade_no)
                        } else {
                            tradeNo
                        }
                        fillOrderWithOnlineResult(ticket, representTradeNo, null, null)
                    }
                }

                override fun onCancel() {
                }

                override fun onConfirm() {
                }
            })
            dialog.show(this)
        }
    }

    /**
     * Returns a string resource id that explains why the table can't be restored, or null when it
     * can.
     */
    private fun checkRestoreTableError(): Int? {
        val ticket = selectedTickets!![0]
        val groupUid = ticket.ticketGroupUid

        // A group uid of zero or below means the ticket was never part of a table group.
        if (groupUid <= 0) {
            return R.string.restore_table_no_group
        } else if (isTableGroupOpen(groupUid)) {
            return R.string.restore_table_already_open
        }

        return null
    }

    private fun submitOperation(operateType: Int) {
        val sdkTicket = selectedTickets!![0].sdkTicket

        val ticketUid = sdkTicket.uid
        showLoading()
        SalesDataService.queryTicketStatus(ticketUid, tag)
            .onSuccess(SubmitOperationCallback(this, ticketUid, operateType))
            .onError(object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    hideLoading()
                    showToast(ApiRespondData.getVolleyErrorString(error))
                }

            })
    }

    private fun fillOrderWithOnlineResult(
        selectedReceipt: Ticket,
        tradeNo: String?,
        sdkOnlinePayResult: SdkOnlinePayResult?,
        sdkTicketPayment: SdkTicketPayment?
    ) {
        var tradeNo = tradeNo
        // Stays empty without a cashier, and the remark is still formatted with it.
        var cashierNoAndDatetime = ""
        if (cashier != null) {
            cashierNoAndDatetime = (getString(R.string.fill_order_cashier) + cashier?.jobNumber + " "
                    + getString(R.string.fill_order_time) + DateUtil.getDateTimeStr())
        }

        // tradeNo is replaced only when the result has a non-empty externalOrderNo. Otherwise the
        // passed value, possibly null, goes into the remark.
        if (sdkOnlinePayResult != null && !TextUtils.isEmpty(sdkOnlinePayResult.externalOrderNo)) {
            tradeNo = sdkOnlinePayResult.externalOrderNo
            selectedReceipt.externalOrderNo = sdkOnlinePayResult.externalOrderNo
            selectedReceipt.localOrderNo = sdkOnlinePayResult.localOrderNo
            sdkTicketPayment?.let {
                it.externalOrderNo = sdkOnlinePayResult.externalOrderNo
                it.localOrderNo = sdkOnlinePayResult.localOrderNo
                PaymentRecordManager.getInstance().updateSn(it, selectedReceipt.sdkTicket.sn)
            }
        }

        // Overwrites any earlier remark, including a split-bill marker, and sets sentState 1
        // before persisting.
        selectedReceipt.remark = getString(R.string.fill_order_remark, cashierNoAndDatetime, tradeNo)
        selectedReceipt.sentState = 1

        if (TicketDao.getInstance().supplementTicket(
                true,
                selectedReceipt,
                ticketItemsMap!![selectedReceipt.sdkTicket.uid]
            )
        ) {
            setResult(Activity.RESULT_OK)
            // Event 11000007 is posted so that other listeners reload after the ticket state
            // changes.
            EventManager.getInstance().post(11000007L, null)
            refreshList()
            // Hides the fill-order panel and brings back the normal operation buttons.
            binding.fillOrderLl.visibility = View.GONE
            binding.normalOperaLl.visibility = View.VISIBLE

            val dialog = WarningDialogFragment.newInstance(getString(R.string.order_status_modified_successfully))
            dialog.setSingleButton(true)
            dialog.show(this)
        } else {
            showToast(getString(R.string.order_status_modified_fail))
        }
    }

    private fun refreshList() {
        // In load-more mode the cursor is rebuilt by recounting. Otherwise the adapter only
        // redraws the rows it has.
        if (getMore) {
            countOrdersInRange()
        } else {
            cursorAdapter?.notifyDataSetChanged()
        }
    }

    private fun fillOrderWithOnlineResults(
        selectedReceipt: Ticket,
        tradeNo: String?,
        sdkOnlinePayResults: List<SdkOnlinePayResult>
    ) {
        var tradeNo = tradeNo
        var cashierNoAndDatetime = ""
        if (cashier != null) {
            cashierNoAndDatetime = (getString(R.string.fill_order_cashier) + cashier?.jobNumber + " "
                    + getString(R.string.fill_order_time) + DateUtil.getDateTimeStr())
        }

        var externalOrderNo: String? = null
        var localOrderNo: String? = null

        // The first result with a non-empty externalOrderNo sets the ticket-level numbers and
        // tradeNo. Every result still stamps all payments that share its code. For example,
        // results A(code x) and B(code y) give the ticket A, give payments with code x A, and give
        // payments with code y B.
        for (sdkOnlinePayResult in sdkOnlinePayResults) {
            if (!TextUtils.isEmpty(sdkOnlinePayResult.externalOrderNo)) {
                if (externalOrderNo == null) {
                    tradeNo = sdkOnlinePayResult.externalOrderNo
                    externalOrderNo = sdkOnlinePayResult.externalOrderNo
                    localOrderNo = sdkOnlinePayResult.localOrderNo
                }

                val payCode = sdkOnlinePayResult.paymentCode
                for (payment in selectedReceipt.sdkTicketpayments) {
                    if (payCode == payment.payMethodCode) {
                        payment.externalOrderNo = sdkOnlinePayResult.externalOrderNo
                        payment.localOrderNo = sdkOnlinePayResult.localOrderNo

                        PaymentRecordManager.getInstance().updateSn(payment, selectedReceipt.sdkTicket.sn)
                    }
                }
            }
        }

        // If no result had an externalOrderNo, the ticket keeps its numbers and tradeNo stays as
        // passed.
        if (externalOrderNo != null) {
            selectedReceipt.externalOrderNo = externalOrderNo
            selectedReceipt.localOrderNo = localOrderNo
        }

        selectedReceipt.remark = getString(R.string.fill_order_remark, cashierNoAndDatetime, tradeNo)
        selectedReceipt.sentState = 1
        if (TicketDao.getInstance().supplementTicket(
                true,
                selectedReceipt,
                ticketItemsMap!![selectedReceipt.sdkTicket.uid]
            )
        ) {
            setResult(Activity.RESULT_OK)
            EventManager.getInstance().post(11000007L, null)
            refreshList()
            binding.fillOrderLl.visibility = View.GONE
            binding.normalOperaLl.visibility = View.VISIBLE

            val dialog = WarningDialogFragment.newInstance(getString(R.string.order_status_modified_successfully))
            dialog.setSingleButton(true)
            dialog.show(this)
        } else {
            showToast(getString(R.string.order_status_modified_fail))
        }
    }

    /**
     * Counts tickets with sent state 15 in the range and returns that count. Both bounds default
     * to the range given by DateUtil.
     */
    private fun countOrdersInRange(
        startTime: String = DateUtil.getDatetimeNearStr(-60),
        endTime: String = DateUtil.getDateTimeStr()
    ): Int {
        val count = queryTickets(startTime, endTime, 15)
        // The reset runs only when a cursor exists, so an empty first query leaves the views
        // untouched.
        if (count <= 0 && cursor != null) {
            resetCursor()
            clearDetailViews()
        }
        return count
    }

    /**
     * With canContinue false the dialog has one button, and confirming does nothing.
     */
    private fun showFillOrderWarning(ticket: Ticket, msg: String, canContinue: Boolean) {
        val dialog = WarningDialogFragment.newInstance(msg)
        if (canContinue) {
            dialog.setPositiveText(getString(R.string.fill_order_continue))
            dialog.setSingleButton(false)
            dialog.setNegativeText(getString(R.string.fill_order_cancel))
        } else {
            dialog.setSingleButton(true)
        }
        dialog.setDialogCallback(object : BaseDialogFragment.DialogCallback {
            override fun onConfirm() {
                if (canContinue) {
                    continueFillOrder(ticket)
                }
            }

            override fun onCancel() {
            }

            override fun onResult(data: Intent?) {
            }
        })
        dialog.show(this)
    }

    /**
     * Counts rows for this ticket whose sentState is neither 0 nor 3. Bind arguments are passed as
     * strings.
     */
    private fun countUnsentByTicketUid(ticketUid: Long): Long {
        return DatabaseHelper2.getInstance().count(
            "ticketUid=? AND sentState <>? AND  sentState <>?",
            arrayOf(ticketUid.toString(), 0.toString(), 3.toString())
        )
    }

    private fun filterByKeyword(keyword: String, limitTime: Boolean) {
        // In load-more mode the keyword and limitTime are ignored and the list is recounted
        // instead.
        if (getMore) {
            countOrdersInRange()
        } else {
            searchKeyword(keyword, limitTime)
        }
    }

}
