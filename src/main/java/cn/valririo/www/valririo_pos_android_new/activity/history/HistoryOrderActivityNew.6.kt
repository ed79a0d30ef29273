package cn.valririo.www.valririo_pos_android_new.activity.history

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import cn.valririo.www.hardware.printer.oject.ScanInvoiceTicketPrinter
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.http.vo.thirdParty.point.CustomerPointCancelPayResult
import cn.valririo.www.mo.Ticket
import cn.valririo.www.valririo_pos_android_new.activity.checkout.GratuityRequestFactory
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.PaymentUtil
import cn.valririo.www.util.ProgressHelper
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.pay.AddGratuityInfo
import com.android.volley.Response
import config.BuildConfig
import app.settings.AppSettings
import core.Flavor
import core.Globals
import core.Printers
import app.db.PaymentRecordManager
import app.db.TicketDao
import debug.DebugLog
import extpay.ExtPayReverser
import java.math.BigDecimal
import kotlin.jvm.internal.Ref
import logger.AppLogger
import point.CustomerPointApi
import app.pendingorder.ChainPrintHelper
import app.tableorder.TableOrderHelper

class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {

    private var couponReversed = false
    private var meiTuanMaiDanReversed = false
    private var extPayReversed = false
    private var pointReversed = false
    private lateinit var binding: ActivityHistoryOrderNewBinding
    private var selectedTickets: List<Ticket>? = null
    private var ticketItemsMap: HashMap<Long, List<SdkTicketItem>>? = null
    private var cursorAdapter: OrderAdapter? = null
    private var listLoaded = true
    private var customerSelect = false
    private var customer: SdkCustomer? = null
    private var remark: String? = null
    private var filtered = false
    private var anchorView: View? = null
    private var currencySymbol: String? = null
    private var receiptPrinter: ProgressHelper? = null
    private var pageIndex2 = 0
    private var selectedPosition = -1
    private var printKitchen = false
    private val checkedUids = HashSet<Long>()

    companion object {
        fun getFirstConstant(): Int = firstConstant()

        fun getSecondConstant(): Int = secondConstant()
    }

