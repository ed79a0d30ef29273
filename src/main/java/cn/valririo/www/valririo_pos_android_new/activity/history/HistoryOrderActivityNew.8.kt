package cn.valririo.www.valririo_pos_android_new.activity.history

import android.text.Html
import android.text.TextUtils
import android.view.View
import cn.leapad.valririo.checkout.vo.DiscountType
import cn.valririo.www.mo.Ticket
import cn.valririo.www.mo.outerCoupon.UseOuterCoupon
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.PayMethodUtil
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.EBISUPaymentResponse
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import config.CurrencyConfig
import app.db.CustomerCache
import app.db.DatabaseHelper2
import db.GratuitySettings
import db.OuterCouponTable
import app.db.PaymentStore
import app.db.ProductDao2
import app.db.TakeoutOrderDao
import app.invoice.InvoiceService
import java.math.BigDecimal
import json.JsonParser
import logger.AppLogger
import logging.AppLog
import app.belrero.HangOrderHelper
import pay.PaySettings
import app.tableorder.TicketPrintHelper
import refund.RefundGuard
import restaurant.TableNameUtil
import resource.ResourceHelper

class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {

    private lateinit var binding: ActivityHistoryOrderNewBinding
    private var selectedTickets: List<Ticket>? = null
    private var ticketItemsMap: HashMap<Long, List<SdkTicketItem>>? = null
    private var listAdapter: ProductAdapter? = null

    private var filtered: Boolean = false
    private var customer: SdkCustomer? = null

    private var webOrder: ProductOrderAndItems? = null
    private var outerCoupons: List<UseOuterCoupon>? = null

    private var allowCustomerPass: Boolean = true

