package cn.valririo.www.valririo_pos_android_new.activity.history

import android.view.View
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.Ticket
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityHistoryOrderNewBinding
import cn.valririo.www.valririo_pos_android_new.databinding.ItemMeituanMaidanCouponBinding
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.PaymentLabelUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkTicketAdd
import cn.valririo.www.vo.SdkTicketItem
import cn.valririo.www.vo.SdkTicketPayment
import cn.valririo.www.vo.adyen.AdyenOrderDO
import app.overseas.OverseasPayUtil
import java.math.BigDecimal
import cn.valririo.www.app.AppState
import config.CurrencyConfig
import app.belrero.SalesDataService
import u.EventManager
import app.db.PaymentRecordManager
import app.db.TicketDao

class HistoryOrderActivityNew : BaseActivity(), View.OnClickListener {

    private lateinit var binding: ActivityHistoryOrderNewBinding

    private var ticketUid: Long = 0
    private var ticketAdd: SdkTicketAdd? = null
    private var exceptionOrderMode: Boolean = false
    private var pageIndex2: Int = 0

    private var selectedTickets: MutableList<Ticket>? = null
    private var ticketItemsMap: HashMap<Long, MutableList<SdkTicketItem>>? = null
    private var cursorAdapter: OrderAdapter? = null
    private var cashier: SdkCashier? = null
    private val ticketTable: TicketDao = TicketDao.getInstance()
    private val orderRemarks = HashMap<Long, String>()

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
        // compareTo ignores scale, so a zero surcharge written as 0.00 also adds no fee row.
        if (surcharge != null && surcharge.compareTo(BigDecimal.ZERO) != 0) {
            // The response amount is scaled by NumberUtil2.AMOUNT_DIVISOR before it is stored as
            // the fee payment's amount.
            val fee = surcharge.divide(NumberUtil2.AMOUNT_DIVISOR)
            val feePayment = SdkTicketPayment().apply {
                payMethod = "Card Surcharge"
                name = "Card Surcharge"
                payMethodCode = -5012
                amount = fee
            }
            // The fee row is written to the payment records under the ticket's sn and also
            // appended to the ticket, so the supplemented ticket carries it.
            PaymentRecordManager.getInstance().insertPayment(feePayment, ticket.sdkTicket.sn)
            ticket.sdkTicketpayments.add(feePayment)
        }

        // 设置备注
        val remarkPrefix = cashier?.let {
            "${getString(R.string.fill_order_cashier)}${it.jobNumber} ${getString(R.string.fill_order_time)}${DateUtil.getCurrentDateTimeStr()}"
        } ?: ""

        // 设置 Adyen 单号并入 payment
        payment.localOrderNo = response.adyenOrderNo
        // The payment is rewritten with the Adyen order number before the ticket is supplemented.
        // If supplementing fails, this update and any surcharge row stay written.
        PaymentRecordManager.getInstance().updatePayment(payment, ticket.sdkTicket.sn)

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
        // In exception-order mode the list is rebuilt by searching again; otherwise the existing
        // rows and the detail pane are only redrawn.
        if (exceptionOrderMode) {
            invokeDefaultSearch()
        } else {
            cursorAdapter?.notifyDataSetChanged()
            populateTicketDetail()
        }

        binding.fillOrderLl.visibility = View.GONE
        binding.normalOperaLl.visibility = View.VISIBLE

