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
import cn.valririo.www.util.ProgressHelper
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

class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {

    private val ticketTable: TicketDao = TicketDao.getInstance()
    private val ticketItemTable: TicketItemTable = TicketItemTable.getInstance()
    private var remark: String? = null
    private var receiptPrinter: ProgressHelper? = null
    private var hasPendingOrder = false
    private var orderNo: String? = null
    private var cancelSucceeded = false
    private var isRefunding = false
    private var isReversing = false
    private var isPrinting = false
    private var isLoadingMore = false
    private var needReload = false
    private var isPaying = false
    private var isFirstLoad = true
    private var binding: ActivityHistoryOrderNewBinding? = null
    private var pendingRefundItem: SdkTicketAdd? = null
    private var ticketCursor: Cursor? = null
    private var queryCursor: Cursor? = null
    private var hasPendingTicketCount = 0
    private var pageIndex2 = 0
    private var tickets: List<Ticket>? = null
    private var ticketItemsMap: HashMap<Long, List<SdkTicketItem>>? = null
    private var outerCoupons: List<UseOuterCoupon>? = null
    private var cursorAdapter: OrderAdapter? = null
    private var itemAdapter: TicketItemAdapter? = null
    private var anchorView: View? = null
    private var isSearching: Boolean = false
    private var isSyncing = false
    private var autoConfirm = true
    private var appointment: Appointment? = null
    private val appointmentCallback = object : ApiCallback {
        override fun error(respondData: ApiRespondData<*>?) {
            dismissLoading()
            showToast("" + respondData!!.allErrorMessage)
            setListLoaded(false)
        }

        override fun success(respondData: ApiRespondData<*>) {
            dismissLoading()
            // Only a successful response of request type 4 marks the appointment with status -1
            // and saves it. Any other success only clears the loaded flag. The appointment must be
            // set before such a response arrives.
            if (respondData.isSuccess && respondData.requestType == 4) {
                appointment!!.status = -1
                AppointmentDao.getInstance().update(appointment)
                if (!shouldSkipRefresh()) {
                    forwardRefreshAfterPay()
                }
            } else {
                // Clearing the loaded flag lets item clicks through again, because
                // itemClickListener ignores taps while isListLoaded() is true.
                setListLoaded(false)
            }
        }
    }

    private var pendingTableStatus: Int? = null

    private fun showForceCompleteDialog(payResult: PayResultData) {
        // The payment message falls back to the default unconfirmed text when empty. A line about
        // the "强制完成" button is always appended after a newline.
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
                // Force completion acts on the first ticket in the list and tags its remark before
                // forwarding the payment result. For example, remark "A" becomes "A， 人工确认", and a
                // null remark becomes "人工确认".
                val ticket = getTicketList()!![0]
                if (ticket.remark != null) {
                    ticket.remark = "${ticket.remark}， 人工确认"
                } else {
                    ticket.remark = "人工确认"
                }
                forwardPaymentResult(this@HistoryOrderActivityNew, ticket, payResult, null)
            }

            override fun onCancel() {}