    private fun populateTicketDetail() {
        // Callers must set a non-empty selectedTickets; its first entry is the ticket shown.
        val ticketList = selectedTickets!!
        val ticket = ticketList[0]
        val sdkTicket = ticket.sdkTicket
        val paymentAccountLabel = resources.getString(R.string.payment_account)

        // The label check keeps a remark that already carries the payment account label from being
        // extended again each time it is shown.
        if (hasEligiblePayment() && !TextUtils.isEmpty(ticket.remark) && !ticket.remark.contains(paymentAccountLabel)) {
            val paymentList = PaymentStore.getInstance().query("sn=?", arrayOf(sdkTicket.sn))
            if (paymentList.isNotEmpty()) {
                // A reserve1 starting with "{" is read as a JSON payment response and only its
                // RefNum is kept; any other non-empty value is used as the reference itself.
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
                // An existing ", <reserve2>" fragment is dropped before the reference and the
                // masked account are appended, so the account is not listed twice.
                ticket.remark = ticket.remark.replace(", " + paymentList[0].reserve2, "") + refNum + " " + accountSuffix
            }
        }

        webOrder = TakeoutOrderDao.getInstance().getOrderAndItems(sdkTicket.webOrderNo)
        var isDryGoodPurchase = false
        var needResetProductPrice = false
        if (webOrder != null) {
            ticket.orderSource = webOrder!!.orderSource
            // Every selected ticket, the first included, gets the source and delivery fields of
            // the web order. On the first ticket, the resolved source replaces the orderSource set
            // just above.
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
            // payType 2 marks a dry-goods purchase, which feeds the back-button check further
            // down.
            isDryGoodPurchase = webOrder!!.payType == 2
            needResetProductPrice = CollectionUtil.isNotEmpty(webOrder!!.orderPayinfos) &&
                webOrder!!.orderPayinfos.any { it.payMethodCode == -171 }
        }

        listAdapter = ProductAdapter()
        binding.productLv.adapter = listAdapter

        var subtotal = BigDecimal.ZERO
        var totalQuantity = BigDecimal.ZERO
        // Reset on every call so a pass discount from a previously shown ticket does not carry
        // over.
        allowCustomerPass = true

        var pointExchangeAmount = BigDecimal.ZERO
        // Throws if ticketItemsMap holds no items for this ticket's uid.
        val items = ticketItemsMap!![sdkTicket.uid]!!
        for (item in items) {
            // This must run before any price is used below. When the web order has a -171 pay
            // info, each item's price is replaced by the current sell price, and that price then
            // drives the subtotal and the point-exchange amount.
            if (needResetProductPrice) {
                val sellPrice = ProductDao2.getInstance().getSellPrice(item.sdkProduct.uid)
                item.sellPrice = sellPrice
                item.sdkProduct.sellPrice = sellPrice
            }

            totalQuantity = totalQuantity.add(item.quantity)

            if (CollectionUtil.isNotEmpty(item.discountTypes)) {
                for (discountType in item.discountTypes) {
                    AppLog.i("discountType = $discountType")
                    // This is a substring match. One item with a customer pass discount turns off
                    // allowCustomerPass for the whole ticket.
                    if (discountType.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name)) {
                        allowCustomerPass = false
                    }
                    if (item.discountTypes.contains(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT.name)) {
                        val finalPrice = item.sdkProduct.sellPrice.multiply(item.quantity)
                        AppLog.i("amount = $finalPrice")
                        pointExchangeAmount = pointExchangeAmount.add(finalPrice)
                    }
                }
            }

            var attributeRulePrice = BigDecimal.ZERO
            if (CollectionUtil.isNotEmpty(item.sdkProductAttributes)) {
                for (attr in item.sdkProductAttributes) {
                    val price = NumberUtil2.parseDecimal(attr.originalAttributeValue)
                    if (price.signum() != 0) {
                        attributeRulePrice = attributeRulePrice.add(price.multiply(item.quantity))
                    }
                }
            }

            // A stored sellAmount is taken as is. Otherwise the amount is price times quantity
            // plus attribute prices times quantity, rounded half-up to 2 places. Example: 2.345 x
            // 2 = 4.69, attribute 1.00 x 2 = 2.00, giving 6.69.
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
                CurrencyConfig.symbol + NumberUtil2.toAmountString(subtotal)
            )
        )

        if (AppConfig.taxIncluded) {
            info.append(", ")
            info.append(getString(R.string.product_include_tax))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.toAmountString(sdkTicket.taxFee))
        }

        val appliedMoneyFromCustomerPoint = ticket.appliedMoneyFromCustomerPoint ?: BigDecimal.ZERO
        // The benefit is what the subtotal exceeds the charged total by, less money paid from
        // customer points and from point-exchanged goods. Each fee below is added back and
        // rounding is taken off. Example: subtotal 100, total 85, points money 5, tax 3 not
        // included: 100 - 85 - 5 + 3 = 13 shown as benefit, and 100 + 3 - 13 - 5 = 85.
        var totalDeductions = subtotal.subtract(sdkTicket.totalAmount).subtract(appliedMoneyFromCustomerPoint).subtract(pointExchangeAmount)

        val taxFee = sdkTicket.taxFee
        val serviceFee = sdkTicket.serviceFee
        val surchargeAmount = ticket.surchargeAmount
        val shippingFee = sdkTicket.shippingFee
        val gratuity = sdkTicket.gratuity
        val rounding = sdkTicket.rounding
        val packageFee = sdkTicket.packageFee

        if (taxFee != null && NumberUtil2.scaleAmount(taxFee).signum() != 0 && !AppConfig.taxIncluded) {
            info.append(" + ")
            info.append(getString(R.string.tax))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.toAmountString(taxFee))
            totalDeductions = totalDeductions.add(taxFee)
        }

        if (serviceFee != null && NumberUtil2.scaleAmount(serviceFee).signum() != 0) {
            info.append(" + ")
            info.append(getString(R.string.service_fee))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.toAmountString(serviceFee))
            totalDeductions = totalDeductions.add(serviceFee)
        }

        // Surcharge is neither shown nor counted when payChannel is tyro, or when any payment used
        // -506 or -5012.
        if ("tyro" != AppConfig.payChannel) {
            if (surchargeAmount != null && NumberUtil2.scaleAmount(surchargeAmount).signum() != 0) {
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
                    info.append(NumberUtil2.toAmountString(surchargeAmount))
                    totalDeductions = totalDeductions.add(surchargeAmount)
                }
            }
        }

        if (shippingFee != null && NumberUtil2.scaleAmount(shippingFee).signum() != 0) {
            info.append(" + ")
            info.append(getString(R.string.takeout_order_shipping_fee))
            info.append(":")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.toAmountString(shippingFee))
            totalDeductions = totalDeductions.add(shippingFee)
        }

        if (gratuity != null && NumberUtil2.scaleAmount(gratuity).signum() != 0) {
            info.append(" + ")
            info.append(getString(R.string.tipping))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.toAmountString(gratuity))
            totalDeductions = totalDeductions.add(gratuity)
        }

        // Rounding is the one adjustment taken off the benefit, and it is shown with a minus.
        if (rounding != null && NumberUtil2.scaleAmount(rounding).signum() != 0) {
            info.append(" - ")
            info.append(getString(R.string.rounding))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.toAmountString(rounding))
            totalDeductions = totalDeductions.subtract(rounding)
        }

        // Only a positive package fee is shown and added; the other fees are shown whenever they
        // are non-zero after scaling.
        if (packageFee != null && packageFee.signum() > 0) {
            info.append(" + ")
            info.append(getString(R.string.takeout_order_package_fee))
            info.append(":")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.toAmountString(packageFee))
            totalDeductions = totalDeductions.add(packageFee)
        }

        // Coupon details are appended only when a benefit line is shown.
        if (NumberUtil2.scaleAmount(totalDeductions).signum() != 0) {
            info.append(" - ")
            info.append(getString(R.string.benefit_str))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.toAmountString(totalDeductions))
            appendCouponDetails(info, ticket)
        }

        if (appliedMoneyFromCustomerPoint.signum() > 0) {
            info.append(" - ")
            info.append(getString(R.string.point_ex_money))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.toAmountString(appliedMoneyFromCustomerPoint))
        }

        if (pointExchangeAmount.signum() > 0) {
            info.append(" - ")
            info.append(getString(R.string.point_ex_money))
            info.append(": ")
            info.append(CurrencyConfig.symbol)
            info.append(NumberUtil2.toAmountString(pointExchangeAmount))
        }

        val mainColor = ResourceHelper.toColorString(ResourceHelper.getAttrColor(this, R.attr.mainColor))
        // The total is wrapped in an HTML font tag in the theme's main colour, which Html.fromHtml
        // renders.
        info.append(" = ")
            .append(getString(R.string.history_order_total_amount2))
            .append("<font color='").append(mainColor).append("'>")
            .append(CurrencyConfig.symbol).append(NumberUtil2.toAmountString(ticketTotalAmount))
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

        if (!FeatureSwitch.hideHangNo()) {
            val markNO = if (ticket.markNO != null) ticket.markNO else ""
            // The table row is only ever made visible here, never hidden.
            val tipTableNames = TableNameUtil.getTableNames(ticket.sdkRestaurantTables, markNO)
            if (!tipTableNames.isNullOrEmpty()) {
                binding.hangNoTv.text = tipTableNames
                binding.hangNoLl.visibility = View.VISIBLE
            }
        }

        val ticketCustomerList = CustomerCache.getInstance().query("sn=?", arrayOf(sdkTicket.sn))
        if (ticketCustomerList.size > 0) {
            val ticketCustomer = ticketCustomerList[0]
            // A customer uid of 0 is treated as no customer.
            if (ticketCustomer.sdkCustomer.uid != 0L) {
                customer = ticketCustomer.sdkCustomer
                binding.customerTv.text = TextUtil.formatName(customer!!.name) + " " + customer!!.number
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
            // A null pay method code throws here.
            val payMethodCode = payment.payMethodCode!!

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
            // Change is folded into the first cash (code 1) payment only, so that line shows the
            // tendered amount and the change is subtracted after the list. Example: stored 85 with
            // change 15 shows cash 100.00 and then " - 15.00".
            if (!isAddedChangeMoney && payMethodCode == 1 && changeMoney.signum() != 0) {
                isAddedChangeMoney = true
                payAmount = payAmount.add(changeMoney)
            }

            payMethodStr.append(payName)
                .append(if (payAmount.signum() < 0) "-" else "")
                .append(CurrencyConfig.symbol)
                .append(NumberUtil2.toAmountString(payAmount.abs()))

            if (payIndex != size - 1) {
                payMethodStr.append(" + ")
            }
        }

        val creditAmount = sdkTicket.creditAmount
        if (creditAmount.signum() > 0) {
            payMethodStr.append(" + ").append(getString(R.string.pay_type_credit))
                .append("<font color='").append(mainColor).append("'>")
                .append(CurrencyConfig.symbol)
                .append(NumberUtil2.toAmountString(creditAmount))
                .append("</font>")
        }

        if (changeMoney.signum() > 0) {
            payMethodStr.append(" - ").append(NumberUtil2.toAmountString(changeMoney))
        }
        binding.payInfoTv.text = Html.fromHtml(payMethodStr.toString())

        // This must be loaded before canQueryPayment runs: any outer coupon in state 1 on this
        // ticket disables the back button.
        outerCoupons = OuterCouponTable.instance.query("ticketUid=? AND state=?", arrayOf(sdkTicket.uid.toString().plus(""), 1.toString().plus("")))
        updateBackInfo()

        AppLogger.getInstance().flush()
        var isMixedPayment = false
        // Set when several tickets are shown (the sale plus its refunds) or refund is 1 or 3. It
        // hides the tip button and, under restrictRepeatRefund or with card or dry-goods payments,
        // disables refunding.
        if (selectedTickets!!.size > 1 ||
            sdkTicket.refund == 1 ||
            sdkTicket.refund == 3
        ) {
            isMixedPayment = true
        }

        // Whether the ticket may be refunded through the back button
        fun canQueryPayment(): Boolean {
            if (AppConfig.appMode == 4 || sdkTicket.reversed != 0 || payments.size <= 0 ||
                !(sdkTicket.refund == 0 || sdkTicket.refund == 2)
            ) return false

            // A ticket paid in several parts may go back only if an Adyen payment or a -5012/-506
            // payment is among them.
            if (size > 1 && !hasAdyenPayment(ticket)) {
                if (payments.none { it.payMethodCode == -5012 || it.payMethodCode == -506 }) {
                    return false
                }
            }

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
        // The checks after this only ever disable the button, except the -3222 case further down.
        binding.backBtn.isEnabled = canQueryPayment()
        if (payments.any { AppState.isPrepayMethod(it.payMethodCode) || it.isGeneralBlindBoxPrepayment }) {
            binding.backBtn.isEnabled = false
        }

        // Card-type or dry-goods orders that are also mixed lose the back button unless there is
        // an Adyen or -1633 payment.
        if (!hasAdyenPayment(ticket) && (hasCreditCardPayment || isDryGoodPurchase) && isMixedPayment && !hasSmartPayment) {
            binding.backBtn.isEnabled = false
        }

        if (ticket.sentState == 10 || ticket.sentState == 11) {
            binding.backBtn.isEnabled = false
        }

        val webOrderNo = sdkTicket.webOrderNo
        // The tip button shows only when gratuity is enabled and no tip is recorded. The ticket
        // must also be neither reversed nor refunded, not mixed, and not a web order, with no
        // payment of 19, 48, 4 or 2.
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
        // Two or more online payments, or two or more Adyen payments, on one ticket block going
        // back.
        if (isOnlineCredit >= 2 || isAdyenCredit >= 2) {
            binding.backBtn.isEnabled = false
        }

        // Whether the ticket may be reversed
        fun canShowRefundButton(): Boolean {
            if (sdkTicket.reversed == 1) return false
            if (payments.isEmpty()) return false
            // Reversal is allowed for a single ticket only, and never while sentState is 10 or 11.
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

        // This sits after every other back-button check, so a -3222 payment turns refund back on
        // whatever those checks decided, and always blocks reversal. Moved earlier, later checks
        // could disable it again.
        if (hasJfkPayment) {
            binding.backBtn.isEnabled = true
            binding.reverseBtn.isEnabled = false
        }

        // State 15 swaps in the fill-order layout and leaves the print and force-complete buttons
        // as they were. Only state 10 shows force-complete, relabelled as a pay query.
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

        // The first ticket is the one summarised above; every further ticket is listed as a refund
        // with its payments and total.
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
                        .append(NumberUtil2.toAmountString(ticketPayment.amount))
                        .append(" + ")
                }

                // Removes the trailing " + " left after the last payment.
                refundInfo.delete(refundInfo.length - 3, refundInfo.length)
                refundInfo.append(" = ")
                    .append(getString(R.string.refund_total_amount_str))
                    .append("<font color='").append(mainColor).append("'>")
                    .append(CurrencyConfig.symbol).append(NumberUtil2.toAmountString(selectedTicket.sdkTicket.totalAmount))
                    .append("</font>")
                    .append("<br />")
            }
            // Removes the final "<br />", which is 6 characters.
            refundInfo.delete(refundInfo.length - 6, refundInfo.length)
            binding.backInfoTv.text = Html.fromHtml(refundInfo.toString())
            binding.backInfoLl.visibility = View.VISIBLE
        } else {
            binding.backInfoLl.visibility = View.GONE
        }

        // When an unsent invoice exists for this ticket the upload button stays visible. Both
        // paths end with updateRestoreTableButton.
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

}
