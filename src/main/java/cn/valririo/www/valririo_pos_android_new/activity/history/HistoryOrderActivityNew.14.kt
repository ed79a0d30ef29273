package cn.valririo.www.valririo_pos_android_new.activity.history

import android.content.Intent
import android.database.Cursor
import android.view.View
import cn.valririo.www.mo.Ticket
import cn.valririo.www.mo.outerCoupon.UseOuterCoupon
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PopCheckoutGratuityInput
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopValueSelector
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.valririo_pos_android_new.view.ValririoDateTimePicker
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.ProgressHelper
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketPayment
import checkout.CheckoutHelper
import cn.valririo.www.app.AppConfig
import app.db.DatabaseHelper2
import data.TableHandover
import cn.valririo.www.hardware.printer.oject.AppointmentPaymentHelper
import app.tableorder.TableOrderHelper
import app.invoice2.InvoiceUploadThread
import logger.AppLogger
import ticket.receipt.HangReceiptBuilder
import app.belrero.SalesDataService
import thread.ThreadPool
import java.math.BigDecimal
import java.util.HashMap

/**
 * Order history screen. A single click handler dispatches on view id, and every branch returns
 * after handling its own button.
 */
class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {

    private var pendingPayment: SdkTicketPayment? = null

    private var hasPendingOrder: Boolean = false

    private var orderNo: String? = null

    private var needRefresh: Boolean = false

    private lateinit var binding: ActivityHistoryOrderNewBinding

    private var cursor: Cursor? = null

    private var pageIndex: Int = 0

    private var selectedTickets: List<Ticket>? = null

    private var cursorAdapter: TicketCursorAdapter? = null

    private var listAdapter: TicketListAdapter? = null

    private var isLoadingMore: Boolean = false

    private var cashier: SdkCashier? = null

    private var checkedFlag: Boolean = false

    private var cashier2: SdkCashier? = null

    private var outerCoupons: List<UseOuterCoupon>? = null

    private var anchorView: View? = null

    private var depositTicketUids: List<Long>? = null

    private var restaurantTable: SdkRestaurantTable? = null

    private var ticketUid: Long = 0L

    private var exceptionOrderMode: Boolean = false

    private var receiptPrinter: ProgressHelper? = null

    private var pageIndex2: Int = 0

    private var lastClickTime: Long = 0L

    private var isFirstLoad: Boolean = true

    private var autoConfirm: Boolean = false

    private var selectedPosition: Int = -1

    /**
     * Per-payment check state for reverse checkout. It is cleared each time the reverse button is
     * pressed.
     */
    private val paymentCheckedMap: HashMap<SdkTicketPayment, Boolean> = HashMap()

    private val maxItems: Int

    /**
     * Shared by every instance of the screen. Only read access is exposed here.
     */
    companion object {
        private var minLimit = 0

        private var maxLimit = 0

        fun getMinLimit(): Int = minLimit

        fun getMaxLimit(): Int = maxLimit
    }

