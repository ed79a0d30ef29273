package cn.valririo.www.valririo_pos_android_new.activity.history

import analytics.AnalyticsReporter
import android.text.TextUtils
import android.view.View
import app.belrero.RefundApi
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import app.checkout.CheckoutOrder
import app.checkout.SellingManager
import cn.valririo.www.fjInvoice.FjInvoiceUtil
import cn.valririo.www.fjInvoice.VSDCApiProxy
import cn.valririo.www.hardware.printer.PrintJobBuilder
import cn.valririo.www.mo.Ticket
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.ProgressHelper
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkTicketAdd
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.SelfserviceExtData
import com.google.gson.reflect.TypeToken
import app.pendingorder2.PendingOrderItemDao
import app.db.TicketDao
import app.db.TicketExtPrintInfo
import onlinepay.OnlinePayQueryManager
import app.overseas.OverseasPayUtil
import app.pendingorder.ChainPrintHelper
import refund.RefundPaymentNotifier
import restore.TicketRestoreHelper
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicInteger

class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {
    companion object {
        val firstMode: Int = 0
        val secondMode: Int = 1
    }
    private val paymentCheckedMap = HashMap<SdkTicketPayment, Boolean>()
    private val ticketTable = TicketDao.getInstance()
    private var ticketItemsMap: HashMap<Long, List<SdkTicketItem>>? = null
    private var hasPendingReload = false
    private var receiptPrinter: ProgressHelper? = null
    private val maxItems: Int = 0
    private var firstLoad = true
    private var cursorAdapter: OrderAdapter? = null
    private var pendingTicket: Ticket? = null
    private var selectedTickets: List<Ticket>? = null
    private var selectedPosition = -1
    private var pageIndex2 = 0
    /**
     * 当前机型是否使用特殊 POS 支付渠道
     */
    private fun isSpecialPosPayChannel(): Boolean {
        // posType is matched against these exact, case-sensitive values. Any other value depends
        // only on the overseas/Landi check.
        return "landiERP" == AppConfig.posType
                || "sunmi" == AppConfig.posType
                || "fuiou" == AppConfig.posType
                || "sunmiDx" == AppConfig.posType
                || "sunmiT1mini" == AppConfig.posType
                || "sunmiSx" == AppConfig.posType
                || "worldpay" == AppConfig.posType
                || "chinaums" == AppConfig.posType
                || "chinaumsSunmiDx" == AppConfig.posType
                || "centerm" == AppConfig.posType
                || "tyro" == AppConfig.posType
                || OverseasPayUtil.isOverseasOrLandiMode()
    }

    /**
     * Non-positive uids skip the backend query and load the detail locally.
     */
    private fun reverseTicket2(ticketUid: Long) {

        if (ticketUid <= 0) {
            this.loadTicketDetail(ticketUid)
            return
        }


        // 1. 查询本地小票
        val localTicket = ticketTable.queryTickets(
            "uid=?",
            arrayOf(ticketUid.toString())
        ).firstOrNull()

        // Runs before the request; every exit path below calls hideLoading to undo the loading
        // state.
        prepareRequest()
        // 2. 查询后台小票详情
        RefundApi
            .queryTicketDetailsByUid(
                AppState.valririoAccount.userId,
                ticketUid
            )
            .onSuccess { ret ->
                val responseTicket = ret.result

                // Treated as failure: an unsuccessful call, a result that is not an SdkTicketAdd,
                // or a uid of zero or less. Only an unsuccessful call shows the server's message;
                // the other two show data_error.
                if (!ret.isSuccess || responseTicket !is SdkTicketAdd || responseTicket.uid <= 0) {
                    this.hideLoading()
                    if (!ret.isSuccess) {
                        this.showToast(ret.allErrorMessage)
                    }else {
                        this.showToastRes(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.data_error)
                    }
                    return@onSuccess
                }

                // 3. 回写小票
                TicketRestoreHelper.restoreTicket(
                    this.getBaseActivity(),
                    responseTicket,
                    this.getTicketUid(),
                    localTicket != null
                ) {

                    // Both the requested uid and the uid the server returned are removed, since
                    // the two may differ.
                    this.getTradeNoMap().remove(ticketUid)
                    this.getTradeNoMap().remove(responseTicket.uid)
                    this.hideLoading()
                    this.handleRestoredTicket(responseTicket.uid)
                }
            }
            .onError { error ->
                this.hideLoading()
                // A null error has no message to show, so the generic network warning is used.
                if (error == null) {
                    this.showToastRes(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.net_error_warning)
                } else {
                    this.showToast(error.message)
                }
            }
    }


