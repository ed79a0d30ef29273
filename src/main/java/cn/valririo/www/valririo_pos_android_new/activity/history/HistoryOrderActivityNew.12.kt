package cn.valririo.www.valririo_pos_android_new.activity.history

import android.database.Cursor
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import app.belrero.HangOrderHelper
import app.belrero.SalesDataService
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import config.AppConfig2
import app.checkout.CheckoutOrder
import app.checkout.SellingManager
import cn.valririo.www.hardware.printer.PrintJobBuilder
import cn.valririo.www.hardware.printer.SupportPrintType
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob
import cn.valririo.www.hardware.printer.oject.TicketPrinter
import cn.valririo.www.mo.CashierData
import cn.valririo.www.mo.KitchenOrder
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkThirdPartyPayment
import cn.valririo.www.mo.Ticket
import cn.valririo.www.mo.outerCoupon.UseOuterCoupon
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.CollectionUtils
import cn.valririo.www.util.ProgressHelper
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import logger.AppLogger
import printing.PrinterManager
import coupon.OuterCouponHelper
import app.db.CategoryDao
import app.db.PaymentStore
import logging.AppLog
import app.settings.ManagerHangReceipt
import app.settings.SaleStatistics

class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {

    private var cursorAdapter: OrderAdapter? = null

    // 临时保存第三方支付待处理的信息
    private var pendingPayment: SdkTicketPayment? = null
    // ViewBinding
    private lateinit var binding: ActivityHistoryOrderNewBinding

    private var cursor: Cursor? = null
    private var selectedTickets: List<Ticket>? = null
    private var ticketItemsMap: HashMap<Long, List<SdkTicketItem>>? = null
    private var customer: SdkCustomer? = null
    private var cashier: SdkCashier? = null
    private var webOrder: ProductOrderAndItems? = null
    private var outerCoupons: List<UseOuterCoupon>? = null
    private var hasPendingReload = false
    private val lazyHelper: Lazy<*>
    private var receiptPrinter: ProgressHelper? = null
    private var isSyncing = false
    private var isRefunding = false
    private val itemClickListener: AdapterView.OnItemClickListener