    override fun onClick(view: View) {
        // Repeated fast taps are dropped before any branch runs, so no button below can fire twice
        // from one burst.
        if (ClickGuard.isFastClick()) {
            return
        }

        when (view.id) {
            R.id.back_tv -> {
                // Back only acts when at least 1000 ms have passed since lastClickTime. The
                // keyboard is hidden first so it does not outlive the screen.
                if (System.currentTimeMillis() - lastClickTime >= 1000) {
                    ClickGuard.hideKeyboard(binding.inputEt)
                    onBackPressed()
                }
                return
            }
            R.id.back_btn -> {
                // Payments flagged isMeiTuanMaiDan are rejected before the empty-selection check.
                // getOrNull keeps this safe on a null or empty selection.
                val payments = selectedTickets?.getOrNull(0)?.sdkTicketpayments
                if (payments != null && payments.any { it.isMeiTuanMaiDan }) {
                    showToast("美团买单单据不支持退货，请使用反结账")
                    return
                }
                if (!CollectionUtil.isNotEmpty(selectedTickets)) {
                    showToast(R.string.not_select_receipt)
                    return
                }
                if (isTicketEditBlocked(selectedTickets?.getOrNull(0))) {
                    showToast(R.string.yushou_order_only_support_reverse)
                    return
                }
                // A ticket whose uid is in depositTicketUids can never be refunded. The same rule
                // is checked again for reverse checkout.
                val orderNos = depositTicketUids
                val selectedOrderNo = selectedTickets?.getOrNull(0)?.sdkTicket?.uid
                if (orderNos != null && orderNos.contains(selectedOrderNo)) {
                    showToast(R.string.deposit_ticket_not_allow_refund)
                    return
                }
                // Unless refunding handover tickets is allowed, a ticket dated before the last
                // handover is refused with a one-button warning.
                if (!AppConfig.allowRefundHandoverTicket) {
                    val selectedTicket = selectedTickets!![0].getSdkTicket()
                    val lastPayTime = TableHandover.getInstance().getLastHandoverTime()
                    if (lastPayTime != null && selectedTicket.getDatetime().compareTo(lastPayTime) < 0) {
                        val dialog = WarningDialogFragment.newInstance(R.string.refund_handover_ticket_error)
                        dialog.setSingleButton(true)
                        dialog.show(this)
                        return
                    }
                }
                AppLogger.getInstance().log(TAG, " 点击退款按钮")
                val t = selectedTickets!![0]
                // Tickets with an Adyen payment are refunded through AppointmentPaymentHelper and
                // never reach submitOperation.
                if (hasAdyenPayment(t)) {
                    AppointmentPaymentHelper.refund(this, t, cashier)
                    return
                }
                // Refund passes pageIndex here, while reverse passes maxItems.
                submitOperation(pageIndex)
                return
            }
            R.id.filter_ib -> {
                // Closing the filter panel clears both dates and the search text. Opening it
                // clears only the search text.
                if (binding.filterIb.isActivated) {
                    binding.filterIb.isActivated = false
                    binding.filterBorder.visibility = View.GONE
                    binding.filterLl.visibility = View.GONE
                    binding.startDateTv.text = ""
                    binding.endDateTv.text = ""
                    binding.inputEt.setText("")
                } else {
                    binding.filterIb.isActivated = true
                    binding.filterBorder.visibility = View.VISIBLE
                    binding.filterLl.visibility = View.VISIBLE
                    binding.inputEt.setText("")
                }
                return
            }
            R.id.today_tv -> {
                binding.startDateTv.text = DateUtil.getToday()
                binding.endDateTv.text = DateUtil.getToday()
                return
            }
            R.id.last_three_day_tv -> {
                // Quick ranges always end today and start 3, 7 or 30 days back.
                binding.startDateTv.text = DateUtil.getDateByOffset(-3)
                binding.endDateTv.text = DateUtil.getToday()
                return
            }
            R.id.last_week_tv -> {
                binding.startDateTv.text = DateUtil.getDateByOffset(-7)
                binding.endDateTv.text = DateUtil.getToday()
                return
            }
            R.id.last_month_tv -> {
                binding.startDateTv.text = DateUtil.getDateByOffset(-30)
                binding.endDateTv.text = DateUtil.getToday()
                return
            }
            R.id.start_date_ll -> {
                val startTime = binding.startDateTv.text.toString()
                // A 10-character value holds a date without a time. It gets "00:00:00" so the
                // picker opens at the start of that day. The end picker uses "23:59:59" instead.
                val datePart = if (startTime.length == 10) "$startTime 00:00:00" else startTime
                val picker = ValririoDateTimePicker.newInstance(datePart)
                picker.setTitle(R.string.start_date)
                picker.setOnDateTimeSelectListener(object : ValririoDateTimePicker.OnDateTimeSelectListener {
                    override fun onSelect(dateTime: String) {
                        binding.startDateTv.text = dateTime
                    }

                    override fun onCancel() {
                    }
                })
                picker.show(this@HistoryOrderActivityNew)
                return
            }
            R.id.end_date_ll -> {
                val endTime = binding.endDateTv.text.toString()
                val datePart = if (endTime.length == 10) "$endTime 23:59:59" else endTime
                val picker = ValririoDateTimePicker.newInstance(datePart)
                picker.setTitle(R.string.end_date)
                picker.setOnDateTimeSelectListener(object : ValririoDateTimePicker.OnDateTimeSelectListener {
                    override fun onSelect(dateTime: String) {
                        binding.endDateTv.text = dateTime
                    }

                    override fun onCancel() {
                    }
                })
                picker.show(this@HistoryOrderActivityNew)
                return
            }
            R.id.filter_btn -> {
                // Both dates are required.
                if (binding.startDateTv.length() != 0 && binding.endDateTv.length() != 0) {
                    val startDatetime = binding.startDateTv.text.toString()
                    val endDatetime = binding.endDateTv.text.toString()
                    // This is a plain string comparison. It orders correctly only while both
                    // values share the same zero-padded date layout.
                    if (startDatetime.compareTo(endDatetime) > 0) {
                        showToast(R.string.end_time_bigger_than_start_time_warning)
                    } else {
                        val days = DateUtil.getDaysBetween(startDatetime, endDatetime)
                        // Ranges longer than 30 days by getDaysBetween are refused.
                        if (days > 30) {
                            showToast(R.string.set_start_end_date_overflow)
                        } else {
                            // In exception-order mode the range is widened to whole days before
                            // counting. Otherwise the raw strings are searched as entered.
                            if (exceptionOrderMode) {
                                countOrdersInRange(toStartOfDay(startDatetime), toEndOfDay(endDatetime))
                            } else {
                                searchByDateRange(startDatetime, endDatetime)
                            }
                        }
                    }
                    return
                } else {
                    showToast(R.string.set_start_end_date_first)
                }
                return
            }
            R.id.print_btn -> {
                if (!CollectionUtil.isNotEmpty(selectedTickets)) {
                    showToast(R.string.not_select_receipt)
                    return
                }
                val t = selectedTickets!![0] as Ticket
                val customer = t.getSdkTicket()?.sdkCustomer
                // A customer with a nonzero uid and no archives needs a request for attached info
                // first, tagged TAG + "customerAttachedInfo". The reprint dialog opens directly
                // only when no request is needed.
                if (customer != null && customer.getUid() != 0L && customer.customerArchives == null) {
                    SalesDataService.requestCustomerAttachedInfo(TAG, customer.getUid())
                    addPendingTag(TAG + "customerAttachedInfo")
                } else {
                    showReprintDialog(t)
                }
                return
            }
            R.id.reverse_btn -> {
                if (!CollectionUtil.isNotEmpty(selectedTickets)) {
                    showToast(R.string.not_select_receipt)
                    return
                }
                if (depositTicketUids != null && depositTicketUids!!.contains(selectedTickets!![0].getSdkTicket()?.getUid())) {
                    showToast(R.string.deposit_ticket_not_allow_refund)
                    return
                }
                AppLogger.getInstance().log(TAG, " 点击反结账按钮")
                // Pending payment, check map and order number are reset before any early return
                // below. Stale state from an earlier ticket therefore never carries into this
                // attempt.
                pendingPayment = null
                paymentCheckedMap.clear()
                hasPendingOrder = false
                orderNo = null
                val selectedTicket = selectedTickets!![0].getSdkTicket()
                val lastFrozenTime = TableHandover.getInstance().getLastReverseHandoverTime()
                // Both checks apply only to tickets dated before the last reverse handover. Newer
                // tickets skip them. Older ones need reverse permission and must also be within
                // the time limit.
                if (lastFrozenTime != null && selectedTicket.getDatetime().compareTo(lastFrozenTime) < 0) {
                    if (!AppConfig.allowReverseHandoverTicket) {
                        val dialog = WarningDialogFragment.newInstance(R.string.reverse_handover_ticket_error)
                        dialog.setSingleButton(true)
                        dialog.show(this)
                        return
                    }
                    if (AppConfig.isReverseTimeLimitExceeded(selectedTicket.getDatetime())) {
                        val dialog = WarningDialogFragment.newInstance(R.string.reverse_handover_ticket_time_limit_error)
                        dialog.setSingleButton(true)
                        dialog.show(this)
                        return
                    }
                }
                val t = selectedTickets!![0]
                // Adyen payments reverse through AppointmentPaymentHelper. All others go through
                // submitOperation with maxItems.
                if (hasAdyenPayment(t)) {
                    AppointmentPaymentHelper.reverse(this, t, cashier)
                } else {
                    submitOperation(maxItems)
                }
                return
            }
            R.id.tip_btn -> {
                val selectedTicket = selectedTickets!![0].getSdkTicket()
                val lastPayTime = TableHandover.getInstance().getLastHandoverTime()
                // No gratuity is accepted on a ticket from before the last handover, or on one
                // whose sentState is not 0.
                if (lastPayTime != null && selectedTicket.getDatetime().compareTo(lastPayTime) < 0) {
                    WarningDialogFragment.newInstance(R.string.gratuity_add_error).show(this)
                    return
                }
                if (selectedTickets!![0].getSentState() != 0) {
                    WarningDialogFragment.newInstance(R.string.ticket_uploading_hint).show(this)
                    return
                }
                // Gratuity base is the total less service fee, and also less tax unless
                // gratuityWithTax is set. A missing fee counts as zero. Example: total 110,
                // service fee 5, tax 5 gives a base of 100, or 105 with gratuityWithTax.
                var base = selectedTicket.getTotalAmount()
                base = base.subtract(selectedTicket.getServiceFee() ?: BigDecimal.ZERO)
                if (!AppConfig.gratuityWithTax) {
                    base = base.subtract(selectedTicket.getTaxFee() ?: BigDecimal.ZERO)
                }
                val totalAmount = selectedTicket.getTotalAmount()
                val gratuity = selectedTicket.getGratuity()
                val popup = PopCheckoutGratuityInput(totalAmount, base, gratuity, 1)
                // The callback reads the ticket list when the amount is entered, not when the
                // popup was opened.
                popup.setCallback { _, amount ->
                    val ticket = getTicketList()!!
                    forwardAmountRefund(this@HistoryOrderActivityNew, amount, ticket[0])
                }
                showFragment(popup)
                return
            }
            R.id.modify_remark_btn -> {
                showRemarkDialog()
                return
            }
            R.id.hang_add_btn -> {
                // The append-type dialog appears only when the selected table has a status.
                // Otherwise the button does nothing.
                if (restaurantTable?.getTableStatus() != null) {
                    val dialog = WarningDialogFragment.newInstance(R.string.select_append_type)
                    dialog.setNegativeText(getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.scanning_code_order))
                    dialog.setPositiveText(getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.hang_add))
                    dialog.setDialogCallback(object : BaseDialogFragment.ResultCallback {
                        override fun onCancel() {
                        }

                        // The negative button appends a scan-code order (flag true) and afterwards
                        // hides the merge print, append and restore buttons. The positive button
                        // appends with flag false and no follow-up.
                        override fun onNegative() {
                            TableOrderHelper.appendScanOrder(getBaseActivity(this@HistoryOrderActivityNew), getSelectedTable()!!, getTicketUid(this@HistoryOrderActivityNew), true) {
                                getBinding(this@HistoryOrderActivityNew).inputOutLl.visibility = View.VISIBLE
                                getBinding(this@HistoryOrderActivityNew).mergePrintBtn.visibility = View.GONE
                                getBinding(this@HistoryOrderActivityNew).hangAddBtn.visibility = View.GONE
                                getBinding(this@HistoryOrderActivityNew).restoreTableBtn.visibility = View.GONE
                            }
                        }

                        override fun onConfirm(data: Intent?) {
                            TableOrderHelper.appendScanOrder(getBaseActivity(this@HistoryOrderActivityNew), getSelectedTable()!!, getTicketUid(this@HistoryOrderActivityNew), false, null)
                        }
                    })
                    dialog.show(this)
                }
                return
            }
            R.id.fill_order_btn -> {
                checkPayStatus()
                return
            }
            R.id.merge_print_btn -> {
                // Merged printing needs a nonzero ticketUid.
                if (ticketUid != 0L) {
                    HangReceiptBuilder.printMerged(cursor)
                }
                return
            }
            R.id.source_selector_ll -> {
                // The selector opens with pageIndex2 preselected. A pick updates the sent-state
                // filter and the label together.
                val selector = PopValueSelector.newInstance(-1, getStringArray(), pageIndex2)
                selector.setTitle(R.string.history_order_source)
                selector.setListener(object : PopValueSelector.ValueSelectorListener {
                    override fun onSelected(position: Int, value: String) {
                        setSentState(this@HistoryOrderActivityNew, position)
                        binding.sourceTv.text = value
                    }

                    override fun onCancel() {
                    }
                })
                selector.show(this@HistoryOrderActivityNew)
                return
            }
            R.id.input_et -> {
                val popup = NumberKeyboardPopup(binding.inputEt)
                popup.setInputType(4)
                popup.setInputView(binding.inputEt)
                popup.show()
                popup.setOnEnterListener(object : NumberKeyboardPopup.OnEnterListener {
                    override fun onEnter() {
                        // Enter refreshes order amounts. Closing the keypad runs the keyword
                        // search on the current text.
                        refreshOrderAmounts(this@HistoryOrderActivityNew)
                    }
                })
                popup.setOnDismissListener(object : NumberKeyboardPopup.OnDismissListener {
                    override fun onDismiss() {
                        searchKeyword(binding.inputEt.text.toString())
                    }
                })
                // An open filter panel is closed by reusing its toggle, which also clears dates
                // and search text.
                if (binding.filterIb.isActivated) {
                    onClick(binding.filterIb)
                }
                return
            }
            R.id.clear_ib -> {
                binding.inputEt.setText("")
                searchKeyword("")
                return
            }
            R.id.force_complete_btn -> {
                val tick0 = selectedTickets!![0].getSdkTicket()
                CheckoutHelper.forceComplete(this, tick0.getSn(), tick0.getUid(), tick0.getTotalAmount(), selectedTickets!![0].getSdkTicketpayments())
                return
            }
            R.id.invoice_upload_btn -> {
                val ticket = selectedTickets!![0] as Ticket
                // Collects this ticket's invoice records whose sentState is neither 0 nor 3,
                // oldest first, so uploads follow creation order.
                val uploadList = DatabaseHelper2.getInstance().query(
                    "ticketUid=? AND sentState <>? AND sentState <>?",
                    arrayOf(ticket.getSdkTicket().getUid().toString(), 0.toString(), 3.toString()),
                    "createdDatetime ASC"
                )
                if (uploadList.isNotEmpty()) {
                    showLoading("發票上傳中...")
                    // Uploads run off the UI thread. The first failure stops the loop, so later
                    // records are left untouched.
                    ThreadPool.getInstance().execute(Runnable {
                        var isSuccess = true
                        var resultMessage = "發票上傳成功"
                        try {
                            for (record in uploadList) {
                                val startTime = System.currentTimeMillis()
                                try {
                                    val result = InvoiceUploadThread.upload(record)
                                    // Only a REPLY of "1" counts as success. A null result is a
                                    // failure with a fallback message.
                                    if ("1" == result?.REPLY) {
                                        InvoiceUploadThread.onUploadSuccess(startTime, record, result)
                                    } else {
                                        val errorMsg = result?.MESSAGE ?: "未知错误"
                                        InvoiceUploadThread.onUploadFail(startTime, record, errorMsg, true)
                                        isSuccess = false
                                        resultMessage = "上傳失敗: $errorMsg"
                                        break
                                    }
                                } catch (e: Exception) {
                                    val errorMsg = e.message ?: "网络异常"
                                    InvoiceUploadThread.onUploadFail(startTime, record, errorMsg, false)
                                    isSuccess = false
                                    resultMessage = "上傳失敗: $errorMsg"
                                    break
                                }
                            }
                        } finally {
                            // The finally block always dismisses loading and shows the result on
                            // the UI thread. The upload button is hidden only when every record
                            // succeeded.
                            runOnUiThread {
                                dismissLoading()
                                showToast(resultMessage)
                                if (isSuccess) {
                                    binding.invoiceUploadBtn.visibility = View.GONE
                                    getAdapter(this@HistoryOrderActivityNew)?.notifyDataSetChanged()
                                }
                            }
                        }
                    })
                } else {
                    // With nothing left to upload, the invoice is treated as already uploaded and
                    // the button is hidden at once.
                    dismissLoading()
                    showToast("發票已上傳")
                    binding.invoiceUploadBtn.visibility = View.GONE
                    cursorAdapter?.notifyDataSetChanged()
                }
                return
            }
            R.id.restore_table_btn -> {
                restoreTable()
                return
            }
            else -> {
            }
        }
    }
}
