package cn.valririo.www.valririo_pos_android_new.activity.history

import android.content.Intent
import android.database.Cursor
import android.text.TextUtils
import android.view.View
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Appointment
import cn.valririo.www.mo.Ticket
import cn.valririo.www.mo.deposit.DepositBalanceRefundOriginalRefundItem
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.util.CursorFilter
import cn.valririo.www.util.TicketSearcher
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import api.MeituanPayApi
import appointment.AppointmentHelper
import callback.DataSyncCallback
import com.android.volley.Response
import cn.valririo.www.app.AppConfig
import db.AppointmentTable
import db.SettingTable
import deposit.DepositRefundHelper
import java.math.BigDecimal
import java.util.HashMap
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import log.Logger

/**
 * 历史订单
 */
class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {
    private var cursor: Cursor? = null
    private var selectedTickets: MutableList<Ticket>? = null
    private var ticketItemsMap: HashMap<Long, List<SdkTicketItem>>? = null
    private lateinit var binding: ActivityHistoryOrderNewBinding
    private var cashier: SdkCashier? = null

    /**
     * 线上订单
     */
    private var webOrder: ProductOrderAndItems? = null
    private var appointment: Appointment? = null

    private lateinit var pendingPayment: SdkTicketPayment

    private var detailFlagB = false

    private var previousCursor: Cursor? = null
    private var pendingTableStatus: Int? = null
    private var ticketSearcher: TicketSearcher? = null
    private var selectedPosition = 0
    private var searchMode = 0

    /**
     * 逐笔撤销美团买单核销，全部完成后继续后续流程
     */
    private fun reverseMeituanPayments(payments: MutableList<SdkTicketPayment>, alsoCheckOut: Boolean) {
        // This branch is reached only once every revocation has succeeded, or when the list starts
        // empty. Only then is the flag set and the reverse flow continued.
        if (payments.isEmpty()) {
            dismissLoading()
            showToast("美团买单撤销核销成功")
            detailFlagB = true
            continueReverse(alsoCheckOut)
            return
        }

        // removeAt(0) shrinks the caller's list, so each successful response recurses on what is
        // left. Revocations therefore run one at a time, in list order.
        val meituanOrderNo = payments.removeAt(0).localOrderNo
        MeituanPayApi.revokeVerification(meituanOrderNo).setSuccessListener(Response.Listener<ApiRespondData<Any>> { respond ->
            if (!respond.isSuccess) {
                dismissLoading()
                detailFlagB = false
                showToast(respond.allErrorMessage)
                setListLoaded(false)
                return@Listener
            }
            reverseMeituanPayments(payments, alsoCheckOut)
        }).setErrorListener(Response.ErrorListener { error ->
            dismissLoading()
            detailFlagB = false
            showToast(error.message ?: "美团买单撤销核销失败")
            setListLoaded(false)
        })
    }

    /**
     * 退定金
     */
    private fun refundDepositItems(
        items: List<DepositBalanceRefundOriginalRefundItem>,
        index: Int,
        alsoCheckOut: Boolean,
        onDone: Function0<Unit>,
        onError: Function1<String, Unit>
    ) {
        // Reaching the end of the list means every item succeeded. An empty list calls onDone at
        // once.
        if (index >= items.size) {
            onDone()
            return
        }

        val item = items[index]
        DepositRefundHelper.instance.refundToOriginal(
            item.paymentCode,
            item.localOrderNo,
            item.amount,
            alsoCheckOut,
            TAG + "depositOrderOriginalRefund",
            object : DataSyncCallback {
                override fun success() {
                    // The next refund starts only after this one succeeds, so refunds never
                    // overlap.
                    refundDepositItems(items, index + 1, alsoCheckOut, onDone, onError)
                }

                override fun error(msg: String) {
                    // The first error ends the chain. Later items are not refunded and onDone is
                    // not called.
                    onError(msg)
                }
            }
        )
    }