            override fun onDismiss() {}
        })
        dialog.show(baseActivity)
    }

    private fun pullTableTicketsFromServer(groupUid: Long, onFinish: () -> Unit) {
        // When offline, the server pull is skipped and onFinish goes through resetFilters instead.
        if (!ErrorMessages.isNetworkAvailable()) {
            val logger = AppLogger.getInstance()
            val message = "复台后拉取桌台单据: 网络离线，跳过同步"
            logger.debug(message)
            resetFilters(onFinish)
            return
        }
        RefundApi.queryTableTicketAdds(groupUid)
            .setListener(object : Response.Listener<ApiRespondData<Array<SdkTicketAdd>>> {
                override fun onResponse(response: ApiRespondData<Array<SdkTicketAdd>>) {
                    if (response.isSuccess) {
                        forwardTableTicketAdds(this@HistoryOrderActivityNew, response.result, groupUid, onFinish)
                    } else {
                        val logger = AppLogger.getInstance()
                        val message = "复台后拉取桌台单据失败：" + response.allErrorMessage
                        logger.error(message)
                        forwardRunCallback(this@HistoryOrderActivityNew, onFinish)
                    }
                }
            })
            .setErrorListener(object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    val logger = AppLogger.getInstance()
                    val prefix = "复台后拉取桌台单据网络错误："
                    val errMsg = error?.message ?: "unknown"
                    logger.error(prefix + errMsg)
                    forwardRunCallback(this@HistoryOrderActivityNew, onFinish)
                }
            })
    }

    private fun refundByOrderNo(orderNo: String?): Boolean {
        // An empty or null order number sends nothing and returns false. True means the refund
        // request was sent while the loading view is showing.
        if (TextUtils.isEmpty(orderNo)) {
            return false
        }
        // The pending payment is cleared before the refund request goes out.
        pendingPayment = null
        showLoading()
        val tag = tagPrefix + "orderService/orderRefund"
        RefundApi.refundOrder(orderNo, tag)
        addPendingTag(tag)
        return true
    }

    private fun queryAdyenStatus(
        context: Context,
        logTag: String,
        ticket: Ticket,
        paymentItem: SdkTicketPayment,
        localOrderNo: String
    ) {
        AppLogger.getInstance().debug(logTag, "Adyen queryAdyenStatus localOrderNo：", localOrderNo)
        showLoadingMessage(R.string.query_pay_result)
        PaymentCodeUtil.queryAdyenOrder(localOrderNo).setListener(object : Response.Listener<ApiRespondData<AdyenOrderDO>> {
            override fun onResponse(response: ApiRespondData<AdyenOrderDO>) {
                val respData = response
                if (respData.isSuccess) {
                    AppLogger.getInstance().detail(logTag, "Adyen queryAdyenStatus success：", respData.raw)
                    val orderDO: AdyenOrderDO = respData.result
                    // finish 1 leads to the refund, and 2 to a ticket update. Any other value,
                    // like a failed response, is shown as an already cancelled payment.
                    if (orderDO.finish == 1) {
                        forwardAdyenRefund(this@HistoryOrderActivityNew, ticket, paymentItem, orderDO)
                    } else {
                        if (orderDO.finish == 2) {
                            forwardTicketUpdate(this@HistoryOrderActivityNew, ticket)
                        } else {
                            forwardShowMessage(this@HistoryOrderActivityNew, ticket, context.getString(R.string.pay_cancel_already), false)
                        }
                    }
                } else {
                    AppLogger.getInstance().detail(logTag, "Adyen queryAdyenStatus fail, localOrderNo= ", localOrderNo, ", " + respData.raw)
                    forwardShowMessage(this@HistoryOrderActivityNew, ticket, context.getString(R.string.pay_cancel_already), false)
                }
                // Loading is dismissed after every branch, both here and in the error listener.
                this@HistoryOrderActivityNew.dismissLoading()
            }
        }).setErrorListener(object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                // Timeouts and other Volley errors are only logged differently. Both show the same
                // error string to the user.
                if (error is TimeoutError) {
                    AppLogger.getInstance().info(getTitleText(this@HistoryOrderActivityNew), "Adyen queryAfterCancel TimeoutError, localOrderNo= ", localOrderNo)
                } else {
                    AppLogger.getInstance().info(getTitleText(this@HistoryOrderActivityNew), "Adyen queryAfterCancel VolleyError, localOrderNo= ", localOrderNo)
                }
                forwardShowMessage(this@HistoryOrderActivityNew, ticket, ApiRespondData.getVolleyErrorString(error), false)
                this@HistoryOrderActivityNew.dismissLoading()
            }
        })
    }

    private fun releaseTableGroup(onFinish: () -> Unit) {
        val tableStatus: TableStatus? = restaurantTable?.tableStatus
        // Only a table whose group uid is above 0 is released, and that release runs on the thread
        // pool behind a loading view. Otherwise onFinish goes straight through resetFilters.
        if (tableStatus != null && tableStatus.groupUid > 0L) {
            showLoading()
            val callback = ReleaseTableCallback(this, tableStatus, onFinish)
            ThreadPool.getInstance().execute(callback)
            return
        }
        resetFilters(onFinish)
    }

    private fun restoreTable() {
        // A validation error shows a toast and stops before any confirmation dialog appears.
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
                // Restoring uses the group uid of the first ticket in the list.
                val ticket = getTicketList()!![0]
                forwardVoidAction(this@HistoryOrderActivityNew, ticket.ticketGroupUid)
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
    }

    /**
     * This map is created with an initial capacity of 3.
     */
    private val paymentCheckedMap: HashMap<SdkTicketPayment, Boolean> = HashMap(3)
    private var pendingPayment: SdkTicketPayment? = null
    private var checkedFlag = false
    private var pendingTicket: Ticket? = null
    private var cashier2: SdkCashier? = null
    private var hasPendingReload = false
    private var currencySymbol: String? = null
    private var selectedPosition = -1
    private var depositTicketUids: List<Long>? = null
    private var customer: SdkCustomer? = null
    private var cashier: SdkCashier? = null
    private var webOrder: ProductOrderAndItems? = null
    private var restaurantTable: SdkRestaurantTable? = null
    private var ticketUid = 0L
    private var lastClickTime = 0L
    private var historyOrderQuery: HistoryOrderQuery? = null
    private var exceptionOrderMode = false
    private val orderRemarks: HashMap<Long, String> = HashMap()
    // Source filter labels: "all sources" followed by sources 1 to 7
    private val lazyHelper: Lazy<Array<String>> = lazy {
        arrayOf(getString(R.string.history_order_all_sources), SourceLabelUtil.getSourceLabel(1), SourceLabelUtil.getSourceLabel(2), SourceLabelUtil.getSourceLabel(3), SourceLabelUtil.getSourceLabel(4), SourceLabelUtil.getSourceLabel(5), SourceLabelUtil.getSourceLabel(6), SourceLabelUtil.getSourceLabel(7))
    }
    private val itemClickListener = AdapterView.OnItemClickListener { _, _, i, l ->
        if (isListLoaded()) {
            AppLogger.getInstance().info("反结账过程中点击历史单据，不响应")
        } else {
            AppLog.i("onItemClickListener position = $i")
            AppLogger.getInstance().info(getTitleText(this@HistoryOrderActivityNew), " onItemClickListener position = $i")
            val cursor = getCursor(this@HistoryOrderActivityNew)!!
            val count = cursor.count
            // Taps outside the cursor's row range, or on an empty cursor, are ignored. The row id
            // picks the uploaded-ticket path or the local-ticket path.
            if (count > 0 && i < count) {
                setSelectedPosition(this@HistoryOrderActivityNew, i)
                getAdapter(this@HistoryOrderActivityNew)!!.selectPosition(i)
                if (isTicketUploaded(this@HistoryOrderActivityNew, l)) {
                    forwardSelectUploadedTicket(this@HistoryOrderActivityNew, l)
                } else {
                    forwardSelectTicket(this@HistoryOrderActivityNew, l)
                }
            }
        }
    }

    private val handledTicketUids: HashSet<Long> = HashSet()
    private val startPage = 1
}