    /**
     * Prints the customer receipt, routes items to kitchen printers and records any third-party
     * payments. ticketItemsMap must already hold an entry for the ticket's uid, or the `!!` on
     * items below throws.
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
        // Each third-party payment is stamped with the ticket's sn before it is saved, so it is
        // stored against this ticket.
        if (thirdPartyPayments != null && thirdPartyPayments.size > 0) {
            for (payment in thirdPartyPayments) {
                payment.sn = selectTicket.sdkTicket.sn
                PaymentStore.getInstance().save(payment)
            }
        }
        CashierData.saveCashierData()
        val printerManager: PrinterManager = AppConfig2.printerManager
        if (AppConfig.autoPrintTicket) {
            printerManager.enqueue(TicketPrinter(selectTicket, products, 0, null))
        }
        val shopCode = AppConfig.shopCode
        if (!AppConfig.printerByUid) {
            val detailProducts = ArrayList<Product?>()
            val bigFontProducts = ArrayList<Product?>()
            val bigFontProducts2 = ArrayList<Product?>()
            val bigFontProducts3 = ArrayList<Product?>()
            // A product goes into every big-font list whose attribute is "y", but into
            // detailProducts at most once. Example: attribute2 = "y" and attribute4 = "y" puts it
            // in bigFontProducts and bigFontProducts3, and once in detailProducts.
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
            // Both type objects are created with index 1 and mutated by setIndex in each later
            // block. The index-1 block relies on the constructor value, so it must run before any
            // setIndex call.
            val kitchenTicketPrintJobSupportPrintType = SupportPrintType(
                KitchenTicketPrintJob::class.java,
                1L
            )
            val kitchenOrderSupportType = SupportPrintType(
                KitchenOrder::class.java,
                1L
            )

            // A group can go out twice, once as a kitchen order and once as a print job, when the
            // printer manager supports both types.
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
            // Here routing is by the printer uids stored on each product's categories, not by the
            // attribute flags.
            val categoryDao = CategoryDao.getInstance()

            // printer uid -> products to print on it
            val map = HashMap<Long, MutableList<Product?>>()

            // A product is added once per uid entry, summed over all its categories. The same uid
            // listed twice, or under two categories, adds the product twice to that printer's
            // list.
            for (p in products) {
                val syncCates = categoryDao.query(
                    "productUid=?",
                    arrayOf<String>("" + p!!.sdkProduct.uid)
                )
                if (syncCates.size > 0) {
                    for (syncCate in syncCates) {
                        val printerUids = syncCate.getPrinterUids()
                        if (printerUids != null && printerUids != "") {
                            // dropLastWhile removes the empty entry left by a trailing comma.
                            // Example: "3,7," gives [3, 7].
                            val printerUidsArray =
                                printerUids.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            for (uidString in printerUidsArray) {
                                val uid = uidString.toLong()
                                val products2 =
                                    map.getOrPut(uid) { ArrayList(5) }
                                products2.add(p)
                            }
                        }
                    }
                }
            }

            for (uid in map.keys) {
                val products2 = map.get(uid)
                if (products2 != null && products2.isNotEmpty()) {
                    // Only the first local printer whose uid matches is used (see the break). A
                    // uid with no matching local printer prints nothing.
                    for (localUserPrinter in AppState.localUserPrinters) {
                        if (localUserPrinter.userPrinter.uid != uid) {
                            continue
                        }
                        AppLog.i("localUserPrinter.getDeviceType() = " + localUserPrinter.deviceType)
                        // Device types 0 and 2 get a KitchenTicketPrintJob. Every other type goes
                        // through ManagerHangReceipt.
                        if (localUserPrinter.deviceType == 0 || localUserPrinter.deviceType == 2) {
                            val printJob = KitchenTicketPrintJob(selectTicket, products2, uid)
                            printJob.setReceiptStatus(0)
                            printerManager.submit(printJob, uid)
                        } else {
                            ManagerHangReceipt.printKitchenTicket(
                                selectTicket,
                                products2,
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
        // The receipt job is built last, after all kitchen routing is done.
        PrintJobBuilder.printReceipt(selectTicket, products, 0)
    }

    protected fun setupListView() {
        clearDetailViews()
        // Requires cursor to be non-null. Detail views are cleared before the new adapter is
        // bound.
        cursorAdapter = OrderAdapter(this, cursor!!, true)
        cursorAdapter!!.setSourceCategories(receiptPrinter?.getUnprintedCounts() ?: emptyMap())
        binding.orderLv.adapter = cursorAdapter
        binding.orderLv.onItemClickListener = itemClickListener
        if (cursor!!.count > 0) {
            AppLogger.getInstance().log(tag, "performItemClick 第一单")
            ClickGuard.reset()
            // Reads _id at the cursor's current position, which is taken to be the row shown at
            // position 0.
            val first_id = cursor!!.getLong(cursor!!.getColumnIndex("_id"))
            // The first order is auto-selected after 50 ms. isActive() stops the click firing once
            // the activity is no longer active. The listener receives a null parent and view, so
            // it must not use them.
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
        // A cashier with this permission goes straight to the return screen. Otherwise a
        // successful authorisation only reloads the order list and does not open the return
        // screen.
        if (cashier!!.hasAuth(1382324675028800625L)) {
            goToReturnProduct()
        } else {
            val fragment = AuthDialogFragment.newInstance(1382324675028800625L)
            fragment.setAuthListener(object : AuthDialogFragment.AuthListener {
                override fun onAuthSuccess(cashier: SdkCashier) {
                    refreshOrderList(this@HistoryOrderActivityNew)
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

        if (!outerCoupons.isNullOrEmpty()) {
            val refundOuterCoupons = ArrayList<UseOuterCoupon>()
            for (outerCoupon in outerCoupons!!) {
                // Coupon refund starts only if at least one coupon has a state other than 2. The
                // refund call then gets the full outerCoupons list.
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
        // A zero-total ticket with no member (null customer or uid 0) has nothing to reverse
        // online.
        if (ticket.sdkTicket.totalAmount.signum() == 0 && (customer == null || customer!!.uid == 0L)) {
            return false
        }
        // For a member ticket the customer is looked up first, unless a sync is in progress. The
        // method returns as soon as the request starts.
        if (customer != null && customer!!.uid != 0L && !isSyncing) {
            clearPendingReload()
            val tag = this.tag + "searchCustomers"
            SalesDataService.queryCustomers("" + customer!!.uid, tag)
            startRequest(tag)
            return true
        }

        if (consumePendingOrder()) {
            return true
        }

        if (isMiniappWxpayOrder()) {
            clearPendingReload()
            // The refund amount is the ticket's "Wxpay" payment amount, or the web order total
            // when no such payment exists. Example: a Wxpay payment of 12.50 refunds 12.50 even if
            // the order total is 20.00.
            val weixinAmount = ticket.sdkTicketpayments.firstOrNull { it.name == "Wxpay" }?.amount ?: webOrder!!.totalAmount
            val refundTag = tag + "web_order_refund"
            HangOrderHelper.reverseWebOrder(
                AppState.cashierData.loginCashier.uid,
                webOrder!!.orderNo,
                weixinAmount,
                34,
                refundTag
            )
            startRequest(refundTag)
            return true
        }

        if (!isPlatformOrder() && !isTicketEditBlocked(ticket)) {
            if (reverseAppointment2(ticket)) {
                return true
            }
            pendingPayment = findFirstEligiblePayment(ticket.sdkTicketpayments)
            if (pendingPayment != null) {
                val webOrderNo = getWebOrderNo(ticket)
                return reverseWebPayment(pendingPayment!!, webOrderNo, ticket, tag)
            }
        } else {
            // Platform orders and edit-blocked tickets are reversed by web order number. Without
            // one there is nothing to reverse, so the method returns false.
            val orderNo: String? = resolveWebOrderNo(ticket)
            if (TextUtils.isEmpty(orderNo)) {
                return false
            }

            val refundPayment = selectTicketPayment(ticket.sdkTicketpayments)
            return reverseByOrderNo(orderNo!!, refundPayment, ticket)
        }
        return false
    }
}