    /**
     * 计算可退金额
     */
    private fun getSurplusAmount(): BigDecimal {
        // The list must be non-null and non-empty, otherwise this throws.
        val ticket = selectedTickets!!
        var startIndex = 0
        // Example: first ticket 100 with gratuity 5 (gratuity enabled, not kept on refund) gives
        // 95. Two more tickets of 20 and 10 leave 95 − 30 = 65.
        var totalAmount = ticket[0].sdkTicket.totalAmount

        // 按配置从总额中扣除小费
        if (SettingTable.instance.isGratuityEnabled()) {
            // A null, zero or negative gratuity is never subtracted.
            if (ticket[0].sdkTicket.gratuity != null && ticket[0].sdkTicket.gratuity.signum() > 0) {
                if (!AppConfig.keepGratuityOnRefund) {
                    totalAmount = totalAmount.subtract(ticket[0].sdkTicket.gratuity)
                }
            }
        }

        // 多张单据时，减去其余单据的金额
        if (ticket.size > 1) {
            startIndex = 1
        }

        // With a single ticket, its adjusted total is returned as is.
        if (startIndex == 0) {
            return totalAmount
        }

        var tempTotal: BigDecimal = BigDecimal.ZERO
        for (i in startIndex until ticket.size) {
            tempTotal = tempTotal.add(ticket[i].sdkTicket.totalAmount)
        }

        return totalAmount.subtract(tempTotal)
    }

    private fun clearDetailViews() {
        with(binding) {
            snTv.text = ""
            snTv2.text = ""
            snLl2.visibility = View.GONE
            deliveryNoTv.text = ""
            deliveryNoLl.visibility = View.GONE
            customerTv.text = ""
            customerLl.visibility = View.GONE
            hangDatetimeTv.text = ""
            hangDatetimeLl.visibility = View.GONE
            payDatetimeTv.text = ""
            operatorTv.text = ""
            remarkTv.text = ""
            amountInfoTv.text = ""
            payInfoTv.text = ""
            backInfoDv.visibility = View.GONE
            backInfoLl.visibility = View.GONE
            backBtn.isEnabled = false
            reverseBtn.isEnabled = false
            modifyRemarkBtn.isEnabled = false
            productLv.adapter = null
            meituanCouponContainer.removeAllViews()
            meituanCouponLl.visibility = View.GONE
            payInfoTv.text = ""
        }
    }

    /**
     * 按关键字和时间段查询订单；有桌台状态筛选时先保留并过滤当前游标
     */
    private fun searchOrders(keyword: String?, startDateTime: String?, endDateTime: String?) {
        pendingTableStatus = resolveTableStatus()
        // With a table-status filter and an existing cursor, the current cursor is kept in
        // previousCursor before being replaced.
        if (pendingTableStatus != null && cursor != null) {
            resetListState()
            val current = cursor
            previousCursor = current
            cursor = CursorFilter.exclude(current!!, emptySet())
        } else {
            resetListState()
        }
        // Nothing is searched when no searcher has been set.
        ticketSearcher?.search(keyword, formatStartDateTime(startDateTime), formatEndDateTime(endDateTime), pendingTableStatus)
    }

    /**
     * 打印选中单据的小票
     */
    private fun printSelectedTicketReceipt() {
        val ticket = selectedTickets!![0]
        val map = ticketItemsMap!!
        // Items are looked up by the ticket's uid and may be null if the map has no entry for it.
        printTicketReceipt(ticket, map[ticket.sdkTicket.uid], 3, false)
    }

    /**
     * 去退货
     */
    private fun goToReturnProduct() {
        Logger.getInstance().log(TAG, "go2ReturnProduct 进入退款页面")
        val ticket = selectedTickets!![0]

        // Only the non-Adyen path passes the computed surplus amount and uses the fixed request
        // code.
        if (hasAdyenPayment(ticket)) {
            val intent = Intent(this, RefundProductActivityNew::class.java)
            intent.putExtra(RefundProductActivityNew.ticketExtraKey(), ticket)
            startActivityForResult(intent, RefundProductActivityNew.requestCode())
        } else {
            val intent = Intent(this, RefundProductActivity::class.java)
            intent.putExtra("ticket", ticket)
            intent.putExtra("surplus", getSurplusAmount())
            startActivityForResult(intent, 12357)
        }
    }