    /**
     * 撤销小票：依次撤销团购券、美团买单、积分和第三方支付，全部完成后再撤销本地小票
     * 返回false表示仍在等待异步撤销结果
     */
    private fun reverseTicket(needReuse: Boolean): Boolean {
        AppLogger.getInstance().log(TAG, "reverseTicket()")
        // Requires selectedTickets to be non-null and non-empty. Only the first ticket is
        // reversed.
        val ticket = selectedTickets!![0]
        val payments = ticket.sdkTicketpayments
        // Steps run in a fixed order: coupons, Meituan MaiDan, points, external pay, pending
        // refunds, then the local ticket. Each async step returns false, and its callback calls
        // reverseTicket again. The flags make the next pass skip steps that are already done.
        if (!isPaymentReverseSkipped(ticket) && !couponReversed) {
            val couponPayments = payments.filter { it.isCoupon && !it.localOrderNo.isNullOrEmpty() }
            if (couponPayments.isNotEmpty()) {
                showLoading(R.string.tuangou_coupon_canceling)
                cancelTuanGouCoupons(couponPayments.toMutableList(), needReuse)
                return false
            }
        }
        if (!isPaymentReverseSkipped(ticket) && !meiTuanMaiDanReversed) {
            val maiDanPayments = payments.filter { it.isMeiTuanMaiDan && !it.localOrderNo.isNullOrEmpty() }
            if (maiDanPayments.isNotEmpty()) {
                showProgressText("美团买单撤销核销中...")
                cancelMeiTuanMaiDan(maiDanPayments.toMutableList(), needReuse)
                return false
            }
        }
        // A point payment is handled at most once per pass, because the method returns as soon as
        // one cancellation starts.
        for (payment in payments) {
            if (!isPaymentReverseSkipped(ticket)) {
                if (payment.isPoint && !pointReversed && !TextUtils.isEmpty(payment.localOrderNo)) {
                    // Set before the request so the re-entrant call from the success listener does
                    // not cancel points again. Both failure paths reset it so the user can retry.
                    pointReversed = true
                    showLoading(R.string.cancel_out_point)
                    val localOrderNo = payment.localOrderNo
                    val sdkTicket = ticket.sdkTicket
                    CustomerPointApi.cancelPointPay(localOrderNo, sdkTicket.uid.toString(), payment.payMethodCode.toString())
                        .setListener(Response.Listener<ApiRespondData<CustomerPointCancelPayResult>> { data ->
                            dismissLoading()
                            if (data.isSuccess) {
                                showWarning(R.string.cancel_out_point_success)
                                reverseTicket(needReuse)
                            } else {
                                pointReversed = false
                                showError(data.allErrorMessage)
                                updateReverseState(false)
                            }
                        })
                        .setErrorListener(Response.ErrorListener {
                            dismissLoading()
                            pointReversed = false
                            showWarning(R.string.cancel_out_point_fail)
                            updateReverseState(false)
                        })
                    return false
                }
            }
            val payMethodCode = payment.payMethodCode
            if (isOnlinePayMethod(payMethodCode)) {
                val amount = payment.amount
                if (amount.signum() > 0) {
                    if (Globals.isPayEnabled(BuildConfig.HAS_THIRD_PARTY_PAY, Globals.toPayMethod(payMethodCode)) && !extPayReversed) {
                        // Only one external reversal is started per ticket, even if several online
                        // payments qualify. Its result arrives outside this method.
                        extPayReversed = true
                        val sdkTicket = ticket.sdkTicket
                        DebugLog.info("ExtPay.startReverse")
                        ExtPayReverser.startReverse(this, sdkTicket.sn, sdkTicket.uid, amount, payMethodCode, remark)
                        return false
                    }
                }
            }
            if (Flavor.supportsExtPayReverse() && (payMethodCode == -1169 || payMethodCode == -1171
                        || payMethodCode == -2004 || payMethodCode == -2008) && !extPayReversed) {
                extPayReversed = true
                val amount = payment.amount
                if (amount.signum() > 0) {
                    val sdkTicket = ticket.sdkTicket
                    DebugLog.info("ExtPay.startReverse 22222")
                    ExtPayReverser.startReverseByUid(this, sdkTicket.uid, amount, payMethodCode)
                    return false
                }
            }
        }
        // Runs only after every per-payment step has finished. checkedUids tracks which refunds
        // were already handled, so refunds go out one at a time across re-entries.
        val pendingPayment = PaymentUtil.findPendingRefund(payments, checkedUids)
        if (pendingPayment != null) {
            refundPayment(pendingPayment, needReuse)
            return false
        }
        val uid = ticket.sdkTicket.uid
        AppLogger.getInstance().log(TAG, " sdkTicket.uid = $uid")
        remark?.let { ticket.setReverRemark(it) }
        // In restaurant mode, the kitchen receipt is skipped when the order is reused, because
        // reuse sends the items back to the kitchen flow.
        val printKitchenReceipt = if (FeatureSwitch.isRestaurantMode()) {
            printKitchen and !needReuse
        } else {
            printKitchen
        }
        AppLogger.getInstance().log(
            TAG, "reverse local receipt start, ticketUid=", uid, ", needReuse=", needReuse,
            ", itemCount=", ticketItemsMap!![uid]?.size, ", printKitchenJob=", printKitchenReceipt
        )
        // The local ticket is reversed before printing and reuse, so both see the reversed state.
        Globals.sellingManager.reverseLocalTicket(isPaymentReverseSkipped(ticket), ticket, ticketItemsMap!![uid])
        AppLogger.getInstance().log(TAG, "reverse local receipt end, ticketUid=", uid, ", needReuse=", needReuse)
        printReceipt(ticket, ticketItemsMap!![uid], 6, printKitchenReceipt)
        if (needReuse) {
            if (FeatureSwitch.isRestaurantMode()) {
                // A ticket bound to tables returns here. Third-party refund notification,
                // resetView and refresh are skipped.
                if (CollectionUtil.isNotEmpty(ticket.sdkRestaurantTables)) {
                    return true
                }
                // Table reuse returns false, so notification, resetView and refresh are also
                // skipped on this path.
                TableOrderHelper.reuseTicket(this, ticket, ticketItemsMap!![uid]!!.toMutableList(), printKitchen)
                return false
            }
            // Outside restaurant mode, reuse continues into the notification and refresh below.
            Globals.sellingManager.reuseTicket(ticket, ticketItemsMap!![uid], true)
        }
        AppLogger.getInstance().log(TAG, "reverse call third refund hook, ticketUid=", uid, ", payments=", payments.size)
        notifyThirdPartyRefund(payments, ticket)
        resetView()
        refreshAfterReverse()
        return true
    }

