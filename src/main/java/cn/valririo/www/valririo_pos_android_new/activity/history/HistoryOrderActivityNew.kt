/*
 * Lists past sales tickets from the local database in a cursor-backed list and shows the picked
 * ticket's items, amounts and payments. It also runs the follow-up actions on that ticket:
 * reverse, return, fill-in of unconfirmed payments, reprint, tip, remark edit, invoice upload and
 * table restore. Picking a row loads the sale ticket and its refund tickets into selectedTickets
 * and their items into ticketItemsMap, and populateTicketDetail then decides which buttons are
 * enabled. A reverse runs as a chain of steps: verifyAndReverse checks coupons, preReverseTicket
 * cancels tax invoices, and reverseTicket undoes coupons, Meituan payments, points, external and
 * online payments one remote call at a time before reversing locally. Each remote answer re-enters
 * the chain, either through a callback or through onHttpRespond, which only accepts replies whose
 * tags were registered; step flags and checkedUids keep finished steps from running twice.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import app.belrero.RefundApi
import callback.ApiCallback
import cn.valririo.www.hardware.payment_equipment.PayResultData
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Appointment
import cn.valririo.www.mo.HistoryOrderQuery
import cn.valririo.www.mo.Ticket
import cn.valririo.www.mo.outerCoupon.UseOuterCoupon
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.util.TicketSearcher as ProgressHelper
import cn.valririo.www.util.SourceLabelUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketAdd
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.adyen.AdyenOrderDO
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import app.db.AppointmentDao
import app.db.TicketDao
import app.db.TicketItemTable
import thread.ThreadPool
import logger.AppLogger
import logging.AppLog
import k.PaymentCodeUtil
import app.settings.ErrorMessages
import java.util.HashMap
import java.util.HashSet
import android.app.Activity
import cn.valririo.www.http.pay.kpay.bean.KPayQuery
import cn.valririo.www.valririo_pos_android_new.activity.comm.CommInputDialog
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.DateUtil
import cn.valririo.www.vo.SdkOnlinePayResult
import java.util.ArrayList
import cn.valririo.www.app.AppConfig
import app.belrero.SalesDataService
import u.EventManager
import app.db.DatabaseHelper2
import app.db.PaymentRecordManager
import y1.PayQueryCallback
import onlinepay.OnlinePayQueryManager
import api.ApiConfig
import api.ApiRequest
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.wanyou.WanYouTicketSyncData
import cn.valririo.www.util.RefundChecks
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.OriginalRefundValidator
import cn.valririo.www.util.PaymentUtil
import cn.valririo.www.util.RefundItemSelector
import cn.valririo.www.vo.DepositDetailsBean
import cn.valririo.www.vo.SdkTicket
import cn.valririo.www.vo.WanYouSyncData
import cn.valririo.www.app.AppState
import app.db.CloudSyncManager
import app.wanyou.WanYouSender
import java.math.BigDecimal
import cn.valririo.www.mo.deposit.DepositBalanceRefundOriginalRefundItem
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment
import cn.valririo.www.util.CursorFilter
import cn.valririo.www.util.TicketSearcher
import api.MeituanPayApi
import appointment.AppointmentHelper
import callback.DataSyncCallback
import db.SettingTable
import refund.OriginalRefundService
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import android.content.ClipboardManager
import cn.valririo.www.http.pay.kpay.bean.KpayCancelResponse
import cn.valririo.www.mo.PayRefundResponse
import cn.valririo.www.valririo_pos_android_new.activity.checkout.CheckoutApi
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.vo.web_order.ProductOrderRefundExtra
import cn.valririo.www.vo.web_order.ProductOrderTradeType
import app.pendingorder2.PendingOrderItemDao
import app.db.UnionPayResultDao
import app.pendingorder2.TableStatusDao
import z1.OnlinePayCallback
import android.view.LayoutInflater
import android.widget.TextView
import cn.valririo.www.hardware.printer.oject.ScanInvoiceTicketPrinter
import cn.valririo.www.http.vo.thirdParty.point.CustomerPointCancelPayResult
import cn.valririo.www.valririo_pos_android_new.activity.checkout.GratuityRequestFactory
import cn.valririo.www.vo.pay.AddGratuityInfo
import config.BuildConfig
import app.settings.AppSettings
import core.Flavor
import debug.DebugLog
import extpay.ExtPayReverser
import kotlin.jvm.internal.Ref
import point.CustomerPointApi
import app.pendingorder.ChainPrintHelper
import app.tableorder.TableOrderHelper
import cn.valririo.www.valririo_pos_android_new.databinding.ItemMeituanMaidanCouponBinding
import cn.valririo.www.util.PaymentLabelUtil
import app.overseas.OverseasPayUtil
import config.CurrencyConfig
import android.text.Html
import cn.leapad.valririo.checkout.vo.DiscountType
import cn.valririo.www.util.PayMethodUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.EBISUPaymentResponse
import cn.valririo.www.vo.SdkCustomerPayMethod
import app.db.CustomerCache
import db.GratuitySettings
import db.OuterCouponTable
import app.db.PaymentStore
import app.db.ProductDao2
import app.db.TakeoutOrderDao
import app.invoice.InvoiceService
import json.JsonParser
import app.belrero.HangOrderHelper
import pay.PaySettings
import app.tableorder.TicketPrintHelper
import refund.RefundGuard
import restaurant.TableNameUtil
import resource.ResourceHelper
import api.CouponCancelApi
import app.PayMethodHelper
import app.checkout.SellingManager
import cn.valririo.www.hardware.printer.PrintJobBuilder
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.couponPaySwitch.V2.CancelCouponInfoResult
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayTicketTagFragment
import cn.valririo.www.valririo_pos_android_new.activity.comm.ReverseTicketDialogFragment
import cn.valririo.www.util.StringUtil
import appointment.AppointmentRequests
import cn.valririo.www.mo.MiRleInvoiceData
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.valririo_pos_android_new.activity.checkout.InvoiceBuyerHelper
import cn.valririo.www.util.AmountUtil
import cn.valririo.www.util.CursorUtil
import cn.valririo.www.util.RefundItemBuilder
import cn.valririo.www.vo.web_order.ProductOrderInfo
import f2.MessageCenterComm
import deposit.DepositTraceFields
import app.invoice2.InvoiceUploadManager
import refund.PaymentRefundLauncher
import app.belrero.OnlinePayApi
import app.pendingorder.TableOrderActions
import weborder.PayMethodMatcher
import kotlin.properties.Delegates
import analytics.AnalyticsReporter
import app.checkout.CheckoutOrder
import cn.valririo.www.fjInvoice.FjInvoiceUtil
import cn.valririo.www.fjInvoice.VSDCApiProxy
import cn.valririo.www.vo.SelfserviceExtData
import com.google.gson.reflect.TypeToken
import app.db.TicketExtPrintInfo
import refund.RefundPaymentNotifier
import restore.TicketRestoreHelper
import java.util.concurrent.atomic.AtomicInteger
import config.AppConfig2
import cn.valririo.www.hardware.printer.SupportPrintType
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob
import cn.valririo.www.hardware.printer.oject.TicketPrinter
import cn.valririo.www.mo.CashierData
import cn.valririo.www.mo.KitchenOrder
import cn.valririo.www.mo.SdkThirdPartyPayment
import cn.valririo.www.util.CollectionUtils
import printing.PrinterManager
import coupon.OuterCouponHelper
import app.db.CategoryDao
import app.settings.ManagerHangReceipt
import app.settings.SaleStatistics
import app.settings.AppSettings2
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PopCheckoutGratuityInput
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopValueSelector
import cn.valririo.www.valririo_pos_android_new.view.ValririoDateTimePicker
import checkout.CheckoutHelper
import app.db.HandoverTable
import app.invoice2.InvoiceUploadThread
import ticket.receipt.processCursor
import android.os.Bundle
import app.host.NotifyCallback
import cn.valririo.www.hostclient.communication.entity.NotifyInformation
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.AbsListView
import cache.OrderCache
import android.view.KeyEvent
import cn.valririo.www.hostclient.communication.common.NotifyType
import cn.valririo.www.mo.CustomerAttachedInfo
import cn.valririo.www.mo.TicketCustomer
import cn.valririo.www.mo.couponPaySwitch.CouponCancelOrderResponse
import cn.valririo.www.otto.PendingOrderNotifyEvent
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialogFragment
import appointment.AppointmentHelper as SelectionUtil
import com.squareup.otto.Subscribe
import keyboard.KeyCodeMap
import org.json.JSONException
import ticket.TicketAddHelper
import cn.valririo.www.fjInvoice.FjInvoiceUtil as FjInvoice
import cn.valririo.www.otto.TicketUploadEvent
import cn.valririo.www.util.DatetimeUtil
import constants.PayConfig
import com.squareup.otto.Subscribe as h_2
import invoice.InvoiceUtil
import refund.ThirdPartyRefund
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.CursorAdapter
import cn.valririo.www.util.SourceCategoryUtil
import android.util.LongSparseArray
import android.widget.BaseAdapter
import cn.valririo.www.valririo_pos_android_new.databinding.AdapterCustomerHistoryProductNewBinding
import display.ProductNameUtil

/**
 * Every button registers this activity as its click listener, so all taps arrive in onClick and
 * are told apart by view id.
 */
class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {
    /**
     * Local ticket store used for the list cursors, for looking tickets up by uid or
     * sellTicketUid, and for saving edited tickets.
     */
    private val ticketTable: TicketDao = TicketDao.getInstance()

    private val ticketItemTable: TicketItemTable = TicketItemTable.getInstance()

    /**
     * Reverse remark. verifyAndReverse and startThirdPartyRefund set it, and confirmReverse clears
     * it. After a refund result the pay result's remark is appended to it, and reverseTicket
     * writes it onto the ticket before the local reverse.
     */
    private var remark: String? = null

    /**
     * Created in onCreate only when the order-source feature is on. The same object is also kept
     * as ticketSearcher, feeds refreshCursorAdapter with source categories, supplies the row
     * categories in setupListView and is released in onDestroy.
     */
    private var receiptPrinter: ProgressHelper? = null

    /**
     * Set together with orderNo by setPendingOrderNo. consumePendingOrder clears both and sends
     * the whole-order refund once; a failed reverse reply in onHttpRespond clears both without
     * sending.
     */
    private var hasPendingOrder = false          // 是否有待处理的退款订单

    private var orderNo: String? = null          // 待退款的 orderNo

    /**
     * Set once every coupon payment has been cancelled in cancelCouponPayments; loadTicketDetail
     * resets it for each newly picked ticket.
     */
    private var cancelSucceeded: Boolean = false

    private var isRefunding = false

    /**
     * Kept equal to listLoaded by updateReverseState, which the point-cancel failure paths call
     * with false.
     */
    private var isReversing = false

    /**
     * Read by forwardCheckCanReverse; while it is true, the duplex reprint choice does nothing.
     */
    private var isPrinting = false

    private var isLoadingMore: Boolean = false

    /**
     * Set to false by setNeedReload when a coupon cancel fails, and by clearPendingReload before
     * the outer-coupon, customer and web-order reverse calls.
     */
    private var needReload = false

    private var isPaying = false

    private var isFirstLoad: Boolean = true

    // ViewBinding
    private lateinit var binding: ActivityHistoryOrderNewBinding

    private var pendingRefundItem: SdkTicketAdd? = null

    private var ticketCursor: Cursor? = null

    private var queryCursor: Cursor? = null

    private var hasPendingTicketCount = 0

    /**
     * Index picked in the source selector. Index 0 is the first label (all sources) and becomes a
     * null filter in getSentStateOrNull; any higher index is passed on to the searcher as the
     * sent-state filter.
     */
    private var sentStateIndex: Int = 0

    private var tickets: List<Ticket>? = null

    /**
     * Items of each ticket in selectedTickets, keyed by ticket uid. loadTicketDetail rebuilds it,
     * and the detail, print and reverse code read it with !!, so it must be filled before any of
     * them runs.
     */
    private var ticketItemsMap: HashMap<Long, MutableList<SdkTicketItem>>? = null

    /**
     * Outer coupons of the shown ticket that are still in state 1. A non-empty list disables the
     * back button and makes reverseTicketOnline refund the coupons first.
     */
    private var outerCoupons: List<UseOuterCoupon>? = null

    /**
     * Adapter of the order list. setupListView replaces it and resetOrderList drops it, so callers
     * use safe calls or read it right after a search has built it.
     */
    private var cursorAdapter: OrderCursorAdapter? = null

    private var itemAdapter: ProductAdapter? = null

    /**
     * Footer of the order list, built in createFooterView; refreshOrders shows it for a
     * time-limited search without keyword.
     */
    private var anchorView: View? = null

    private var isSearching: Boolean = false

    /**
     * Set after the customer refresh in onHttpRespond, so a later pass through reverseTicketOnline
     * skips the customer search.
     */
    private var isSyncing = false

    /**
     * Set by setAutoConfirm from the reverse dialog, together with printKitchen.
     */
    private var autoConfirm: Boolean = false

    /**
     * Appointment being reversed for the selected ticket. reverseAppointment sets it;
     * deleteAppointment and appointmentCallback read it with !!.
     */
    private var appointment: Appointment? = null

    /**
     * Answer to the appointment delete sent by deleteAppointment. A failure shows the message and
     * unlocks the list. A successful reply of request type 4 marks the stored appointment with
     * status -1, which reverseAppointment later treats as already handled, and reloads the list
     * unless the screen is closing.
     */
    private val appointmentCallback = object : ApiCallback {
        override fun error(respondData: ApiRespondData<*>?) {
            dismissLoading()
            showToast("" + respondData!!.allErrorMessage)
            setListLoaded(false)
        }

        override fun success(respondData: ApiRespondData<*>) {
            dismissLoading()
            if (respondData.isSuccess && respondData.requestType == 4) {
                appointment!!.status = -1
                AppointmentDao.getInstance().update(appointment)
                if (!isFinishing) {
                    refreshAfterPay()
                }
            } else {
                setListLoaded(false)
            }
        }
    }

    /**
     * Sent-state filter used by the last searchOrders(keyword, start, end) call. While it is
     * non-null, refreshCursorAdapter narrows previousCursor to the rows the searcher returns
     * instead of only relabelling rows.
     */
    private var pendingTableStatus: Int? = null

    /**
     * Used when a device payment result stays unknown. The message falls back to the
     * unconfirmed-payment text and always ends with the prompt for the force-complete button.
     * Confirming marks the first selected ticket as manually confirmed, appending after a
     * full-width comma when a remark exists ("A" becomes "A， 人工确认"). It then runs onPaymentResult
     * with no payment record, so the ticket counts as paid with its payments as they stand.
     */
    private fun showForceCompleteDialog(payResult: PayResultData) {
        val warnMsg = payResult.getMessage().let {
            if (TextUtils.isEmpty(it)) {
                getString(R.string.history_order_query_unconfirm)

            } else {
                it
            }
        } + "\n" + "或者点击\"强制完成\"直接完成订单"

        val dialog = WarningDialogFragment.newInstance(warnMsg)
        dialog.setPositiveText("强制完成")
        dialog.setDialogCallback(object : BaseDialogFragment.DialogCallback {
            override fun onResult(data: Intent?) {
                val ticket = getTicketList()!![0]
                if (ticket.remark != null) {
                    ticket.remark = "${ticket.remark}， 人工确认"
                } else {
                    ticket.remark = "人工确认"
                }
                onPaymentResult(ticket, payResult, null)
            }

            override fun onCancel() {}

            override fun onDismiss() {}
        })
        dialog.show(baseActivity)
    }