    /**
     * 优先取单据的本地单号，其次取自助点单单号，都为空时取支付记录的单号
     */
    private fun resolveLocalOrderNo(ticket: Ticket, payment: SdkTicketPayment): String? {
        var localOrderNo: String? = ticket.localOrderNo
        if (TextUtils.isEmpty(localOrderNo)) {
            // Only the first self-service order is considered.
            localOrderNo = ticket.selfServiceOrderSimpleInfos?.firstOrNull()?.orderNo
        }
        // TextUtils.isEmpty treats an empty string like null, so the payment's number is used for
        // both.
        return if (TextUtils.isEmpty(localOrderNo)) payment.localOrderNo else localOrderNo
    }

    /**
     * 取首张选中单据的线上单号，为空时使用传入的单号
     */
    private fun getSelectedWebOrderNo(fallbackWebOrderNo: String?): String? {
        val orderNo = findTicketWebOrderNo(selectedTickets?.getOrNull(0))
        return if (!TextUtils.isEmpty(orderNo)) orderNo else fallbackWebOrderNo
    }

    private fun getWebOrderNo(ticket: Ticket): String? {
        var webOrderNo = ticket.sdkTicket.webOrderNo
        webOrder?.let {
            // The web order's own number replaces the ticket's only for this pay type. Its orderNo
            // is used when webOrderNo is null.
            if (it.payType != null && it.payType == 2) {
                webOrderNo = it.webOrderNo ?: it.orderNo
            }
        }
        return webOrderNo
    }

    /**
     * 当前收银员有权限时直接执行，否则弹出授权框
     */
    private fun checkAuthThenProceed() {
        val loginCashier = cashier!!
        // The same permission id is used for the direct check and for the auth dialog.
        if (loginCashier.hasAuth(1377242648924369935L)) {
            proceedAuthorizedOperation()
        } else {
            val dialog = AuthDialogFragment.newInstance(1377242648924369935L)
            dialog.setAuthListener(object : AuthDialogFragment.AuthListener {
                override fun onAuthSuccess(cashier: SdkCashier) {
                    // The operation runs before the dialog is dismissed. Cancelling only dismisses
                    // it.
                    proceedAuthorizedOperation()
                    dialog.dismissAllowingStateLoss()
                }

                override fun onCancel() {
                    dialog.dismissAllowingStateLoss()
                }
            })
            dialog.show(this)
        }
    }

    /**
     * 撤销单据关联的预约，已处理时返回 true
     */
    private fun reverseAppointment(selectTicket: Ticket): Boolean {
        Logger.getInstance().log(TAG, "reverseAppointment()")
        val appointmentUids = selectTicket.appointmentUids
        if (appointmentUids == null || appointmentUids.isEmpty()) {
            return false
        }
        val list: List<Appointment>? = AppointmentTable.getInstance().queryByUid(selectTicket.appointmentUids[0])
        if (list != null && list.isNotEmpty()) {
            appointment = list[0]
            // An appointment with this status is cleared and treated as not handled.
            if (appointment!!.status == -1) {
                appointment = null
                return false
            }
            if (!AppointmentHelper.canRefund(appointment!!)) {
                showToast(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.appointment_online_pay_cannot_refund)
                return false
            }
            // The pending status is set before tryReverse. When tryReverse returns false, the
            // reverse proceeds directly, and the method still returns true.
            AppointmentHelper.setPendingStatus(-1)
            if (!AppointmentHelper.tryReverse(null, this, appointment!!)) {
                proceedReverse()
            }
            return true
        }
        return false
    }

}