    /**
     * Only the first selected ticket is sent for an invoice copy. When invoicing is disabled, the
     * receipt is printed instead.
     */
    private fun copyTaxInvoice() {
        if (FjInvoiceUtil.isInvoiceEnabled()) {
            showLoading("Tax copying")
            val firstTicket = selectedTickets!![0]
            val uid = selectedTickets!![0].sdkTicket.uid
            // Refund values 1 and 3 are both sent as a refund invoice.
            val isRefund: Boolean = if (firstTicket.sdkTicket.refund == 1 || firstTicket.sdkTicket.refund == 3) {
                true
            } else {
                false
            }
            FjInvoiceUtil.copyInvoice(firstTicket, ticketItemsMap!![uid], isRefund, object : VSDCApiProxy.ProxyCallback {
                override fun failed(e: Exception) {

                    // The proxy callback may arrive off the UI thread, so all view work is posted
                    // to it.
                    runOnUiThread {
                        this@HistoryOrderActivityNew.hideLoading()
                        if (TextUtils.isEmpty(e.message)) {
                            this@HistoryOrderActivityNew.showToast("Invoice copy fail!")
                        } else {
                            this@HistoryOrderActivityNew.showToast(e.message)
                        }

                        this@HistoryOrderActivityNew.refreshOrderList()
                    }
                }

                override fun success(retMsg: Any) {
                    runOnUiThread {
                        this@HistoryOrderActivityNew.hideLoading()
                        // The success path expects retMsg to be an InvoiceBodyResponse.
                        val invoiceBodyResponse: VSDCApiProxy.InvoiceBodyResponse = retMsg as VSDCApiProxy.InvoiceBodyResponse
                        // Only the exact text "Success" counts. The journal and verification URL
                        // are then attached to the ticket for printing.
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

                        // The list is refreshed after both outcomes.
                        this@HistoryOrderActivityNew.refreshOrderList()
                    }
                }

            })
        } else {
            this.printReceipt()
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

        // With no valid uid, onFinish still runs, once, through resetSearchThen.
        if (validUids.isEmpty()) {
            this.resetSearchThen(onFinish)
            return
        }

        // 2. 待处理数量计数
        val handledCount = AtomicInteger(validUids.size)

        // 3. 单个请求完成后的处理逻辑
        val onItemDone: () -> Unit = {
            if (handledCount.decrementAndGet() == 0) {
                this.resetSearchThen(onFinish)
            }
        }

        // 4. 批量请求后台小票详情
        val loginUserId = AppState.valririoAccount.userId

        validUids.forEach { remoteUid ->
            RefundApi
                .queryTicketDetailsByUid(loginUserId, remoteUid)
                .onSuccess {
                    onItemDone()
                }
                .onError {
                    onItemDone()
                }
        }
    }

    /**
     * The trace id comes from the deposit uid, so this failure groups with the refund events for
     * the same deposit.
     */
    private fun reportDepositQueryFailure(depositUid: Long, action: String, errorType: String?, errorMessage: String) {
        AnalyticsReporter.report(
            buildDepositTraceId(depositUid),
            "EvvoVelDepositQueryFailure",
            "history_reverse",
            "result",
            "failed",
            AnalyticsReporter.builder()
                .depositUid(depositUid)
                .ticketUid(this.getFirstTicketUid())
                .stage(action)
                .error(errorType, errorMessage),
            "query deposit for order reverse failed"
        )
    }

    /**
     * Returns the first payment in list order that is not already marked true in paymentCheckedMap
     * and is an online, face, open, blind-box prepayment, Adyen, queryable or card payment.
     * Returns null if none match. A payment marked false is still eligible.
     */
    private fun findFirstEligiblePayment(payments: List<SdkTicketPayment>): SdkTicketPayment? {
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
        val showInvoice = CheckoutOrder
            .needsInvoice(ticket.orderSource)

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
                        resetFilters()
                    }

                    1 -> {
                        if (!forwardCheckCanReverse()) {
                            refreshOrderAdapter()
                        }
                    }

                    2 -> updatePaymentState()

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
                        // Expects this ticket's items to be loaded into ticketItemsMap already;
                        // `!!` throws if they are not.
                        val depositQuantities = ticketItemsMap!![ticket.sdkTicket.uid]!!

                        val productList = depositQuantities
                            .map { item ->
                                val product = SellingManager.fromTicketItem(item)

                                // 火锅底料保留原来逻辑
                                if (StringUtil.isNotEmpty(item.selfServiceOrderExtData)) {
                                    val type = object : TypeToken<SelfserviceExtData?>() {}.type
                                    val selfserviceExtData: SelfserviceExtData = JsonUtil.getInstance()
                                        .fromJson(item.selfServiceOrderExtData, type)

                                    if (selfserviceExtData.isHotpotBaseProduct) {
                                        // The hotpot flag and type are set only when the product
                                        // name does not already contain the hotpot type.
                                        if (!product.sdkProduct.name.contains(selfserviceExtData.hotpotType)) {
                                            product.isHotpotBase = true
                                            product.hotpotType = selfserviceExtData.hotpotType
                                        }
                                    }
                                }

                                product
                            }

                        // In batch mode, every product is stamped with the ticket uid as its batch
                        // uid before the chain print.
                        if (AppConfig.batchPrintFlag > 0) {
                            for (product in productList) {
                                product.orderBatchUid = ticket.sdkTicket.uid
                            }
                            ChainPrintHelper.printBatch(ticket, productList)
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
        val eventCode = "EvvoVelDepositOrderRefund"

        val builder = AnalyticsReporter.builder()
            .depositUid(depositUid)
            .ticketUid(this.getFirstTicketUid())
            .paymentId(paymentId)
            .amount(amount)

        // fullRefund is added only when known, and failureStage only when non-empty.
        fullRefund?.let { builder.fullRefund(it) }

        if (!failureStage.isNullOrEmpty()) {
            builder.failureStage(failureStage)
        }

        // The error is attached whenever a message exists, even if failureStage is null or empty.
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
}