    /**
     * Returns false for a null ticket or null payments.
     */
    private fun hasYuShouFullPay(ticket: Ticket?): Boolean {
        return ticket?.sdkTicketpayments?.any { it.isYuShouFullPay } == true
    }

    private fun requestGratuity(gratuity: BigDecimal, selectTicket: Ticket) {
        val sdkTicket = selectTicket.sdkTicket
        // Falls back to 1 unless the ticket has exactly one payment. The holder is shared with
        // GratuityListener, which receives the same reference.
        val payMethodCode = Ref.IntRef()
        payMethodCode.element = 1
        val tpList = selectTicket.sdkTicketpayments
        if (tpList.size == 1) {
            payMethodCode.element = tpList[0].payMethodCode
        }
        prepareGratuity()
        val gratuityInfo = AddGratuityInfo(gratuity, payMethodCode.element, sdkTicket.uid, NumberUtil2.currentUserId())
        GratuityRequestFactory.request(this, gratuityInfo)
            .setListener(GratuityListener(this, sdkTicket, gratuity, selectTicket, tpList, payMethodCode))
            .setErrorListener(Response.ErrorListener { error ->
                dismissLoading()
                // A null error gets the generic network warning instead of a message.
                if (error == null) {
                    showWarning(R.string.net_error_warning)
                } else {
                    showError(error.message)
                }
            })
    }

    private fun clearCustomer() {
        binding.customerTv.text = ""
        customer = null
        binding.customerLl.visibility = View.GONE
    }

    // 列表底部的查询提示
    private fun createFooterView() {
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        anchorView = layoutInflater.inflate(R.layout.list_footer, binding.ticketLv, false)

        val tv = anchorView!!.findViewById<View>(R.id.tv) as TextView
        tv.setText(R.string.history_order_search_warning)

        anchorView!!.setOnClickListener {
            showWarning(R.string.history_order_search_warning)
        }

        // The footer starts hidden and is only attached here.
        anchorView!!.visibility = View.GONE
        binding.ticketLv.addFooterView(anchorView)
    }

    /**
     * 小票打印
     */
    private fun printTicketSlip() {
        val ticket = selectedTickets!![0]
        // Mode 2 prints through ChainPrintHelper. Any other mode queues a ScanInvoiceTicketPrinter
        // job.
        if (AppSettings.receiptPrintMode == 2) {
            ChainPrintHelper.printTicket(ticket)
        } else {
            val printer = ScanInvoiceTicketPrinter(ticket)
            Printers.manager.addJob(printer)
        }
    }

    private fun handleTicketAlreadyPaid(ticket: Ticket) {
        // The local ticket and its payment record (looked up by sn) are removed before the dialog
        // opens, so the refresh below no longer lists it.
        TicketDao.getInstance().deleteTicket(ticket)
        PaymentRecordManager.getInstance().removeBySn(ticket.sdkTicket.sn)

        val fragment = WarningDialogFragment.newInstance(getString(R.string.pay_cancel_already))
        fragment.setCancelableOnTouchOutside(true)
        fragment.show(this)
        fragment.setDialogCallback(object : BaseDialogFragment.ResultCallback {
            override fun onResult(data: Intent?) {
                // The list refreshes only when the dialog returns a result. Cancel and dismiss do
                // nothing.
                if (isLimitTimeSearch()) {
                    queryTickets()
                } else {
                    val startTime = DateUtil.getStartTime(300000)
                    val endTime = DateUtil.getEndTime()
                    val count = forwardCountTickets(startTime, endTime, 15)
                    // The list is reloaded only when the count comes back as 0.
                    if (count == 0) {
                        forwardRefreshList()
                    }
                }
            }

            override fun onCancel() {
            }

            override fun onDismiss() {
            }
        })
    }
}
