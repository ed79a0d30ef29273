package cn.valririo.www.valririo_pos_android_new.activity.history

import android.database.Cursor
import android.view.View
import api.CouponCancelApi
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import app.PayMethodHelper
import app.checkout.SellingManager
import cn.valririo.www.hardware.payment_equipment.PayResultData
import cn.valririo.www.hardware.printer.PrintJobBuilder
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.mo.couponPaySwitch.V2.CancelCouponInfoResult
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayTicketTagFragment
import cn.valririo.www.valririo_pos_android_new.activity.comm.ReverseTicketDialogFragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.ProgressHelper
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import com.android.volley.Response
import com.android.volley.VolleyError
import app.db.PaymentRecordManager
import app.db.TicketDao
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import logger.AppLogger
import app.pendingorder.ChainPrintHelper
import app.tableorder.TableOrderHelper
import app.tableorder.TicketPrintHelper

class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {
    /** 取消优惠券支付 */
    private fun cancelCouponPayments(payments: MutableList<SdkTicketPayment>, verifyStatus: Boolean) {
        // Works through the list head-first and removes each payment before its request, so the
        // caller's list shrinks and the next round sees only what is left. An empty list means
        // every coupon was cancelled.
        if (payments.isNotEmpty()) {
            val payment = payments[0]
            payments.removeAt(0)
            CouponCancelApi
                .cancelCoupon(payment.payMethodCode.toString(), payment.localOrderNo)
                .setSuccessListener(object : Response.Listener<ApiRespondData<*>> {
                    override fun onResponse(data: ApiRespondData<*>) {
                        if (data.isSuccess) {
                            val result = data.rawJson.getJSONObject("result").toString()
                            val couponList = JsonUtil.getGson().fromJson(result, CancelCouponInfoResult::class.java).cancelCouponInfoList
                            if (couponList.isNotEmpty()) {
                                if (couponList[0].cancelCouponState == "SUCCESS") {
                                    forwardPaymentCheck(this@HistoryOrderActivityNew, payments, verifyStatus)
                                    return
                                }
                            } else {
                                setNeedReload(this@HistoryOrderActivityNew, false)
                                A()
                                o0(R.string.tuangou_coupon_cancel_fail)
                                return
                            }
                            setNeedReload(this@HistoryOrderActivityNew, false)
                            A()
                            q0(couponList[0].desc)
                        } else {
                            setNeedReload(this@HistoryOrderActivityNew, false)
                            A()
                            q0(data.allErrorMessage)
                        }
                    }
                })
                .setErrorListener(object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        A()
                        setNeedReload(this@HistoryOrderActivityNew, false)
                        o0(R.string.tuangou_coupon_cancel_fail)
                    }
                })
        } else {
            // Reached only after every payment in the list has come back "SUCCESS". Any failure
            // stops the chain earlier.
            A()
            o0(R.string.tuangou_coupon_cancel_success)
            cancelSucceeded = true
            onCouponsCancelled(verifyStatus)
        }
    }

    private var cursor: Cursor? = null
    private var listAdapter: ProductAdapter? = null
    private var ticketItemsMap: HashMap<Long, List<SdkTicketItem>>? = null
    private lateinit var binding: ActivityHistoryOrderNewBinding
    private var cursorAdapter: OrderAdapter? = null

    private var webOrder: ProductOrderAndItems? = null
    private val TicketUidSet = HashSet<Long>()
    private val ticketTagMap = HashMap<Long, String?>()

    private var isFilter = false
    private var restaurantTable: SdkRestaurantTable? = null
    private var ticketUid: Long = 0
    private var needRefundCheck = true
    private var pageIndex2: Int = 0
    private var cancelSucceeded: Boolean = false
    private var previousCursor: Cursor? = null
    private var customer: SdkCustomer? = null
    private var remark: String? = null
    private var selectedTickets: List<Ticket>? = null
    private var receiptPrinter: ProgressHelper? = null

    /** 重置订单列表并关闭游标 */
    private fun resetOrderList() {
        // Runs while this.cursor is still set, so the identity check there skips the live cursor.
        // That cursor is closed just below, which means neither one is closed twice.
        this.closePreviousCursor()
        // Detaches the adapter before the cursor is closed, so the list never reads from a closed
        // cursor.
        binding.orderLv.adapter = null
        this.cursor?.let {
            if (!it.isClosed) {
                it.close()
            }
        }
        this.cursor = null
        cursorAdapter = null
    }

    /** 已开启 Adyen 且单据中没有 Adyen 支付 */
    private fun hasNoAdyenPayment(ticket: Ticket): Boolean {
        // Gives false when Adyen is off. When Adyen is on, a ticket with no payments at all gives
        // true.
        if (!AppConfig.adyenEnabled) {
            return false
        }
        return ticket.sdkTicketpayments.none { it.isAdyenPay }
    }

    /** 关闭前一个游标 */
    private fun closePreviousCursor() {
        this.previousCursor?.let {
            // The previous cursor can be the same instance as the current one. Closing it here
            // would break the list that is still showing.
            if (it !== this.cursor && !it.isClosed) {
                it.close()
            }
        }
        this.previousCursor = null
    }

    /** 错误弹窗 */
    private fun showRequestError(data: ApiRespondData<*>, defaultMessage: String) {
        A()
        // A transport failure always shows the network warning, even if the server also sent text.
        // A blank server message falls back to defaultMessage.
        if (data.volleyError == null) {
            val errorMessage = data.allErrorMessage
            q0(
                if (!StringUtil.isBlank(errorMessage)) {
                    errorMessage
                } else {
                    defaultMessage
                }
            )
        } else {
            o0(R.string.net_error_warning)
        }
    }

    /** 打印单据 */
    private fun printTicket() {
        // Only the first selected ticket is printed. The !! calls throw if nothing is selected or
        // no items are mapped for its uid.
        val firstTicket = selectedTickets!![0]
        firstTicket.sendWord = webOrder?.sendWord
        val items = ticketItemsMap!![firstTicket.sdkTicket.uid]
        if (AppConfig.chainPrintLimit > 0) {
            ChainPrintHelper.printChain(firstTicket, items!!.toMutableList(), true)
        } else {
            val products = items!!.map { item ->
                SellingManager.fromTicketItem(item)
            } as ArrayList<Product>

            PrintJobBuilder.buildProductJobs(firstTicket, products, 8)
        }
    }

    /** 支付结果处理 */
    private fun onPaymentResult(ticket: Ticket, resultData: PayResultData, paymentResult: SdkTicketPayment?) {
        o0(R.string.pay_success)
        binding.printBtn.isEnabled = true
        binding.payInfoTv.text = getString(R.string.history_order_pay, config.CurrencyConfig.symbol + NumberUtil2.format(ticket.sdkTicket.totalAmount))
        binding.forceCompleteBtn.visibility = View.GONE
        // The "union" pay channel never re-enables reverse here.
        if (!binding.reverseBtn.isEnabled && AppConfig.payChannel != "union") {
            binding.reverseBtn.isEnabled = true
        }
        if (isSpecialPosPayChannel()) {
            if (!binding.backBtn.isEnabled && TicketPrintHelper.canGoBack(ticket)) {
                // Back stays disabled if any payment uses a non-returnable method.
                if (ticket.sdkTicketpayments.none { PayMethodHelper.isNonReturnablePayMethod(it.payMethodCode) }) {
                    binding.backBtn.isEnabled = true
                }
            }
        }

        // Set before editTicket, so the sent state is saved even when paymentResult is null.
        ticket.sentState = 1
        if (paymentResult != null) {
            val paymentDao = PaymentRecordManager.getInstance()
            val updatedPayments = ArrayList<SdkTicketPayment>(1)
            var totalAmount = BigDecimal.ZERO
            // With two payments, the third-party entry is swapped for paymentResult and the other
            // one is kept. Example: cash 10 plus a third-party entry, with a result of 20, gives a
            // total of 30.
            if (ticket.sdkTicketpayments.size == 2) {
                for (payment in ticket.sdkTicketpayments) {
                    val code = payment.payMethodCode
                    if (isThirdPartyMethod(code)) {
                        paymentDao.assignPaymentSn(payment, ticket.sdkTicket.sn)
                        paymentDao.recordPaymentSn(paymentResult, ticket.sdkTicket.sn)
                        updatedPayments.add(paymentResult)
                        totalAmount = totalAmount.add(paymentResult.amount)
                    } else {
                        totalAmount = totalAmount.add(payment.amount)
                        updatedPayments.add(payment)
                    }
                }
            } else {
                // With any other count, only paymentResult survives and the total is its amount
                // alone. Index 0 needs at least one payment.
                updatedPayments.add(paymentResult)
                val firstPayment = ticket.sdkTicketpayments[0]
                totalAmount = paymentResult.amount
                val code = firstPayment.payMethodCode
                if (isThirdPartyMethod(code)) {
                    paymentDao.assignPaymentSn(firstPayment, ticket.sdkTicket.sn)
                    paymentDao.recordPaymentSn(paymentResult, ticket.sdkTicket.sn)
                }
            }
            ticket.sdkTicketpayments = updatedPayments
            ticket.sdkTicket.totalAmount = totalAmount
            ticket.takeMoney = totalAmount
            populateTicketDetail()
        }
        TicketDao.getInstance().editTicket(ticket)
        handleThirdPartyPayments(ticket, resultData.thirdPartyPayments)
    }

    /** 搜索订单 */
    private fun searchOrders(keyword: String, limitTime: Boolean) {
        ticketTagMap.clear()
        // Old tags and cursors are cleared before the new query, so rows from the last search
        // can't linger.
        resetOrderList()
        val newCursor = TicketDao.getInstance().searchTicketCursor(keyword, ticketUid, limitTime)
        cursor = newCursor
        // Positions the cursor on its first row before the list is refreshed from it.
        newCursor.moveToFirst()
        refreshOrders(keyword)
        onOrdersLoaded()
    }

    /** 备注弹窗 */
    private fun showRemarkDialog() {
        val ticket = selectedTickets?.firstOrNull()
        if (ticket == null) {
            o0(R.string.not_select_receipt)
            return
        }
        // Only the first selected ticket's remark is edited.
        val fragment = PayTicketTagFragment.newInstanceWithRemark(1, ticket.remark)
        fragment.setListener(object : PayTicketTagFragment.TicketTagListener {
            override fun onSubmit(name: String?, remark: String, tagIds: List<Long?>?, flags: Int) {
                updateTicketRemark(this@HistoryOrderActivityNew, ticket, remark)
            }
        })
        showFragment(fragment)
    }

    private fun confirmReverse() {
        AppLogger.getInstance().log(tag, " confirmReverse()")
        // Clears any remark left from an earlier reverse.
        remark = null
        val fragment = ReverseTicketDialogFragment.newInstance(object : ReverseTicketDialogFragment.ReverseCallback {
            override fun onConfirm(remark: String, printKitchenJob: Boolean) {
                val tables = getTicketList()!![0].sdkRestaurantTables
                val tableStatus = TableOrderHelper.findTableStatus(tables)
                // Reverse goes ahead only when the table has no status. A table waiting to be
                // cleared and a busy table each get their own refusal.
                if (tableStatus == null) {
                    AppLogger.getInstance().log(getTitleText(this@HistoryOrderActivityNew), " 复用反结账")
                    setAutoConfirm(printKitchenJob)
                    verifyAndReverse(remark, true)
                } else if (tableStatus.status == TableInStatus.ToBeCleared) {
                    o0(R.string.ticket_table_to_be_cleared)
                } else {
                    o0(R.string.ticket_table_booked_up)
                }
            }

            override fun onDirectRefund(remark: String, printKitchenJob: Boolean) {
                AppLogger.getInstance().log(getTitleText(this@HistoryOrderActivityNew), " 直接反结账")
                setAutoConfirm(printKitchenJob)
                verifyAndReverse(remark, false)
            }

            override fun onCancel() {}
        })
        // Under the refund check, refund is offered only when the ticket's refund flag is 1 or a
        // table is set. Filtering or turning the check off always allows it.
        if (needRefundCheck && !isFilter) {
            val sdkTicket = selectedTickets!![0].sdkTicket
            fragment.setCanRefund(
                sdkTicket.refund == 1 || restaurantTable != null
            )
        } else {
            fragment.setCanRefund(true)
        }
        var directRefund = false
        // Direct refund needs the feature switch, no table, and a refund flag of 0.
        if (FeatureSwitch.isEnabled() && restaurantTable == null) {
            directRefund = selectedTickets!![0].sdkTicket.refund == 0
        }
        fragment.setDirectRefund(directRefund)
        fragment.show(this)
    }
}
