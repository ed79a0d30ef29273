package cn.valririo.www.hardware.printer.oject

import android.text.TextUtils
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.util.StringUtil
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import logging.AppLog
import res.StringRes2

// This file shows part 3 of 10 of the ComboItemPrinter class. The other parts hold its other
// members. It builds payment text, replaces invoice and template placeholders and counts
// item fields. It uses these members, declared in other parts:
//   fun getPayMethodName(payment: SdkTicketPayment): String
//   fun appendPointMoney(sb: StringBuilder)
//   fun getTicket(): Ticket
abstract class ComboItemPrinter : PrintJob() {
    companion object

    private val groupBatchNames = HashMap<Long?, String?>()
    @JvmField
    protected var columnCount = 4
    @JvmField
    protected var totalAmount: BigDecimal? = null

    open fun buildPaymentText(type: Int): String {
        var result: String? = null
        val sb = StringBuilder(32)
        // Type 2 with an order-level payment method prints only that method's name, without
        // amounts or point money. Names match case-insensitively, and an unlisted method prints an
        // empty string.
        if (type == 2 && StringUtil.isNotNullOrEmpty(getTicket().paymentMethod)) {
            val paymentMethod = getTicket().paymentMethod
            var payName = ""
            if (paymentMethod.equals("Cash", true)) {
                payName = getResourceString(StringRes2.pay_face)
            } else if (paymentMethod.equals("CustomerBalance", true)) {
                payName = getResourceString(StringRes2.balance_pay)
            } else if (paymentMethod.equals("AliPay", true) || paymentMethod.equals(
                    "FastAliPay",
                    true
                )
            ) {
                payName = ManagerApp.getInstance().getString(StringRes2.alipay)
            } else if (paymentMethod.equals("Wxpay", true)) {
                payName = ManagerApp.getInstance().getString(StringRes2.wxpay)
            } else if (paymentMethod.equals("PlatformBalance", true)) {
                payName = ManagerApp.getInstance().getString(StringRes2.order_source_ziying_platform_pay)
            }
            sb.append(payName)
        } else {
            var sdkTicketPayments = getTicket().sdkTicketpayments

            // 换货模式退款时，支付方式金额标记为负值
            var record = false
            val len: Int = when {
                sdkTicketPayments == null -> {
                    0
                }

                else -> {
                    sdkTicketPayments.size
                }
            }
            // A null payment list prints nothing but still gets point money appended.
            if (sdkTicketPayments == null) {
                sdkTicketPayments = ArrayList()
            }

            var totalPayAmount = BigDecimal.ZERO

            if (getTicket().isExchangeMode && getTicket().sdkTicket.refund == 1) {
                if (sdkTicketPayments.size == 1) {
                    record = true
                } else {
                    val lastPayment = sdkTicketPayments.last()
                    // The last payment counts only when its code is -119 and its amount is below
                    // the ticket total.
                    if (lastPayment.payMethodCode != null && lastPayment.payMethodCode == -119 && lastPayment.amount < getTicket().sdkTicket.totalAmount) {
                        record = true
                    }
                }
            }

            for (i in 0 until len) {
                val per = sdkTicketPayments[i]
                val payMethodName = getPayMethodName(per)
                totalPayAmount = totalPayAmount.add(per.amount)
                // In an exchange-mode refund where record is set, a single payment prints with a
                // minus sign. With several payments, every payment but the last prints with a
                // minus sign.
                if (record && (len == 1 || i < len - 1)) {
                    sb.append(payMethodName).append(":-").append(NumberUtil.formatAmount(per.amount))
                } else {
                    sb.append(payMethodName).append(":").append(NumberUtil.formatAmount(per.amount))
                }
                // Commas go only between entries, so two payments give "name1:amt1,name2:amt2".
                if (i != len - 1) {
                    sb.append(",")
                }
            }

            appendPointMoney(sb)
        }

        result = sb.toString()

        return result
    }

    /**
     * 模板中含有如下字符串之一时，替换为开票信息
     * #{开票信息}
     * #{网单发票抬头}
     * #{网单发票税号}
     *
     * @return 替换后的字符串
     */
    protected fun replaceInvoiceCode(printStr: String): String {
        var ticketStr = printStr
        val containsInvoiceCode =
            printStr.contains("#{开票信息}")
                    || printStr.contains("#{网单发票抬头}")
                    || printStr.contains("#{网单发票税号}")

        // Templates without any invoice placeholder return unchanged, so the ticket is never read.
        if (!containsInvoiceCode) {
            return ticketStr
        }

        // When both title and taxpayer ID are empty, the placeholders are removed rather than
        // replaced with blanks.
        if (TextUtils.isEmpty(getTicket().invoiceTitle) && TextUtils.isEmpty(getTicket().taxpayerId)) {
            ticketStr = ElectronicInvoiceUtil.removePlaceholder(this, ticketStr, "#{开票信息}")!!
            ticketStr = ElectronicInvoiceUtil.removePlaceholder(this, ticketStr, "#{网单发票抬头}")!!
            ticketStr = ElectronicInvoiceUtil.removePlaceholder(this, ticketStr, "#{网单发票税号}")!!
        } else {
            if (ticketStr.contains("#{开票信息}")) {
                // Each non-empty field becomes its own line ending in LF, so a ticket with only a
                // title prints one line.
                val tmp = StringBuilder()
                if (!TextUtils.isEmpty(getTicket().invoiceTitle)) {
                    tmp.append("抬头: ").append(getTicket().invoiceTitle).append(printer.LF)
                }
                if (!TextUtils.isEmpty(getTicket().taxpayerId)) {
                    tmp.append("税号: ").append(getTicket().taxpayerId).append(printer.LF)
                }
                val str = tmp.toString()
                ticketStr = ticketStr.replace("#{开票信息}", str)
            }
            // A null title or ID becomes an empty string here.
            ticketStr = ticketStr.replace("#{网单发票抬头}", getTicket().invoiceTitle ?: "")
            ticketStr = ticketStr.replace("#{网单发票税号}", getTicket().taxpayerId ?: "")
        }

        return ticketStr
    }

    protected fun replacePlaceholders(template: String): String {
        // Each open/close bracket pair becomes the printer's matching set and clear control
        // string.
        return template.replace("[[", printer.DH_STR)
            .replace("]]", printer.CLR_H_STR)
            .replace("[%", printer.DHDW_STR)
            .replace("%]", printer.CLR_HW_STR)
    }

    fun countItemFields(itemTemplateStr: String): Int {
        var cnt = 0
        // Each field kind counts once. Both spec placeholders together still add 1, so the result
        // is 0 to 5.
        if (itemTemplateStr.contains("#{数量}")) cnt++
        if (itemTemplateStr.contains("#{折后价}")) cnt++
        if (itemTemplateStr.contains("#{单价}")) cnt++
        if (itemTemplateStr.contains("#{小计}")) cnt++
        if (itemTemplateStr.contains("#{商品规格}") ||
            itemTemplateStr.contains("#{规格}")
        ) cnt++
        AppLog.log("dev", "isSimpleProductItem cnt ===$cnt")
        return cnt
    }

}