    /**
     * Pulls the tickets of a restored table group from the server. When offline, it only reloads
     * the local list and then calls onFinish. A successful answer goes to queryRemoteTickets,
     * which restores each ticket and then reloads. A business or network failure is logged, and
     * onFinish runs on the UI thread without reloading the list.
     */
    private fun pullTableTicketsFromServer(groupUid: Long, onFinish: () -> Unit) {
        if (!ErrorMessages.isNetworkAvailable()) {
            val logger = AppLogger.getInstance()
            val message = "复台后拉取桌台单据: 网络离线，跳过同步"
            logger.debug(message)
            reloadOrdersThen(onFinish)
            return
        }
        RefundApi.queryTicketsByGroupUid(groupUid)
            .setListener(object : Response.Listener<ApiRespondData<Array<SdkTicketAdd>>> {
                override fun onResponse(response: ApiRespondData<Array<SdkTicketAdd>>) {
                    if (response.isSuccess) {
                        queryRemoteTickets(response.result, groupUid, onFinish)
                    } else {
                        val logger = AppLogger.getInstance()
                        val message = "复台后拉取桌台单据失败：" + response.allErrorMessage
                        logger.error(message)
                        runOnUiThread { onFinish() }
                    }
                }
            })
            .setErrorListener(object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    val logger = AppLogger.getInstance()
                    val prefix = "复台后拉取桌台单据网络错误："
                    val errMsg = error?.message ?: "unknown"
                    logger.error(prefix + errMsg)
                    runOnUiThread { onFinish() }
                }
            })
    }

    /**
     * Asks the server to refund a whole order by its number; an empty number returns false so the
     * caller can continue. pendingPayment is cleared first, so the reply in onHttpRespond does not
     * mark a single payment as reversed. The registered tag lets that reply through, and its
     * orderService/orderRefund part routes it to the reverse branch there.
     */
    private fun refundByOrderNo(orderNo: String?): Boolean {
        if (TextUtils.isEmpty(orderNo)) {
            return false
        }
        pendingPayment = null
        showLoading()
        val tag = tagPrefix + "orderService/orderRefund"
        RefundApi.refundOrder(orderNo, tag)
        addPendingTag(tag)
        return true
    }

    /**
     * Asks the server for the Adyen order stored under localOrderNo; checkPayStatus passes the
     * ticket uid. finish 1 sends the payment on to forwardAdyenRefund, and finish 2 fills in the
     * order with no trade number. Any other value, or a failed answer, shows the cancelled-payment
     * warning. Every path, network errors included, closes the loading dialog.
     */
    private fun queryAdyenStatus(
        context: Context,
        logTag: String,
        ticket: Ticket,
        paymentItem: SdkTicketPayment,
        localOrderNo: String
    ) {
        AppLogger.getInstance().debug(logTag, "Adyen queryAdyenStatus localOrderNo：", localOrderNo)
        showLoading(R.string.query_pay_result)
        PaymentCodeUtil.queryAdyenOrder(localOrderNo).setListener(object : Response.Listener<ApiRespondData<AdyenOrderDO>> {
            override fun onResponse(response: ApiRespondData<AdyenOrderDO>) {
                val respData = response
                if (respData.isSuccess) {
                    AppLogger.getInstance().detail(logTag, "Adyen queryAdyenStatus success：", respData.raw)
                    val orderDO: AdyenOrderDO = respData.result
                    if (orderDO.finish == 1) {
                        forwardAdyenRefund(this@HistoryOrderActivityNew, ticket, paymentItem, orderDO)
                    } else {
                        if (orderDO.finish == 2) {
                            fillOrderWithOnlineResult(ticket, null, null, null)
                        } else {
                            showFillOrderWarning(ticket, context.getString(R.string.pay_cancel_already), false)
                        }
                    }
                } else {
                    AppLogger.getInstance().detail(logTag, "Adyen queryAdyenStatus fail, localOrderNo= ", localOrderNo, ", " + respData.raw)
                    showFillOrderWarning(ticket, context.getString(R.string.pay_cancel_already), false)
                }
                this@HistoryOrderActivityNew.dismissLoading()
            }
        }).setErrorListener(object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                // Timeouts and other network errors differ only in the log text; both show the
                // error and close the loading dialog.
                if (error is TimeoutError) {
                    AppLogger.getInstance().info(getTitleText(this@HistoryOrderActivityNew), "Adyen queryAfterCancel TimeoutError, localOrderNo= ", localOrderNo)
                } else {
                    AppLogger.getInstance().info(getTitleText(this@HistoryOrderActivityNew), "Adyen queryAfterCancel VolleyError, localOrderNo= ", localOrderNo)
                }
                showFillOrderWarning(ticket, ApiRespondData.getVolleyErrorString(error), false)
                this@HistoryOrderActivityNew.dismissLoading()
            }
        })
    }

    /**
     * Frees a table's group before reloading its list. When the opened table has a group uid above
     * 0, ReleaseTableCallback deletes the group's table statuses on a pool thread and then
     * reloads. Otherwise the list reloads at once. In both cases onFinish runs after the reload.
     */
    private fun releaseTableGroup(onFinish: () -> Unit) {
        val tableStatus: TableStatus? = restaurantTable?.tableStatus
        if (tableStatus != null && tableStatus.groupUid > 0L) {
            showLoading()
            val callback = ReleaseTableCallback(this, tableStatus, onFinish)
            ThreadPool.getInstance().execute(callback)
            return
        }
        reloadOrdersThen(onFinish)
    }

    private fun restoreTable() {
        // A restore needs a picked ticket whose table group exists and is no longer open.
        // checkRestoreTableError returns the message for either problem, and only when there is
        // none is the cashier asked to confirm.
        if (selectedTickets.isNullOrEmpty()) {
            showToast(R.string.not_select_receipt)
            return
        }
        val errorMsg = checkRestoreTableError()
        if (errorMsg != null) {
            showToast(errorMsg)
            return
        }

        val dialog = WarningDialogFragment.newInstance(R.string.restore_table_confirm_title, R.string.restore_table_confirm_message)
        dialog.setPositiveText(getString(R.string.restore_table))
        dialog.setNegativeText(getString(R.string.cancel))
        dialog.setDialogCallback(object : BaseDialogFragment.DialogCallback {
            override fun onResult(data: Intent?) {
                // The group uid of the first selected ticket, the sale ticket, is the one
                // restored.
                val ticket = getTicketList()!![0]
                restoreTable(ticket.ticketGroupUid)
            }

            override fun onCancel() {}

            override fun onDismiss() {}
        })
        dialog.show(this)
    }
    companion object {
        private val INNER_REQUEST_CODE = 6012
        val REQUEST_CODE = 1110
        val REQUEST_CODE_NEXT = 1111
        /**
         * onActivityResult reloads the list when this code comes back with RESULT_OK outside
         * exception-order mode.
         */
        private val REQUEST_CODE_ORDER_SHARE = 0
        val REQUEST_CODE_B: Int = 20
        /**
         * Result given back when a reverse that reuses the ticket closes this screen.
         */
        val REVERSED_RESULT_CODE: Int = 30

        /**
         * Delegates.notNull makes exceptionOrderRequestCode() throw until startExceptionMode has
         * assigned the code.
         */
        private var exceptionOrderRequest: Int by Delegates.notNull()
        private var secondaryRequest: Int by Delegates.notNull()

        fun exceptionOrderRequestCode(): Int = exceptionOrderRequest

        fun secondaryRequestCode(): Int = secondaryRequest

        var firstMode = 0
            private set
        var secondMode = 0
            private set

        private var minLimit = 0

        private var maxLimit = 0

        fun getMinLimit(): Int = minLimit

        fun getMaxLimit(): Int = maxLimit

        fun minLimit(): Int = getMinLimit()

        fun maxLimit(): Int = getMaxLimit()

        fun firstMode(): Int = getMinLimit()

        fun secondMode(): Int = getMaxLimit()

        fun reverseResultCode(): Int = REVERSED_RESULT_CODE
    }
    /**
     * Payments whose remote reverse answered successfully in onHttpRespond.
     * findFirstEligiblePayment skips them, so the next call moves on to the next payment. The
     * reverse button clears the map.
     */
    private val paymentCheckedMap: HashMap<SdkTicketPayment, Boolean> = HashMap()

    // 临时保存第三方支付待处理的信息
    private var pendingPayment: SdkTicketPayment? = null

    /**
     * Set with pendingTicket and pendingCashier by startThirdPartyRefund. A refund result in
     * onActivityResult reads and clears all three, and prints pendingTicket when it is set.
     */
    private var checkedFlag: Boolean = false

    private var pendingTicket: Ticket? = null

    private var pendingCashier: SdkCashier? = null

    private var hasPendingReload: Boolean = false // true while a remark update request is running

    private lateinit var currencySymbol: String

    private var selectedPosition: Int = -1

    /**
     * Uids of deposit tickets, loaded once in delayInit. The back and reverse buttons refuse a
     * selected ticket whose uid is in this list.
     */
    private var depositTicketUids: List<Long>? = null

    private var customer: SdkCustomer? = null

    /**
     * Taken from the currentCashier extra, else the logged-in cashier; the permission checks and
     * the fill-in remark use it.
     */
    private var cashier: SdkCashier? = null                // 当前收银员

    /**
     * 线上订单
     */
    private var webOrder: ProductOrderAndItems? = null

    /**
     * Table the screen was opened for (the targetTable extra), or null for the plain history list.
     * Its status drives the add-order button and the table check in confirmReverse.
     */
    var restaurantTable: SdkRestaurantTable? = null
        private set

    /**
     * Holds the group uid of the opened table's status, or 0 without a table. A value of 0 means a
     * time-limited search, allows the restore-table button, and lets an empty local search fall
     * back to the server lookup.
     */
    private var ticketUid: Long = 0L

    /**
     * Set in onResume; a tap on the title back arrow within 1000 ms of that is ignored.
     */
    private var lastClickTime: Long = 0L

    /**
     * Query passed in the historyOrderQuery extra; delayInit runs its date range and sent state
     * instead of the default list.
     */
    private var historyOrderQuery: HistoryOrderQuery? = null

    /**
     * True for the exception-order copy of this screen, either by extra or because the query asks
     * for sent state 15. Date filters and list refreshes then count sent-state 15 tickets.
     */
    private var exceptionOrderMode: Boolean = false

    /**
     * Cleared before each date query; isTicketAvailable only checks it for a key.
     */
    private val orderRemarks = java.util.HashMap<Long, String>()

    // Source filter labels: "all sources" followed by sources 1 to 7
    private val lazyHelper: Lazy<Array<String>> = lazy {
        // Index 0 means all sources and maps to no sent-state filter; indexes 1 to 7 are passed
        // through as the filter value. The array is lazy, so getString only runs once resources
        // are available.
        arrayOf(getString(R.string.history_order_all_sources), SourceLabelUtil.getSourceLabel(1), SourceLabelUtil.getSourceLabel(2), SourceLabelUtil.getSourceLabel(3), SourceLabelUtil.getSourceLabel(4), SourceLabelUtil.getSourceLabel(5), SourceLabelUtil.getSourceLabel(6), SourceLabelUtil.getSourceLabel(7))
    }
    /**
     * Clicks are ignored while listLoaded is true, which covers a running reverse. The row id is
     * the ticket uid taken from the _id column. An id with no local ticket is fetched from the
     * server by restoreUploadedTicket; a local one is loaded directly.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { _, _, i, l ->
        if (isListLoaded()) {
            AppLogger.getInstance().info("反结账过程中点击历史单据，不响应")
        } else {
            AppLog.i("onItemClickListener position = $i")
            AppLogger.getInstance().info(getTitleText(this@HistoryOrderActivityNew), " onItemClickListener position = $i")
            val cursor = getCursor(this@HistoryOrderActivityNew)!!
            val count = cursor.count
            // The footer row added in createFooterView has position equal to count, so this bound
            // keeps its clicks from reading past the cursor.
            if (count > 0 && i < count) {
                setSelectedPosition(this@HistoryOrderActivityNew, i)
                getAdapter(this@HistoryOrderActivityNew)!!.selectPosition(i)
                if (isTicketUploaded(this@HistoryOrderActivityNew, l)) {
                    restoreUploadedTicket(l)
                } else {
                    loadTicketDetail(l)
                }
            }
        }
    }

    private val handledTicketUids: HashSet<Long> = HashSet()

    private val startPage = 1

    private var cursor: Cursor? = null

    /**
     * 选中的行
     */
    private var selectedTickets: MutableList<Ticket>? = null

    private var listAdapter: ProductAdapter? = null

    /**
     * Set by populateTicketDetail when it shows a payment with code 19.
     */
    private var filtered: Boolean = false

    private var needSync = false

    private var bigParent: View? = null

    /**
     * When true, refreshList and filterByKeyword re-run the recent exception-order count instead
     * of redrawing or searching by keyword.
     */
    private var getMore = false

    private var pos = 0

    private var detailVisible = true



    /**
     * Fill-in for a ticket whose payment result is unknown, trying the sources in order. A
     * split-bill ticket is refused. A code -501 payment is queried through queryAdyenStatus, and
     * isKpay payments are queried by ticket uid. Online payments are queried one by one when
     * AppConfig.checkOnlinePayStatus is on. Otherwise the cashier types the trade number. Each
     * query returns at once and answers on a callback.
     */
    private fun checkPayStatus() {
        // The fast-click guard is keyed by name, so a double tap on fill-in does not start two
        // queries.
        if (ClickGuard.isFastClick("queryPayStatus")) return
        val selectedReceipt = selectedTickets!![0]

        // A remark holding the bill-split text marks a split ticket, which cannot be filled in.
        if (selectedReceipt.remark?.contains(getString(R.string.bill_split_complete), false) == true) {
            showToast(R.string.bill_split_not_support_make_up)
            return
        }

        val sdkTicketPayment = selectedReceipt.sdkTicketpayments.find { it.payMethodCode == -501 }

        if (sdkTicketPayment != null) {
            queryAdyenStatus(hostActivity, tag, selectedReceipt, sdkTicketPayment, selectedReceipt.sdkTicket.uid.toString())
            return
        }

        val payments = selectedReceipt.sdkTicketpayments

        val onlinePayments = payments.filter { it.isKpay }
        if (!onlinePayments.isEmpty()) {
            showLoading(R.string.query_pay_result)
            OnlinePayQueryManager.queryKPayResult(selectedReceipt.sdkTicket.uid.toString(), object : PayQueryCallback {
                override fun onQueryResult(query: KPayQuery) {
                    hideLoading()
                    // Only payResult 2 counts as paid. The trade number prefers transactionNo and
                    // falls back to refNo. The result carries the first isKpay payment's code, so
                    // fillOrderWithOnlineResults updates that payment.
                    if (query.payResult != null && query.payResult == 2) {
                        val shoppingResults = ArrayList<SdkOnlinePayResult>()
                        val result = SdkOnlinePayResult().apply {
                            paymentCode = onlinePayments[0].payMethodCode
                            externalOrderNo = if (TextUtils.isEmpty(query.transactionNo)) {
                                query.refNo
                            } else {
                                query.transactionNo
                            }
                            localOrderNo = query.outTradeNO
                        }
                        shoppingResults.add(result)
                        fillOrderWithOnlineResults(selectedReceipt, null, shoppingResults)
                    } else {
                        // Any other state shows the reason with a single button, so there is no
                        // way on to manual entry from here.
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
                // PayStatusCallback sends one status query per payment from a pool thread and
                // decides once all of them have answered.
                ThreadPool.getInstance().execute(PayStatusCallback(this, newPayMethods, selectedReceipt))
                return
            }
        }

        // No query applies, so the trade number is typed by hand.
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
                        // Its own fast-click key keeps a double confirm from filling in the order
                        // twice.
                        if (ClickGuard.isFastClick("unknownPayStateForceCompleteDialog"))
                            return

                        val tradeNo = data.getStringExtra("input_result")
                        // An empty input is replaced by the unfilled-trade-number text before
                        // fillOrderWithOnlineResult writes it into the remark; a null data intent
                        // does nothing.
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
     * Returns a string resource id for the first problem found, or null when the group can be
     * restored. A group uid of 0 or less means the ticket never belonged to a table group. A table
     * status row that still carries the group means the group is open already.
     */
    private fun checkRestoreTableError(): Int? {
        val ticket = selectedTickets!![0]
        val groupUid = ticket.ticketGroupUid

        if (groupUid <= 0) {
            return R.string.restore_table_no_group
        } else if (isTableGroupOpen(groupUid)) {
            return R.string.restore_table_already_open
        }

        return null
    }

    /**
     * Asks the server for its copy of the first selected ticket before going on, so a ticket
     * already reversed elsewhere is refused. SubmitOperationCallback then opens the reverse
     * confirmation when operateType equals maxItems, which the reverse button passes. Otherwise it
     * opens the return screen; the back button passes pageIndex.
     */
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

    /**
     * Completes a ticket whose payment was unconfirmed. When a cashier is known, the remark
     * records the job number and the time, plus the trade number. An online result with an
     * external number replaces the given trade number and is copied onto the ticket and, when
     * given, onto the payment record. The ticket then gets sent state 1 and is saved with its
     * items; only when supplementTicket succeeds are the result, event 11000007, the redraw and
     * the normal buttons applied.
     */
    private fun fillOrderWithOnlineResult(
        selectedReceipt: Ticket,
        tradeNo: String?,
        sdkOnlinePayResult: SdkOnlinePayResult?,
        sdkTicketPayment: SdkTicketPayment?
    ) {
        var tradeNo = tradeNo
        var cashierNoAndDatetime = ""
        if (cashier != null) {
            cashierNoAndDatetime = (getString(R.string.fill_order_cashier) + cashier?.jobNumber + " "
                    + getString(R.string.fill_order_time) + DateUtil.getDateTimeStr())
        }

        if (sdkOnlinePayResult != null && !TextUtils.isEmpty(sdkOnlinePayResult.externalOrderNo)) {
            tradeNo = sdkOnlinePayResult.externalOrderNo
            selectedReceipt.externalOrderNo = sdkOnlinePayResult.externalOrderNo
            selectedReceipt.localOrderNo = sdkOnlinePayResult.localOrderNo
            sdkTicketPayment?.let {
                it.externalOrderNo = sdkOnlinePayResult.externalOrderNo
                it.localOrderNo = sdkOnlinePayResult.localOrderNo
                PaymentRecordManager.getInstance().update(it, selectedReceipt.sdkTicket.sn)
            }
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

    // The void and tax-refund runnables hand the ticket back here once the server has answered.
    fun onTicketHandled(isCurrentDay: Boolean) {
        // isCurrentDay is not read; every call reloads the list through delayInit.
        delayInit()
    }

    /**
     * With getMore set, the exception list is counted again for the default recent window, which
     * also clears the list when nothing is left. Otherwise the current rows are only redrawn.
     */
    private fun refreshList() {
        if (getMore) {
            countOrdersInRange()
        } else {
            cursorAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Like fillOrderWithOnlineResult, but for several online results. Results without an external
     * number are skipped. The first remaining result gives the trade number and the ticket's
     * external and local numbers. Each remaining result updates every payment whose code equals
     * its paymentCode. Example: results for code A with external number X and code B with an empty
     * one give trade number X and update only the code-A payments.
     */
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

                        PaymentRecordManager.getInstance().update(payment, selectedReceipt.sdkTicket.sn)
                    }
                }
            }
        }

        // When no result had an external number, the ticket keeps its old numbers and the remark
        // names the trade number passed in, which is null from checkPayStatus.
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
     * Counts sent-state 15 tickets in the range and lists them through queryTickets. The default
     * range runs from DateUtil.getDatetimeNearStr(-60) to now. With no match while a cursor is
     * open, the list and the details are cleared, so a finished exception order does not stay on
     * screen.
     */
    private fun countOrdersInRange(
        startTime: String = DateUtil.getDatetimeNearStr(-60),
        endTime: String = DateUtil.getDateTimeStr()
    ): Int {
        val count = queryTickets(startTime, endTime, 15)
        if (count <= 0 && cursor != null) {
            resetCursor()
            clearDetailViews()
        }
        return count
    }

    /**
     * Shows msg as a warning. With canContinue, the dialog offers continue and cancel, and
     * continuing opens the manual trade-number entry. Every call in this file passes false, which
     * gives a single button and no further action.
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
                    showForceCompleteDialog(ticket)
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
     * Counts the ticket's invoice records whose sentState is neither 0 nor 3. populateTicketDetail
     * shows the upload button when this is above 0, and forwardComputeUid treats 0 as fully
     * uploaded.
     */
    private fun countUnsentByTicketUid(ticketUid: Long): Long {
        return DatabaseHelper2.getInstance().count(
            "ticketUid=? AND sentState <>? AND  sentState <>?",
            arrayOf(ticketUid.toString(), 0.toString(), 3.toString())
        )
    }

    /**
     * With getMore set, the keyword is ignored and the recent exception list is counted again.
     */
    private fun filterByKeyword(keyword: String, limitTime: Boolean) {
        if (getMore) {
            countOrdersInRange()
        } else {
            searchKeyword(keyword, limitTime)
        }
    }
    private var sdkTicketAdd: SdkTicketAdd? = null

    private var ticketItemsByUid: HashMap<Long, List<SdkTicketItem>>? = null

    private var productOrderAndItems: ProductOrderAndItems? = null

    private var stateFlag = false

    private var ready = true

    /**
     * Updates the cached customer balance for a ticket fetched from the server, using only the
     * first payment with code 2; a zero amount changes nothing.
     */
    private fun applyPaymentToCustomerBalance(customer: SdkCustomer) {
        val ticketAdd = sdkTicketAdd!!
        // pay method code 2 is the customer balance payment
        val positivePayment = ticketAdd.sdkTicketpayments
            .firstOrNull { it.payMethodCode == 2 }
            ?.amount
            ?: BigDecimal.ZERO
        if (positivePayment.signum() == 0) {
            return
        }

        val notReversed = ticketAdd.reversed == 0
        val notRefunded = ticketAdd.refund == 0
        // Equal reversed and refund flags (both 0 or both set) add the amount, and a differing
        // pair subtracts it. Example: balance 50 and payment 10 give 60 for reversed 0 and refund
        // 0, and 40 for reversed 1 and refund 0.
        val changedBalance = if (notReversed == notRefunded) {
            customer.money.add(positivePayment)
        } else {
            customer.money.subtract(positivePayment)
        }
        customer.money = changedBalance
    }

    private fun updateRestoreTableButton() {
        // Visible only with the feature switch on, no table group on this screen (ticketUid 0) and
        // configuration not hiding restore.
        val visible = FeatureSwitch.isEnabled() && ticketUid == 0L && !AppConfig.hideRestoreTable
        binding.Z.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Refunds a deposit payment in three stages: the original payments, then the remaining balance
     * on the server, then the local reverse. A deposit whose change list already holds an order
     * refund is refused, since a second order refund is not supported.
     */
    private fun refundDepositOrder(
        detail: DepositDetailsBean,
        paymentId: Long,
        amount: BigDecimal,
        isSettlementInProgress: Boolean,
    ) {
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

        // RefundItemSelector picks the change-list entries that cover the amount. They must add up
        // to it and be valid original payments before any money moves; otherwise the refund ends
        // with a data-error toast.
        val originalItems = RefundItemSelector.select(detail.changeList, amount)
        val valid = RefundItemSelector.isAmountMatched(originalItems, amount)
            && OriginalRefundValidator.isValid(originalItems)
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

        val originalRefundItems = OriginalRefundValidator.toOriginalItems(originalItems)
        // True when the deposit's balance still equals its total. It is passed to each original
        // refund and to the trace entries.
        val settlementAmountValid = RefundChecks.isFullRefund(
            detail.totalAmount,
            detail.balance,
        )

        // Original payments are refunded one after another starting at index 0, and only after all
        // succeed does the balance return run. The first failure ends the chain with a trace entry
        // and a toast. An empty list logs the stage as skipped and goes straight to the balance.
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

                refundDepositBalance(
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

    /**
     * Sends the new remark to the server and only then stores it locally. hasPendingReload lets
     * one request run at a time and is cleared on every answer. The operator is the screen's
     * cashier, else the logged-in cashier.
     */
    private fun updateTicketRemark(ticket: Ticket, updateRemark: String) {
        if (hasPendingReload) {
            return
        }

        val operator = cashier?.uid ?: AppState.cashierData.loginCashier.uid
        hasPendingReload = true
        showLoading(R.string.modifying_remarks)
        val request = ApiConfig.createUpdateRemarkRequest(ticket.sdkTicket.uid, operator, updateRemark, requestTag + "pos/v1/ticket/updateAffiliateInfo")
        request.setSuccessListener { result ->
                hasPendingReload = false
                dismissLoading()
                if (!result.isSuccess) {
                    showToast(result.allErrorMessage)
                    return@setSuccessListener
                }

                // On success the local ticket takes the remark, the remark views follow it (hidden
                // when empty), onBackPressed is called and a toast confirms.
                ticket.remark = updateRemark
                ticketTable.editTicket(ticket)
                binding.X.visibility = if (updateRemark.isEmpty()) View.GONE else View.VISIBLE
                binding.Y.text = updateRemark
                onBackPressed()
                showToast(R.string.modify_remark_success)
            }.setErrorListener { error ->
                hasPendingReload = false
                dismissLoading()
                showToast(ApiRespondData.getVolleyErrorString(error))
            }
        ManagerApp.getRequestQueue().add(request)
    }
    /**
     * Starts a deposit refund from the payment's data; the deposit uid is localOrderNo read as a
     * number. A missing or non-numeric number (read as 0), a payment id of 0 or less, or a missing
     * or non-positive amount ends here with a trace entry and a data-error toast. Otherwise the
     * deposit detail is fetched and refundDepositOrder goes on with it.
     */
    private fun refundDepositPayment(payment: SdkTicketPayment, isSettlementInProgress: Boolean) {
        val orderNo = payment.localOrderNo?.toLongOrNull() ?: 0L
        val paymentId = payment.paymentId
        val amount = payment.amount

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
        showLoading(R.string.mapping_data_processing)
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pcc/down/payment/detail")
        val params = HashMap(ApiConfig.DefaultParams)
        params["uid"] = orderNo.toString()
        val request = ApiRequest(
            url,
            params,
            DepositDetailsBean::class.java,
            requestTag + "depositOrderRefundDetail",
        )
        ManagerApp.getRequestQueue().add(request)

        request.setSuccessListener { respondData ->
            val detail = respondData.result
            // A business failure, an empty result and a network error each log the failure, write
            // a trace entry and end the refund with a toast; only a detail with data goes on.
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

            refundDepositOrder(detail, paymentId, amount, isSettlementInProgress)
        }
        request.setErrorListener { error ->
            val msg = ApiRespondData.getVolleyErrorString(error)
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
            // The trade amount is the ticket's original total with tax, and the paid amount is its
            // total.
            tradeAmount = NumberUtil2.formatDecimal(sdkTicket.totalOriginalMoneyWithTax)
            payType = syncData.wanYouPayType.toString()
            payAmount = NumberUtil2.formatDecimal(sdkTicket.totalAmount)
            tradeTime = DateUtil.getDateTimeStr()

            val customerCardNo = syncData.wanYouCustCardNo
            // Customer info is added only when the sync data carries a card number.
            if (!customerCardNo.isNullOrEmpty()) {
                custInfo = WanYouTicketSyncData.CustInfo().apply {
                    custCardNo = syncData.wanYouCustCardNo
                }
            }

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
                        // The unit price is the item total divided by the quantity at 9 decimal
                        // places with rounding mode 6 (half even); a total of 10 for quantity 3
                        // gives 3.333333333.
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
            createdDatetime = DateUtil.getDateTimeStr()
            reverseJson = reverseBody
            // The reverse record is marked with sent state 4, stored first and then handed to the
            // sender.
            sentState = 4
        }
        CloudSyncManager.getInstance().insert(reverseSyncData)
        WanYouSender.getInstance().send(reverseSyncData)
    }

    private fun resolveWebOrderNo(ticket: Ticket?): String? {
        // The loaded web order's number wins when it is non-empty; otherwise the ticket's own web
        // order number is used, and null when neither exists.
        return if (!productOrderAndItems?.orderNo.isNullOrEmpty()) {
            productOrderAndItems?.orderNo
        } else {
            ticket?.sdkTicket?.webOrderNo
        }
    }
    private var meituanPaymentsRevoked: Boolean = false

    private var previousCursor: Cursor? = null

    private var ticketSearcher: TicketSearcher? = null

    private var searchMode = 0

    /**
     * 逐笔撤销美团买单核销，全部完成后继续后续流程
     */
    private fun reverseMeituanPayments(payments: MutableList<SdkTicketPayment>, alsoCheckOut: Boolean) {
        // The list is consumed from the front. When it is empty, every revoke has succeeded, so
        // the flag is set and continueReverse re-enters reverseTicket, which then skips this step.
        if (payments.isEmpty()) {
            dismissLoading()
            showToast("美团买单撤销核销成功")
            meituanPaymentsRevoked = true
            continueReverse(alsoCheckOut)
            return
        }

        val meituanOrderNo = payments.removeAt(0).localOrderNo
        // A failed revoke stops the chain, clears the flag and unlocks the list; payments revoked
        // before it stay revoked.
        MeituanPayApi.revokeVerification(meituanOrderNo).setSuccessListener(Response.Listener<ApiRespondData<Any>> { respond ->
            if (!respond.isSuccess) {
                dismissLoading()
                meituanPaymentsRevoked = false
                showToast(respond.allErrorMessage)
                setListLoaded(false)
                return@Listener
            }
            reverseMeituanPayments(payments, alsoCheckOut)
        }).setErrorListener(Response.ErrorListener { error ->
            dismissLoading()
            meituanPaymentsRevoked = false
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
        onDone: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Runs the original refunds one at a time. Each success recurses with index + 1, and the
        // first error calls onError and stops. An index past the end calls onDone, so an empty
        // list succeeds at once.
        if (index >= items.size) {
            onDone()
            return
        }

        val item = items[index]
        OriginalRefundService.instance.refundOriginal(
            item.paymentCode,
            item.localOrderNo,
            item.amount,
            alsoCheckOut,
            TAG + "depositOrderOriginalRefund",
            object : DataSyncCallback {
                override fun success() {
                    refundDepositItems(items, index + 1, alsoCheckOut, onDone, onError)
                }

                override fun error(msg: String) {
                    onError(msg)
                }
            }
        )
    }

    /**
     * 计算可退金额
     */
    private fun getSurplusAmount(): BigDecimal {
        // Example: a sale of 100 with a tip of 10 that is not kept, plus one earlier refund ticket
        // of 30, leaves 60 refundable. Refund tickets follow the sale ticket in selectedTickets,
        // so their totals are summed from index 1.
        val ticket = selectedTickets!!
        var startIndex = 0
        var totalAmount = ticket[0].sdkTicket.totalAmount

        // 按配置从总额中扣除小费
        if (SettingTable.instance.isGratuityEnabled()) {
            if (ticket[0].sdkTicket.gratuity != null && ticket[0].sdkTicket.gratuity.signum() > 0) {
                // The tip is taken off only when tips are enabled, the ticket has a positive tip
                // and configuration does not keep tips on refund.
                if (!AppConfig.keepGratuityOnRefund) {
                    totalAmount = totalAmount.subtract(ticket[0].sdkTicket.gratuity)
                }
            }
        }

        // 多张单据时，减去其余单据的金额
        if (ticket.size > 1) {
            startIndex = 1
        }

        if (startIndex == 0) {
            return totalAmount
        }

        var tempTotal: BigDecimal = BigDecimal.ZERO
        for (i in startIndex until ticket.size) {
            tempTotal = tempTotal.add(ticket[i].sdkTicket.totalAmount)
        }

        return totalAmount.subtract(tempTotal)
    }

    /**
     * Empties every detail field and disables the back, reverse and remark buttons, so nothing can
     * act on a ticket that is no longer shown.
     */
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
            couponContainer.removeAllViews()
            meituanCouponLl.visibility = View.GONE
            payInfoTv.text = ""
        }
    }

    /**
     * 按关键字和时间段查询订单；有桌台状态筛选时先保留并过滤当前游标
     */
    private fun searchOrders(keyword: String?, startDateTime: String?, endDateTime: String?) {
        pendingTableStatus = getSentStateOrNull()
        // With a filter and a current cursor, that cursor is kept in previousCursor so
        // refreshCursorAdapter can narrow it when the searcher answers. Meanwhile the list uses a
        // copy made by CursorFilter.exclude with an empty set.
        if (pendingTableStatus != null && cursor != null) {
            resetListState()
            val current = cursor
            previousCursor = current
            cursor = CursorFilter.exclude(current!!, emptySet())
        } else {
            resetListState()
        }
        // Missing dates become the default range, from six days back to the end of today. Without
        // the order-source feature ticketSearcher is null and no search is sent.
        ticketSearcher?.search(keyword, normalizeStartDateTime(startDateTime), normalizeEndDateTime(endDateTime), pendingTableStatus)
    }

    /**
     * 打印选中单据的小票
     */
    private fun printSelectedTicketReceipt() {
        val ticket = selectedTickets!![0]
        val map = ticketItemsMap!!
        // Prints receipt type 3 through printTicketReceipt, which applies web-order data first.
        printTicketReceipt(ticket, map[ticket.sdkTicket.uid]!!, 3, false)
    }

    /**
     * 去退货
     */
    private fun goToReturnProduct() {
        AppLogger.getInstance().log(TAG, "go2ReturnProduct 进入退款页面")
        val ticket = selectedTickets!![0]

        // Tickets with an Adyen payment use the newer return screen. Others get the older one,
        // with the refundable amount from getSurplusAmount and request code 12357.
        // onActivityResult reloads the list when either screen returns RESULT_OK.
        if (hasAdyenPayment(ticket)) {
            val intent = Intent(this, RefundProductActivityNew::class.java)
            intent.putExtra(RefundProductActivityNew.ticketExtraKey(), ticket)
            startActivityForResult(intent, RefundProductActivityNew.getRequestCode())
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
            localOrderNo = ticket.selfServiceOrderSimpleInfos?.firstOrNull()?.orderNo
        }
        // Example: a ticket without a local number whose first self-service order is S1 gives S1;
        // with neither of them, the payment's own localOrderNo is returned.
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
        // For a loaded web order with payType 2, the web order's webOrderNo (else its orderNo)
        // replaces the ticket's web order number.
        var webOrderNo = ticket.sdkTicket.webOrderNo
        webOrder?.let {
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
        if (loginCashier.hasAuth(1377242648924369935L)) {
            copyTaxInvoice()
        } else {
            val dialog = AuthDialogFragment.newInstance(1377242648924369935L)
            dialog.setAuthListener(object : AuthDialogFragment.AuthListener {
                override fun onAuthSuccess(cashier: SdkCashier) {
                    copyTaxInvoice()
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
        AppLogger.getInstance().log(TAG, "reverseAppointment()")
        val appointmentUids = selectTicket.appointmentUids
        // Only the first linked appointment is looked at. Status -1 means it was already deleted,
        // so the ticket reverses as usual. An appointment that cannot be refunded shows a toast
        // and also returns false, so the caller goes on.
        if (appointmentUids == null || appointmentUids.isEmpty()) {
            return false
        }
        val list: List<Appointment>? = AppointmentDao.getInstance().queryByUid(selectTicket.appointmentUids[0])
        if (list != null && list.isNotEmpty()) {
            appointment = list[0]
            if (appointment!!.status == -1) {
                appointment = null
                return false
            }
            if (!AppointmentHelper.canRefund(appointment!!)) {
                showToast(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.appointment_online_pay_cannot_refund)
                return false
            }
            // When tryReverse returns false, the ticket is reversed at once through
            // preReverseTicket. Either way, true tells the caller the appointment path has taken
            // over.
            AppointmentHelper.setPendingStatus(-1)
            if (!AppointmentHelper.tryReverse(null, this, appointment!!)) {
                preReverseTicket(allowConfirm)
            }
            return true
        }
        return false
    }
    private var progressHelper:    ProgressHelper? = null

    private var currentIndex:      Int       = 0

    /**
     * True while a reverse runs; the list ignores row clicks then, and each failure path sets it
     * back to false.
     */
    private var listLoaded:        Boolean   = false

    private fun isListLoaded() = listLoaded

    private fun setListLoaded(loaded: Boolean) {
        listLoaded = loaded
    }

    /** The screen's tag: the prefix of its log lines and of the action tags it sends. */
    private fun getTitleText(activity: HistoryOrderActivityNew): String = activity.TAG

    @JvmName("selectedTicketList")
    private fun getTicketList() = selectedTickets

    private fun getAdapter(activity: HistoryOrderActivityNew) = activity.cursorAdapter

    private fun getBaseActivity(activity: HistoryOrderActivityNew): BaseActivity = activity

    private fun getSelectedTable() = restaurantTable

    private fun getTicketUid() = ticketUid

    private fun getTicketUid(activity: HistoryOrderActivityNew) = activity.ticketUid

    private val requestTag: String
        get() = tag

    private fun isOnlinePayMethod(payMethodCode: Int?) = PayMethodUtil.isOnlinePayMethod(payMethodCode)

    /** Loads the list again from the start (the table's tickets, or the recent ones). */
    private fun refreshAfterPay() = runOnUiThread { searchOrders("", isLimitTimeSearch()) }

    /** A screen opened for a table lists all the table's tickets; otherwise only recent ones. */
    private fun isLimitTimeSearch() = ticketUid == 0L

    /**
     * Runs the callback at once on the caller's thread; the activity argument is not read.
     */
    private fun forwardRunAsync(activity: HistoryOrderActivityNew, callback: () -> Unit) = callback()

    /** Adyen reports the payment finished: it is refunded through its order. */
    private fun forwardAdyenRefund(activity: HistoryOrderActivityNew, ticket: Ticket, payment: SdkTicketPayment, orderDO: AdyenOrderDO) {
        // The order number prefers the Adyen order number from the query and falls back to the
        // ticket uid.
        activity.reverseOnline(payment, orderDO.adyenOrderNo ?: ticket.sdkTicket.uid.toString(), ticket, tag)
    }

    private fun getCursor(activity: HistoryOrderActivityNew) = activity.cursor

    /** A row whose id is not a local ticket was found on the server (an uploaded ticket). */
    private fun isTicketUploaded(activity: HistoryOrderActivityNew, uid: Long) = activity.ticketTable.queryTickets("uid=?", arrayOf(uid.toString())).isEmpty()

    private val hostActivity: Context
        get() = this

    /** A table group is open while a table status of that group is still in use. */
    private fun isTableGroupOpen(groupUid: Long) =
        TableStatusDao.getInstance().query("groupUid=?", arrayOf(groupUid.toString())).isNotEmpty()

    /**
     * Closes the list cursors through resetOrderList and leaves the list without an adapter.
     */
    private fun resetCursor() {
        resetOrderList()
        cursorAdapter?.swapCursor(null)
    }

    /**
     * Marks the Meituan step as done before re-entering reverseTicket, so the chain moves on to
     * its next step.
     */
    private fun continueReverse(alsoCheckOut: Boolean) {
        meiTuanMaiDanReversed = true
        reverseTicket(alsoCheckOut)
    }

    /**
     * Drops the selection and its details before a new search, so no stale ticket stays
     * actionable.
     */
    private fun resetListState() {
        selectedTickets = null
        currentIndex = 0
        clearDetailViews()
    }

    /** The footer saying only recent orders are listed shows for a time-limited list without keyword. */
    private fun refreshOrders(keyword: String) {
        anchorView?.visibility = if (keyword.isEmpty() && isLimitTimeSearch()) View.VISIBLE else View.GONE
    }

    private fun findTicketWebOrderNo(ticket: Ticket?): String? = ticket?.let { getWebOrderNo(it) }

    /** A ticket that only records payments (pay-only ticket) never reverses its payments again. */
    private fun isPaymentReverseSkipped(ticket: Ticket) = ticket.sdkTicket.reversed == 1

    private fun updateReverseState(reversing: Boolean) {
        // Keeps isReversing and the list click lock in step.
        isReversing = reversing
        setListLoaded(reversing)
    }

    /** Refunds one online payment; its answer re-enters reverseTicket for the next step. */
    private fun refundPayment(payment: SdkTicketPayment, needReuse: Boolean) {
        allowConfirm = needReuse
        pendingPayment = payment
        // The uid goes into checkedUids so PaymentUtil.findPendingRefund does not pick this
        // payment again. When reverseOnline sends nothing, reverseTicket runs right away to reach
        // the next step.
        checkedUids.add(payment.uid)
        val ticket = selectedTickets!![0]
        if (!reverseOnline(payment, resolveLocalOrderNo(ticket, payment) ?: "", ticket, tag)) {
            reverseTicket(needReuse)
        }
    }

    private fun resetView() {
        // Clears the details and the selection and unlocks the list after a finished local
        // reverse.
        clearDetailViews()
        selectedTickets = null
        setListLoaded(false)
    }

    private fun refreshAfterReverse() {
        // Tells the caller something changed, posts the refresh event and searches again with the
        // current input, time-limited when the screen has no table.
        setResult(RESULT_OK)
        postRefreshEvent()
        searchKeyword(binding.inputEt.text.toString(), isLimitTimeSearch())
    }

    private fun returnWithTag(tag: String) {
        // Returns RESULT_OK with a tag extra naming what the caller should read, then closes the
        // screen.
        setResult(RESULT_OK, Intent().putExtra("tag", tag))
        finish()
    }

    private fun hideCustomerInfo() {
        customer = null
        binding.customerLl.visibility = View.GONE
    }

    private fun onCouponsCancelled(verifyStatus: Boolean) {
        // Marks the coupon step as done and re-enters reverseTicket with the same reuse flag.
        couponReversed = true
        reverseTicket(verifyStatus)
    }

    private fun setAutoConfirm(printKitchenJob: Boolean) {
        // autoConfirm is set in any case; printKitchen decides whether reverseTicket prints a
        // kitchen receipt.
        autoConfirm = true
        printKitchen = printKitchenJob
    }

    /**
     * Trade numbers by ticket uid. restoreUploadedTicket removes both the old and the restored uid
     * once a ticket is restored.
     */
    private val tradeNoMap = HashMap<Long, String>()

    private fun getTradeNoMap() = tradeNoMap

    /** A ticket fetched back from the server: listed again and shown. */
    private fun handleRestoredTicket(uid: Long) {
        searchOrders("", isLimitTimeSearch())
        loadTicketDetail(uid)
    }

    /**
     * While isPrinting is true, the duplex reprint choice is skipped.
     */
    private fun forwardCheckCanReverse(): Boolean = isPrinting

    /** Prints the duplex (invoice) copy of the selected ticket. */
    private fun refreshOrderAdapter() {
        val ticket = selectedTickets!![0]
        // Prints receipt type 1; a ticket without items in the map prints an empty item list.
        printTicketReceipt(ticket, ticketItemsMap!![ticket.sdkTicket.uid] ?: emptyList(), 1, false)
    }

    /**
     * A missing web order number becomes an empty string, which skips the order-number checks in
     * reverseOnline.
     */
    private fun reverseWebPayment(payment: SdkTicketPayment, webOrderNo: String?, ticket: Ticket, tag: String) =
        reverseOnline(payment, webOrderNo ?: "", ticket, tag)

    /** Presale orders and fully prepaid (yushou) tickets can only be reversed, not changed. */
    private fun isTicketEditBlocked(ticket: Ticket? = selectedTickets?.getOrNull(0)) =
        ticket != null && isPresaleOrRestrictedTicket(ticket)

    private fun reloadTickets(allowConfirm: Boolean) {
        // Stores the reuse choice and reloads the list; used after a refund result comes back.
        this.allowConfirm = allowConfirm
        delayInit()
    }

    private var exitPending = false

    private var finishedEarly = false

    private fun setSentState(activity: HistoryOrderActivityNew, position: Int) {
        // Stores the picked index, then searches with the current input and the default date
        // range.
        activity.sentStateIndex = position
        activity.searchOrders(activity.binding.inputEt.text.toString(), null, null)
    }

    private fun refreshOrderAmounts(activity: HistoryOrderActivityNew) =
        activity.searchKeyword(activity.binding.inputEt.text.toString(), false)

    private fun setupViews() {
        // The footer is added before delayInit sets the first adapter, which ListView needs on
        // older Android versions.
        createFooterView()
        binding.orderLv.onItemClickListener = itemClickListener
    }

    /** The reverse is done when the selected ticket is already reversed locally. */
    private fun isReverseComplete() = selectedTickets?.getOrNull(0)?.sdkTicket?.reversed == 1

    /**
     * A local reverse may still run while the first selected ticket is not marked reversed.
     */
    private fun isLocalReverseAllowed() = !isReverseComplete()

    private fun forwardCustomerRefund(activity: HistoryOrderActivityNew, customer: SdkCustomer?) {
        // Closes the loading dialog and continues with the synced customer, whether the sync
        // worked or not.
        activity.dismissLoading()
        activity.onCustomerSelected(customer)
    }

    private fun getReloadCode() = REQUEST_CODE

    private fun getPrintCode() = REQUEST_CODE_NEXT

    /** The invoice-upload state of a ticket: 1 when all its invoice records are sent. */
    private fun forwardComputeUid(activity: HistoryOrderActivityNew, ticketUid: Long): Int {
        val helper = DatabaseHelper2.getInstance()
        val total = helper.count("ticketUid=?", arrayOf(ticketUid.toString()))
        // Example: three records with none unsent give 1; a ticket with no records gives 0, so no
        // uploaded tag shows.
        return if (total > 0 && activity.countUnsentByTicketUid(ticketUid) == 0L) 1 else 0
    }

    /** The row of the list picked last. */
    private fun setSelectedPosition(activity: HistoryOrderActivityNew, position: Int) {
        activity.currentIndex = position
    }

    private val baseActivity: BaseActivity
        get() = this

    private fun setNeedReload(activity: HistoryOrderActivityNew, reload: Boolean) {
        activity.needReload = reload
    }

    private fun clearPendingReload() {
        needReload = false
    }

    /** A reverse that reuses the ticket's items closes the screen afterwards with a result. */
    private fun isRefundMode() = allowConfirm

    private fun hasAdyenPayment(ticket: Ticket) = ticket.sdkTicketpayments.any { it.isAdyenPay }

    /** A deposit request that failed, logged with its stage and kind (business or network) for tracing. */
    private fun recordDepositRequestFailure(orderNo: Any?, stage: String, kind: String, msg: String?) {
        AppLogger.getInstance().info(TAG, "deposit request failed ", stage, " (", kind, "), order=", orderNo, ", msg=", msg)
    }

    /** One step of a deposit-payment refund, written to the log so the refund can be traced. */
    private fun forwardRecordPayment(orderNo: Any?, paymentId: Long, amount: BigDecimal, stage: String, status: String,
                                     reason: String?, detail: String?, settlementValid: Boolean? = null) {
        AppLogger.getInstance().info(TAG, "deposit refund ", stage, " ", status, ", order=", orderNo, ", paymentId=", paymentId,
            ", amount=", amount, ", reason=", reason, ", detail=", detail, ", settlementValid=", settlementValid)
    }

    /**
     * Payments reversed by the online-cancel or card-refund callbacks; anyPaymentReversed reads
     * it.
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
        // Nothing happens without a clip description or when the first item has no text.
        if (description != null) {
            val text = if (clip != null && clip.getItemAt(0).text != null) clip.getItemAt(0).text.toString() else null
            if (!TextUtils.isEmpty(text)) {
                binding.inputEt.setText(text)
                // The pasted text fills the input and goes to verifyAndReverse as the reverse
                // remark, without reuse, which starts a reverse of the selected ticket.
                verifyAndReverse(binding.inputEt.text.toString(), false)
            }
        }
    }

    /**
     * Reverses one payment remotely. It returns true when a request was sent or the payment was
     * handled with a message, so the caller waits or stops, and false when nothing applies, so the
     * caller goes on locally. The payment type picks the route: Adyen, union pay, online pay
     * cancel, card refund, or the web, face, open and blind-box order refund. Replies come back
     * either through the callbacks here or through onHttpRespond via the registered tags.
     */
    private fun reverseOnline(sdkTicketPayment: SdkTicketPayment, orderNo: String, selectedTicket: Ticket, tag: String): Boolean {
        AppLogger.getInstance().debugWithTag(tag, "reverseOnline()")
        // A zero or negative amount needs no remote refund, and an openApi order with an order
        // number is left to the order-level refund.
        if (sdkTicketPayment.amount.signum() <= 0) return false
        if (!TextUtils.isEmpty(orderNo) && "openApi" == selectedTicket.webOriginalOrderSource) return false
        var uid: String?
        if (sdkTicketPayment.isAdyenPay()) {

            val adyenTypeTag = "${tag}orderReverse"

            // The Adyen refund targets the web order number when a web order is loaded. A
            // split-bill ticket uses the payment's own local number (else the ticket uid), and any
            // other ticket uses its uid.
            if (webOrder != null) {
                uid = webOrder!!.orderNo
            } else {
                uid = if (selectedTicket.remark != null && selectedTicket.remark.contains(getString(R.string.bill_split_complete))) {
                    sdkTicketPayment.localOrderNo ?: selectedTicket.sdkTicket.uid.toString()
                } else {
                    selectedTicket.sdkTicket.uid.toString()
                }
            }

            // Payments other than code -1633 are refunded by the Adyen reference, using the ticket
            // uid plus R as refund reference; without Adyen settings a toast shows and true is
            // returned. Code -1633 uses the payment's local number when it has one and reports
            // errors through the callback.
            if (sdkTicketPayment.payMethodCode == null || sdkTicketPayment.payMethodCode != -1633) {
                if (!TextUtils.isEmpty(AppConfig.adyenSetting)) {
                    showLoading()
                    val ticketUid = selectedTicket.sdkTicket.uid.toString() + "R"
                    PaymentCodeUtil.refundAdyen(uid!!, ticketUid, null, adyenTypeTag)
                } else {
                    showToast(R.string.set_adyen_setting_warning)
                    return true
                }
            } else {
                uid = if (!(sdkTicketPayment.localOrderNo == null || sdkTicketPayment.localOrderNo.isEmpty())) sdkTicketPayment.localOrderNo else uid
                showLoading()
                PaymentCodeUtil.refundWithCallback(uid!!, sdkTicketPayment.amount, adyenTypeTag) { errorMsg ->
                    showWarning(errorMsg)
                }
            }
            addPendingTag(adyenTypeTag)
            return true
        }
        val payMethod = sdkTicketPayment.payMethodCode
        // A union pay payment needs a known union pay code; without one, true is returned and
        // nothing is sent. It also needs a stored pay result for this user and ticket.
        // shouldRefund picks a refund, otherwise the payment is reversed.
        if (PendingOrderItemDao.isUnionPayMethod(payMethod)) {
            if (PendingOrderItemDao.findUnionPayCode(payMethod) == null) return true
            val ticketUid = selectedTicket.sdkTicket.uid.toString()
            val unionPayResultList = UnionPayResultDao.queryByCondition(
                "userId=? AND ticketUid=?",
                arrayOf(AppState.valririoAccount!!.userId.toString(), ticketUid),
            )
            if (CollectionUtil.isEmpty(unionPayResultList)) {
                showWarning("查不到支付单据")
                return true
            }
            val unionPayResult = unionPayResultList[0]
            val amount = sdkTicketPayment.amount
            showLoading()
            val unionTypeTag = "${tag}orderReverse"
            if (unionPayResult.shouldRefund() == true) {
                PendingOrderItemDao.refundUnionPay(amount, unionPayResult, unionTypeTag)
            } else {
                PendingOrderItemDao.reverseUnionPay(amount, unionPayResult, unionTypeTag)
            }
            addPendingTag(unionTypeTag)
            return true
        }
        val payType = payMethod
        // Online pay methods are cancelled under a freshly generated number; all three callbacks
        // switch to the UI thread before touching views.
        if (OnlinePayQueryManager.supportsOnlinePay(payType)) {
            showLoading()
            val orderAndPayNo = NumberUtil2.generateUid().toString()
            val callback = object : OnlinePayCallback {
                override fun onSuccess(response: KpayCancelResponse) {
                    runOnUiThread {
                        hideLoading()
                        // The reversed pendingPayment is recorded. When consumePendingOrder then
                        // sends a pending whole-order refund, everything else waits for that
                        // reply.
                        if (pendingPayment != null) {
                            paymentReverseResult.put(pendingPayment!!, true)
                            // When consumePendingOrder() reports true, the success toast,
                            // preReverseTicket and finish are skipped.
                            if (consumePendingOrder()) return@runOnUiThread
                        }
                        showToast(R.string.del_success)
                        // Without a pending order the local reverse follows, and a reuse reverse
                        // closes the screen with the reverse result code.
                        preReverseTicket(isRefundMode())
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
                        showWarning(msg)
                    }
                }

                // onComplete means the cancel outcome is not confirmed, so the cashier is asked to
                // check it and the reverse does not go on.
                override fun onComplete() {
                    runOnUiThread {
                        hideLoading()
                        showWarning(getString(R.string.kpay_cancel_confirm))
                    }
                }
            }
            OnlinePayQueryManager.cancelOnlinePay(orderAndPayNo, selectedTicket.sdkTicket.uid.toString(), null, callback)
            return true
        }
        // Card payments go to the card refund endpoint; a card payment without a pay code returns
        // false and is reversed locally only.
        if (sdkTicketPayment.isCardPay()) {
            val payCode = sdkTicketPayment.payMethodCode
            if (payCode != null) {
                showLoading()
                val cardTag = "$tag/payment/card/refund"
                val params = HashMap<String, Any?>()
                params.put("paymentId", selectedTicket.sdkTicket.uid)
                params.put("localOrderNo", sdkTicketPayment.localOrderNo ?: selectedTicket.localOrderNo)
                params.put("account", AppState.valririoAccount!!.account)
                params.put("password", AppState.valririoAccount!!.password)
                params.put("totalAmount", sdkTicketPayment.amount)
                val request = CheckoutApi.createCardRefund(this, payCode, params, cardTag)
                request.setSuccessListener(object : Response.Listener<ApiRespondData<PayRefundResponse?>?> {
                    override fun onResponse(response: ApiRespondData<PayRefundResponse?>?) {
                        // The card tag is dropped from pendingTags because this reply is handled
                        // here, not in onHttpRespond.
                        pendingTags.remove(cardTag)
                        hideLoading()
                        if (response != null && response.isSuccess) {
                            if (pendingPayment != null) {
                                paymentReverseResult.put(pendingPayment!!, true)
                                if (consumePendingOrder()) return
                            }
                            showToast(R.string.del_success)
                            preReverseTicket(isRefundMode())
                            if (isRefundMode()) {
                                setResult(reverseResultCode())
                                finish()
                            }
                        } else {
                            val errorMsg = response?.allErrorMessage ?: getString(R.string.request_error)
                            showWarning(errorMsg)
                            setListLoaded(false)
                        }
                    }
                })
                request.setErrorListener(object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError?) {
                        pendingTags.remove(cardTag)
                        hideLoading()
                        showWarning(ApiRespondData.getVolleyErrorString(error))
                        setListLoaded(false)
                    }
                })
                ManagerApp.getRequestQueue().add(request)
                return true
            }
            return false
        }
        // Web, face, open and blind-box prepayments are refunded through the order services, with
        // refund extra data built from the web order.
        if (sdkTicketPayment.isOldOnlinePay() || sdkTicketPayment.isGeneralFacePay() || sdkTicketPayment.isGeneralOpenPay() || sdkTicketPayment.isGeneralBlindBoxPrepayment()) {
            showLoading()
            val refundExtra = ProductOrderRefundExtra.buildProductOrderRefundExtra(webOrder, selectedTicket.sdkTicket.uid, ProductOrderTradeType.REVERSE)
            // Applies with an order number when web refunds are enabled or the payment is a
            // blind-box one; the selected ticket's web order number (else orderNo) is then
            // required. When web refunds are off or the payment does not match the web order, the
            // whole order is refunded by number instead. Otherwise the number is kept as pending,
            // so consumePendingOrder refunds the order after this payment's reverse succeeds.
            if ((AppConfig.webOrderRefundEnabled || sdkTicketPayment.isGeneralBlindBoxPrepayment()) && !TextUtils.isEmpty(orderNo)) {
                val fallbackOrderNo = getSelectedWebOrderNo(orderNo)
                if (TextUtils.isEmpty(fallbackOrderNo)) return false
                if (!AppConfig.webOrderRefundEnabled || !isPaymentMethodValid(sdkTicketPayment)) return refundByOrderNo(fallbackOrderNo!!)
                if (!hasPendingOrder) setPendingOrderNo(fallbackOrderNo!!)
            }
            if (sdkTicketPayment.isGeneralOpenPay()) {
                val generalPayReverseTag = "${tag}generalPayReverse"
                val targetOrderNo = resolveLocalOrderNo(selectedTicket, sdkTicketPayment)
                // Open pay refunds by the resolved local number; orderNo is sent as well only when
                // no order is pending and no matching local number exists.
                val hasLocalOrder = !TextUtils.isEmpty(targetOrderNo) && isPaymentMethodValid(sdkTicketPayment)
                RefundApi.refundByOrderNo(targetOrderNo, if (!hasPendingOrder && !hasLocalOrder) orderNo else null, selectedTicket.sdkTicket.uid, sdkTicketPayment.payMethodCode, sdkTicketPayment.amount, generalPayReverseTag, refundExtra)
                addPendingTag(generalPayReverseTag)
            } else {
                val plainReverseTag = "${tag}orderReverse"
                val refundOrderNo = resolveLocalOrderNo(selectedTicket, sdkTicketPayment)
                // Other payments send orderNo only when no matching local number was found.
                val orderNoToPass = if (!TextUtils.isEmpty(refundOrderNo) && isPaymentMethodValid(sdkTicketPayment)) null else orderNo
                RefundApi.refundFromTicketPayment(refundOrderNo, orderNoToPass, selectedTicket.sdkTicket.uid, sdkTicketPayment, sdkTicketPayment.amount, plainReverseTag, refundExtra)
                addPendingTag(plainReverseTag)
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
        return tickets != null && !tickets.isEmpty()
    }

    private fun reverseOrder(orderNo: String, sdkTicketPayment: SdkTicketPayment?, selectedTicket: Ticket): Boolean {
        // With web refunds enabled and a payment that matches the web order, the payment is
        // reversed first and the order number stays pending for the whole-order refund that
        // follows. If reverseOnline sends nothing, the pending state is cleared and the order is
        // refunded by number directly, as in every other case.
        if (AppConfig.webOrderRefundEnabled && sdkTicketPayment != null && isPaymentMethodValid(sdkTicketPayment)) {
            setPendingOrderNo(orderNo)
            pendingPayment = sdkTicketPayment
            if (reverseOnline(sdkTicketPayment, orderNo, selectedTicket, tag)) return true
            hasPendingOrder = false
            this.orderNo = null
            pendingPayment = null
        }
        return refundByOrderNo(orderNo)
    }

    private fun anyPaymentReversed(): Boolean {
        return paymentReverseResult.values.any { it }
    }

    /**
     * Step flags of reverseTicket. Each one is set once its step has started or finished, so the
     * next pass through reverseTicket skips that step.
     */
    private var couponReversed = false

    private var meiTuanMaiDanReversed = false

    private var extPayReversed = false

    private var pointReversed = false

    private var customerSelect = false

    private var printKitchen = false

    /**
     * Uids of payments already handed to refundPayment; loadTicketDetail and verifyAndReverse
     * clear it.
     */
    private val checkedUids = HashSet<Long>()


    /**
     * 撤销小票：依次撤销团购券、美团买单、积分和第三方支付，全部完成后再撤销本地小票
     * 返回false表示仍在等待异步撤销结果
     */
    private fun reverseTicket(needReuse: Boolean): Boolean {
        AppLogger.getInstance().log(TAG, "reverseTicket()")
        // Only the first selected ticket, the sale ticket, is reversed here.
        val ticket = selectedTickets!![0]
        val payments = ticket.sdkTicketpayments
        // A ticket already marked reversed skips every remote payment step and goes straight to
        // the local reverse.
        if (!isPaymentReverseSkipped(ticket) && !couponReversed) {
            // Only coupons with a local order number can be cancelled. Returning false tells
            // callers the reverse is now waiting for the cancel answers.
            val couponPayments = payments.filter { it.isCoupon && !it.localOrderNo.isNullOrEmpty() }
            if (couponPayments.isNotEmpty()) {
                showLoading(R.string.tuangou_coupon_canceling)
                cancelCouponPayments(couponPayments.toMutableList(), needReuse)
                return false
            }
        }
        if (!isPaymentReverseSkipped(ticket) && !meiTuanMaiDanReversed) {
            val maiDanPayments = payments.filter { it.isMeiTuanMaiDan && !it.localOrderNo.isNullOrEmpty() }
            if (maiDanPayments.isNotEmpty()) {
                showLoading("美团买单撤销核销中...")
                reverseMeituanPayments(maiDanPayments.toMutableList(), needReuse)
                return false
            }
        }
        for (payment in payments) {
            if (!isPaymentReverseSkipped(ticket)) {
                // Points are cancelled for the first point payment with a local number. The flag
                // is set before the call; success re-enters this method, and failure clears the
                // flag again and unlocks the list.
                if (payment.isPoint && !pointReversed && !TextUtils.isEmpty(payment.localOrderNo)) {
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
                                showWarning(data.allErrorMessage)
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
                    // The first online payment with a positive amount whose method this build
                    // supports for third-party pay is handed to ExtPayReverser once, and the
                    // reverse waits for the outcome.
                    if (AppState.supportsThirdPartyPay(BuildConfig.HAS_THIRD_PARTY_PAY, AppState.getCustomerPayMethod(payMethodCode)) && !extPayReversed) {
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
                // For these four codes the flag is set even when the amount is not positive, so
                // the loop does not come back to them.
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
        // The next payment that still needs a remote refund and is not in checkedUids is refunded,
        // and its answer re-enters this method.
        val pendingPayment = PaymentUtil.findPendingRefund(payments, checkedUids)
        if (pendingPayment != null) {
            refundPayment(pendingPayment, needReuse)
            return false
        }
        val uid = ticket.sdkTicket.uid
        AppLogger.getInstance().log(TAG, " sdkTicket.uid = $uid")
        remark?.let { ticket.setReverRemark(it) }
        // In restaurant mode the kitchen receipt prints only when printKitchen is set and the
        // ticket is not reused; elsewhere printKitchen alone decides.
        val printKitchenReceipt = if (FeatureSwitch.isRestaurantMode()) {
            printKitchen and !needReuse
        } else {
            printKitchen
        }
        AppLogger.getInstance().log(
            TAG, "reverse local receipt start, ticketUid=", uid, ", needReuse=", needReuse,
            ", itemCount=", ticketItemsMap!![uid]?.size, ", printKitchenJob=", printKitchenReceipt
        )
        // The local reverse runs before receipt type 6 is printed for it.
        AppState.sellingManager.reverseTicketItems(isPaymentReverseSkipped(ticket), ticket, ticketItemsMap!![uid])
        AppLogger.getInstance().log(TAG, "reverse local receipt end, ticketUid=", uid, ", needReuse=", needReuse)
        printTicketReceipt(ticket, ticketItemsMap!![uid]!!, 6, printKitchenReceipt)
        // A reused ticket in restaurant mode returns true at once when it has tables, skipping the
        // notify and refresh below. Without tables it is resubmitted as a table order and false is
        // returned. Outside restaurant mode the items are loaded into the selling manager before
        // the refresh.
        if (needReuse) {
            if (FeatureSwitch.isRestaurantMode()) {
                if (CollectionUtil.isNotEmpty(ticket.sdkRestaurantTables)) {
                    return true
                }
                TableOrderHelper.resubmitHistoryOrder(this, ticket, ticketItemsMap!![uid]!!.toMutableList(), printKitchen)
                return false
            }
            AppState.sellingManager.loadTicketItems(ticket, ticketItemsMap!![uid], true)
        }
        AppLogger.getInstance().log(TAG, "reverse call third refund hook, ticketUid=", uid, ", payments=", payments.size)
        notifyPaymentsChanged(payments, ticket)
        resetView()
        refreshAfterReverse()
        // true means the local reverse finished within this call.
        return true
    }

    private fun hasYuShouFullPay(ticket: Ticket?): Boolean {
        // A null ticket counts as having no full presale payment.
        return ticket?.sdkTicketpayments?.any { it.isYuShouFullPay } == true
    }

    /**
     * Sends a tip for the ticket. The pay method code starts at 1 and becomes the payment's code
     * only when there is exactly one payment, so a split payment books the tip under code 1.
     * GratuityListener gets the same IntRef and adds the tip to the payment with that code.
     */
    private fun requestGratuity(gratuity: BigDecimal, selectTicket: Ticket) {
        val sdkTicket = selectTicket.sdkTicket
        val payMethodCode = Ref.IntRef()
        payMethodCode.element = 1
        val tpList = selectTicket.sdkTicketpayments
        if (tpList.size == 1) {
            payMethodCode.element = tpList[0].payMethodCode
        }
        showLoading()
        val gratuityInfo = AddGratuityInfo(gratuity, payMethodCode.element, sdkTicket.uid, AppState.cashierData.loginCashier.uid)
        GratuityRequestFactory.request(this, gratuityInfo)
            .setListener(GratuityListener(this, sdkTicket, gratuity, selectTicket, tpList, payMethodCode))
            .setErrorListener(Response.ErrorListener { error ->
                dismissLoading()
                // A null Volley error gets the generic network warning instead of a message.
                if (error == null) {
                    showWarning(R.string.net_error_warning)
                } else {
                    showWarning(error.message)
                }
            })
    }

    private fun clearCustomer() {
        // Unlike hideCustomerInfo, it also empties the customer text.
        binding.customerTv.text = ""
        customer = null
        binding.customerLl.visibility = View.GONE
    }

    // 列表底部的查询提示
    private fun createFooterView() {
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The footer starts hidden; refreshOrders shows it, and tapping it repeats the warning as
        // a dialog.
        anchorView = layoutInflater.inflate(R.layout.list_footer, binding.orderLv, false)

        val tv = anchorView!!.findViewById<View>(R.id.tv) as TextView
        tv.setText(R.string.history_order_search_warning)

        anchorView!!.setOnClickListener {
            showWarning(R.string.history_order_search_warning)
        }

        anchorView!!.visibility = View.GONE
        binding.orderLv.addFooterView(anchorView)
    }

    /**
     * 小票打印
     */
    private fun printTicketSlip() {
        val ticket = selectedTickets!![0]
        // receiptPrintMode 2 prints through ChainPrintHelper with the ticket's items; any other
        // mode queues an invoice-ticket printer job.
        if (AppSettings.receiptPrintMode == 2) {
            ChainPrintHelper.printChainTicket(ticket, ticketItemsMap!![ticket.sdkTicket.uid], 0)
        } else {
            val printer = ScanInvoiceTicketPrinter(ticket)
            AppConfig2.printerManager.addJob(printer)
        }
    }

    private fun handleTicketAlreadyPaid(ticket: Ticket) {
        TicketDao.getInstance().deleteTicket(ticket)
        PaymentRecordManager.getInstance().removeBySn(ticket.sdkTicket.sn)

        val fragment = WarningDialogFragment.newInstance(getString(R.string.pay_cancel_already))
        fragment.setCancelableOnTouchOutside(true)
        fragment.show(this)
        fragment.setDialogCallback(object : BaseDialogFragment.ResultCallback {
            override fun onResult(data: Intent?) {
                if (isLimitTimeSearch()) {
                    delayInit()
                } else {
                    val startTime = DateUtil.getDateTimeBefore(300000)
                    val endTime = DateUtil.getDateTimeStr()
                    val count = queryTickets(startTime, endTime, 15)
                    if (count == 0) {
                        refreshList()
                    }
                }
            }

            override fun onCancel() {
            }

            override fun onDismiss() {
            }
        })
    }
    /**
     * Ticket fetched from the server by a keyword lookup. While it is set, a customer reply in
     * onHttpRespond updates this ticket's customer instead of continuing a reverse, and then
     * clears it.
     */
    private var ticketAdd: SdkTicketAdd? = null

    /**
     * 保存 Adyen 支付结果并补单
     */
    private fun saveAdyenOrderResult(
        ticket: Ticket,
        payment: SdkTicketPayment,
        response: AdyenOrderDO
    ) {
        // 处理卡附加费
        val surcharge = response.surchargeAmount
        if (surcharge != null && surcharge.compareTo(BigDecimal.ZERO) != 0) {
            val fee = surcharge.divide(NumberUtil2.AMOUNT_DIVISOR)
            val feePayment = SdkTicketPayment().apply {
                payMethod = "Card Surcharge"
                name = "Card Surcharge"
                payMethodCode = -5012
                amount = fee
            }
            PaymentRecordManager.getInstance().insert(feePayment, ticket.sdkTicket.sn)
            ticket.sdkTicketpayments.add(feePayment)
        }

        // 设置备注
        val remarkPrefix = cashier?.let {
            "${getString(R.string.fill_order_cashier)}${it.jobNumber} ${getString(R.string.fill_order_time)}${DateUtil.getDateTimeStr()}"
        } ?: ""

        // 设置 Adyen 单号并入 payment
        payment.localOrderNo = response.adyenOrderNo
        PaymentRecordManager.getInstance().update(payment, ticket.sdkTicket.sn)

        ticket.localOrderNo = response.adyenOrderNo
        ticket.remark = getString(R.string.fill_order_remark, remarkPrefix, response.adyenOrderNo)
        ticket.sentState = 1

        // 更新数据库并刷新 UI
        if (!TicketDao.getInstance().supplementTicket(true, ticket, ticketItemsMap!![ticket.sdkTicket.uid])) {
            showToast(getString(R.string.order_status_modified_fail))
            return
        }

        setResult(RESULT_OK)
        EventManager.getInstance().post(
            11000007L,
            null
        )
        if (exceptionOrderMode) {
            countOrdersInRange()
        } else {
            cursorAdapter?.notifyDataSetChanged()
            populateTicketDetail()
        }

        binding.fillOrderLl.visibility = View.GONE
        binding.normalOperaLl.visibility = View.VISIBLE

        WarningDialogFragment.newInstance(getString(R.string.order_status_modified_successfully)).apply {
            setCancelableOnTouchOutside(true)
            show(this@HistoryOrderActivityNew)
        }
    }


    /**
     * 检查支付方式是否包含特殊支付
     */
    private fun hasSpecialPaymentMethod(payments: List<SdkTicketPayment>): Boolean {
        // True when any payment code is in AppState.specialPayMethodCodes.
        for (payment in payments) {
            if (payment.payMethodCode in AppState.specialPayMethodCodes) {
                return true
            }
        }
        return false
    }

    /**
     * 处理客户选择结果
     */
    private fun onCustomerSelected(customer: SdkCustomer?) {
        // null clears the customer and the fetched ticket and searches again with the current
        // input. A customer saves the fetched ticket's customer uid under customerForTicket, then
        // returns to the caller with that tag and closes the screen.
        if (customer == null) {
            // 清空客户
            clearCustomer()
            ticketAdd = null
            searchKeyword(binding.inputEt.text.toString(), false)
        } else {
            SalesDataService.saveValue(
                ticketAdd!!.customerUid.toString() + "",
                "customerForTicket"
            )
            returnWithTag("customerForTicket")
        }
    }

    /**
     * 检查凭证是否可用
     */
    private fun isTicketAvailable(uid: Long): Boolean {
        if (ticketUid <= 0) return false

        val tickets = ticketTable.queryTickets("uid=?", arrayOf(uid.toString()))
        if (tickets.isNotEmpty()) return false

        if (orderRemarks.containsKey(uid)) {
            // 有备注，不做操作
        }

        return true
    }

    /**
     * 更新退货信息
     */
    private fun updateBackInfo() {
        // The refund summary is hidden for a single ticket whose refund state is neither 1 nor 3.
        // With several tickets, the refund tickets from index 1 are summed; a single refunded
        // ticket sums itself. Example: a sale plus refunds of 20 and 30 shows the first payment's
        // name and 50.
        if (selectedTickets!!.size <= 1 &&
            selectedTickets!![0].sdkTicket.refund != 1 &&
            selectedTickets!![0].sdkTicket.refund != 3
        ) {
            binding.backInfoLl.visibility = View.GONE
            binding.backInfoDv.visibility = View.GONE
        } else {
            var totalRefund = BigDecimal.ZERO
            var totalQuantity = BigDecimal.ZERO

            val start = if (selectedTickets!!.size > 1) 1 else 0
            for (i in start until selectedTickets!!.size) {
                val ticket = selectedTickets!![i]
                totalRefund = totalRefund.add(ticket.sdkTicket.totalAmount)

                val items = ticketItemsMap!![ticket.sdkTicket.uid]
                for (item in items!!) {
                    totalQuantity = totalQuantity.add(item.quantity)
                }
            }

            val sb = StringBuilder(64)

            // The text stays empty when the sale has no payments. With several tickets,
            // populateTicketDetail later replaces it with the per-refund breakdown.
            if (CollectionUtil.isNotEmpty(selectedTickets!![0].sdkTicketpayments)) {
                val paymentName = PaymentLabelUtil.getPaymentName(selectedTickets!![0].sdkTicketpayments[0])
                sb.append(paymentName)
                sb.append(CurrencyConfig.symbol)
                sb.append(NumberUtil2.formatAmount(totalRefund))
            }

            binding.backInfoTv.text = sb.toString()
            binding.backInfoLl.visibility = View.VISIBLE
            binding.backInfoDv.visibility = View.VISIBLE
        }
    }

    /**
     * Adds Meituan coupon details after the discount figure, only when a Meituan payment exists
     * and the ticket has coupon discounts. Coupons A of 5 and B of 3 give （A(5)，B(3)）, with the
     * currency symbol and formatted amounts. A coupon without a name uses the Meituan coupon text,
     * and one without an amount shows 0.
     */
    private fun appendCouponDetails(sb: StringBuilder, ticket: Ticket) {
        val payments = ticket.sdkTicketpayments
        val hasMeituan = payments.any { it.isMeiTuanMaiDan() }
        if (!hasMeituan) return

        // 从 discountDetails 获取优惠券信息
        val discountDetails = ticket.sdkTicket.discountDetails ?: emptyList()
        val coupons = discountDetails.filter { it.isCoupon == true }
        if (coupons.isEmpty()) return


        sb.append("（")
        coupons.forEachIndexed { index, coupon ->
            if (index > 0) sb.append("，")
            val couponName = coupon.activityName ?: getString(R.string.coupon_meituan)
            sb.append(couponName)
            sb.append("(")
            sb.append(CurrencyConfig.symbol)
            val couponAmount = coupon.discountTotalAmount ?: BigDecimal.ZERO
            sb.append(NumberUtil2.formatAmount(couponAmount))
            sb.append(")")
        }
        sb.append("）")
    }


    /**
     * True when any payment code of the sale ticket has a POS link code in OverseasPayUtil; only
     * then does populateTicketDetail rewrite the remark with reference and account.
     */
    private fun hasEligiblePayment(): Boolean {
        for (payment in selectedTickets!![0].sdkTicketpayments) {
            val code = payment.payMethodCode
            if (OverseasPayUtil.hasPaxPosLinkCode(code)) {
                return true
            }
        }
        return false
    }


    /**
     * 展示美团买单核销券明细。
     * 可能包含多个核销券，逐条展示，未匹配到券信息时使用支付金额兜底。
     */
    private fun showCashCoupons(ticket: Ticket) {
        binding.couponContainer.removeAllViews()
        val payments = ticket.sdkTicketpayments
        val hasMeituan = payments.any { it.isMeiTuanMaiDan() }
        if (!hasMeituan) {
            binding.meituanCouponLl.visibility = View.GONE
            return
        }

        val cashCouponItems = ticket.cashCouponPaySummary?.cashCouponPayItems ?: emptyList()

        if (cashCouponItems.isEmpty()) {
            binding.meituanCouponLl.visibility = View.GONE
            return
        }

        // 从 discountDetails 中获取优惠券额度用于显示金额
        val discountDetails = ticket.sdkTicket.discountDetails ?: emptyList()
        val coupons = discountDetails.filter { it.isCoupon == true }

        // Coupon items and discount details are paired by position: item i takes the amount of the
        // i-th coupon discount, or its own amount when there is none.
        for ((index, coupon) in cashCouponItems.withIndex()) {
            val couponBinding = ItemMeituanMaidanCouponBinding.inflate(
                layoutInflater,
                binding.couponContainer,
                false
            )

            couponBinding.couponNameTv.text = coupon.cashCouponName?.takeIf { it.isNotBlank() }
                ?: coupon.cashCouponGroupName
                ?: getString(R.string.coupon_meituan)

            // 优先用 discountDetails 的金额，否则 fallback 到支付条目上的金额
            val amount = coupons.getOrNull(index)?.discountTotalAmount
                ?: coupon.cashCouponAmount
            couponBinding.couponAmountTv.text = CurrencyConfig.symbol + NumberUtil2.formatAmount(amount)

            // 辅助信息：券码 / 抵扣金额 / 入账实收
            val subInfo = StringBuilder()
            // The detail line lists only the parts present, separated by full-width commas, and
            // stays hidden when all are missing.
            coupon.cashCouponCode?.takeIf { it.isNotBlank() }?.let { subInfo.append("券码 $it") }
            if (coupon.cashCouponUseAmount != null) {
                if (subInfo.isNotEmpty()) subInfo.append("，")
                subInfo.append("抵扣 ${CurrencyConfig.symbol}").append(NumberUtil2.formatAmount(coupon.cashCouponUseAmount))
            }
            if (coupon.cashCouponCodeSellPrice != null) {
                if (subInfo.isNotEmpty()) subInfo.append("，")
                subInfo.append("入账实收 ${CurrencyConfig.symbol}").append(NumberUtil2.formatAmount(coupon.cashCouponCodeSellPrice))
            }

            if (subInfo.isNotEmpty()) {
                couponBinding.couponDetailTv.text = subInfo.toString()
                couponBinding.couponDetailTv.visibility = View.VISIBLE
            }

            binding.couponContainer.addView(couponBinding.root)
        }

        binding.meituanCouponLl.visibility = View.VISIBLE
    }

    /**
     * Posts event 11000007 when the ticket had payments; the ticket argument is not read.
     */
    private fun notifyPaymentsChanged(
        payments: List<SdkTicketPayment>,
        ticket: Ticket
    ) {
        if (!CollectionUtil.isEmpty(payments)) {
            EventManager.getInstance().post(11000007L, null)
        }
    }
    private var allowCustomerPass: Boolean = true

    /**
     * Fills the detail panel from selectedTickets and decides which actions are enabled. It builds
     * the amounts line, the payments line, the customer and table info and the refund summary.
     * Then it enables back, reverse, tip, print and fill-in by the ticket's state, payments and
     * settings. Later rules can only switch the back button off, except a code -3222 payment,
     * which switches it on and reverse off.
     */
    private fun populateTicketDetail() {
        val ticketList = selectedTickets!!
        val ticket = ticketList[0]
        val sdkTicket = ticket.sdkTicket
        val paymentAccountLabel = resources.getString(R.string.payment_account)

        // For payments with a POS link code, a remark without the account label is rewritten once.
        // The ", account" part is dropped, the reference (from JSON RefNum or the raw value) is
        // appended after a dash, and the masked account follows. Example: remark "Paid, 1234" with
        // reference R9 and account 1234 becomes "Paid-R9 " plus the label and ****1234.
        if (hasEligiblePayment() && !TextUtils.isEmpty(ticket.remark) && !ticket.remark.contains(paymentAccountLabel)) {
            val paymentList = PaymentStore.getInstance().query("sn=?", arrayOf(sdkTicket.sn))
            if (paymentList.isNotEmpty()) {
                val refNum = if (TextUtils.isEmpty(paymentList[0].reserve1)) {
                    ""
                } else if (paymentList[0].reserve1.startsWith("{")) {
                    "-" + JsonParser.fromJson(paymentList[0].reserve1, EBISUPaymentResponse::class.java).RefNum
                } else {
                    "-" + paymentList[0].reserve1
                }
                val accountSuffix = if (TextUtils.isEmpty(paymentList[0].reserve2)) {
                    ""
                } else {
                    paymentAccountLabel + "****" + paymentList[0].reserve2
                }
                ticket.remark = ticket.remark.replace(", " + paymentList[0].reserve2, "") + refNum + " " + accountSuffix
            }
        }

        webOrder = TakeoutOrderDao.getInstance().findByOrderNo(sdkTicket.webOrderNo)
        var isDryGoodPurchase = false
        var needResetProductPrice = false
        // A linked takeout order copies its source, delivery type, day sequence and guarantee flag
        // onto every selected ticket.
        if (webOrder != null) {
            ticket.orderSource = webOrder!!.orderSource
            for (ticketItem in selectedTickets!!) {
                ticketItem.orderSource = HangOrderHelper.resolveOrderSource(
                    webOrder!!.subOrderSource,
                    webOrder!!.platType,
                    webOrder!!.businessType
                )
                ticketItem.webOriginalOrderSource = webOrder!!.orderSource
                ticketItem.webOriginalDeliveryType = webOrder!!.deliveryType
                ticketItem.daySeq = webOrder!!.daySeq
                ticketItem.guaranteedOrder = webOrder!!.takeAwayInfo?.guaranteedOrder ?: 0
            }
            // payType 2 marks a dry-goods purchase, which later disables the back button for
            // tickets with refunds.
            isDryGoodPurchase = webOrder!!.payType == 2
            // When any web order payment has code -171, item prices are reloaded from the product
            // table before the subtotal is built.
            needResetProductPrice = CollectionUtil.isNotEmpty(webOrder!!.orderPayinfos) &&
                webOrder!!.orderPayinfos.any { it.payMethodCode == -171 }
        }

        listAdapter = ProductAdapter()
        binding.productLv.adapter = listAdapter

        var subtotal = BigDecimal.ZERO
        var totalQuantity = BigDecimal.ZERO
        allowCustomerPass = true

        var pointExchangeAmount = BigDecimal.ZERO
        val items = ticketItemsMap!![sdkTicket.uid]!!
        for (item in items) {
            if (needResetProductPrice) {
                val sellPrice = ProductDao2.getInstance().getSellPrice(item.sdkProduct.uid)
                item.sellPrice = sellPrice
                item.sdkProduct.sellPrice = sellPrice
            }

            totalQuantity = totalQuantity.add(item.quantity)

            if (CollectionUtil.isNotEmpty(item.discountTypes)) {
                for (discountType in item.discountTypes) {
                    AppLog.i("discountType = $discountType")
                    // A customer-pass discount on any item sets allowCustomerPass to false. A
                    // point-exchange discount adds sell price × quantity to the amount shown as
                    // paid by points.
                    if (discountType.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name)) {
                        allowCustomerPass = false
                    }
                    if (discountType == DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT.name) {
                        val finalPrice = item.sdkProduct.sellPrice.multiply(item.quantity)
                        AppLog.i("amount = $finalPrice")
                        pointExchangeAmount = pointExchangeAmount.add(finalPrice)
                    }
                }
            }

            var attributeRulePrice = BigDecimal.ZERO
            // Attribute prices count per unit: a 1.00 attribute on 2 items adds 2.00.
            if (CollectionUtil.isNotEmpty(item.sdkProductAttributes)) {
                for (attr in item.sdkProductAttributes) {
                    val price = NumberUtil2.toBigDecimal(attr.originalAttributeValue)
                    if (price.signum() != 0) {
                        attributeRulePrice = attributeRulePrice.add(price.multiply(item.quantity))
                    }
                }
            }

            // Items with a stored sellAmount add it as is. Others add price × quantity plus
            // attributes, rounded half up to 2 decimals: price 12.50, quantity 2 and a 1.00
            // attribute give 27.00.
            subtotal = if (item.sellAmount != null) {
                subtotal.add(item.sellAmount)
            } else {
                subtotal.add(
                    item.sellPrice.multiply(item.quantity).add(attributeRulePrice).setScale(2, BigDecimal.ROUND_HALF_UP)
                )
            }
        }

        AppLog.i("pointExProductAmount = $pointExchangeAmount")
        val ticketTotalAmount = sdkTicket.totalAmount
        val info = StringBuilder(32)
        info.append(
            getString(
                R.string.history_order_subtotal,
                CurrencyConfig.symbol + NumberUtil2.formatAmount(subtotal)
            )
        )

        if (AppConfig.taxIncluded) {
            info.append(", ")
            info.append(getString(R.string.product_include_tax))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.formatAmount(sdkTicket.taxFee))
        }

        val appliedMoneyFromCustomerPoint = ticket.appliedMoneyFromCustomerPoint ?: BigDecimal.ZERO
        // Starts as the gap between the subtotal and the paid total, less the point money. Each
        // fee shown below is added back and rounding is taken off, so what remains is the
        // discount. Example: subtotal 100, tax 5 outside the price and total 90 give a discount of
        // 15.
        var totalDeductions = subtotal.subtract(sdkTicket.totalAmount).subtract(appliedMoneyFromCustomerPoint).subtract(pointExchangeAmount)

        val taxFee = sdkTicket.taxFee
        val serviceFee = sdkTicket.serviceFee
        val surchargeAmount = ticket.surchargeAmount
        val shippingFee = sdkTicket.shippingFee
        val gratuity = sdkTicket.gratuity
        val rounding = sdkTicket.rounding
        val packageFee = sdkTicket.packageFee

        // Tax shows as an extra only when prices exclude tax; included tax was already shown after
        // the subtotal.
        if (taxFee != null && NumberUtil2.round(taxFee).signum() != 0 && !AppConfig.taxIncluded) {
            info.append(" + ")
            info.append(getString(R.string.tax))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.formatAmount(taxFee))
            totalDeductions = totalDeductions.add(taxFee)
        }

        if (serviceFee != null && NumberUtil2.round(serviceFee).signum() != 0) {
            info.append(" + ")
            info.append(getString(R.string.service_fee))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.formatAmount(serviceFee))
            totalDeductions = totalDeductions.add(serviceFee)
        }

        // Surcharge lines skip one configured pay channel and tickets that already list a
        // surcharge payment (codes -506 or -5012). The label reads surcharge when the pay methods'
        // configured surcharges add up to zero or more, and discount when they are negative.
        if ("tyro" != AppConfig.payChannel) {
            if (surchargeAmount != null && NumberUtil2.round(surchargeAmount).signum() != 0) {
                val showSurchargeAmount = ticket.sdkTicketpayments.none { it.payMethodCode == -506 || it.payMethodCode == -5012 }
                if (showSurchargeAmount) {
                    var totalSurchargeValue = BigDecimal.ZERO
                    if (CollectionUtil.isNotEmpty(ticket.sdkTicketpayments)) {
                        for (paymentItem in ticket.sdkTicketpayments) {
                            val payMethod = AppState.getCustomerPayMethod(paymentItem.payMethodCode)
                            if (payMethod != null) {
                                val surcharge = payMethod.surcharge ?: BigDecimal.ZERO
                                totalSurchargeValue = totalSurchargeValue.add(surcharge)
                            }
                        }
                    }
                    info.append(" + ")
                    info.append(
                        getString(
                            if (totalSurchargeValue.compareTo(BigDecimal.ZERO) >= 0) R.string.surcharge_amount else R.string.discount
                        )
                    )
                    info.append(": ")
                    info.append(CurrencyConfig.symbol)
                    info.append(NumberUtil2.formatAmount(surchargeAmount))
                    totalDeductions = totalDeductions.add(surchargeAmount)
                }
            }
        }

        if (shippingFee != null && NumberUtil2.round(shippingFee).signum() != 0) {
            info.append(" + ")
            info.append(getString(R.string.takeout_order_shipping_fee))
            info.append(":")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.formatAmount(shippingFee))
            totalDeductions = totalDeductions.add(shippingFee)
        }

        if (gratuity != null && NumberUtil2.round(gratuity).signum() != 0) {
            info.append(" + ")
            info.append(getString(R.string.tipping))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.formatAmount(gratuity))
            totalDeductions = totalDeductions.add(gratuity)
        }

        if (rounding != null && NumberUtil2.round(rounding).signum() != 0) {
            info.append(" - ")
            info.append(getString(R.string.rounding))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.formatAmount(rounding))
            totalDeductions = totalDeductions.subtract(rounding)
        }

        if (packageFee != null && packageFee.signum() > 0) {
            info.append(" + ")
            info.append(getString(R.string.takeout_order_package_fee))
            info.append(":")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.formatAmount(packageFee))
            totalDeductions = totalDeductions.add(packageFee)
        }

        // The discount shows only when it is non-zero after NumberUtil2.round.
        if (NumberUtil2.round(totalDeductions).signum() != 0) {
            info.append(" - ")
            info.append(getString(R.string.benefit_str))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.formatAmount(totalDeductions))
            appendCouponDetails(info, ticket)
        }

        if (appliedMoneyFromCustomerPoint.signum() > 0) {
            info.append(" - ")
            info.append(getString(R.string.point_ex_money))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.formatAmount(appliedMoneyFromCustomerPoint))
        }

        if (pointExchangeAmount.signum() > 0) {
            info.append(" - ")
            info.append(getString(R.string.point_ex_money))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.formatAmount(pointExchangeAmount))
        }

        // The total is wrapped in a font tag in the theme's main color, which is why the line is
        // parsed with Html.fromHtml.
        val mainColor = ResourceHelper.toColorString(ResourceHelper.getAttrColor(this, R.attr.mainColor))
        info.append(" = ")
            .append(getString(R.string.history_order_total_amount2))
            .append("<font color='").append(mainColor).append("'>")
            .append(CurrencyConfig.symbol).append(NumberUtil2.formatAmount(ticketTotalAmount))
            .append("</font>")

        binding.amountInfoTv.text = Html.fromHtml(info.toString())
        binding.snTv.text = sdkTicket.sn
        binding.payDatetimeTv.text = sdkTicket.datetime
        binding.operatorTv.text = TextUtil.getOperatorName(ticket)

        showCashCoupons(ticket)

        if (webOrder != null) {
            binding.deliveryNoLl.visibility = View.VISIBLE
            val platformKey = if (TextUtils.isEmpty(webOrder!!.logisticsPlatformKey)) {
                "--"
            } else {
                webOrder!!.logisticsPlatformKey
            }
            binding.deliveryNoTv.text = platformKey
        } else {
            binding.deliveryNoLl.visibility = View.GONE
            binding.deliveryNoTv.text = ""
        }

        if (ticket.remark.isNullOrEmpty()) {
            binding.remarkTv.text = ""
            binding.remarkLl.visibility = View.GONE
        } else {
            binding.remarkTv.text = ticket.remark
            binding.remarkLl.visibility = View.VISIBLE
        }

        // Table names show unless hang numbers are hidden.
        if (!FeatureSwitch.hideHangNo()) {
            val markNO = if (ticket.markNO != null) ticket.markNO else ""
            val tipTableNames = TableNameUtil.getTableNames(ticket.sdkRestaurantTables, markNO)
            if (!tipTableNames.isNullOrEmpty()) {
                binding.hangNoTv.text = tipTableNames
                binding.hangNoLl.visibility = View.VISIBLE
            }
        }

        // The customer comes from the local cache by ticket serial number; an entry with uid 0
        // counts as no customer.
        val ticketCustomerList = CustomerCache.getInstance().query("sn=?", arrayOf(sdkTicket.sn))
        if (ticketCustomerList.size > 0) {
            val ticketCustomer = ticketCustomerList[0]
            if (ticketCustomer.sdkCustomer.uid != 0L) {
                customer = ticketCustomer.sdkCustomer
                binding.customerTv.text = TextUtil.sanitize(customer!!.name) + " " + customer!!.number
                binding.customerLl.visibility = View.VISIBLE
            } else {
                hideCustomerInfo()
            }
        } else {
            hideCustomerInfo()
        }

        val payMethodStr = StringBuilder(32)
        val payments = ticket.sdkTicketpayments
        val size = payments.size
        var paidAmount = BigDecimal.ZERO
        var isAddedChangeMoney = false
        var hasCreditCardPayment = false
        var hasSmartPayment = false
        var hasAccountBookPayment = false
        val changeMoney = ticket.changeMoney
        var hasJfkPayment = false

        for (payIndex in 0 until size) {
            val payment = payments[payIndex]
            paidAmount = paidAmount.add(payment.amount)
            val payName = PayMethodUtil.getPayMethodName(payment)
            // Every payment must carry a code here, since it is read with !!.
            val payMethodCode = payment.payMethodCode!!

            // The flags gathered here feed the button rules below: -1633, -501 and the card-like
            // group (general open pay included) are tracked separately.
            when {
                payMethodCode == -1633 -> {
                    hasSmartPayment = true
                }
                payMethodCode == -501 -> {
                    hasAccountBookPayment = true
                }
                payMethodCode == 11 || payMethodCode == 13 || payMethodCode == 12 || payMethodCode == 16 ||
                    payMethodCode == 15 || payMethodCode == -1100 || payMethodCode == 14 || payMethodCode == 17 ||
                    payMethodCode == 8 || payment.isGeneralOpenPay -> {
                    hasCreditCardPayment = true
                }
                payMethodCode == 19 -> {
                    filtered = true
                }
            }

            if (payMethodCode == -3222) {
                hasJfkPayment = true
            }

            var payAmount = payment.amount
            // The change is added back to the first cash payment (code 1) so it shows what was
            // tendered, and subtracted at the end. Cash 80 with change 20 shows cash 100 and then
            // " - 20".
            if (!isAddedChangeMoney && payMethodCode == 1 && changeMoney.signum() != 0) {
                isAddedChangeMoney = true
                payAmount = payAmount.add(changeMoney)
            }

            // A negative amount prints a minus before the currency symbol, followed by the
            // absolute value.
            payMethodStr.append(payName)
                .append(if (payAmount.signum() < 0) "-" else "")
                .append(CurrencyConfig.symbol)
                .append(NumberUtil2.formatAmount(payAmount.abs()))

            if (payIndex != size - 1) {
                payMethodStr.append(" + ")
            }
        }

        val creditAmount = sdkTicket.creditAmount
        // A positive credit amount shows as an extra part in the main color.
        if (creditAmount.signum() > 0) {
            payMethodStr.append(" + ").append(getString(R.string.pay_type_credit))
                .append("<font color='").append(mainColor).append("'>")
                .append(CurrencyConfig.symbol)
                .append(NumberUtil2.formatAmount(creditAmount))
                .append("</font>")
        }

        if (changeMoney.signum() > 0) {
            payMethodStr.append(" - ").append(NumberUtil2.formatAmount(changeMoney))
        }
        binding.payInfoTv.text = Html.fromHtml(payMethodStr.toString())

        // Outer coupons in state 1 are kept for canQueryPayment and reverseTicketOnline.
        outerCoupons = OuterCouponTable.instance.query("ticketUid=? AND state=?", arrayOf(sdkTicket.uid.toString().plus(""), 1.toString().plus("")))
        updateBackInfo()

        AppLogger.getInstance().flush()
        var isMixedPayment = false
        // isMixedPayment is true when refund tickets exist or the sale is marked refunded (1 or
        // 3).
        if (selectedTickets!!.size > 1 ||
            sdkTicket.refund == 1 ||
            sdkTicket.refund == 3
        ) {
            isMixedPayment = true
        }

        // Whether the ticket may be refunded through the back button
        fun canQueryPayment(): Boolean {
            // Each rule returns false on the first match, in this order: app mode 4, a reversed
            // ticket, no payments, or a refund state other than 0 and 2. Then several payments
            // without Adyen and without a surcharge payment; the refund-channel check; a first
            // payment with code 48, a coupon or points; any Meituan payment; open outer coupons;
            // and the repeat-refund restriction.
            if (AppConfig.appMode == 4 || sdkTicket.reversed != 0 || payments.size <= 0 ||
                !(sdkTicket.refund == 0 || sdkTicket.refund == 2)
            ) return false

            if (size > 1 && !hasAdyenPayment(ticket)) {
                if (payments.none { it.payMethodCode == -5012 || it.payMethodCode == -506 }) {
                    return false
                }
            }

            // With refund-channel checking on, a first payment with code 3, or any special pay
            // method, allows a return only on the listed POS terminals.
            if (PaySettings.checkRefundChannel) {
                if (payments[0].payMethodCode == 3 || hasSpecialPaymentMethod(payments)) {
                    if (!isSpecialPosPayChannel()) return false
                }
            }

            if (payments[0].payMethodCode == 48) return false
            if (SdkCustomerPayMethod.isCoupon(payments[0].payMethodCode)) return false
            if (payments[0].isCoupon) return false
            if (payments[0].isPoint) return false
            if (payments.any { it.isMeiTuanMaiDan }) return false
            if (outerCoupons != null && !outerCoupons!!.isEmpty()) return false

            return !(AppConfig.restrictRepeatRefund && isMixedPayment) && TicketPrintHelper.isRefundable(ticket)
        }
        binding.backBtn.isEnabled = canQueryPayment()
        // From here the rules only turn the back button off. They cover prepayments and card-like
        // or dry-goods tickets with refunds (unless Adyen or -1633). They also cover sent state 10
        // or 11, the refund guard, any invoice record, and two or more online or Adyen payments.
        if (payments.any { AppState.isPrepayMethod(it.payMethodCode) || it.isGeneralBlindBoxPrepayment }) {
            binding.backBtn.isEnabled = false
        }

        if (!hasAdyenPayment(ticket) && (hasCreditCardPayment || isDryGoodPurchase) && isMixedPayment && !hasSmartPayment) {
            binding.backBtn.isEnabled = false
        }

        if (ticket.sentState == 10 || ticket.sentState == 11) {
            binding.backBtn.isEnabled = false
        }

        val webOrderNo = sdkTicket.webOrderNo
        // The tip button shows only with tips enabled, on an untipped ticket that is neither
        // reversed nor refunded. The ticket must also have no refund tickets, no web order and no
        // payment with code 19, 48, 4 or 2.
        binding.tipBtn.visibility = if (GratuitySettings.instance.isEnabled() &&
            (gratuity == null || gratuity.signum() == 0) &&
            sdkTicket.reversed == 0 &&
            sdkTicket.refund == 0 &&
            !isMixedPayment &&
            webOrderNo.isNullOrEmpty() &&
            !selectedTickets!![0].sdkTicketpayments.any {
                it.payMethodCode == 19 ||
                        it.payMethodCode == 48 ||
                        it.payMethodCode == 4 ||
                        it.payMethodCode == 2
            }
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }

        if (RefundGuard.instance.isBlocked()) {
            binding.backBtn.isEnabled = false
        }

        if (InvoiceService.isEnabled()) {
            if (DatabaseHelper2.getInstance().count("ticketUid=?", arrayOf(sdkTicket.uid.toString().plus(""))) > 0) {
                binding.backBtn.isEnabled = false
            }
        }

        val isOnlineCredit = payments.count { it.isOnlinePay }
        val isAdyenCredit = payments.count { it.isAdyenPay }
        if (isOnlineCredit >= 2 || isAdyenCredit >= 2) {
            binding.backBtn.isEnabled = false
        }

        // Whether the ticket may be reversed
        fun canShowRefundButton(): Boolean {
            // Reverse needs a single unreversed ticket with payments whose sent state is neither
            // 10 nor 11. It is refused for the union pay channel, and for refunded tickets with
            // card-like, special, -501 or -1633 payments. It is also refused for local serial card
            // payments, a non-reversible first payment, more than one appointment, and two or more
            // online or Adyen payments.
            if (sdkTicket.reversed == 1) return false
            if (payments.isEmpty()) return false
            if (!(selectedTickets!!.size <= 1 && ticket.sentState != 10 && ticket.sentState != 11)) return false

            val firstMethod = payments[0]
            val isUnionPay = isThirdPartyMethod(firstMethod.payMethodCode) && AppConfig.payChannel == "union"
            if (isUnionPay || sdkTicket.reversed == 1) return false
            if (sdkTicket.refund == 1 &&
                (hasCreditCardPayment || hasSpecialPaymentMethod(payments) || hasAccountBookPayment || hasSmartPayment)
            ) {
                return false
            }

            if (payments.any { SdkCustomerPayMethod.isLocalSerialCardPay(it.payMethodCode) }) return false
            if (AppState.isNonReversibleMethod(payments[0].payMethodCode)) return false
            if (ticket.appointmentUids != null && ticket.appointmentUids.size > 1) return false

            return payments.count { it.isOnlinePay } < 2 && payments.count { it.isAdyenPay } < 2
        }
        binding.reverseBtn.isEnabled = canShowRefundButton()
        binding.modifyRemarkBtn.isEnabled = FeatureSwitch.canModifyRemark()

        // A -3222 payment overrides the rules above: back is on and reverse is off.
        if (hasJfkPayment) {
            binding.backBtn.isEnabled = true
            binding.reverseBtn.isEnabled = false
        }

        // Sent state 10 offers the pay query and disables print, and 11 shows the failure and
        // disables print. 15 swaps in the fill-in layout, leaving print and force-complete as they
        // were. Any other state restores the normal layout with print on.
        when (ticket.sentState) {
            10 -> {
                binding.forceCompleteBtn.visibility = View.VISIBLE
                binding.forceCompleteBtn.setText(R.string.history_order_pay_query)
                binding.payInfoTv.setText(R.string.history_order_pay_unconfirm)
                binding.printBtn.isEnabled = false
            }
            11 -> {
                binding.forceCompleteBtn.visibility = View.GONE
                binding.payInfoTv.setText(R.string.history_order_pay_fail)
                binding.printBtn.isEnabled = false
            }
            15 -> {
                binding.fillOrderLl.visibility = View.VISIBLE
                binding.normalOperaLl.visibility = View.GONE
            }
            else -> {
                binding.forceCompleteBtn.visibility = View.GONE
                binding.printBtn.isEnabled = true
                binding.fillOrderLl.visibility = View.GONE
                binding.normalOperaLl.visibility = View.VISIBLE
            }
        }

        // Each refund ticket adds a line with its time, payments and total. After each payment
        // list the last 3 characters, the trailing " + ", are cut. After the loop the last 6, the
        // final "<br />", are cut.
        if (selectedTickets!!.size > 1) {
            var isFirstTicket = true
            val refundInfo = StringBuilder(256)
            for (selectedTicket in selectedTickets!!) {
                if (isFirstTicket) {
                    isFirstTicket = false
                    continue
                }

                refundInfo.append(getString(R.string.refund_time_str))
                    .append(" ").append(selectedTicket.sdkTicket.datetime).append("<br />")

                for (ticketPayment in selectedTicket.sdkTicketpayments) {
                    refundInfo.append(PayMethodUtil.getPayMethodName(ticketPayment))
                        .append(getString(R.string.order_refund))
                        .append(CurrencyConfig.symbol)
                        .append(NumberUtil2.formatAmount(ticketPayment.amount))
                        .append(" + ")
                }

                refundInfo.delete(refundInfo.length - 3, refundInfo.length)
                refundInfo.append(" = ")
                    .append(getString(R.string.refund_total_amount_str))
                    .append("<font color='").append(mainColor).append("'>")
                    .append(CurrencyConfig.symbol).append(NumberUtil2.formatAmount(selectedTicket.sdkTicket.totalAmount))
                    .append("</font>")
                    .append("<br />")
            }
            refundInfo.delete(refundInfo.length - 6, refundInfo.length)
            binding.backInfoTv.text = Html.fromHtml(refundInfo.toString())
            binding.backInfoLl.visibility = View.VISIBLE
        } else {
            binding.backInfoLl.visibility = View.GONE
        }

        // With invoices on, the upload button shows while any invoice record of the ticket is
        // unsent; the restore button is updated on both paths.
        if (InvoiceService.isEnabled()) {
            if (countUnsentByTicketUid(sdkTicket.uid) > 0) {
                binding.invoiceUploadBtn.visibility = View.VISIBLE
                updateRestoreTableButton()
                return
            }
        }

        binding.invoiceUploadBtn.visibility = View.GONE
        updateRestoreTableButton()
    }
    /** 取消优惠券支付 */
    private fun cancelCouponPayments(payments: MutableList<SdkTicketPayment>, verifyStatus: Boolean) {
        if (payments.isNotEmpty()) {
            val payment = payments[0]
            payments.removeAt(0)
            CouponCancelApi
                .cancelCoupon(payment.payMethodCode.toString(), payment.localOrderNo)
                .setSuccessListener(object : Response.Listener<ApiRespondData<Any>> {
                    override fun onResponse(data: ApiRespondData<Any>) {
                        if (data.isSuccess) {
                            // The result is read from the raw JSON's result object and parsed
                            // again as CancelCouponInfoResult.
                            val result = data.rawJson.getJSONObject("result").toString()
                            val couponList = JsonUtil.getGson().fromJson(result, CancelCouponInfoResult::class.java).cancelCouponInfoList
                            if (couponList.isNotEmpty()) {
                                if (couponList[0].cancelCouponState == "SUCCESS") {
                                    cancelCouponPayments(payments, verifyStatus)
                                    return
                                }
                            } else {
                                setNeedReload(this@HistoryOrderActivityNew, false)
                                dismissLoading()
                                showToast(R.string.tuangou_coupon_cancel_fail)
                                return
                            }
                            setNeedReload(this@HistoryOrderActivityNew, false)
                            dismissLoading()
                            showToast(couponList[0].desc)
                        } else {
                            setNeedReload(this@HistoryOrderActivityNew, false)
                            dismissLoading()
                            showToast(data.allErrorMessage)
                        }
                    }
                })
                .setErrorListener(object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        dismissLoading()
                        setNeedReload(this@HistoryOrderActivityNew, false)
                        showToast(R.string.tuangou_coupon_cancel_fail)
                    }
                })
        } else {
            dismissLoading()
            showToast(R.string.tuangou_coupon_cancel_success)
            cancelSucceeded = true
            onCouponsCancelled(verifyStatus)
        }
    }
    private val TicketUidSet = HashSet<Long>()

    private val ticketTagMap = HashMap<Long, String?>()

    private var isFilter = false

    private var needRefundCheck = true

    /** 重置订单列表并关闭游标 */
    private fun resetOrderList() {
        // Closes previousCursor (unless it is the current one), detaches the list adapter and
        // closes the current cursor, so a new cursor can take over without leaving the old ones
        // open.
        this.closePreviousCursor()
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
        if (!AppConfig.adyenEnabled) {
            return false
        }
        return ticket.sdkTicketpayments.none { it.isAdyenPay }
    }

    /** 关闭前一个游标 */
    private fun closePreviousCursor() {
        this.previousCursor?.let {
            // The identity check leaves the cursor open when it is the very cursor the list still
            // shows.
            if (it !== this.cursor && !it.isClosed) {
                it.close()
            }
        }
        this.previousCursor = null
    }

    /** 错误弹窗 */
    private fun showRequestError(data: ApiRespondData<*>, defaultMessage: String) {
        // Network errors get the generic warning; other failures show the server message, or
        // defaultMessage when that is blank.
        dismissLoading()
        if (data.volleyError == null) {
            val errorMessage = data.allErrorMessage
            showToast(
                if (!StringUtil.isBlank(errorMessage)) {
                    errorMessage
                } else {
                    defaultMessage
                }
            )
        } else {
            showToast(R.string.net_error_warning)
        }
    }

    /** 打印单据 */
    private fun printTicket() {
        // The web order's send word is copied first so it appears on the print. With a chain print
        // limit above 0 the items print through ChainPrintHelper; otherwise they become products
        // built into type 8 jobs.
        val firstTicket = selectedTickets!![0]
        firstTicket.sendWord = webOrder?.sendWord
        val items = ticketItemsMap!![firstTicket.sdkTicket.uid]
        if (AppConfig.chainPrintLimit > 0) {
            ChainPrintHelper.printChainTicket(firstTicket, items!!.toMutableList(), 0)
        } else {
            val products = items!!.map { item ->
                SellingManager.fromTicketItem(item)
            } as ArrayList<Product>

            PrintJobBuilder.buildProductJobs(firstTicket, products, 8)
        }
    }

    /** 支付结果处理 */
    private fun onPaymentResult(ticket: Ticket, resultData: PayResultData, paymentResult: SdkTicketPayment?) {
        showToast(R.string.pay_success)
        binding.printBtn.isEnabled = true
        binding.payInfoTv.text = getString(R.string.history_order_pay, config.CurrencyConfig.symbol + NumberUtil2.format(ticket.sdkTicket.totalAmount))
        binding.forceCompleteBtn.visibility = View.GONE
        if (!binding.reverseBtn.isEnabled && AppConfig.payChannel != "union") {
            binding.reverseBtn.isEnabled = true
        }
        if (isSpecialPosPayChannel()) {
            if (!binding.backBtn.isEnabled && TicketPrintHelper.canGoBack(ticket)) {
                if (ticket.sdkTicketpayments.none { PayMethodHelper.isNonReturnablePayMethod(it.payMethodCode) }) {
                    binding.backBtn.isEnabled = true
                }
            }
        }

        ticket.sentState = 1
        if (paymentResult != null) {
            val paymentDao = PaymentRecordManager.getInstance()
            val updatedPayments = ArrayList<SdkTicketPayment>(1)
            var totalAmount = BigDecimal.ZERO
            // With two payments, each third-party one is replaced by the result, which is also
            // stored, and the total is rebuilt: cash 20 plus a third-party 80 answered with 85
            // totals 105. With any other count the payments become just the result.
            if (ticket.sdkTicketpayments.size == 2) {
                for (payment in ticket.sdkTicketpayments) {
                    val code = payment.payMethodCode
                    if (isThirdPartyMethod(code)) {
                        paymentDao.assignPaymentSn(payment, ticket.sdkTicket.sn)
                        paymentDao.insert(paymentResult, ticket.sdkTicket.sn)
                        updatedPayments.add(paymentResult)
                        totalAmount = totalAmount.add(paymentResult.amount)
                    } else {
                        totalAmount = totalAmount.add(payment.amount)
                        updatedPayments.add(payment)
                    }
                }
            } else {
                updatedPayments.add(paymentResult)
                val firstPayment = ticket.sdkTicketpayments[0]
                totalAmount = paymentResult.amount
                val code = firstPayment.payMethodCode
                // The record is only written to the store when the first payment is a third-party
                // one; the in-memory list is replaced either way.
                if (isThirdPartyMethod(code)) {
                    paymentDao.assignPaymentSn(firstPayment, ticket.sdkTicket.sn)
                    paymentDao.insert(paymentResult, ticket.sdkTicket.sn)
                }
            }
            ticket.sdkTicketpayments = updatedPayments
            ticket.sdkTicket.totalAmount = totalAmount
            ticket.takeMoney = totalAmount
            populateTicketDetail()
        }
        TicketDao.getInstance().editTicket(ticket)
        printReceipt(ticket, resultData.thirdPartyPayments)
    }

    /** 搜索订单 */
    private fun searchOrders(keyword: String, limitTime: Boolean) {
        // Replaces the list with a fresh cursor from the store for keyword, ticketUid and
        // limitTime. The cursor is moved to its first row for the auto-click in setupListView.
        ticketTagMap.clear()
        resetOrderList()
        val newCursor = TicketDao.getInstance().searchTicketCursor(keyword, ticketUid, limitTime)
        cursor = newCursor
        newCursor.moveToFirst()
        refreshOrders(keyword)
        setupListView()
    }

    /** 备注弹窗 */
    private fun showRemarkDialog() {
        // Only the first selected ticket's remark is edited; the fragment's other fields are
        // ignored.
        val ticket = selectedTickets?.firstOrNull()
        if (ticket == null) {
            showToast(R.string.not_select_receipt)
            return
        }
        val fragment = PayTicketTagFragment.newInstanceWithRemark(1, ticket.remark)
        fragment.setSubmitListener(object : PayTicketTagFragment.TicketTagListener {
            override fun onSubmit(name: String?, remark: String, tagIds: List<Long?>?, flags: Int) {
                updateTicketRemark(ticket, remark)
            }
        })
        showFragment(fragment)
    }

    private fun confirmReverse() {
        // Opens the reverse dialog. Reverse with reuse is allowed only when none of the ticket's
        // tables has a status; a table still to be cleared or booked is refused. A direct reverse
        // does not reuse. Both store the kitchen print choice and start verifyAndReverse.
        AppLogger.getInstance().log(tag, " confirmReverse()")
        remark = null
        val fragment = ReverseTicketDialogFragment.newInstance(object : ReverseTicketDialogFragment.ReverseCallback {
            override fun onConfirm(remark: String, printKitchenJob: Boolean) {
                val tables = getTicketList()!![0].sdkRestaurantTables
                val tableStatus = TableOrderHelper.findTableStatus(tables)
                if (tableStatus == null) {
                    AppLogger.getInstance().log(getTitleText(this@HistoryOrderActivityNew), " 复用反结账")
                    setAutoConfirm(printKitchenJob)
                    verifyAndReverse(remark, true)
                } else if (tableStatus.status == TableInStatus.ToBeCleared) {
                    showToast(R.string.ticket_table_to_be_cleared)
                } else {
                    showToast(R.string.ticket_table_booked_up)
                }
            }

            override fun onDirectRefund(remark: String, printKitchenJob: Boolean) {
                AppLogger.getInstance().log(getTitleText(this@HistoryOrderActivityNew), " 直接反结账")
                setAutoConfirm(printKitchenJob)
                verifyAndReverse(remark, false)
            }

            override fun onCancel() {}
        })
        // The refund option is offered only for a refunded sale or a table screen, unless
        // needRefundCheck is off or isFilter is on.
        if (needRefundCheck && !isFilter) {
            val sdkTicket = selectedTickets!![0].sdkTicket
            fragment.setCanRefund(
                sdkTicket.refund == 1 || restaurantTable != null
            )
        } else {
            fragment.setCanRefund(true)
        }
        var directRefund = false
        // Direct refund is offered only with the feature on, no table and a sale that is not
        // refunded.
        if (FeatureSwitch.isEnabled() && restaurantTable == null) {
            directRefund = selectedTickets!![0].sdkTicket.refund == 0
        }
        fragment.setDirectRefund(directRefund)
        fragment.show(this)
    }
    private val dataManager: TicketItemTable = TicketItemTable.getInstance()

    private var customerSearchPending: Boolean = false

    private var thirdPartyRefundStarted: Boolean = false

    private var customerRefreshed: Boolean = false

    private var isExceptionOrderMode = false


    private fun showExceptionOrderDialog() {
        // Counts tickets from DateUtil.getDateTimeBefore(5 * 60_000) to now, and when there are
        // any, offers to open the exception-order copy of this screen.
        val startDateTime = DateUtil.getDateTimeBefore(5 * 60_000)
        val endDateTime = DateUtil.getDateTimeStr()
        val count = TicketDao.getInstance().countInRange(startDateTime, endDateTime)
        if (count > 0) {
            val message = getString(R.string.find_exception_order, count)
            val dialog = WarningDialogFragment.newInstance(message)
            dialog.setPositiveText(getString(R.string.to_process))
            dialog.setDialogCallback(object : BaseDialogFragment.DialogCallback {
                // "To process" (the positive button) opens exception mode; the negative does nothing.
                override fun onConfirm() {
                    startExceptionMode()
                }

                override fun onNegative() {
                }

                override fun onResult(data: Intent?) {
                    startExceptionMode()
                }
            })
            dialog.show(this)
        }
    }

    private fun consumePendingOrder(): Boolean {
        // Sends the pending whole-order refund once: the state is cleared first, then the result
        // of refundByOrderNo is returned. Without a pending order it returns false and does
        // nothing.
        val orderNo = this.orderNo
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

    /**
     * Loads a sale ticket and its refund tickets, those whose sellTicketUid is this uid, with the
     * sale ticket placed first, then reads the items of each. A missing sale ticket shows a data
     * error and nothing is redrawn. On success the details are drawn, and cancelSucceeded,
     * meituanPaymentsRevoked, thirdPartyRefundStarted, customerRefreshed, isSearching and
     * checkedUids are reset for the new ticket.
     */
    private fun loadTicketDetail(ticketUid: Long) {
        selectedTickets = ticketTable.queryTickets("sellTicketUid=?", arrayOf(ticketUid.toString()))
        val sellTickets = ticketTable.queryTickets("uid=?", arrayOf(ticketUid.toString()))
        if (sellTickets.isEmpty()) {
            showToast(R.string.data_error)
        } else {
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
            cancelSucceeded = false
            meituanPaymentsRevoked = false
            thirdPartyRefundStarted = false
            customerRefreshed = false
            checkedUids.clear()
            isSearching = false
        }
    }

    private fun sendReverseInvoice(invoice: MiRleInvoiceData) {
        // Queues the cancellation of an uploaded invoice. A new record with a fresh uid, the same
        // ticket and invoice numbers, state 4 and the invalidation payload is stored and handed to
        // the upload manager.
        val reversePayload = InvoiceService.buildInvalidJson(invoice)
        val reverseData = MiRleInvoiceData(
            NumberUtil2.generateUid(),
            invoice.ticketUid,
            invoice.invoiceNo,
            invoice.invoicePeriod,
            null,
            invoice.invoiceDatetime,
            4
        )
        reverseData.reverseInvoiceInfo = reversePayload
        reverseData.invoiceBuyer = InvoiceBuyerHelper.getBuyer()
        reverseData.createdDatetime = DateUtil.getDateTimeStr()
        DatabaseHelper2.getInstance().insert(reverseData)
        InvoiceUploadManager.getInstance().enqueue(reverseData)
    }

    /**
     * Lists tickets from the start of startDate to the end of endDate, leaving out sent state 15.
     * The cursor is built here, searchOrders then starts the source search for the same dates, and
     * setupListView shows the cursor.
     */
    private fun searchByDateRange(startDate: String, endDate: String) {
        showLoading()
        val startDateTime = "$startDate 00:00:00"
        val endDateTime = "$endDate 23:59:59"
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
        cursor!!.moveToFirst()
        searchOrders("", startDate, endDate)
        setupListView()
        dismissLoading()
    }

    private fun deleteAppointment() {
        // appointment must be set; the answer goes to appointmentCallback.
        AppLogger.getInstance().log(tag, "onHttpRespond deleteAttachAppointment()")
        showLoading(R.string.delete_going)
        AppointmentRequests.delete(this@HistoryOrderActivityNew, appointment!!, appointmentCallback)
    }

    private fun isPaymentMethodValid(payment: SdkTicketPayment): Boolean {
        // True when PayMethodMatcher finds the payment's code and name in the loaded web order.
        return PayMethodMatcher.matches(webOrder, payment.payMethodCode, payment.name)
    }

    private fun buildDepositTraceId(depositUid: Long): String {
        // A trace id by deposit uid, or by the first ticket uid when the deposit uid is 0 or less.
        return if (depositUid > 0) {
            DepositTraceFields.depositTraceId(depositUid)
        } else {
            DepositTraceFields.sessionTraceId(getFirstTicketUid())
        }
    }

    private fun normalizeEndDateTime(endDateTime: String?): String {
        // Empty means the end of today. A 10-character day gets 23:59:59, and a 16-character time
        // without seconds gets :00; anything else passes as is.
        if (endDateTime.isNullOrEmpty()) {
            return "${DateUtil.getToday()} 23:59:59"
        }
        return when (endDateTime.length) {
            10 -> "$endDateTime 23:59:59"
            16 -> "$endDateTime:00"
            else -> endDateTime
        }
    }

    private fun normalizeStartDateTime(startDateTime: String?): String {
        // Empty means the start of the day from DateUtil.getDateByOffset(-6); other lengths are
        // handled as in normalizeEndDateTime, with 00:00:00 for a bare day.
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
        // Trims characters up to and including space from both ends, as String.trim does, so "  A1
        // " becomes "A1".
        var searchText = keyword
        if (!TextUtils.isEmpty(searchText)) {
            var start = 0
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
        // When the local search finds nothing for a non-empty keyword on a screen without table,
        // the server is asked for the ticket, and the answer arrives in onHttpRespond.
        if (adapter.count == 0 && searchText.length > 0 && ticketUid == 0L) {
            showLoading()
            MessageCenterComm.queryTicketDetails(searchText, "pos/v1/ticket/queryTicketDetails")
            // This tag is registered without the screen prefix, matching the tag given to
            // queryTicketDetails.
            pendingTags.add("pos/v1/ticket/queryTicketDetails")
        }
    }

    /**
     * Makes sure web-order data is on the ticket before printing. A cached web order is applied at
     * once, and a ticket without a web order number prints as is; otherwise the order is fetched.
     * The callback runs on every outcome, so printing goes ahead even when the lookup fails.
     */
    private fun fillWebOrderItems(ticket: Ticket, callback: () -> Unit) {
        val cachedWebOrder = webOrder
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
        // Posts refresh event type 54 on the bus, only with the feature switch on.
        if (!FeatureSwitch.isEnabled()) return
        val event = RefreshEvent()
        event.type = 54
        BusProvider.getInstance().post(event)
    }


    private fun tryOpenCardRefund(): Boolean {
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

    /**
     * Applies source categories from the searcher. Without a sent-state filter the rows are only
     * relabelled. With a filter, previousCursor is narrowed to the rows whose ids are keys of
     * sourceCategories and swapped in.
     */
    private fun refreshCursorAdapter(sourceCategories: Map<Long, Int>) {
        if (pendingTableStatus == null) {
            cursorAdapter?.setSourceCategories(sourceCategories)
            return
        }
        val previous = previousCursor ?: return
        val filteredCursor = CursorUtil.filter(previous, sourceCategories.keys)
        val previousCount = cursorAdapter?.count ?: 0
        val oldCursor = cursorAdapter?.swapCursor(filteredCursor)
        cursor = filteredCursor
        // The replaced cursor is closed unless it is previousCursor, which the next narrowing
        // still reads.
        if (oldCursor != null && oldCursor !== previous && !oldCursor.isClosed) {
            oldCursor.close()
        }
        cursorAdapter?.setSourceCategories(sourceCategories)
        // When the list was empty and now has rows, setupListView rebuilds it so the first row is
        // clicked.
        if (previousCount == 0 && filteredCursor.count > 0) {
            setupListView()
        }
    }

    /**
     * Builds the selection from the parts given, joined by AND; a start and state 15 give
     * "datetime>=? AND sentState==?". State 15 reads a list cursor and refreshes receiptPrinter;
     * any other state starts the source search for the dates. Returns the row count, or 0 when the
     * store gives no cursor.
     */
    private fun queryTickets(startDateTime: String?, endDateTime: String?, sentState: Int?): Int {
        showLoading()
        orderRemarks.clear()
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
        cursor = if (sentState == null || sentState != 15) {
            ticketTable.queryCursor(selection.toString(), selectionArgs.toTypedArray())
        } else {
            ticketTable.queryListCursor(selection.toString(), selectionArgs.toTypedArray(), null)
        }
        var resultCount = 0
        if (cursor != null) {
            resultCount = cursor!!.count
            cursor!!.moveToFirst()
            if (resultCount > 0) {
                if (sentState == null || sentState != 15) {
                    searchOrders("", startDateTime, endDateTime)
                } else {
                    receiptPrinter?.refresh()
                }
                setupListView()
            }
        }
        dismissLoading()
        return resultCount
    }

    private fun restoreTable(tableGroupId: Long) {
        // Asks the host to restore the table group. When the request cannot be sent, the failure
        // shows at once; otherwise RestoreTableCallback handles the answer.
        showLoading(R.string.restore_table_loading)
        val tableOrderActions = TableOrderActions()
        val callback = RestoreTableCallback(this, tableGroupId)
        val requestSent = tableOrderActions.sendFuTaiRequest(
            tag + "_fuTai",
            tableGroupId,
            callback
        )
        if (!requestSent) {
            dismissLoading()
            showToast(R.string.restore_table_fail)
        }
    }

    private fun startExceptionMode() {
        // Opens a copy of this screen in exception-order mode; the request code is stored first,
        // so exceptionOrderRequestCode() can then be read.
        val intent = Intent(this, HistoryOrderActivityNew::class.java).apply {
            putExtra("exceptionOrderMode", true)
        }
        exceptionOrderRequest = INNER_REQUEST_CODE
        startActivityForResult(intent, exceptionOrderRequest)
    }

    /**
     * Returns the deposit balance on the server after the original payments were refunded. Each
     * change-list entry is sent with a flag saying whether it was among the original refunds. On
     * success the payment id joins checkedUids and the local reverse follows through
     * preReverseTicket(formal). Failures end with a trace entry and a toast.
     */
    private fun refundDepositBalance(
        depositDetails: DepositDetailsBean,
        refundItems: List<DepositDetailsBean.ChangeListBean>,
        originalItems: List<DepositBalanceRefundOriginalRefundItem>,
        paymentId: Long,
        paymentAmount: BigDecimal,
        formal: Boolean
    ) {
        val fullRefund = AmountUtil.isEqual(depositDetails.totalAmount, depositDetails.balance)
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pcc/down/payment/return/balance")
        val params = HashMap<String, Any>(ApiConfig.DefaultParams)
        params["cashierUid"] = AppState.cashierData.loginCashier.uid
        params["uid"] = depositDetails.uid

        val customerPayMethods = AppState.getCustomerPayMethods(true)
        val items = ArrayList<Any?>()
        for (refundItem in refundItems) {
            // An entry matches when an original refund item has the same local number and the same
            // pay code compared as text: local number L1 with code text "5" matches L1 with code
            // 5.
            val isMatch = originalItems.any { original ->
                original.localOrderNo == refundItem.localOrderNo &&
                        original.paymentCode.toString() == refundItem.paymentCode
            }
            items.add(RefundItemBuilder.build(refundItem, customerPayMethods, isMatch))
        }
        params["items"] = items

        val finalFullRefund = fullRefund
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
                    checkedUids.add(paymentId)
                    this@HistoryOrderActivityNew.dismissLoading()
                    preReverseTicket(formal)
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
        // Ends a failed deposit refund: loading closes, the pending customer search is dropped,
        // the reason is logged, and the toast falls back to the generic refund failure when the
        // message has no text.
        val self = this@HistoryOrderActivityNew
        self.dismissLoading()
        customerSearchPending = false
        val log = AppLogger.getInstance()
        log.log(tag, "deposit order refund failed: $logMessage")
        val msg = if (!StringUtil.hasText(toastMessage)) getString(R.string.refund_fail) else toastMessage
        showToast(msg)
    }

    private fun checkAuthAndRefund() {
        // Runs after a reprint result. With the permission, or after authorising, the tax invoice
        // copy (or a plain reprint) runs. The dialog is closed only on cancel.
        val cashier = this@HistoryOrderActivityNew.cashier!!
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
    private val maxItems: Int = 1

    private var firstLoad = true

    /**
     * 当前机型是否使用特殊 POS 支付渠道
     */
    private fun isSpecialPosPayChannel(): Boolean {
        // True for a fixed list of terminal types, or when OverseasPayUtil.isOverseasOrLandiMode()
        // is true.
        return "landiERP" == AppConfig.terminalType
                || "sunmi" == AppConfig.terminalType
                || "fuiou" == AppConfig.terminalType
                || "sunmiDx" == AppConfig.terminalType
                || "sunmiT1mini" == AppConfig.terminalType
                || "sunmiSx" == AppConfig.terminalType
                || "worldpay" == AppConfig.terminalType
                || "chinaums" == AppConfig.terminalType
                || "chinaumsSunmiDx" == AppConfig.terminalType
                || "centerm" == AppConfig.terminalType
                || "tyro" == AppConfig.terminalType
                || OverseasPayUtil.isOverseasOrLandiMode()
    }

    /**
     * Restores a ticket the list found only on the server; a uid of 0 or less goes straight to
     * loadTicketDetail.
     */
    private fun restoreUploadedTicket(ticketUid: Long) {

        if (ticketUid <= 0) {
            this.loadTicketDetail(ticketUid)
            return
        }


        // 1. 查询本地小票
        val localTicket = ticketTable.queryTickets(
            "uid=?",
            arrayOf(ticketUid.toString())
        ).firstOrNull()

        showLoading()
        // 2. 查询后台小票详情
        RefundApi
            .queryTicketDetailsByUid(
                AppState.valririoAccount.userId,
                ticketUid
            )
            .onSuccess { ret ->
                val responseTicket = ret.result

                // A failed answer, a result that is not a ticket, or a uid of 0 or less shows a
                // toast and stops.
                if (!ret.isSuccess || responseTicket !is SdkTicketAdd || responseTicket.uid <= 0) {
                    this.hideLoading()
                    if (!ret.isSuccess) {
                        this.showToast(ret.allErrorMessage)
                    }else {
                        this.showToast(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.data_error)
                    }
                    return@onSuccess
                }

                // 3. 回写小票
                TicketRestoreHelper.restoreTicket(
                    this.baseActivity,
                    responseTicket,
                    this.getTicketUid(),
                    localTicket != null
                ) {

                    this.getTradeNoMap().remove(ticketUid)
                    this.getTradeNoMap().remove(responseTicket.uid)
                    this.hideLoading()
                    this.handleRestoredTicket(responseTicket.uid)
                }
            }
            .onError { error ->
                this.hideLoading()
                if (error == null) {
                    this.showToast(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.net_error_warning)
                } else {
                    this.showToast(error.message)
                }
            }
    }


    private fun copyTaxInvoice() {
        // With the fiscal invoice module enabled, asks for a copy of the first ticket's invoice,
        // as a refund copy when the refund state is 1 or 3. On success the journal and
        // verification link are stored on the ticket. Both outcomes redraw the list on the UI
        // thread. Without the module the receipt is simply reprinted.
        if (FjInvoiceUtil.isEnabled()) {
            showLoading("Tax copying")
            val firstTicket = selectedTickets!![0]
            val uid = selectedTickets!![0].sdkTicket.uid
            val isRefund: Boolean = if (firstTicket.sdkTicket.refund == 1 || firstTicket.sdkTicket.refund == 3) {
                true
            } else {
                false
            }
            FjInvoiceUtil.copyInvoice(firstTicket, ticketItemsMap!![uid], isRefund, object : VSDCApiProxy.ProxyCallback {
                override fun failed(e: Exception) {

                    runOnUiThread {
                        this@HistoryOrderActivityNew.hideLoading()
                        if (TextUtils.isEmpty(e.message)) {
                            this@HistoryOrderActivityNew.showToast("Invoice copy fail!")
                        } else {
                            this@HistoryOrderActivityNew.showToast(e.message)
                        }

                        this@HistoryOrderActivityNew.refreshList()
                    }
                }

                override fun success(retMsg: Any) {
                    runOnUiThread {
                        this@HistoryOrderActivityNew.hideLoading()
                        val invoiceBodyResponse: VSDCApiProxy.InvoiceBodyResponse = retMsg as VSDCApiProxy.InvoiceBodyResponse
                        if ("Success" == invoiceBodyResponse.Messages) {
                            this@HistoryOrderActivityNew.showToast("Invoice copy successful!")
                            val ticketExtPrintInfo: TicketExtPrintInfo = TicketExtPrintInfo().apply {
                                setJournal(invoiceBodyResponse.Journal)
                                setVerificationUrl(invoiceBodyResponse.VerificationUrl)
                            }

                            firstTicket.ticketExtPrintInfo = ticketExtPrintInfo
                        } else {
                            this@HistoryOrderActivityNew.showToast("Invoice copy  fail!")
                        }

                        this@HistoryOrderActivityNew.refreshList()
                    }
                }

            })
        } else {
            printSelectedTicketReceipt()
        }
    }

    /**
     * 批量查询后台小票详情
     * @param onFinish 全部处理完成后回调
     */
    private fun queryRemoteTickets(remoteTickets: Array<SdkTicketAdd>?, groupUid: Long, onFinish: () -> Unit) {
        // 1. 解析并去重后台返回的UID
        val validUids = remoteTickets
            ?.toList()
            .orEmpty()
            .filter { it.uid > 0 }
            .distinctBy { it.uid }
            .map { it.uid }

        if (validUids.isEmpty()) {
            this.reloadOrdersThen(onFinish)
            return
        }

        // 2. 待处理数量计数
        val handledCount = AtomicInteger(validUids.size)

        // 3. 单个请求完成后的处理逻辑
        val onItemDone: () -> Unit = {
            if (handledCount.decrementAndGet() == 0) {
                this.reloadOrdersThen(onFinish)
            }
        }

        // 4. 批量请求后台小票详情
        val loginUserId = AppState.valririoAccount.userId

        validUids.forEach { remoteUid ->
            RefundApi
                .queryTicketDetailsByUid(loginUserId, remoteUid)
                .onSuccess { ret ->
                    val remoteTicket = ret.result
                    if (ret.isSuccess && remoteTicket is SdkTicketAdd && remoteTicket.uid > 0) {
                        val exists = ticketTable.queryTickets("uid=?", arrayOf(remoteTicket.uid.toString())).isNotEmpty()
                        // The remote ticket is written back under the group uid; exists tells the
                        // helper whether a local copy is already there.
                        TicketRestoreHelper.restoreTicket(this.baseActivity, remoteTicket, groupUid, exists) {
                            onItemDone()
                        }
                    } else {
                        onItemDone()
                    }
                }
                .onError {
                    onItemDone()
                }
        }
    }

    private fun reportDepositQueryFailure(depositUid: Long, action: String, errorType: String?, errorMessage: String) {
        // Reports a failed deposit lookup during a reverse to analytics under the deposit's trace
        // id.
        AnalyticsReporter.report(
            buildDepositTraceId(depositUid),
            "EvvoVelDepositQueryFailure",
            "history_reverse",
            "result",
            "failed",
            AnalyticsReporter.builder()
                .uid(depositUid)
                .ticketUid(this.getFirstTicketUid())
                .stage(action)
                .error(errorType, errorMessage),
            "query deposit for order reverse failed"
        )
    }

    private fun findFirstEligiblePayment(payments: List<SdkTicketPayment>): SdkTicketPayment? {
        // Picks the first payment not yet reversed in this pass that has a remote route in
        // reverseOnline. That covers legacy online, face, open, blind-box prepay and Adyen, the
        // online methods known to PendingOrderItemDao or OnlinePayQueryManager, and card payments.
        // null means only the local reverse is left.
        val payment = payments.firstOrNull { item ->
            // 已标记的支付方式跳过
            val isPaymentProcessed = this.paymentCheckedMap[item] == true
            if (isPaymentProcessed) {
                false
            } else {
                item.isOldOnlinePay
                        || item.isGeneralFacePay
                        || item.isGeneralOpenPay
                        || item.isGeneralBlindBoxPrepayment
                        || item.isAdyenPay
                        || PendingOrderItemDao.isOnlinePayMethod(item.payMethodCode)
                        || OnlinePayQueryManager.isQueryPayMethod(item.payMethodCode) || item.isCardPay
            }
        }
        return payment
    }

    /**
     * 重新打印 / 二联单 / 厨打弹窗
     */
    private fun showReprintDialog(ticket: Ticket) {


        // 是否允许显示二联发票
        val showInvoice = SellingManager
            .needInvoice(ticket.orderSource)

        // 是否允许显示二联
        val showDuplex = ((ticket.sdkTicket.refund == 0
                && ticket.sdkTicket.reversed == 0)
                && showInvoice)

        val popup = PopReceiptRePrintSelectNew
            .newInstance(showDuplex, 4)

        popup.show(this)

        popup.setOnSelectListener(object : PopReceiptRePrintSelectNew.OnSelectListener {
            override fun onSelect(type: Int) {

                when (type) {
                    0 -> {
                        printSelectedTicketReceipt()
                    }

                    1 -> {
                        if (!forwardCheckCanReverse()) {
                            refreshOrderAdapter()
                        }
                    }

                    2 -> printTicketSlip()

                    // 退单重新退款
                    3 -> {
                        ticket.sdkTicketpayments
                            .forEach { payment ->
                                if (OverseasPayUtil.hasPaxPosLinkCode(payment.payMethodCode)) {
                                    RefundPaymentNotifier
                                        .notifyRefundPayment(
                                            this@HistoryOrderActivityNew,
                                            ticket.sdkTicket.sn,
                                            ticket.sdkTicket.uid,
                                            payment.amount,
                                            payment.payMethodCode
                                        )
                                }
                            }
                    }

                    // 打印厨打
                    4 -> {
                        val depositQuantities = ticketItemsMap!![ticket.sdkTicket.uid]!!

                        val productList = depositQuantities
                            .map { item ->
                                val product = SellingManager.fromTicketItem(item)

                                // 火锅底料保留原来逻辑
                                if (StringUtil.isNotEmpty(item.selfServiceOrderExtData)) {
                                    val type = object : TypeToken<SelfserviceExtData?>() {}.type
                                    val selfserviceExtData: SelfserviceExtData = JsonUtil.getInstance()
                                        .fromJson(item.selfServiceOrderExtData, type)

                                    // Hotpot base items take their base type from the self-service
                                    // data, unless the product name already contains it.
                                    if (selfserviceExtData.isHotpotBaseProduct) {
                                        if (!product.sdkProduct.name.contains(selfserviceExtData.hotpotType)) {
                                            product.isHotpotBase = true
                                            product.hotpotType = selfserviceExtData.hotpotType
                                        }
                                    }
                                }

                                product
                            }

                        // With batch printing on, the products get the ticket uid as batch and the
                        // items go to chain printing; otherwise type 0 product jobs are built.
                        if (AppConfig.batchPrintFlag > 0) {
                            for (product in productList) {
                                product.orderBatchUid = ticket.sdkTicket.uid
                            }
                            ChainPrintHelper.printChainItems(ticket, depositQuantities)
                        } else {
                            PrintJobBuilder.buildProductJobs(
                                ticket,
                                productList, 0
                            )
                        }
                    }
                }
            }
        })
    }

    /**
     * 上报退单前押金退款结果
     */
    private fun reportDepositRefund(
        depositUid: Long,
        paymentId: Long,
        amount: BigDecimal,
        stage: String,
        result: String,
        failureStage: String?,
        errorMessage: String?,
        fullRefund: Boolean?
    ) {
        // Reports one stage of a deposit refund to analytics; fullRefund, the failure stage and
        // the error are added only when given.
        val eventCode = "EvvoVelDepositOrderRefund"

        val builder = AnalyticsReporter.builder()
            .uid(depositUid)
            .ticketUid(this.getFirstTicketUid())
            .paymentId(paymentId)
            .amount(amount)

        fullRefund?.let { builder.fullRefund(it) }

        if (!failureStage.isNullOrEmpty()) {
            builder.failureStage(failureStage)
        }

        if (!errorMessage.isNullOrEmpty()) {
            builder.error(failureStage, errorMessage)
        }

        AnalyticsReporter.report(
            buildDepositTraceId(depositUid),
            eventCode,
            "history_reverse",
            stage,
            result,
            builder,
            "refund deposit payment before order reverse"
        )
    }
    /**
     * Prints everything for a newly paid ticket. The receipt data and sales statistics are saved
     * first, and third-party payments get the ticket's serial number. Then kitchen tickets are
     * printed, and the receipt last. Kitchen routing depends on AppConfig.printerByUid: product
     * attribute flags, or the printers named in each product's categories.
     */
    fun printReceipt(selectTicket: Ticket, thirdPartyPayments: List<SdkThirdPartyPayment>?) {
        val sdkTicket = selectTicket.sdkTicket
        val items = ticketItemsMap!![sdkTicket.uid]
        AppState.cashierData.saveReceiptData(
            false,
            false,
            sdkTicket.totalAmount,
            selectTicket.sdkTicketpayments,
            sdkTicket.webOrderNo,
            sdkTicket.taxFee,
            sdkTicket.serviceFee,
            CheckoutOrder.collectPromotionPassItems(items),
            sdkTicket.uid,
            selectTicket.getOrderSource(),
            selectTicket.getSurchargeAmount(),
            sdkTicket.creditAmount
        )
        val products = ArrayList<Product?>()
        for (ticketItem in items!!) {
            products.add(SellingManager.fromTicketItem(ticketItem))
        }
        SaleStatistics.printItems(products, true)
        if (thirdPartyPayments != null && thirdPartyPayments.size > 0) {
            for (payment in thirdPartyPayments) {
                payment.sn = selectTicket.sdkTicket.sn
                PaymentStore.getInstance().update(payment)
            }
        }
        CashierData.saveCashierData()
        val printerManager: PrinterManager = AppConfig2.printerManager
        if (AppConfig.autoPrintTicket) {
            printerManager.enqueue(TicketPrinter(selectTicket, products, 0, null))
        }
        val shopCode = AppConfig.shopCode
        // A product whose attribute2, attribute3 or attribute4 is "y" in any case goes to print
        // index 1, 2 or 3, and once to the detail list for index 0. A product with none of them is
        // not kitchen-printed here. Example: attribute2 and attribute4 set put it on indexes 1 and
        // 3 and once on 0.
        if (!AppConfig.printerByUid) {
            val detailProducts = ArrayList<Product?>()
            val bigFontProducts = ArrayList<Product?>()
            val bigFontProducts2 = ArrayList<Product?>()
            val bigFontProducts3 = ArrayList<Product?>()
            for (p in products) {
                var add = false
                val attribute2 = p!!.sdkProduct.attribute2
                if (attribute2 != null && attribute2.equals("y", ignoreCase = true)) {
                    bigFontProducts.add(p)
                    detailProducts.add(p)
                    add = true
                }
                val attribute3 = p.sdkProduct.attribute3
                if (attribute3 != null && attribute3.equals("y", ignoreCase = true)) {
                    bigFontProducts2.add(p)
                    if (!add) {
                        detailProducts.add(p)
                        add = true
                    }
                }
                val attribute4 = p.sdkProduct.attribute4
                if (attribute4 != null && attribute4.equals("y", ignoreCase = true)) {
                    bigFontProducts3.add(p)
                    if (!add) {
                        detailProducts.add(p)
                    }
                }
            }
            // The same two support types are reused, and setIndex changes their index before each
            // supports check, so the blocks must run in this order.
            val kitchenTicketPrintJobSupportPrintType = SupportPrintType(
                KitchenTicketPrintJob::class.java,
                1L
            )
            val kitchenOrderSupportType = SupportPrintType(
                KitchenOrder::class.java,
                1L
            )

            if (bigFontProducts.size > 0) {
                if (printerManager.supports(kitchenOrderSupportType)) {
                    ManagerHangReceipt.printKitchenTicket(
                        selectTicket,
                        bigFontProducts,
                        null,
                        1L,
                        0,
                        null,
                        null
                    )
                }
                if (printerManager.supports(kitchenTicketPrintJobSupportPrintType)) {
                    val printJob = KitchenTicketPrintJob(selectTicket, bigFontProducts, 1L)
                    printJob.setReceiptStatus(0)
                    printerManager.submit(printJob, 1L)
                }
            }

            if (bigFontProducts2.size > 0) {
                kitchenTicketPrintJobSupportPrintType.setIndex(2L)
                kitchenOrderSupportType.setIndex(2L)
                if (printerManager.supports(kitchenOrderSupportType)) {
                    ManagerHangReceipt.printKitchenTicket(
                        selectTicket,
                        bigFontProducts2,
                        null,
                        2L,
                        0,
                        null,
                        null
                    )
                }
                if (printerManager.supports(kitchenTicketPrintJobSupportPrintType)) {
                    val printJob =
                        KitchenTicketPrintJob(selectTicket, bigFontProducts2, 2L)
                    printJob.setReceiptStatus(0)
                    printerManager.submit(printJob, 2L)
                }
            }

            if (bigFontProducts3.size > 0) {
                kitchenTicketPrintJobSupportPrintType.setIndex(3L)
                kitchenOrderSupportType.setIndex(3L)
                if (printerManager.supports(kitchenOrderSupportType)) {
                    ManagerHangReceipt.printKitchenTicket(
                        selectTicket,
                        bigFontProducts3,
                        null,
                        3L,
                        0,
                        null,
                        null
                    )
                }
                if (printerManager.supports(kitchenTicketPrintJobSupportPrintType)) {
                    val printJob =
                        KitchenTicketPrintJob(selectTicket, bigFontProducts3, 3L)
                    printJob.setReceiptStatus(0)
                    printerManager.submit(printJob, 3L)
                }
            }

            if (detailProducts.size > 0) {
                kitchenTicketPrintJobSupportPrintType.setIndex(0L)
                kitchenOrderSupportType.setIndex(0L)
                if (printerManager.supports(kitchenOrderSupportType)) {
                    ManagerHangReceipt.printKitchenTicket(
                        selectTicket,
                        detailProducts,
                        null,
                        0L,
                        0,
                        null,
                        null
                    )
                }
                if (printerManager.supports(kitchenTicketPrintJobSupportPrintType)) {
                    val printJob =
                        KitchenTicketPrintJob(selectTicket, detailProducts, 0L)
                    printJob.setReceiptStatus(0)
                    printerManager.submit(printJob, 0L)
                }
            }
        } else {
            // A category's printer list is comma separated, and each part must parse as a long or
            // toLong throws.
            val categoryDao = CategoryDao.getInstance()

            // printer uid -> products to print on it
            val map = HashMap<Long, MutableList<Product?>>()

            // A product is added once to each printer that its categories name, even when the same
            // uid is listed twice or under two categories.
            for (p in products) {
                val syncCates = categoryDao.query(
                    "productUid=?",
                    arrayOf<String>("" + p!!.sdkProduct.uid)
                )
                if (syncCates.size > 0) {
                    for (syncCate in syncCates) {
                        val printerUids = syncCate.getPrinterUids()
                        if (printerUids != null && printerUids != "") {
                            val printerUidsArray =
                                printerUids.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            for (uidString in printerUidsArray) {
                                val uid = uidString.toLong()
                                val printerProducts =
                                    map.getOrPut(uid) { ArrayList(5) }
                                // The identity check keeps a product from being added twice to one
                                // printer, even when it is listed under two categories.
                                if (printerProducts.none { it === p }) {
                                    printerProducts.add(p)
                                }
                            }
                        }
                    }
                }
            }

            for (uid in map.keys) {
                val printerProducts = map.get(uid)
                if (printerProducts != null && printerProducts.isNotEmpty()) {
                    // Only the first local printer with that uid is used; device types 0 and 2 get
                    // a print job, other types the hang-receipt kitchen ticket.
                    for (localUserPrinter in AppState.localUserPrinters) {
                        if (localUserPrinter.userPrinter.uid != uid) {
                            continue
                        }
                        AppLog.i("localUserPrinter.getDeviceType() = " + localUserPrinter.deviceType)
                        if (localUserPrinter.deviceType == 0 || localUserPrinter.deviceType == 2) {
                            val printJob = KitchenTicketPrintJob(selectTicket, printerProducts, uid)
                            printJob.setReceiptStatus(0)
                            printerManager.submit(printJob, uid)
                        } else {
                            ManagerHangReceipt.printKitchenTicket(
                                selectTicket,
                                printerProducts,
                                null,
                                uid,
                                0,
                                null,
                                null
                            )
                        }
                        break
                    }
                }
            }
        }
        // The customer receipt prints last, with type 0.
        PrintJobBuilder.printReceipt(selectTicket, products, 0)
    }

    protected fun setupListView() {
        // Binds the current cursor to a new adapter. When there are rows, the first row is clicked
        // after 50 ms if the screen is still active, so its details load without a tap. The cursor
        // must sit on its first row here, since its _id is read as that row's id.
        clearDetailViews()
        cursorAdapter = OrderCursorAdapter(this, cursor!!, true)
        cursorAdapter!!.setSourceCategories(receiptPrinter?.getUnprintedCounts() ?: emptyMap())
        binding.orderLv.adapter = cursorAdapter
        binding.orderLv.onItemClickListener = itemClickListener
        if (cursor!!.count > 0) {
            AppLogger.getInstance().log(tag, "performItemClick 第一单")
            // ClickGuard.reset keeps this programmatic click from counting as a fast click.
            ClickGuard.reset()
            val first_id = cursor!!.getLong(cursor!!.getColumnIndex("_id"))
            binding.orderLv.postDelayed(object : Runnable {
                override fun run() {
                    if (this@HistoryOrderActivityNew.isActive()) {
                        itemClickListener.onItemClick(null, null, 0, first_id)
                    }
                }
            }, 50L)
        }
    }

    fun requestReverseAuth() {
        // A cashier with this permission goes straight to the return screen. Otherwise the
        // return screen opens after a successful authorisation.
        if (cashier!!.hasAuth(1382324675028800625L)) {
            goToReturnProduct()
        } else {
            // The dialog closes itself only after a successful authorisation; cancelling leaves it
            // to close on its own.
            val fragment = AuthDialogFragment.newInstance(1382324675028800625L)
            fragment.setAuthListener(object : AuthDialogFragment.AuthListener {
                override fun onAuthSuccess(cashier: SdkCashier) {
                    goToReturnProduct()
                    fragment.dismissAllowingStateLoss()
                }

                override fun onCancel() {}
            })
            fragment.show(this)
        }
    }

    /**
     * Online Reverse
     */
    fun reverseTicketOnline(): Boolean {
        AppLogger.getInstance().log(this.tag, "reverseTicketOnline()")
        val ticket = selectedTickets!![0]

        // Outer coupons not yet in state 2 start a refund of all the ticket's outer coupons, and
        // the reverse waits for it.
        if (!outerCoupons.isNullOrEmpty()) {
            val refundOuterCoupons = ArrayList<UseOuterCoupon>()
            for (outerCoupon in outerCoupons!!) {
                if (outerCoupon.state != 2) {
                    refundOuterCoupons.add(outerCoupon)
                }
            }
            if (CollectionUtils.isNotEmpty(refundOuterCoupons)) {
                OuterCouponHelper.refundOuterCoupons(this, ticket.sdkTicket.uid, outerCoupons!!)
                clearPendingReload()
                return true
            }
        }
        if (OuterCouponHelper.handleOuterCouponRefund(this, ticket)) {
            return true
        }

        customer = ticket.sdkTicket.sdkCustomer
        // A zero-total ticket without a customer has nothing to reverse remotely and returns
        // false.
        if (ticket.sdkTicket.totalAmount.signum() == 0 && (customer == null || customer!!.uid == 0L)) {
            return false
        }
        // The customer's data is refreshed first. The reply in onHttpRespond continues the reverse
        // with isSyncing set, so this branch is not taken twice.
        if (customer != null && customer!!.uid != 0L && !isSyncing) {
            clearPendingReload()
            val tag = this.tag + "searchCustomers"
            SalesDataService.searchCustomers("" + customer!!.uid, tag)
            addPendingTag(tag)
            return true
        }

        if (consumePendingOrder()) {
            return true
        }

        // Mini-app orders paid by Wxpay are refunded as web orders, for the Wxpay payment's amount
        // or the order total when that payment is missing.
        if (isMiniappWxpayOrder()) {
            clearPendingReload()
            val weixinAmount = ticket.sdkTicketpayments.firstOrNull { it.name == "Wxpay" }?.amount ?: webOrder!!.totalAmount
            val refundTag = tag + "web_order_refund"
            HangOrderHelper.reverseWebOrder(
                AppState.cashierData.loginCashier.uid,
                webOrder!!.orderNo,
                weixinAmount,
                34,
                refundTag
            )
            addPendingTag(refundTag)
            return true
        }

        // Ordinary tickets reverse their appointment or their first eligible payment. Platform
        // orders and blocked tickets go through the web order number, and a missing number returns
        // false.
        if (!isPlatformOrder() && !isTicketEditBlocked(ticket)) {
            if (reverseAppointment(ticket)) {
                return true
            }
            pendingPayment = findFirstEligiblePayment(ticket.sdkTicketpayments)
            if (pendingPayment != null) {
                val webOrderNo = getWebOrderNo(ticket)
                return reverseWebPayment(pendingPayment!!, webOrderNo, ticket, tag)
            }
        } else {
            val orderNo: String? = resolveWebOrderNo(ticket)
            if (TextUtils.isEmpty(orderNo)) {
                return false
            }

            val refundPayment = findFirstEligiblePayment(ticket.sdkTicketpayments)
            return reverseOrder(orderNo!!, refundPayment, ticket)
        }
        return false
    }
    var pageIndex = 0
        private set

    private var searchReload: Boolean = false

    private var orderCursorAdapter: OrderCursorAdapter? = null

    private var productAdapter: ProductAdapter? = null

    private var allowConfirm: Boolean = false


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles results of the return screens, the device payment or refund screen (16841) and
        // request 3003, whose success closes this screen after a confirmation.
        AppLogger.getInstance().log(TAG, "onActivityResult requestCode = $requestCode resultCode = $resultCode")
        if (requestCode == REQUEST_CODE_ORDER_SHARE && resultCode == RESULT_OK && !exceptionOrderMode) {
            delayInit()
        } else if ((requestCode == 12357 || requestCode == RefundProductActivityNew.getRequestCode()) && resultCode == RESULT_OK) {
            delayInit()
            postRefreshEvent()
        } else if (requestCode == 16841) {
            // data must be present for 16841; operation defaults to the refund value 16843.
            val resultData = data!!.getSerializableExtra("payResultData") as PayResultData
            // 16843: refund, 16848: reprint
            val operation = data.getIntExtra("operation", 16843)
            // 收到支付结果回调了
            if (resultCode == RESULT_OK) {
                when (operation) {
                    16843 -> {
                        showToast(R.string.refund_success)

                        val ticket: SdkTicket = selectedTickets!![0].sdkTicket
                        val ticketId = ticket.uid
                        val extraRemark = resultData.remark
                        // The pay result's remark is appended to the reverse remark after a comma,
                        // or replaces an empty remark.
                        if (StringUtil.isNotNullOrEmpty(extraRemark)) {
                            if (StringUtil.isNotNullOrEmpty(remark)) {
                                remark = "${remark},$extraRemark"
                            } else {
                                remark = extraRemark
                            }
                        }

                        if (remark != null) {
                            selectedTickets!![0].reverRemark = remark
                        }

                        // After startThirdPartyRefund the pending ticket is printed with the
                        // remark and cashier; with no pending ticket, the refund flags are reset.
                        // Without that start, the list reloads with the current reuse choice.
                        if (checkedFlag) {
                            val passTicket = pendingTicket
                            val passCashier = pendingCashier
                            checkedFlag = false
                            pendingTicket = null
                            pendingCashier = null
                            if (passTicket != null) {
                                val remark = this.remark ?: ""
                                TicketPrintHelper.print(this, passTicket, remark, passCashier)
                            } else {
                                thirdPartyRefundStarted = false
                                customerSearchPending = false
                            }
                        } else {
                            reloadTickets(allowConfirm)
                        }
                    }

                    16848 -> {
                        showToast(R.string.reprint_success)
                        checkAuthAndRefund()
                    }

                    else -> {
                        val payResultCode = resultData.resultCode
                        val selectedTicket = selectedTickets!![0]

                        // Pay result 0 is paid. -1 and 2 are failures that set sent state 11, with
                        // 2 shown as refunded. Anything else is unknown: with one device setup it
                        // offers the force-complete dialog, otherwise it shows the message.
                        if (payResultCode == 0) {
                            onPaymentResult(selectedTicket, resultData, data.getSerializableExtra("pay_type") as SdkTicketPayment?)
                        } else if (payResultCode != -1 && payResultCode != 2) {
                            //如果是雷笛银行模式
                            if (cn.valririo.www.app.AppConfig.deviceType == "landiERP" && AppSettings2.isLandiQueryConfirm()) {
                                showForceCompleteDialog(resultData)
                            } else {
                                val errMsg = resultData.errorMsg
                                //没有错误信息的时候，默认代表走了未知
                                if (!TextUtils.isEmpty(errMsg)) {
                                    showWarning(errMsg)
                                } else {
                                    showToast(R.string.history_order_query_unconfirm)
                                }
                            }
                        } else {
                            val errMsg = resultData.errorMsg
                            showWarning(errMsg)

                            binding.printBtn.apply {
                                isEnabled = false
                            }

                            binding.payInfoTv.apply {
                                setText(R.string.history_order_pay_fail)
                            }
                            if (payResultCode == 2) {
                                binding.payInfoTv.apply {
                                    text = "已退款"
                                }
                            }
                            binding.forceCompleteBtn.apply {
                                visibility = View.GONE
                            }

                            selectedTicket.sentState = 11
                            TicketDao.getInstance().editTicket(selectedTicket)
                        }
                    }
                }
            } else {
                // A cancelled screen drops the pending third-party refund. On one device type a
                // failed refund offers two choices, and both run preReverseTicket; the negative
                // one first marks the remark as manually confirmed. Elsewhere the flags reset and
                // the error shows. A failed reprint still goes on to the invoice copy.
                val errMsg = resultData.errorMsg
                checkedFlag = false
                pendingTicket = null
                pendingCashier = null
                if (operation == 16843 && cn.valririo.www.app.AppConfig.deviceType == "centerm") {
                    binding.contentLayout.post {
                        val warningDialogFragment = WarningDialogFragment.newInstance(errMsg)
                        warningDialogFragment.setNegativeText(getString(R.string.finish_reverse_product))
                        warningDialogFragment.setPositiveText(getString(R.string.continue_reverse_product))
                        warningDialogFragment.setDialogCallback(object : BaseDialogFragment.DialogCallback {
                            override fun onNegative() {
                                val tickets = getTicketList()!!
                                val sdkTicket = tickets[0]
                                if (sdkTicket.remark == null) {
                                    sdkTicket.remark = "人工确认"
                                } else {
                                    sdkTicket.remark = sdkTicket.remark + "，" + " 人工确认"
                                }
                                preReverseTicket(isRefundMode())
                            }

                            override fun onCancel() {
                            }

                            override fun onConfirm(resultData: Intent?) {
                                preReverseTicket(isRefundMode())
                            }
                        })
                        warningDialogFragment.show(baseActivity)
                    }
                } else {
                    thirdPartyRefundStarted = false
                    showWarning(errMsg)
                    customerSearchPending = false
                }
                if (operation == 16848) {
                    checkAuthAndRefund()
                }
            }
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            // After a successful add, the confirmation closes this screen with RESULT_OK.
            val warningDialogFragment = WarningDialogFragment.newInstance(R.string.host_add_to_success)
            warningDialogFragment.setSingleButton(true)
            warningDialogFragment.setDialogCallback(object : BaseDialogFragment.DialogCallback {
                override fun onCancel() {
                }

                override fun onNegative() {
                }

                override fun onConfirm(resultData: Intent?) {
                    setResult(RESULT_OK)
                    finish()
                }
            })

            warningDialogFragment.show(baseActivity)
        }
    }

    override fun onBackPressed() {
        // Back is ignored while exitPending is set, unless the activity is already finishing.
        if (!exitPending || isFinishing) {
            super.onBackPressed()
        }
    }
    private var needRefresh: Boolean = false


    override fun onClick(view: View) {
        // Every tap goes through ClickGuard first, so a fast second tap on any button is dropped.
        if (ClickGuard.isFastClick()) {
            return
        }

        when (view.id) {
            R.id.back_tv -> {
                // A tap within 1000 ms of onResume is ignored.
                if (System.currentTimeMillis() - lastClickTime >= 1000) {
                    ClickGuard.hideKeyboard(binding.inputEt)
                    onBackPressed()
                }
                return
            }
            R.id.back_btn -> {
                // Checks run in order: Meituan tickets, no selection, presale or fully prepaid
                // tickets, deposit tickets, and tickets from before the last handover when that is
                // not allowed. Ticket times are compared as text, which orders correctly only when
                // both use the same fixed format.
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
                val orderNos = depositTicketUids
                val selectedOrderNo = selectedTickets?.getOrNull(0)?.sdkTicket?.uid
                if (orderNos != null && orderNos.contains(selectedOrderNo)) {
                    showToast(R.string.deposit_ticket_not_allow_refund)
                    return
                }
                if (!AppConfig.allowRefundHandoverTicket) {
                    val selectedTicket = selectedTickets!![0].getSdkTicket()
                    val lastPayTime = HandoverTable.getInstance().getLastEndDatetime()
                    if (lastPayTime != null && selectedTicket.getDatetime().compareTo(lastPayTime) < 0) {
                        val dialog = WarningDialogFragment.newInstance(R.string.refund_handover_ticket_error)
                        dialog.setSingleButton(true)
                        dialog.show(this)
                        return
                    }
                }
                AppLogger.getInstance().log(TAG, " 点击退款按钮")
                val t = selectedTickets!![0]
                // Adyen tickets skip the server state check and open the return screen at once.
                if (hasAdyenPayment(t)) {
                    AppointmentPaymentHelper.refund(this, t, cashier)
                    return
                }
                submitOperation(pageIndex)
                return
            }
            R.id.filter_ib -> {
                // Turning the filter off also clears the dates; both ways clear the keyword input
                // without searching.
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
                // The presets only fill the date fields: today, or 3, 7 or 30 days back up to
                // today.
                binding.startDateTv.text = DateUtil.getToday()
                binding.endDateTv.text = DateUtil.getToday()
                return
            }
            R.id.last_three_day_tv -> {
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
                // A 10-character day opens the picker at the start of that day; the end picker
                // below uses the end of the day.
                val datePart = if (startTime.length == 10) "$startTime 00:00:00" else startTime
                val picker = ValririoDateTimePicker.newInstance(datePart)
                picker.setTitle(R.string.start_date)
                picker.setOnDateTimeSelectListener(object : ValririoDateTimePicker.OnDateTimeSelectListener {
                    override fun onDateTimeSelected(dateTime: String) {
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
                    override fun onDateTimeSelected(dateTime: String) {
                        binding.endDateTv.text = dateTime
                    }

                    override fun onCancel() {
                    }
                })
                picker.show(this@HistoryOrderActivityNew)
                return
            }
            R.id.filter_btn -> {
                // Both dates are needed, the start must not be later than the end, and at most 30
                // days may lie between them. Exception mode counts sent-state 15 tickets over
                // whole days; otherwise searchByDateRange lists the range.
                if (binding.startDateTv.length() != 0 && binding.endDateTv.length() != 0) {
                    val startDatetime = binding.startDateTv.text.toString()
                    val endDatetime = binding.endDateTv.text.toString()
                    if (startDatetime.compareTo(endDatetime) > 0) {
                        showToast(R.string.end_time_bigger_than_start_time_warning)
                    } else {
                        val days = DateUtil.daysBetween(startDatetime, endDatetime)
                        if (days > 30) {
                            showToast(R.string.set_start_end_date_overflow)
                        } else {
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
                val t = selectedTickets!![0]
                val customer = t.getSdkTicket()?.sdkCustomer
                // A customer with a uid but without archives is fetched first; the reply in
                // onHttpRespond then opens the reprint dialog.
                if (customer != null && customer.getUid() != 0L && customer.customerArchives == null) {
                    SalesDataService.queryCustomerAttachedInfo(TAG, customer.getUid(), false)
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
                // Per-reverse state is reset before anything else, so an earlier attempt cannot
                // leave a pending payment or order behind.
                pendingPayment = null
                paymentCheckedMap.clear()
                hasPendingOrder = false
                orderNo = null
                val selectedTicket = selectedTickets!![0].getSdkTicket()
                val lastFrozenTime = HandoverTable.getInstance().getLastEndDatetime()
                // Tickets from before the last handover need the setting that allows reversing
                // them, and must still be within the reverse time limit.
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
                // Adyen tickets go straight to the reverse dialog; others check the server copy
                // first, with operateType maxItems.
                if (hasAdyenPayment(t)) {
                    AppointmentPaymentHelper.reverse(this, t, cashier)
                } else {
                    submitOperation(maxItems)
                }
                return
            }
            R.id.tip_btn -> {
                val selectedTicket = selectedTickets!![0].getSdkTicket()
                val lastPayTime = HandoverTable.getInstance().getLastEndDatetime()
                // Tips are refused for tickets from before the last handover and for tickets whose
                // sent state is not 0.
                if (lastPayTime != null && selectedTicket.getDatetime().compareTo(lastPayTime) < 0) {
                    WarningDialogFragment.newInstance(R.string.gratuity_add_error).show(this)
                    return
                }
                if (selectedTickets!![0].getSentState() != 0) {
                    WarningDialogFragment.newInstance(R.string.ticket_uploading_hint).show(this)
                    return
                }
                // The tip base is the total less the service fee, and less tax unless tips include
                // tax: total 110, service 5 and tax 10 give 95, or 105 with tax.
                var base = selectedTicket.getTotalAmount()
                base = base.subtract(selectedTicket.getServiceFee() ?: BigDecimal.ZERO)
                if (!AppConfig.gratuityWithTax) {
                    base = base.subtract(selectedTicket.getTaxFee() ?: BigDecimal.ZERO)
                }
                val totalAmount = selectedTicket.getTotalAmount()
                val gratuity = selectedTicket.getGratuity()
                val popup = PopCheckoutGratuityInput(totalAmount, base, gratuity, 1)
                popup.setCallback { _, amount ->
                    val ticket = getTicketList()!!
                    requestGratuity(amount, ticket[0])
                }
                showFragment(popup)
                return
            }
            R.id.modify_remark_btn -> {
                showRemarkDialog()
                return
            }
            R.id.hang_add_btn -> {
                // Only a table with a status offers the choice. The negative button (scan order)
                // opens the table with true and then swaps the buttons shown; the positive one
                // (add) opens it with false.
                if (restaurantTable?.getTableStatus() != null) {
                    val dialog = WarningDialogFragment.newInstance(R.string.select_append_type)
                    dialog.setNegativeText(getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.scanning_code_order))
                    dialog.setPositiveText(getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.hang_add))
                    dialog.setDialogCallback(object : BaseDialogFragment.ResultCallback {
                        override fun onCancel() {
                        }

                        override fun onNegative() {
                            TableOrderHelper.openTable(getBaseActivity(this@HistoryOrderActivityNew), getSelectedTable()!!, getTicketUid(this@HistoryOrderActivityNew), true) {
                                binding.inputOutLl.visibility = View.VISIBLE
                                binding.mergePrintBtn.visibility = View.GONE
                                binding.hangAddBtn.visibility = View.GONE
                                binding.restoreTableBtn.visibility = View.GONE
                            }
                        }

                        override fun onConfirm(data: Intent?) {
                            TableOrderHelper.openTable(getBaseActivity(this@HistoryOrderActivityNew), getSelectedTable()!!, getTicketUid(this@HistoryOrderActivityNew), false, null)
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
                // Only a table screen merges; processCursor runs on the current cursor.
                if (ticketUid != 0L) {
                    cursor.processCursor()
                }
                return
            }
            R.id.source_selector_ll -> {
                // The selector opens with sentStateIndex preselected. A pick updates the sent-state
                // filter and the label together.
                val selector = PopValueSelector.newInstance(-1, getStringArray(), sentStateIndex)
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
                // The keyboard popup fills the input. Enter searches without a time limit, and
                // closing the popup searches again, also without a limit. An open date filter is
                // closed through onClick.
                val popup = NumberKeyboardPopup(binding.inputEt)
                popup.setInputType(4)
                popup.setInputView(binding.inputEt)
                popup.show()
                popup.setOnEnterListener(object : NumberKeyboardPopup.OnEnterListener {
                    override fun onEnter() {
                        refreshOrderAmounts(this@HistoryOrderActivityNew)
                    }
                })
                popup.setOnDismissListener(object : NumberKeyboardPopup.OnDismissListener {
                    override fun onDismiss() {
                        searchKeyword(binding.inputEt.text.toString(), false)
                    }
                })
                if (binding.filterIb.isActivated) {
                    onClick(binding.filterIb)
                }
                return
            }
            R.id.clear_ib -> {
                binding.inputEt.setText("")
                searchKeyword("", false)
                return
            }
            R.id.force_complete_btn -> {
                val sdkTicket = selectedTickets!![0].getSdkTicket()
                // Hands the sale's serial number, uid, total and payments to
                // CheckoutHelper.forceComplete.
                CheckoutHelper.forceComplete(this, sdkTicket.getSn(), sdkTicket.getUid(), sdkTicket.getTotalAmount(), selectedTickets!![0].getSdkTicketpayments())
                return
            }
            R.id.invoice_upload_btn -> {
                val ticket = selectedTickets!![0]
                // Unsent invoice records (sentState neither 0 nor 3) are uploaded oldest first on
                // a pool thread. REPLY "1" marks a record sent; any other reply or an exception
                // marks it failed and stops the loop. The finally block always reports on the UI
                // thread, and only full success hides the button.
                val uploadList = DatabaseHelper2.getInstance().query(
                    "ticketUid=? AND sentState <>? AND sentState <>?",
                    arrayOf(ticket.getSdkTicket().getUid().toString(), 0.toString(), 3.toString()),
                    "createdDatetime ASC"
                )
                if (uploadList.isNotEmpty()) {
                    showLoading("發票上傳中...")
                    ThreadPool.getInstance().execute(Runnable {
                        var isSuccess = true
                        var resultMessage = "發票上傳成功"
                        try {
                            for (record in uploadList) {
                                val startTime = System.currentTimeMillis()
                                try {
                                    val result = InvoiceUploadThread.parseResult(record)
                                    if ("1" == result?.REPLY) {
                                        InvoiceUploadThread.markSuccess(startTime, record, result)
                                    } else {
                                        val errorMsg = result?.MESSAGE ?: "未知错误"
                                        InvoiceUploadThread.markFailed(startTime, record, errorMsg, true)
                                        isSuccess = false
                                        resultMessage = "上傳失敗: $errorMsg"
                                        break
                                    }
                                } catch (e: Exception) {
                                    val errorMsg = e.message ?: "网络异常"
                                    InvoiceUploadThread.markFailed(startTime, record, errorMsg, false)
                                    isSuccess = false
                                    resultMessage = "上傳失敗: $errorMsg"
                                    break
                                }
                            }
                        } finally {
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
    private var isProcessing = false

    private var selectedView: View? = null

    private var isReady = true


    override fun onCreate(savedInstanceState: Bundle?) {
        // Sets up the screen from its extras, and closes at once without cashier data. A table
        // with a status switches to table mode: the keyword input hides and merge print shows, and
        // a table waiting to be cleared also offers adding. delayInit loads the first list as the
        // last step.
        super.onCreate(savedInstanceState)
        binding = ActivityHistoryOrderNewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        afterSetContentView()
        if (AppState.cashierData == null) {
            finishedEarly = true
            finish()
            return
        }

        cashier = intent.getSerializableExtra("currentCashier") as? SdkCashier
        if (cashier == null) {
            cashier = AppState.cashierData.loginCashier
        }
        restaurantTable = intent.getSerializableExtra("targetTable") as? SdkRestaurantTable
        ticketUid = restaurantTable?.tableStatus?.groupUid ?: 0L
        if (ticketUid != 0L) {
            binding.inputOutLl.visibility = View.GONE
            binding.mergePrintBtn.visibility = View.VISIBLE

            if (restaurantTable?.tableStatus?.status == TableInStatus.ToBeCleared) {
                binding.hangAddBtn.visibility = View.VISIBLE
            }
        }

        historyOrderQuery = intent.getSerializableExtra("historyOrderQuery") as? HistoryOrderQuery
        // sent state 15 marks an exception order
        exceptionOrderMode = intent.getBooleanExtra("exceptionOrderMode", false)
            || (historyOrderQuery?.sentState == 15)
        if (exceptionOrderMode) {
            binding.titleBar.setPageName(R.string.exception_order)
        }

        // TYPE_NULL keeps the system keyboard away; the number popup opened from onClick fills the
        // field instead.
        binding.inputEt.inputType = InputType.TYPE_NULL
        binding.inputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    binding.clearIb.visibility = View.VISIBLE
                } else {
                    binding.clearIb.visibility = View.GONE
                }
            }
        })

        setupViews()

        // With the order-source feature, the searcher is created, the source selector shows the
        // label for index 0, and scrolling reports the last visible row to the searcher.
        if (FeatureSwitch.isOrderSourceEnabled()) {
            receiptPrinter = ProgressHelper { sourceCategories ->
                refreshCursorAdapter(sourceCategories)
            }
            ticketSearcher = receiptPrinter
            binding.sourceSelectorLl.visibility = View.VISIBLE
            // sentStateIndex starts at 0, so the first source label is shown initially.
            binding.sourceTv.text = getStringArray()[sentStateIndex]
            binding.sourceSelectorLl.setOnClickListener(this)
            binding.orderLv.setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                }

                override fun onScroll(
                    view: AbsListView?,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int
                ) {
                    receiptPrinter?.onScrollTo(firstVisibleItem + visibleItemCount - 1)
                }
            })
        }
        currencySymbol = CurrencyConfig.symbol
        binding.priceInfoTv.text = getString(R.string.price_with_unit, currencySymbol)
        binding.subtotalInfoTv.text = getString(R.string.subtotal_with_unit, currencySymbol)

        if (FeatureSwitch.useEmployeeTitle()) {
            binding.cashierInfoTv.setText(R.string.employee)
        }

        binding.titleBar.findViewById<View>(R.id.back_tv).setOnClickListener(this)

        binding.inputEt.setOnClickListener(this)
        binding.clearIb.setOnClickListener(this)
        binding.v.setOnClickListener(this)
        binding.h0.setOnClickListener(this)
        binding.o.setOnClickListener(this)
        binding.u.e.setOnClickListener(this)
        binding.u.c.setOnClickListener(this)
        binding.u.d.setOnClickListener(this)
        binding.u.b.setOnClickListener(this)
        binding.t.setOnClickListener(this)
        binding.refundBtn.setOnClickListener(this)
        binding.a0.setOnClickListener(this)
        binding.modifyRemarkBtn.setOnClickListener(this)
        binding.modifyRemarkBtn.visibility = if (FeatureSwitch.canModifyRemark()) View.VISIBLE else View.GONE
        binding.U.setOnClickListener(this)
        binding.x.setOnClickListener(this)
        binding.mergePrintBtn.setOnClickListener(this)
        binding.hangAddBtn.setOnClickListener(this)
        binding.q.setOnClickListener(this)
        binding.k0.setOnClickListener(this)
        binding.G.setOnClickListener(this)
        binding.Z.setOnClickListener(this)

        if (AppConfig.refundWholeTicket) {
            binding.refundBtn.setText(R.string.refund_wholde_ticket)
        }
        delayInit()
    }

    override fun onDestroy() {
        // Releases the searcher, closes both cursors, clears the order cache and tells the selling
        // manager its items no longer come from a ticket.
        receiptPrinter?.release()
        closePreviousCursor()
        OrderCache.clear()
        AppState.sellingManager?.loadedFromTicket = false
        if (cursor != null) {
            if (!cursor!!.isClosed) {
                cursor!!.close()
            }
            cursor = null
        }
        super.onDestroy()
    }
    /**
     * Receives HTTP answers from the bus and acts only on tags this screen registered. Reverse and
     * refund replies drive the reverse chain, and customer replies continue it or update a fetched
     * ticket. queryTicketDetails replies bring in a server ticket, and customerAttachedInfo
     * replies open the reprint dialog.
     */
    @Subscribe
    @Throws(JSONException::class)
    fun onHttpRespond(data: ApiRespondData<*>) {
        val dataTag = data.tag
        AppLogger.getInstance().log(tag, " onHttpRespond dataTag = $dataTag")
        if (pendingTags.contains(dataTag)) {
            if (dataTag.contains("orderReverse")
                || dataTag.contains("generalPayReverse")
                || dataTag.contains("web_order_refund")
                || dataTag.contains("orderService/orderRefund")
                || dataTag.contains("thirdPartyCoupon/customer/cancelOrder")
                || dataTag.contains("thirdPartyCouponV2/cancel")
            ) {
                // A failed reply ends the chain; an empty response does not count as failed. The
                // pending order is dropped, and the error shows as a dialog while the screen is
                // active, otherwise as a toast.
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

                    hasPendingOrder = false
                    orderNo = null

                    if (data.volleyError != null) {
                        if (isActive()) {
                            NetWarningDialogFragment.newInstance().show(this)
                        } else {
                            showToast(R.string.net_error_warning)
                        }
                    } else {
                        showToast(data.allErrorMessage)
                    }
                    customerSearchPending = false
                    return
                }

                dismissLoading()

                // A coupon order cancel needs a first result with status success, otherwise the
                // chain stops.
                if (dataTag.contains("thirdPartyCoupon/customer/cancelOrder")) {
                    val cancelOrderResponse = data.result as? Array<CouponCancelOrderResponse>
                    if (cancelOrderResponse == null || cancelOrderResponse.isEmpty() || cancelOrderResponse[0].status != "success") {
                        showToast(R.string.meituan_coupon_cancel_fail)
                        customerSearchPending = false
                        return
                    }
                }

                // The reversed payment is recorded so findFirstEligiblePayment moves on; if the
                // ticket is already reversed locally, nothing more runs.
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

                // A reply whose tag does not start with the activity's tag, other than a web-order
                // refund, is handled as an appointment refund: it goes to the appointment
                // handling, and the appointment is deleted.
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
                // The local reverse follows the remote success, with the stored reuse choice.
                preReverseTicket(allowConfirm)


                // Clearing webOrder keeps the takeout state from being set to 3 a second time.
                if (webOrder != null && dataTag.contains("web_order_refund")) {
                    TakeoutOrderDao.getInstance().updateState(webOrder!!.id, 3)
                    webOrder = null
                }

                // The screen only closes with REVERSED_RESULT_CODE when allowConfirm is set; otherwise
                // it stays open after the reverse.
                if (allowConfirm) {
                    setResult(REVERSED_RESULT_CODE)
                    finish()
                }
            } else if (dataTag.contains("searchCustomers") || dataTag == "customerForTicket") {
                dismissLoading()
                if (!data.isSuccess) {
                    // When the customer refresh fails after a refund succeeded, the reverse goes
                    // on with the old customer data instead of stopping.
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
                            if (preReverseTicket(allowConfirm)) {
                                setResult(REVERSED_RESULT_CODE)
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
                    // A ticket from a keyword lookup only has its customer cached, with the
                    // balance update for customerForTicket, and the list searched again.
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

                    // The old customer's subsidy balance is carried over to the refreshed
                    // customer.
                    var subsidyBalance: BigDecimal? = BigDecimal.ZERO
                    val ticket = selectedTickets!![0]

                    val sdkTicket = ticket.sdkTicket
                    if (sdkTicket.getSdkCustomer() != null) {
                        subsidyBalance = sdkTicket.getSdkCustomer().getSubsidyBalance()
                    }
                    sdkTicket.setSdkCustomer(customer)
                    customer.setSubsidyBalance(subsidyBalance)

                    // isSyncing stops reverseTicketOnline from searching the customer again. An
                    // appointment, if any, is reversed before the ticket, and the screen closes
                    // with the reverse code when the local reverse completes at once.
                    isSyncing = true
                    // 撤销预约
                    if (reverseAppointment(ticket)) return
                    // 撤销订单
                    if (!isReverseComplete()) {
                        if (preReverseTicket(allowConfirm)) {
                            setResult(REVERSED_RESULT_CODE)
                            finish()
                        }
                    }
                }
            } else if (dataTag.contains("pos/v1/ticket/queryTicketDetails")) {
                if (data.isSuccess) {
                    // A fetched ticket is applied locally and synced with its customer; both sync
                    // outcomes continue to onCustomerSelected.
                    ticketAdd = data.result as? SdkTicketAdd
                    if (ticketAdd == null) {
                        dismissLoading()
                        showToast(R.string.hang_no_receipt_error)
                    } else {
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
                    // Only string values under keys containing "attribute" are kept as archives;
                    // the reprint dialog opens whether the lookup worked or not.
                    if (customerRemarks != null && !customerRemarks.isEmpty()) {
                        val archives: HashMap<String, String> = HashMap(customerRemarks.size)
                        for (key in customerRemarks.keys) {
                            val value: Any? = customerRemarks[key]
                            if (key.contains("attribute") && value != null && value is String) {
                                archives[key] = value
                            }
                        }
                        ticket.sdkTicket.sdkCustomer.customerArchives = archives
                    }
                } else {
                    AppLogger.getInstance().log("商品详情页面获取会员附加信息失败")
                }
                showReprintDialog(ticket)
            }
        }
    }

    public override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // F1 to F12 are looked up in KeyCodeMap; values 11, 20 and 21 click the search, refund and
        // print buttons. The key is always passed on to super as well.
        if ((keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12)) {
            val keyValue = KeyCodeMap.getKeyMap().get(keyCode)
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
    @Subscribe
    fun onPendingOrderNotifyEvent(event: PendingOrderNotifyEvent) {
        // Handles host notifications for actions this screen sent, matched by its tag. Success
        // closes the screen only for action type 2009. Any failure shows the message, and every
        // way of closing that dialog finishes the screen as cancelled.
        val notifyInformation = event.notifyInformation
        AppLog.log(tag, " onPendingOrderNotifyEvent type = ", notifyInformation.notifyType)
        runOnUiThread(Runnable {
            dismissLoading()
            if (notifyInformation.notifyType == NotifyType.NOTIFY_ACTION) {
                val callbackData = notifyInformation.callbackData
                if (getTitleText(this) != callbackData.actionTag) return@Runnable
                if (notifyInformation.code == 0) {
                    if (callbackData.actionType == 2009) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                } else {
                    val warningDialogNum =
                        WarningDialogFragment.newInstance(notifyInformation.msg)
                    warningDialogNum.setCancelable(true)
                    warningDialogNum.show(this)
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
    private var refreshListDeferred: Boolean = false

    private var web_order: ProductOrderAndItems? = null

    private val tableTicket: TicketDao = TicketDao.getInstance()

    private var pendingPaybackIndex: Int = -1

    override fun onResume() {
        super.onResume()
        lastClickTime = System.currentTimeMillis()
    }

    @h_2
    fun onTicketUploadEvent(event: TicketUploadEvent) {
        // Upload states from the event override the sentState column when rows are drawn.
        runOnUiThread {
            cursorAdapter?.let {
                it.setTicketStatusMap(event.ticketStatusMap)
            }
        }
    }

    fun startPreReverseTicket() {
        AppLogger.getInstance().log(tag, " startPreReverseTicket()")
        // When reused, the activity finishes with REVERSED_RESULT_CODE only if the reversal check
        // completed at once. The invoice branches return false and leave it open.
        if (allowConfirm) {
            val preSuccess = preReverseTicket(true)
            if (preSuccess) {
                setResult(REVERSED_RESULT_CODE)
                finish()
            }
        } else {
            preReverseTicket(false)
        }
    }

    /**
     * Starts a device refund for the first third-party or online payment, once until the flag is
     * reset. The payment needs a code and a positive amount, and the build must support refunds
     * for its pay type. The ticket, cashier and remark are kept for onActivityResult, which prints
     * the ticket when the refund succeeds.
     */
    fun startThirdPartyRefund(ticket: Ticket, remark: String, cashier: SdkCashier?): Boolean {
        if (thirdPartyRefundStarted) return false

        // First payment made with a third-party or online pay method
        val thirdPartyPayment = ticket.sdkTicketpayments.firstOrNull { payment ->
            val code = payment.payMethodCode
            code != null && (isThirdPartyMethod(code) || PayMethodUtil.isOnlinePayMethod(code))
        } ?: return false

        val payMethodCode = thirdPartyPayment.payMethodCode ?: return false
        val amount = thirdPartyPayment.amount ?: return false
        if (amount.signum() <= 0) return false

        // Only when third-party pay is built in and supported for this pay method
        if (!PayConfig.supportsRefund(BuildConfig.HAS_THIRD_PARTY_PAY, PayConfig.payTypeOf(payMethodCode))) return false

        thirdPartyRefundStarted = true
        checkedFlag = true
        pendingTicket = ticket
        pendingCashier = cashier
        this.remark = remark

        ThirdPartyRefund.start(this, ticket.sdkTicket.sn, ticket.sdkTicket.uid, amount, payMethodCode, remark)
        return true
    }

    private fun isThirdPartyMethod(payMethodCode: Int): Boolean {
        return payMethodCode in PayConfig.thirdPartyPayCodes
    }

    fun verifyAndReverse(remark: String, reused: Boolean) {
        // Starts a reverse. The reuse choice and remark are stored, per-reverse state is reset and
        // the ticket's coupons are verified on the server. Only on success, and for a ticket that
        // is neither presale nor fully prepaid, does the reverse go on; a blocked ticket stops
        // with nothing shown.
        allowConfirm = reused
        this.remark = remark
        meituanPaymentsRevoked = false
        checkedUids.clear()
        customerSearchPending = true
        showLoading()
        RefundApi.verifyCoupons(selectedTickets!![0].sdkTicket.sn, object : DataSyncCallback {
            override fun error(msg: String) {
                dismissLoading()
                setListLoaded(false)
                if (TextUtils.isEmpty(msg)) {
                    showToast(R.string.coupon_verification_failed)
                } else {
                    showToast(msg)
                }
            }

            override fun success() {
                dismissLoading()
                if (!isTicketEditBlocked()) {
                    startPreReverseTicket()
                }
            }
        })
    }

    fun preReverseTicket(reuse: Boolean): Boolean {
        // Cancels invoices before the local reverse; the first matching case applies. The result
        // is true only when reverseTicket finished synchronously, which lets callers close the
        // screen.
        AppLogger.getInstance().log(tag, "preReverseTicket()")

        val selectedTicket = selectedTickets!![0]
        val ticketExt = selectedTicket.ticketExt

        // Each tax-invoice branch returns false at once. reverseTicket runs later on the
        // UI thread, and only if the reversal succeeds, so a failure stops the refund there.
        if (FjInvoice.isEnabled()) {
            showLoading("Tax refund")
            val uid = selectedTickets!![0].sdkTicket.uid
            FjInvoice.reverseInvoice(selectedTicket, ticketItemsMap!![uid]) { success ->
                runOnUiThread {
                    dismissLoading()
                    if (success) {
                        reverseTicket(reuse)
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
                        reverseTicket(reuse)
                    }
                }
            }
            return false
        }

        // A ticket whose invoice upload succeeded goes through a pool thread and straight back to
        // the UI thread before reversing, so the reverse runs later and false is returned.
        val isUploadSuccess = ticketExt != null && ticketExt.twInvoiceNo != null && ticketExt.isTwInvoiceUploadSuccess == 1
        if (isUploadSuccess) {
            showLoading("上傳作廢發票...")
            ThreadPool.getInstance().execute {
                runOnUiThread {
                    dismissLoading()
                    reverseTicket(reuse)
                }
            }
            return false
        }

        // For one configured company with a sync record for the ticket, a reverse sync record is
        // queued before reversing.
        if (AppConfig.company == "Wanyouhaima") {
            val count = CloudSyncManager.getInstance().count("ticketUid=?", arrayOf(selectedTicket.sdkTicket.uid.toString()))
            if (count > 0) {
                val wanYouSyncData = CloudSyncManager.getInstance().query("ticketUid=?", arrayOf("" + selectedTicket.sdkTicket.uid.toString()))[0] as WanYouSyncData
                val sdkTicket = selectedTicket.sdkTicket
                pushWanYouReverseSync(wanYouSyncData, sdkTicket)
                return reverseTicket(reuse)
            }
        }

        // With invoices on and a record for the ticket, a cancellation of the first record is
        // queued before reversing.
        if (InvoiceService.isEnabled()) {
            val hasInvoice = DatabaseHelper2.getInstance().count("ticketUid=?", arrayOf(selectedTicket.sdkTicket.uid.toString())) > 0L
            if (hasInvoice) {
                val invoice: MiRleInvoiceData = DatabaseHelper2.getInstance().query("ticketUid=?", arrayOf(selectedTicket.sdkTicket.uid.toString()))[0]
                sendReverseInvoice(invoice)
                return reverseTicket(reuse)
            }
        }

        return reverseTicket(reuse)
    }

    fun delayInit(): Boolean {
        // Loads the list for the current mode. Exception mode counts sent-state 15 tickets in the
        // query's range or the default recent one, and a passed query runs as given. The plain
        // list first frees the table group and then reloads. Deposit uids load once. The result is
        // always true.
        AppLogger.getInstance().log(tag, "delayInit()")

        if (exceptionOrderMode) {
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

        if (depositTicketUids == null) {
            depositTicketUids = tableTicket.getDepositTicketUids()
        }

        customerSearchPending = false
        return true
    }

    private fun printTicketReceipt(
        ticket: Ticket,
        ticketItems: List<SdkTicketItem>,
        receiptType: Int,
        printKitchenReceipt: Boolean
    ) {
        // Web-order data is applied before TicketPrinter.print runs, even when the lookup fails.
        fillWebOrderItems(ticket) {
            TicketPrinter.print(ticket, ticketItems, receiptType, printKitchenReceipt)
        }
    }

    private fun toEndOfDay(dateTime: String): String {
        // Only a 10-character day gets the end-of-day time.
        return if (dateTime.length == 10) "$dateTime 23:59:59" else dateTime
    }

    private fun toStartOfDay(dateTime: String): String {
        // Only a 10-character day gets the start-of-day time.
        return if (dateTime.length == 10) "$dateTime 00:00:00" else dateTime
    }

    private fun getStringArray(): Array<String> {
        return lazyHelper.value
    }

    private fun handleResultCode(code: Int) {
        // Runs on the UI thread. The reload code reloads the list, and the print-next code prints
        // the first selected ticket's items.
        runOnUiThread {
            when (code) {
                getReloadCode() -> delayInit()
                getPrintCode() -> printTicket()
            }
        }
    }

    private fun getSentStateOrNull(): Int? {
        // Index 0 is all sources, which means no filter.
        return if (sentStateIndex > 0) sentStateIndex else null
    }
    var needLoad = false

    var ticketList: List<Ticket>? = null

    private var ticketItemsHashMap: HashMap<Long, List<SdkTicketItem>>? = null

    var orderSearchMode = false
        private set

    private var chooseOrderWm: ProductOrderAndItems? = null

    var searchkeyword: String? = null

    private var ticketUidToSend: Long = 0L

    private var scanQueryMode = false

    var showAfterUploadDialog = false

    var isFirstSearch = true
        private set

    var isReturnable = false

    val perPageCount: Int = 20


    fun onHelpClick(view: View?) {
        showFragment(HistoryOrderSettingFragment())
    }

    private fun isMiniappWxpayOrder(): Boolean {
        val order = webOrder
        // True only for a web order from the mini-app source paid with Wxpay, in any case.
        if (order != null && "ZIYING_MINIAPP" == order.orderSource) {
            return "Wxpay".equals(order.paymentMethod, ignoreCase = true)
        }
        return false
    }

    private fun isPresaleOrRestrictedTicket(ticket: Ticket): Boolean {
        return isPresaleOrder() || hasYuShouFullPay(ticket)
    }

    private fun isPlatformOrder(): Boolean {
        val order = webOrder
        return order != null && "ZIYING_PLATFORM" == order.orderSource
    }

    private fun isPresaleOrder(): Boolean {
        val order = webOrder
        return order != null && "ZIYING_YUSHOU" == order.orderSource
    }

    private fun hideLoadingThen(callback: () -> Unit) {
        runOnUiThread {
            hideLoading()
            callback()
        }
    }

    // Reloads the order list without a keyword, then hands the callback on
    private fun reloadOrdersThen(callback: () -> Unit) {
        // Switches to the UI thread, because callers answer from pool or network threads.
        runOnUiThread {
            searchOrders("", isLimitTimeSearch())
            forwardRunAsync(this@HistoryOrderActivityNew, callback)
        }
    }

    private fun getFirstTicketUid(): Long {
        // Reads ticketList, not selectedTickets; 0 when it is null or empty.
        return ticketList?.firstOrNull()?.sdkTicket?.uid ?: 0L
    }

    private fun pickPayment(payments: List<SdkTicketPayment>): SdkTicketPayment? {
        return findFirstEligiblePayment(payments)
    }

    /** Asks the online-pay server for each unresolved payment; all paid fills the order, else the trade number is typed by hand. */
    private class PayStatusCallback(
        private val activity: HistoryOrderActivityNew,
        private val payments: List<SdkTicketPayment>,
        private val ticket: Ticket
    ) : Runnable {
        private val results = ArrayList<SdkOnlinePayResult>()
        private val answered = AtomicInteger()

        override fun run() {
            for (payment in payments) {
                val payMethod = AppState.getCustomerPayMethod(payment.payMethodCode)
                val orderNo = payment.localOrderNo
                // A payment without a known pay method or local number counts as answered with no
                // result, so the count still reaches payments.size.
                if (payMethod == null || orderNo.isNullOrEmpty()) {
                    onAnswer(null)
                    continue
                }
                OnlinePayApi.queryPaymentStatusWithCallback(activity, orderNo, payMethod, 1, object : ApiCallback {
                    override fun success(apiRespondData: ApiRespondData<*>) {
                        onAnswer(if (apiRespondData.isSuccess) apiRespondData.result as? SdkOnlinePayResult else null)
                    }

                    override fun error(apiRespondData: ApiRespondData<*>?) {
                        onAnswer(null)
                    }
                })
            }
        }

        /**
         * Synchronized because answers can arrive on different threads. Example: with two
         * payments, one paid and one not, the second answer finds 1 result of 2 and opens manual
         * entry.
         */
        @Synchronized
        private fun onAnswer(result: SdkOnlinePayResult?) {
            // payStatus 1 is a payment the server saw through.
            if (result != null && result.payStatus == 1) {
                results.add(result)
            }
            if (answered.incrementAndGet() == payments.size) {
                activity.runOnUiThread {
                    activity.hideLoading()
                    if (results.size == payments.size) {
                        activity.fillOrderWithOnlineResults(ticket, null, results)
                    } else {
                        activity.showForceCompleteDialog(ticket)
                    }
                }
            }
        }
    }

    /** The server's copy of the ticket: one already reversed there is refused, else the reverse (1) or refund (0) goes on. */
    private class SubmitOperationCallback(
        private val activity: HistoryOrderActivityNew,
        private val ticketUid: Long,
        private val operateType: Int
    ) : Response.Listener<ApiRespondData<SdkTicketAdd>> {
        override fun onResponse(response: ApiRespondData<SdkTicketAdd>) {
            activity.hideLoading()
            if (!response.isSuccess) {
                activity.showToast(response.allErrorMessage)
                return
            }
            val serverTicket = response.result
            // A failed query only shows the message, and a server copy with the same uid that is
            // already reversed is refused.
            if (serverTicket != null && serverTicket.uid == ticketUid && serverTicket.reversed == 1) {
                activity.showToast(R.string.ticket_reversed_on_server)
                return
            }
            if (operateType == activity.maxItems) {
                activity.confirmReverse()
            } else {
                activity.goToReturnProduct()
            }
        }
    }

    /** Frees the tables of the group (their statuses are dropped), then reloads the list and hands on. */
    private class ReleaseTableCallback(
        private val activity: HistoryOrderActivityNew,
        private val tableStatus: TableStatus,
        private val onFinish: () -> Unit
    ) : Runnable {
        override fun run() {
            val dao = TableStatusDao.getInstance()
            val uids = dao.query("groupUid=?", arrayOf(tableStatus.groupUid.toString())).map { it.uid }
            // When the group has no status rows, the table's own status is deleted instead.
            dao.deleteByUids(if (uids.isEmpty()) listOf(tableStatus.uid) else uids)
            activity.runOnUiThread { activity.hideLoading() }
            activity.reloadOrdersThen(onFinish)
        }
    }

    /** The host's answer to restoring a table group: the list reloads on success, the reason shows on failure. */
    private class RestoreTableCallback(
        private val activity: HistoryOrderActivityNew,
        private val tableGroupId: Long
    ) : NotifyCallback {
        override fun onNotify(notifyInformation: NotifyInformation) {
            if (notifyInformation.notifyType != NotifyType.NOTIFY_ACTION) return
            activity.runOnUiThread {
                activity.dismissLoading()
                if (notifyInformation.code == 0) {
                    activity.showToast(R.string.restore_table_success)
                    // A restored group pulls its tickets from the server and then redraws the
                    // list.
                    activity.pullTableTicketsFromServer(tableGroupId) { activity.refreshList() }
                } else {
                    activity.showToast(notifyInformation.msg ?: activity.getString(R.string.restore_table_fail))
                }
            }
        }
    }

    /** The server took the tip: it is added to the ticket, kept locally and shown. */
    private class GratuityListener(
        private val activity: HistoryOrderActivityNew,
        private val sdkTicket: SdkTicket,
        private val gratuity: BigDecimal,
        private val ticket: Ticket,
        private val payments: List<SdkTicketPayment>,
        private val payMethodCode: Ref.IntRef
    ) : Response.Listener<ApiRespondData<Any>> {
        override fun onResponse(response: ApiRespondData<Any>) {
            activity.dismissLoading()
            if (!response.isSuccess) {
                activity.showWarning(response.allErrorMessage)
                return
            }
            // The tip is added to the existing tip (0 when none) and to the payment chosen in
            // requestGratuity; with no matching payment, the payments stay unchanged.
            sdkTicket.gratuity = (sdkTicket.gratuity ?: BigDecimal.ZERO).add(gratuity)
            payments.firstOrNull { it.payMethodCode == payMethodCode.element }?.let { it.amount = it.amount.add(gratuity) }
            TicketDao.getInstance().editTicket(ticket)
            activity.populateTicketDetail()
        }
    }

    /** Sales paid through Adyen: refunds go to the Adyen refund screen, reverses straight to the confirmation (no server status check). */
    private object AppointmentPaymentHelper {
        fun refund(activity: HistoryOrderActivityNew, ticket: Ticket, cashier: SdkCashier?) = activity.goToReturnProduct()

        fun reverse(activity: HistoryOrderActivityNew, ticket: Ticket, cashier: SdkCashier?) = activity.confirmReverse()
    }

    /**
     * Draws one order row per cursor row and highlights the picked position. invoiceExistMap holds
     * source categories by ticket uid from setSourceCategories, and ticketStatusHashMap holds
     * upload states from TicketUploadEvent.
     */
    inner class OrderCursorAdapter(context: Context, c: Cursor, autoRequery: Boolean) : CursorAdapter(context, c, autoRequery) {

        private var ticketStatusHashMap: HashMap<Long, Int>? = null
        private var checkPosition = -1
        private val invoiceExistMap = HashMap<Long, Int>()
        private lateinit var inflater: LayoutInflater

        fun setSourceCategories(sourceCategories: Map<Long, Int>) {
            invoiceExistMap.clear()
            invoiceExistMap.putAll(sourceCategories)
            notifyDataSetChanged()
        }


        init {
            inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        fun selectPosition(selectedPosition: Int) {
            // The highlight is matched against cursor positions in bindView.
            this.checkPosition = selectedPosition
            notifyDataSetChanged()
            AppLog.i("OrderAdapter setSelectedPosition = $selectedPosition")
        }

        fun setTicketStatusMap(ticketStatusMap: HashMap<Long, Int>) {
            this.ticketStatusHashMap = ticketStatusMap
            notifyDataSetChanged()
        }

        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
            val view = inflater.inflate(R.layout.adapter_history_order_new, parent, false)
            val holder = Holder(view)
            view.tag = holder
            return view
        }

        override fun bindView(view: View, context: Context, cursor: Cursor) {
            val holder = view.tag as Holder
            holder.bindCursor(cursor)
            view.isActivated = checkPosition == cursor.position
        }

        inner class Holder(rootView: View) {
            private var snTv = rootView.findViewById<View>(R.id.sn_tv) as TextView
            private var flagTv = rootView.findViewById<View>(R.id.flag_tv) as TextView
            private var flagTv2 = rootView.findViewById<View>(R.id.flag_tv2) as TextView
            private var flagTv3 = rootView.findViewById<View>(R.id.flag_tv3) as TextView
            private var notUploadedTv = rootView.findViewById<View>(R.id.not_uploaded_tv) as TextView
            private var markNoTv = rootView.findViewById<View>(R.id.mark_no_tv) as TextView
            private val petNameTv = rootView.findViewById<View>(R.id.pet_name_tv) as TextView
            private var amountTv = rootView.findViewById<View>(R.id.amount_tv) as TextView
            private val invoiceUploadedTv = rootView.findViewById<View>(R.id.invoice_uploaded_tv) as TextView
            private val orderSourceTv = rootView.findViewById<View>(R.id.order_source_tv) as TextView


            fun bindCursor(cursor: Cursor) {
                // Fills one row from the cursor columns. The source tag tries the row uid, then
                // its sellTicketUid, then the fallback from the web order fields.
                snTv.text = cursor.getString(cursor.getColumnIndex("sn"))
                orderSourceTv.visibility = View.GONE
                if (FeatureSwitch.isOrderSourceTagEnabled()) {
                    val idIndex = cursor.getColumnIndex("_id")
                    if (idIndex >= 0) {
                        val ticketUid = cursor.getLong(idIndex)
                        val exactMatchIndex = cursor.getColumnIndex("sellTicketUid")
                        val exactMatchUid = if (exactMatchIndex >= 0 && !cursor.isNull(exactMatchIndex)) cursor.getLong(exactMatchIndex) else 0L
                        var categoryCode =
                            invoiceExistMap[ticketUid] ?: invoiceExistMap[exactMatchUid]
                        if (categoryCode == null) {
                            categoryCode = resolveFallbackCategoryCode(cursor)
                        }
                        categoryCode?.let { showOrderSourceTag(it) }
                    }
                }

                var mBindTables: List<SdkRestaurantTable>? = null
                if (FeatureSwitch.isTableModeEnabled()) {
                    val tablesJson = cursor.getString(cursor.getColumnIndex("tables"))
                    if (!tablesJson.isNullOrEmpty()) {
                        val type = object : TypeToken<List<SdkRestaurantTable>>() {}.type
                        mBindTables = JsonUtil.getGson().fromJson(tablesJson, type)
                    }
                }
                val mark = cursor.getString(cursor.getColumnIndex("markNo"))
                when {
                    // A single bound table shows its full name; otherwise the mark number shows
                    // unless it is hidden.
                    mBindTables != null && mBindTables.size == 1 -> {
                        markNoTv.text = mBindTables[0].tableFullName
                        markNoTv.visibility = View.VISIBLE
                    }

                    mark != null && mark.isNotEmpty() && !FeatureSwitch.isMarkNoHidden() -> {
                        markNoTv.text = mark
                        markNoTv.visibility = View.VISIBLE
                    }
                    else -> {
                        markNoTv.text = ""
                        markNoTv.visibility = View.GONE
                    }
                }

                amountTv.text = CurrencyConfig.symbol + NumberUtil2.formatAmount(
                    cursor.getDouble(
                        cursor.getColumnIndex(
                            "totalAmount"
                        )
                    )
                )

                // Refund states 1 and 3 show the refund flag, and reversed 1 shows the reversed
                // flag.
                val refund = cursor.getInt(cursor.getColumnIndex("refund"))
                if (refund == 1 || refund == 3) {
                    flagTv.visibility = View.VISIBLE
                } else {
                    flagTv.visibility = View.GONE
                }
                val reverse = cursor.getInt(cursor.getColumnIndex("reversed"))
                if (reverse == 1) {
                    flagTv2.visibility = View.VISIBLE
                } else {
                    flagTv2.visibility = View.GONE
                }


                //上传状态和冲正状态
                var sentState: Int? = null
                if (ticketStatusHashMap != null) {
                    sentState = ticketStatusHashMap!![cursor.getLong(cursor.getColumnIndex("_id"))]
                }
                // The upload state from the event map wins, else the sentState column is used. 15
                // shows the exception flag; 0, 2 and 4 hide the not-uploaded text, and any other
                // state shows it.
                if (sentState == null) {
                    sentState = cursor.getInt(cursor.getColumnIndex("sentState"))
                }
                if (sentState == 15) {
                    flagTv3.visibility = View.VISIBLE
                } else {
                    flagTv3.visibility = View.GONE
                    when (sentState) {
                        0, 2, 4 -> notUploadedTv.visibility = View.GONE
                        else -> notUploadedTv.visibility = View.VISIBLE
                    }

                }

                //开启电子发票和已接电子发票,发票上传显示
                if (InvoiceService.isEnabled()){
                    // The invoice tag costs database counts per drawn row, through
                    // forwardComputeUid.
                    val ticketUid = cursor.getLong(cursor.getColumnIndex("_id"))
                    val code = forwardComputeUid(this@HistoryOrderActivityNew, ticketUid)
                    if (code > 0) {
                        invoiceUploadedTv.visibility = View.VISIBLE
                    } else {
                        invoiceUploadedTv.visibility = View.GONE
                    }
                }else{
                    invoiceUploadedTv.visibility = View.GONE
                }
            }

            // Takes the category from the original web source, else from the stored web order, else 1
            private fun resolveFallbackCategoryCode(cursor: Cursor): Int? {
                // A non-null mapping of the original web source wins. Otherwise a non-blank web
                // order number maps the stored takeout order's source, where a null mapping shows
                // no tag. Without either, category 1 is used.
                val webOriginalIndex = cursor.getColumnIndex("webOriginalOrderSource")
                if (webOriginalIndex >= 0 && !cursor.isNull(webOriginalIndex)) {
                    val mappedCode = SourceCategoryUtil.toSourceCategory(cursor.getString(webOriginalIndex))
                    if (mappedCode != null) {
                        return mappedCode.toInt()
                    }
                }
                val webOrderNoIndex = cursor.getColumnIndex("webOrderNo")
                if (webOrderNoIndex >= 0 && !cursor.isNull(webOrderNoIndex) && cursor.getString(webOrderNoIndex).isNotBlank()) {
                    val webOrderSource = TakeoutOrderDao.getInstance()
                        .findByOrderNo(cursor.getString(webOrderNoIndex))?.orderSource
                    return SourceCategoryUtil.toSourceCategory(webOrderSource)?.toInt()
                }
                return 1
            }

            private fun showOrderSourceTag(categoryCode: Int) {
                // Tag text and colors come from SourceCategoryUtil, on a background with corner
                // radius 2.
                orderSourceTv.text = SourceCategoryUtil.getLabel(categoryCode)
                orderSourceTv.setTextColor(SourceCategoryUtil.getTextColor(categoryCode))
                orderSourceTv.background = GradientDrawable().apply {
                    cornerRadius = 2f
                    setColor(SourceCategoryUtil.getBackgroundColor(categoryCode))
                }
                orderSourceTv.visibility = View.VISIBLE
            }
        }
    }
    /**
     * Lists the items of the sale ticket, the first in selectedTickets, with the quantity already
     * returned by the refund tickets after it.
     */
    inner class ProductAdapter : BaseAdapter() {
        private var items: List<SdkTicketItem>
        private var refundQtyMap: LongSparseArray<BigDecimal>

        init {
            val ticketItems = ticketItemsMap!!
            items = ticketItems[selectedTickets!![0].sdkTicket.uid]!! as List<SdkTicketItem>
            refundQtyMap = LongSparseArray(items.size)

            // Every ticket after the first one adds its item quantities to the refunded amount
            var mainTicket = true
            for (ticketVo in selectedTickets!!) {
                if (!mainTicket) {
                    val ticketItems = ticketItemsMap!!
                    val returnTicketItems = ticketItems[ticketVo.sdkTicket.uid]
                    if (returnTicketItems != null) {
                        for (retItem in returnTicketItems) {
                            // Returned quantities are summed by original item uid, or by product
                            // uid when the item has no original; two refunds of 1 each for the
                            // same item give 2.
                            var parentUid = retItem.originalTicketItemUid
                            if (retItem.originalTicketItemUid == 0L) {
                                parentUid = retItem.sdkProduct.uid
                            }
                            if (refundQtyMap[parentUid] == null) {
                                refundQtyMap.put(parentUid, retItem.quantity)
                            } else {
                                refundQtyMap.put(parentUid, refundQtyMap[parentUid].add(retItem.quantity))
                            }
                        }
                    }
                }
                mainTicket = false
            }
        }

        override fun getCount(): Int {
            AppLog.i("ProductAdapter getCount = " + items.size)
            return items.size
        }

        override fun getItem(position: Int): Any {
            val item = items[position]
            return item
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: Holder
            val retView: View
            if (convertView == null) {
                val itemBinding = AdapterCustomerHistoryProductNewBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                holder = Holder(itemBinding)
                retView = itemBinding.root
                retView.tag = holder
            } else {
                holder = convertView.tag as Holder
                retView = convertView
            }

            val item = items[position]
            AppLog.i("ProductAdapter item = $item")
            // Rebinding is skipped when the recycled holder already shows an equal item.
            if (holder.boundItem == null || holder.boundItem != item) {
                holder.bind(item, position)
            }

            return retView
        }

        private inner class Holder constructor(viewBinding: AdapterCustomerHistoryProductNewBinding) {
            private val viewBinding: AdapterCustomerHistoryProductNewBinding
            var boundItem: SdkTicketItem? = null
                private set

            init {
                this.viewBinding = viewBinding
            }

            fun bind(item: SdkTicketItem, position: Int) {
                val product = item.sdkProduct

                if (product != null) {
                    viewBinding.nameTv.text = ProductNameUtil.getNameWithArticle(product)
                } else {
                    viewBinding.nameTv.text = item.name
                }

                viewBinding.numTv.text = (position + 1).toString()

                val guidersSb = StringBuilder(32)
                // Sale guiders are used when present, else guiders. Entries with uid 0 are
                // skipped, and the trailing comma is removed.
                if (item.sdkSaleGuiders != null && item.sdkSaleGuiders.isNotEmpty()) {
                    for (guider in item.sdkSaleGuiders) {
                        if (guider.guiderUid != 0L) {
                            guidersSb.append(guider.guiderName).append(",")
                        }
                    }
                } else if (item.sdkGuiders != null && item.sdkGuiders.isNotEmpty()) {
                    for (guider in item.sdkGuiders) {
                        if (guider.uid != 0L) {
                            guidersSb.append(guider.name).append(",")
                        }
                    }
                }

                if (guidersSb.isNotEmpty()) {
                    guidersSb.deleteCharAt(guidersSb.length - 1)
                }

                viewBinding.itemGuiderTv.text = guidersSb.toString()

                val qtyTv = viewBinding.root.findViewById<View>(R.id.qty_tv) as TextView
                qtyTv.text = TextUtil.formatItemQuantity(item)

                //退货数量
                val retQtyTv = viewBinding.root.findViewById<TextView>(R.id.refund_qty_tv)
                // Quantities returned under the item uid and under its product uid are added
                // together, as the refund map holds both kinds of keys.
                val itemUidRefundQty = refundQtyMap[item.uid] ?: BigDecimal.ZERO
                val productUidRefundQty = refundQtyMap[item.sdkProduct.uid] ?: BigDecimal.ZERO
                val refundQty = itemUidRefundQty.add(productUidRefundQty)
                if (refundQty.signum() <= 0) {
                    retQtyTv.text = ""
                    retQtyTv.visibility = View.GONE
                } else {
                    retQtyTv.text = getString(R.string.refund_str) + TextUtil.formatProductQuantity(product, refundQty)
                    retQtyTv.visibility = View.VISIBLE
                }

                //单价
                viewBinding.priceTv.text = NumberUtil2.formatAmount(item.sellPrice)
                //合计
                viewBinding.subtotalTv.text = NumberUtil2.formatAmount(item.totalAmount)
                //标签
                TicketTagLabels.bindTags(viewBinding.tagPl, this@HistoryOrderActivityNew, item)
                boundItem = item
            }
        }
    }
}