        WarningDialogFragment.newInstance(getString(R.string.order_status_modified_successfully)).apply {
            setCancelableOnTouchOutside(true)
            showIn(this@HistoryOrderActivityNew)
        }
    }


    /**
     * 检查支付方式是否包含特殊支付
     */
    private fun hasSpecialPaymentMethod(payments: List<SdkTicketPayment>): Boolean {
        // An empty list returns false.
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
        if (customer == null) {
            // 清空客户
            clearSelectedCustomer()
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
        // A single ticket whose refund flag is neither 1 nor 3 hides the return info.
        if (selectedTickets!!.size <= 1 &&
            selectedTickets!![0].sdkTicket.refund != 1 &&
            selectedTickets!![0].sdkTicket.refund != 3
        ) {
            binding.backInfoLl.visibility = View.GONE
            binding.backInfoDv.visibility = View.GONE
        } else {
            var totalRefund = BigDecimal.ZERO
            var totalQuantity = BigDecimal.ZERO

            // With more than one ticket selected, entry 0 is left out of the totals, but its first
            // payment still supplies the label.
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

            // With no payments on the first ticket, the text is set empty while the return info is
            // still shown.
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

    private fun appendCouponDetails(sb: StringBuilder, ticket: Ticket) {
        val payments = ticket.sdkTicketpayments
        // Appends only when a Meituan payment exists and at least one discount detail is flagged
        // as a coupon.
        val hasMeituan = payments.any { it.isMeiTuanMaiDan() }
        if (!hasMeituan) return

        // 从 discountDetails 获取优惠券信息
        val discountDetails = ticket.sdkTicket.discountDetails ?: emptyList()
        val coupons = discountDetails.filter { it.isCoupon == true }
        if (coupons.isEmpty()) return


        // The list uses full-width brackets and commas. A missing name falls back to the default
        // coupon string, and a missing amount prints as zero.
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


    private fun hasEligiblePayment(): Boolean {
        // Only the first selected ticket's payments are checked, so selectedTickets must be
        // non-empty.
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
        // Views are cleared first so that calling this again does not stack duplicate coupon rows.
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

        for ((index, coupon) in cashCouponItems.withIndex()) {
            val couponBinding = ItemMeituanMaidanCouponBinding.inflate(
                layoutInflater,
                binding.couponContainer,
                false
            )

            // A blank coupon name falls through to the group name, which is not checked for blank,
            // and then to the default string.
            couponBinding.couponNameTv.text = coupon.cashCouponName?.takeIf { it.isNotBlank() }
                ?: coupon.cashCouponGroupName
                ?: getString(R.string.coupon_meituan)

            // 优先用 discountDetails 的金额，否则 fallback 到支付条目上的金额
            val amount = coupons.getOrNull(index)?.discountTotalAmount
                ?: coupon.cashCouponAmount
            couponBinding.couponAmountTv.text = CurrencyConfig.symbol + NumberUtil2.formatAmount(amount)

            // 辅助信息：券码 / 抵扣金额 / 入账实收
            val subInfo = StringBuilder()
            coupon.cashCouponCode?.takeIf { it.isNotBlank() }?.let { subInfo.append("券码 $it") }
            if (coupon.cashCouponUseAmount != null) {
                if (subInfo.isNotEmpty()) subInfo.append("，")
                subInfo.append("抵扣 ${CurrencyConfig.symbol}").append(NumberUtil2.formatAmount(coupon.cashCouponUseAmount))
            }
            if (coupon.cashCouponCodeSellPrice != null) {
                if (subInfo.isNotEmpty()) subInfo.append("，")
                subInfo.append("入账实收 ${CurrencyConfig.symbol}").append(NumberUtil2.formatAmount(coupon.cashCouponCodeSellPrice))
            }

            // With no code or amounts, the detail view keeps its inflated visibility.
            if (subInfo.isNotEmpty()) {
                couponBinding.couponDetailTv.text = subInfo.toString()
                couponBinding.couponDetailTv.visibility = View.VISIBLE
            }

            binding.couponContainer.addView(couponBinding.root)
        }

        binding.meituanCouponLl.visibility = View.VISIBLE
    }

    private fun notifyPaymentsChanged(
        payments: List<SdkTicketPayment>,
        ticket: Ticket
    ) {
        // An empty payment list sends no notification.
        if (!CollectionUtil.isEmpty(payments)) {
            ManagerApp.paymentObserver.onPaymentsChanged(ManagerApp.getInstance())
        }
    }


}
