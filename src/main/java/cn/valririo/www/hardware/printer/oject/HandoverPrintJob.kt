/*
 * Builds the printable lines of a shift-handover receipt from a user-defined text template, the
 * shift totals held in CashierData, and several database queries. toPrintStrings is the entry
 * point. It loads the template and returns an empty list when no handover configuration has been
 * parsed. Otherwise it writes the header, fills the fixed #{...} fields across the whole template,
 * and then walks the template line by line in buildContent. The configuration list comes only from
 * initClientPrintTemplateOtherData, so that method has to run before printing for anything to come
 * out. In the template, "#{:start}-checkList<...>" and "#{:end}" lines bracket a block, an
 * "#item-name-" line selects a configuration entry and collects its rows, and the next line is
 * repeated once per row with the row's name, count and amount filled in.
 */
package cn.valririo.www.hardware.printer.oject

import android.util.Pair
import app.settings.ManagerHangReceipt
import cn.leapad.valririo.sync.entity.SyncClientPrintTemplate
import cn.valririo.www.hardware.printer.AbstractPrinter
import cn.valririo.www.hardware.printer.CashierPrintJob
import cn.valririo.www.hardware.printer.PrintUtil
import cn.valririo.www.mo.CashierData
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.CashierTicketPayment
import cn.valririo.www.vo.HandOverStatistics
import cn.valririo.www.vo.HandoverData
import cn.valririo.www.vo.OrderSource
import cn.valririo.www.vo.web_order.Productorder
import com.google.gson.reflect.TypeToken
import app.db.CashIncomeExpenseRecordTable
import app.db.TakeoutOrderDao
import app.db.TicketDao
import handover.HandoverRules
import handover.SubItemAmounts
import logger.AppLogger
import res.StringRes2
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import java.math.BigDecimal

/**
 * Holds per-print state in mutable fields: the template text, the parsed configuration and the
 * inherited printer and flags. For that reason toPrintStrings locks on the instance.
 */
class HandoverPrintJob(cashierData: CashierData) : CashierPrintJob(cashierData) {
    /**
     * Per-payment-method totals, read from cashierData once at construction. It is used only as
     * the row source for the PAYMENT_STATISTICS detail block.
     */
    private val consolidatedPayments: MutableList<CashierTicketPayment> = cashierData.consolidatedPayments
    /**
     * Set by loadTemplate. toPrintStrings then rewrites it in place, first removing carriage
     * returns and then through replaceBaseInfo. buildContent splits it into lines only after those
     * steps.
     */
    private var handoverTemplate: String? = null
    /**
     * Parsed from the print template's JSON in initClientPrintTemplateOtherData. While it is null,
     * toPrintStrings returns an empty list and every findHandoverData lookup returns null.
     */
    private var handoverData: ArrayList<HandoverData>? = null
    /**
     * Kept only so that the warning logged for a missing configuration can name the template.
     */
    private var templateName: String? = null

    /**
     * 交接班大类型
     */
    enum class HandoverBigType(val bigType: Int, val keyWord: String) {
        /**
         * Each constant pairs the numeric bigType stored in HandoverData with a label. The codes
         * 11 to 15 have no constant here, so findByBigType maps them to UNKNOWN.
         */
        HANDOVER_OVERVIEW(1, "交接班概览"),
        CASH_SHOULD_BE(2, "应有现金"),
        HANG_RECEIPT_STATISTICS(3, "挂单统计"),
        TAKEOUT_STATISTICS(4, "外卖统计"),
        EXCEPTION_STATISTICS(5, "异常统计"),
        MEMBER_STATISTICS(6, "会员统计"),
        PAYMENT_STATISTICS(7, "支付统计"),
        DISCOUNT_STATISTICS(8, "优惠统计"),
        PRODUCT_SALES_DETAILS(9, "单据类型统计"),
        BUSINESS_STATISTICS(10, "营业统计"),
        SALES_PAYMENT_DETAILS(16, "销售支付明细"),
        RECHARGE_PAYMENT_DETAILS(17, "充值支付明细"),
        UNKNOWN(0, "未知类型");

        companion object {
            /**
             * Linear search over the declared constants. A code with no match falls back to
             * UNKNOWN instead of null, so callers compare against UNKNOWN and never need a null
             * check. Code 0 matches UNKNOWN directly.
             */
            fun findByBigType(bigType: Int): HandoverBigType {
                return values().firstOrNull { it.bigType == bigType } ?: UNKNOWN
            }
        }
    }

    /**
     * 交接班小类型
     * 每个小类型对应一个具体的统计项
     */
    enum class HandoverSubType(val bigType: Int, val subType: Int, val description: String) {
        /**
         * Each subType code is its group's bigType times 1000 plus a running index. For example,
         * CASH_TICKET_SALE is 2 * 1000 + 3 = 2003. Most overview items (1xxx) have a counterpart
         * in the expected-cash group (2xxx). buildContent answers each such pair in one branch,
         * choosing the full total or the code-1 payment share depending on whether the block is
         * the overview.
         */
        STATISTICS_PRODUCT_SALE(
            HandoverBigType.HANDOVER_OVERVIEW.bigType,
            1001,
            "商品销售"
        ),
        STATISTICS_MEMBER(
            HandoverBigType.HANDOVER_OVERVIEW.bigType,
            1002,
            "会员统计"
        ),
        STATISTICS_TICKET_SALE(
            HandoverBigType.HANDOVER_OVERVIEW.bigType,
            1003,
            "次卡销售"
        ),
        STATISTICS_PREPAID_CARD_SALE(
            HandoverBigType.HANDOVER_OVERVIEW.bigType,
            1004,
            "预付卡销售"
        ),
        STATISTICS_GIFT_PACKAGE_SALE(
            HandoverBigType.HANDOVER_OVERVIEW.bigType,
            1005,
            "礼品包销售"
        ),
        STATISTICS_RIGHTS_CARD_SALE(
            HandoverBigType.HANDOVER_OVERVIEW.bigType,
            1006,
            "权益卡销售"
        ),
        STATISTICS_RESERVED_FEE(
            HandoverBigType.HANDOVER_OVERVIEW.bigType,
            1007,
            "预定金统计"
        ),
        STATISTICS_MEMBER_UPGRADE(
            HandoverBigType.HANDOVER_OVERVIEW.bigType,
            1008,
            "会员付费升级"
        ),
        STATISTICS_CASH_TRANSFER(
            HandoverBigType.HANDOVER_OVERVIEW.bigType,
            1009,
            "零钱转存"
        ),
        STATISTICS_CASH_FLOW(
            HandoverBigType.HANDOVER_OVERVIEW.bigType,
            1010,
            "门店收支"
        ),
        STATISTICS_BACKUP_FUND(
            HandoverBigType.HANDOVER_OVERVIEW.bigType,
            1011,
            "备用金"
        ),
        OPERATING_RECEIPT(
            HandoverBigType.HANDOVER_OVERVIEW.bigType,
            1012,
            "营业实收"
        ),
        TOTAL_PEOPLE(
            HandoverBigType.HANDOVER_OVERVIEW.bigType,
            1013,
            "总人数"
        ),
        STATISTICS_COUPON_SALE(
            HandoverBigType.HANDOVER_OVERVIEW.bigType,
            1014,
            "优惠券销售"
        ),
        /**
         * Expected-cash group. Except for the backup fund, cash flow and cash transfer entries,
         * each entry here reports the share of payments whose method code is 1 instead of the
         * category total. The cash transfer entry in this group is skipped entirely when printing.
         */
        CASH_PRODUCT_SALE(
            HandoverBigType.CASH_SHOULD_BE.bigType,
            2001,
            "商品销售"
        ),
        CASH_MEMBER(
            HandoverBigType.CASH_SHOULD_BE.bigType,
            2002,
            "会员统计"
        ),
        CASH_TICKET_SALE(
            HandoverBigType.CASH_SHOULD_BE.bigType,
            2003,
            "次卡销售"
        ),
        CASH_PREPAID_CARD_SALE(
            HandoverBigType.CASH_SHOULD_BE.bigType,
            2004,
            "预付卡销售"
        ),
        CASH_GIFT_PACKAGE_SALE(
            HandoverBigType.CASH_SHOULD_BE.bigType,
            2005,
            "礼品包销售"
        ),
        CASH_RIGHTS_CARD_SALE(
            HandoverBigType.CASH_SHOULD_BE.bigType,
            2006,
            "权益卡销售"
        ),
        CASH_RESERVED_FEE(
            HandoverBigType.CASH_SHOULD_BE.bigType,
            2007,
            "预定金统计"
        ),
        CASH_MEMBER_UPGRADE(
            HandoverBigType.CASH_SHOULD_BE.bigType,
            2008,
            "会员付费升级"
        ),
        CASH_CASH_FLOW(
            HandoverBigType.CASH_SHOULD_BE.bigType,
            2009,
            "门店收支"
        ),
        CUSTOMER_CASH_TRANSFER(
            HandoverBigType.CASH_SHOULD_BE.bigType,
            2010,
            "零钱转存"
        ),
        CASH_BACKUP_FUND(
            HandoverBigType.CASH_SHOULD_BE.bigType,
            2011,
            "备用金"
        ),
        CASH_COUPON_SALE(
            HandoverBigType.CASH_SHOULD_BE.bigType,
            2012,
            "优惠券销售"
        ),
        /**
         * Hang-receipt group. Unpaid receipts come from ManagerHangReceipt.sumHangTotals(), and
         * paid receipts come from a TicketDao query over the shift window.
         */
        UNPAID_RECEIPTS(
            HandoverBigType.HANG_RECEIPT_STATISTICS.bigType,
            3001,
            "未收银挂单单据"
        ),
        PAID_RECEIPTS(
            HandoverBigType.HANG_RECEIPT_STATISTICS.bigType,
            3002,
            "已收银挂单单据"
        ),
        /**
         * Takeout group. buildContent answers each entry with one TakeoutOrderDao amount-and-count
         * query for a single order source over the shift window.
         */
        ELEME_TAKEAWAY(HandoverBigType.TAKEOUT_STATISTICS.bigType, 4001, "淘宝闪购"),
        MEITUAN_TAKEAWAY(
            HandoverBigType.TAKEOUT_STATISTICS.bigType,
            4002,
            "美团外卖"
        ),
        DOUYIN_TAKEAWAY(HandoverBigType.TAKEOUT_STATISTICS.bigType, 4003, "抖音外卖"),
        ELEME_BAI_TAKEAWAY(
            HandoverBigType.TAKEOUT_STATISTICS.bigType,
            4004,
            "淘宝闪购零售"
        ),
        JD_MINUTE_DELIVERY(
            HandoverBigType.TAKEOUT_STATISTICS.bigType,
            4005,
            "京东秒送"
        ),
        DOUYIN_HOUR_DELIVERY(
            HandoverBigType.TAKEOUT_STATISTICS.bigType,
            4006,
            "抖音小时达"
        ),
        MEITUAN_FLASH_SALE(
            HandoverBigType.TAKEOUT_STATISTICS.bigType,
            4007,
            "美团闪购"
        ),
        SELF_OPERATION_ORDER(
            HandoverBigType.TAKEOUT_STATISTICS.bigType,
            4008,
            "自营订单"
        ),

        /**
         * Exception group. Offline receipts are summed from the unsent tickets in the shift
         * window. Unpaid online receipts are queried without the shift bounds.
         */
        OFFLINE_RECEIPTS(
            HandoverBigType.EXCEPTION_STATISTICS.bigType,
            5001,
            "离线单据"
        ),
        UNPAID_ONLINE_RECEIPTS(
            HandoverBigType.EXCEPTION_STATISTICS.bigType,
            5002,
            "未收银网单"
        ),
        /**
         * Member-statistics group. Four gift-related entries here print normally but are left out
         * of the block subtotal by hasAccumulation.
         */
        RECHARGE_PRINCIPAL(
            HandoverBigType.MEMBER_STATISTICS.bigType,
            6001,
            "充值本金"
        ),
        GIFT_AMOUNT(
            HandoverBigType.MEMBER_STATISTICS.bigType,
            6002,
            "充值赠送金额"
        ),
        CANCELLED_RECHARGE_PRINCIPAL(
            HandoverBigType.MEMBER_STATISTICS.bigType,
            6003,
            "作废充值本金"
        ),
        CANCELLED_GIFT_AMOUNT(
            HandoverBigType.MEMBER_STATISTICS.bigType,
            6004,
            "作废充值赠送金额"
        ),
        CREDIT_AMOUNT(
            HandoverBigType.MEMBER_STATISTICS.bigType,
            6005,
            "赊账金额"
        ),
        REPAYMENT_AMOUNT(
            HandoverBigType.MEMBER_STATISTICS.bigType,
            6006,
            "还款金额"
        ),
        REFUND_CARD_REFUND_CHARGE(
            HandoverBigType.MEMBER_STATISTICS.bigType,
            6007,
            "退卡退本金"
        ),
        REFUND_CARD_REFUND_GIFT(
            HandoverBigType.MEMBER_STATISTICS.bigType,
            6008,
            "退卡退赠金"
        ),
        INVALID_REFUND_CARD_REFUND_CHARGE(
            HandoverBigType.MEMBER_STATISTICS.bigType,
            6009,
            "退卡作废"
        ),
        INVALID_REFUND_CARD_REFUND_GIFT(
            HandoverBigType.MEMBER_STATISTICS.bigType,
            6010,
            "作废退卡赠金"
        ),
        CASH_TRANSFER(
            HandoverBigType.MEMBER_STATISTICS.bigType,
            6011,
            "零钱转存"
        ),
        INVALID_CASH_TRANSFER(
            HandoverBigType.MEMBER_STATISTICS.bigType,
            6012,
            "零钱转存作废"
        ),
        /**
         * Receipt-type group, answered from three TicketDao queries made once per print. Return
         * amounts are forced negative, and cancelled receipts show a count with "-" in place of
         * the amount.
         */
        SALES_RECEIPTS(
            HandoverBigType.PRODUCT_SALES_DETAILS.bigType,
            9001,
            "销售单据"
        ),
        RETURN_RECEIPTS(
            HandoverBigType.PRODUCT_SALES_DETAILS.bigType,
            9002,
            "退货单据"
        ),
        CANCELLED_RECEIPTS(
            HandoverBigType.PRODUCT_SALES_DETAILS.bigType,
            9003,
            "作废单据"
        ),
        /**
         * Fallback with bigType 0 and subType 0. Any configured item whose subType is not listed
         * resolves here and reaches the empty else branch in buildContent, so it keeps its zero
         * defaults.
         */
        UNKNOWN(HandoverBigType.UNKNOWN.bigType, 0, "未知类型");

        companion object {
            /**
             * Linear search by subType. Any code with no match resolves to UNKNOWN, never to null.
             */
            fun findBySubType(subType: Int): HandoverSubType {
                return values().firstOrNull { it.subType == subType } ?: UNKNOWN
            }

            /**
             * Returns every constant of the group in declaration order. An unlisted bigType gives
             * an empty list, and bigType 0 yields only UNKNOWN.
             */
            fun listByBigType(bigType: Int): List<HandoverSubType> {
                return values().filter { it.bigType == bigType }
            }
        }
    }

    /**
     * 判断是否为明细类型（需要遍历数据列表的类型）
     */
    private fun isDetailType(bigType: Int): Boolean {
        // These five block types build their rows from runtime data lists, one row per payment
        // method or promotion, instead of from the configured items. Every other code, UNKNOWN
        // included, returns false.
        return when (HandoverBigType.findByBigType(bigType)) {
            HandoverBigType.PAYMENT_STATISTICS,
            HandoverBigType.DISCOUNT_STATISTICS,
            HandoverBigType.RECHARGE_PAYMENT_DETAILS,
            HandoverBigType.SALES_PAYMENT_DETAILS,
            HandoverBigType.BUSINESS_STATISTICS -> {
                true
            }

            else -> {
                false
            }
        }
    }

    /**
     * The method writes instance fields: printer, printUtil, handoverTemplate and the inherited
     * flags. The lock on this instance keeps two concurrent prints from interleaving those writes.
     */
    @Synchronized
    override fun toPrintStrings(printer: AbstractPrinter): ArrayList<String> {
        // The printer has to be assigned before PrintUtil is built from it and before any line
        // uses printer.LF.
        this.printer = printer
        this.printUtil = PrintUtil(this.printer)
        val lines = ArrayList<String>()
        // loadTemplate replaces handoverTemplate only when the read returns non-empty text.
        // Otherwise the previous value stays.
        loadTemplate()

        // Without parsed configuration no block or item could resolve, so nothing is built. The
        // warning names the template, or uses an empty name when none was recorded.
        if (handoverData == null) {
            AppLogger.getInstance().warn("HandoverJobNew.handoverData为空，模版名称：" + if (templateName == null) "" else templateName)
            return lines
        }

        // Carriage returns are removed before splitting on "\n". This lets the markers "#{:end}"
        // and "#item" match exactly; a leftover "\r" would make those equality checks fail and the
        // markers would print as plain text.
        handoverTemplate = handoverTemplate!!.replace("\r", "")

        // 打印标题
        buildHeader(lines)

        // 替换模版中的基本信息
        replaceBaseInfo()

        // 构建内容
        buildContent(lines)
        return lines
    }

    private fun loadTemplate() {
        val template = ElectronicInvoiceUtil.readTemplate(this, 7)
        if (!template.isNullOrEmpty()) {
            handoverTemplate = template
            isAdvancedMode = true
        }
    }

    /**
     * Adds optional lines before the template content. It writes the history title when
     * stampEnabled is set, otherwise the crash-recovery title when printEnabled is set, so
     * stampEnabled wins when both are true. For a blind handover it then adds the counted
     * real-cash line.
     */
    private fun buildHeader(lines: ArrayList<String>) {
        // 打印标题
        if (this.stampEnabled) {
            lines.addAll(printUtil.wrapText(getResourceString(StringRes2.history_handover)))
        } else if (this.printEnabled) {
            lines.addAll(printUtil.wrapText(getResourceString(StringRes2.handover_after_crash)))
        }

        // The flag is copied from cashierData onto the inherited blindHandover field before it is
        // tested.
        blindHandover = cashierData.isBlindHandover
        if (this.blindHandover) {
            // Only blind handovers print the real cash amount here. It is formatted by
            // NumberUtil2.formatAmount and ends with the printer's line feed.
            lines.add(
                getResourceString(StringRes2.cashier_real_cash) + NumberUtil2.formatAmount(
                    cashierData.realCash
                ) + this.printer.LF
            )
        }
    }

    /**
     * Replaces the header placeholders across the whole template text in one pass, so they resolve
     * wherever they appear, including inside item or block lines. It has to run before
     * buildContent splits the text. The shift-end field uses cashierData.logoutDatetime as stored,
     * while buildContent substitutes the current time when that value is empty or equal to the
     * login time.
     */
    private fun replaceBaseInfo() {
        //店名
        val company = AppState.sdkUser.company
        handoverTemplate = handoverTemplate!!.replace("#{店名}", company)
        // 交接班单号
        handoverTemplate = handoverTemplate!!.replace("#{交接班单号}", this.cashierData.handoverNumber)
        // 收银员姓名
        val loginCashier = cashierData.loginCashier
        // The logged-in cashier's name fills both the cashier-name and the handing-over-person
        // placeholders.
        handoverTemplate = handoverTemplate!!.replace("#{收银员姓名}", loginCashier.name)
        //交班员工工号
        handoverTemplate = handoverTemplate!!.replace("#{收银员工号}", loginCashier.jobNumber)
        //交班人
        handoverTemplate = handoverTemplate!!.replace("#{交班人}", loginCashier.name)
        // 设备名
        handoverTemplate = handoverTemplate!!.replace("#{设备名}", ClickGuard.getDevicesName())
        // 开班时间
        handoverTemplate = handoverTemplate!!.replace("#{开班时间}", this.cashierData.loginDatetime)
        // 交班时间
        handoverTemplate = handoverTemplate!!.replace("#{交班时间}", this.cashierData.logoutDatetime)
        // 打印时间
        handoverTemplate = handoverTemplate!!.replace("#{打印时间}", DateUtil.getDateTimeStr())
    }

    /**
     * Works in two phases. First it precomputes every total the items may need: ticket counts,
     * each category's overall total and code-1 share, and hang-receipt totals. Then it runs a
     * state machine over the template lines. subTotalAmount holds the current item line's sum, and
     * hasItemAdded marks the next line as the row template. totalValid controls whether a #{合计}
     * line may print, hideEmptyItems comes from the item filter, and currentTypeHidden drops a
     * whole block.
     */
    private fun buildContent(lines: ArrayList<String>) {
        // 模版按行拆分，去掉末尾的空行
        val templateLines = handoverTemplate!!.split("\\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val loginDatetime = cashierData.loginDatetime
        // This is the end of the window for every range query below. When no distinct logout time
        // is recorded, meaning it is empty or equal to the login time, queries run up to the
        // current time.
        val logoutDatetime = if (StringUtil.isEmpty(cashierData.logoutDatetime) || cashierData.logoutDatetime == loginDatetime)
            DateUtil.getDateTimeStr()
        else
            cashierData.logoutDatetime

        // The three boolean flags select which tickets are summed. Each result holds the amount
        // first and the count second. This call with flags true, false, false feeds
        // SALES_RECEIPTS.
        val ticketCount =
            TicketDao.getInstance().sumAmountAndCount(
                cashierData.loginDatetime, logoutDatetime, true, false, false
            )

        // The flags false, true, false give the figures behind RETURN_RECEIPTS.
        val backTicketCount =
            TicketDao.getInstance().sumAmountAndCount(
                cashierData.loginDatetime, logoutDatetime, false, true, false
            )
        // Return amounts always print negative, whatever sign the query returns. For example,
        // 35.00 and -35.00 both become -35.00, and the count is kept unchanged.
        val backTicketAmount =
            Pair.create(backTicketCount.first.abs().negate(), backTicketCount.second)

        // The flags false, false, true give the figures behind CANCELLED_RECEIPTS. Only the count
        // is used later.
        val cancelledTicketCount =
            TicketDao.getInstance().sumAmountAndCount(
                cashierData.loginDatetime, logoutDatetime, false, false, true
            )


        // 销售
        val saleAmount = cashierData.saleAmount
        // Takes the first sale payment whose method code is 1 and stops there. If none matches,
        // amount 0 and count 0 feed the non-overview product-sale row.
        var salePayAmount: BigDecimal = BigDecimal.ZERO
        var salePayQuantity = 0
        val consolidatedSalePayments = cashierData.consolidatedSalePayments
        if (CollectionUtil.isNotEmpty(consolidatedSalePayments)) {
            for (payment in consolidatedSalePayments) {
                val customerPayMethod = payment.sdkCustomerPayMethod
                if (customerPayMethod.code != null && customerPayMethod.code == 1) {
                    salePayAmount = payment.amount
                    salePayQuantity = payment.count
                    break
                }
            }
        }

        // 次卡
        val buyPassProductPayments = cashierData.buyPassProductPayments
        // The total and the count add up every pass-product payment. The code-1 count is taken
        // from the matching entry, but the code-1 amount comes precomputed from cashierData.
        // Example: payments of 30/1 with code 1 and 70/2 give a total of 100, a count of 3 and a
        // code-1 count of 1.
        var buyPassProductAmount = BigDecimal.ZERO
        val buyPassProductCashAmount = cashierData.buyPassProductCashAmount
        var buyPassProductCount = 0 //次卡销售数量
        var buyPassProductCashCount = 0 //次卡现金销售数量
        if (CollectionUtil.isNotEmpty(buyPassProductPayments)) {
            for (buyPassProductPayment in buyPassProductPayments) {
                buyPassProductAmount = buyPassProductAmount.add(buyPassProductPayment.amount)
                val tmpCount = buyPassProductPayment.count
                buyPassProductCount += tmpCount
                val customerPayMethod = buyPassProductPayment.sdkCustomerPayMethod
                if (customerPayMethod.code != null && customerPayMethod.code == 1) {
                    buyPassProductCashCount = tmpCount
                }
            }
        }

        //礼品包销售
        var buyGiftPackageAmount = BigDecimal.ZERO
        var buyGiftPackageCashAmount = BigDecimal.ZERO
        var buyGiftPackageCount = 0
        var buyGiftPackageCashCount = 0
        val buyGiftPackagePayments = cashierData.buyGiftPackagePayments
        // Same pattern as pass products, except that both the code-1 amount and count come from
        // the matching entry. They are assigned rather than added, so if several entries match,
        // the last one's values remain.
        if (CollectionUtil.isNotEmpty(buyGiftPackagePayments)) {
            for (buyGiftPackagePayment in buyGiftPackagePayments) {
                buyGiftPackageAmount = buyGiftPackageAmount.add(buyGiftPackagePayment.amount)
                val tmpCount = buyGiftPackagePayment.count
                buyGiftPackageCount += tmpCount
                val customerPayMethod = buyGiftPackagePayment.sdkCustomerPayMethod
                if (customerPayMethod.code != null && customerPayMethod.code == 1) {
                    buyGiftPackageCashAmount = buyGiftPackagePayment.amount
                    buyGiftPackageCashCount = tmpCount
                }
            }
        }

        //权益卡销售
        var buyPrivilegeCardAmount = BigDecimal.ZERO
        var buyPrivilegeCardCashAmount = BigDecimal.ZERO
        var buyPrivilegeCardCount = 0
        var buyPrivilegeCardCashCount = 0
        val buyPrivilegeCardPayments = cashierData.buyPrivilegeCardPayments
        // Same accumulation as gift packages, applied to the privilege-card payments.
        if (CollectionUtil.isNotEmpty(buyPrivilegeCardPayments)) {
            for (buyGiftPackagePayment in buyPrivilegeCardPayments) {
                buyPrivilegeCardAmount = buyPrivilegeCardAmount.add(buyGiftPackagePayment.amount)
                val tmpCount = buyGiftPackagePayment.count
                buyPrivilegeCardCount += tmpCount
                val customerPayMethod = buyGiftPackagePayment.sdkCustomerPayMethod
                if (customerPayMethod.code != null && customerPayMethod.code == 1) {
                    buyPrivilegeCardCashAmount = buyGiftPackagePayment.amount
                    buyPrivilegeCardCashCount = tmpCount
                }
            }
        }

        // 会员统计
        var memberCashTotalAmt = BigDecimal.ZERO
        // chargeAmount is used later only as one term of the operating-receipt sum.
        val memberCashSaleAmt = cashierData.chargeAmount
        val memberCashGiftAmt = cashierData.giftAmount
        var memberCashSaleCount = 0
        val memberPayments = cashierData.rechargePayments
        // Recharge payments build no overall total here. Only the code-1 entry's amount and count
        // are kept, for the non-overview member row. The loop has no emptiness check, so
        // rechargePayments must not be null.
        for (memberPayment in memberPayments) {
            val tmpCount = memberPayment.count
            val customerPayMethod = memberPayment.sdkCustomerPayMethod
            if (customerPayMethod.code != null && customerPayMethod.code == 1) {
                memberCashTotalAmt = memberPayment.amount
                memberCashSaleCount = tmpCount
            }
        }
        // 预付卡 销售(找出其中是现金的)
        val prepaidCardPayments = cashierData.prepaidCardPayments
        var prepaidCardAmount = BigDecimal.ZERO
        var prepaidCardCashAmount = BigDecimal.ZERO
        var prepaidCardCount = 0
        var prepaidCardCashCount = 0
        // Same pattern as gift packages. The totals add up every prepaid-card payment, and the
        // code-1 values are assigned from the matching entry.
        if (CollectionUtil.isNotEmpty(prepaidCardPayments)) {
            for (payment in prepaidCardPayments) {
                prepaidCardAmount = prepaidCardAmount.add(payment.amount)
                prepaidCardCount += payment.count
                val customerPayMethod = payment.sdkCustomerPayMethod
                if (customerPayMethod.code != null && customerPayMethod.code == 1) {
                    prepaidCardCashAmount = payment.amount
                    prepaidCardCashCount = payment.count
                }
            }
        }

        // 预定金统计(找出其中是现金的)
        val prepayPayments = cashierData.prepayPayments
        var prepayAmount = BigDecimal.ZERO
        var prepayCashAmount = BigDecimal.ZERO
        var prepayCount = 0
        var prepayCashCount = 0
        // Unlike the earlier categories, the code-1 share here is accumulated with add and +=, so
        // several code-1 entries sum together. For example, 20/1 and 15/1 give 35/2.
        if (CollectionUtil.isNotEmpty(prepayPayments)) {
            for (payment in prepayPayments) {
                prepayAmount = prepayAmount.add(payment.amount)
                prepayCount += payment.count
                val customerPayMethod = payment.sdkCustomerPayMethod
                if (customerPayMethod.code != null && customerPayMethod.code == 1) {
                    prepayCashAmount = prepayCashAmount.add(payment.amount)
                    prepayCashCount += payment.count
                }
            }
        }

        // 会员付费升级(找出其中是现金的)
        val memberUpgradePayments = cashierData.customerUpgradePayments
        var memberUpgradeAmount = BigDecimal.ZERO
        var memberUpgradeCashAmount = BigDecimal.ZERO
        var memberUpgradeCount = 0
        var memberUpgradeCashCount = 0
        // This loop has no emptiness check, so customerUpgradePayments must not be null. The
        // code-1 share is assigned from the matching entry, not summed.
        for (payment in memberUpgradePayments) {
            memberUpgradeAmount = memberUpgradeAmount.add(payment.amount)
            memberUpgradeCount += payment.count
            val customerPayMethod = payment.sdkCustomerPayMethod
            if (customerPayMethod.code != null && customerPayMethod.code == 1) {
                memberUpgradeCashAmount = payment.amount
                memberUpgradeCashCount = payment.count
            }
        }

        // 优惠券销售(找出其中是现金的)
        val couponPayments = cashierData.buyCouponPayments
        var couponAmount = BigDecimal.ZERO
        var couponCashAmount = BigDecimal.ZERO
        var couponCount = 0
        var couponCashCount = 0
        // As with prepayments, code-1 coupon payments are accumulated, so every matching entry
        // contributes.
        if (CollectionUtil.isNotEmpty(couponPayments)) {
            for (payment in couponPayments) {
                val tmpCount = payment.count
                couponAmount = couponAmount.add(payment.amount)
                couponCount += tmpCount
                val customerPayMethod = payment.sdkCustomerPayMethod
                if (customerPayMethod.code != null && customerPayMethod.code == 1) {
                    couponCashAmount = couponCashAmount.add(payment.amount)
                    couponCashCount += tmpCount
                }
            }
        }

        // 未收银挂单
        val unPaidHandlers = ManagerHangReceipt.sumHangTotals()

        // Rows collected by the current item line. They are cleared once the following line has
        // printed them.
        val handOverStatisticsList = ArrayList<HandOverStatistics>()
        // Passed to findHandoverData, where it can replace a configuration entry, and to
        // SubItemAmounts for the overview member row.
        val ruleSet = HandoverRules.default() // 当前规则集
        // 当前区块的合计金额
        var subTotalAmount = BigDecimal.ZERO
        // 是否已解析出待输出的项目
        var hasItemAdded = false
        // 大类型的合计是否展示
        var totalValid = false
        // 项目全为空时是否隐藏整个区块
        var hideEmptyItems = false
        // 当前处理的交接班类型是否是隐藏类型
        var currentTypeHidden = false
        // Worked example with these template lines: "#{:start}-checkList<会员统计>", "#item-会员统计-",
        // "#{项目} #{数量} #{金额}", "合计 #{合计}", "#{:end}". The start line resolves the block. The item
        // line collects one row per visible item and sums the subtotal. The row template prints
        // once per row. The 合计 line prints the subtotal only if the row pass set totalValid. The
        // end line resets the state.
        for (templateLine in templateLines) {
            var line = templateLine
            // 解析大类型
            if (line.startsWith("#{:start}-checkList<")) {
                subTotalAmount = BigDecimal.ZERO
                //交接班大类型解析
                val regex = Regex("#\\{:start\\}-checkList<(.*?)>")
                val matchResult = regex.find(line)
                val checkListName = matchResult?.groupValues?.get(1)
                // The name inside <...> is matched by substring against the configuration. The
                // block and everything up to the next "#{:end}" are hidden when there is no name,
                // no match, an UNKNOWN big type, or BUSINESS_STATISTICS.
                val timeData = if (checkListName.isNullOrEmpty()) null else findHandoverData(checkListName, ruleSet)
                // 未找到此交接班类型
                if (timeData == null) {
                    currentTypeHidden = true
                } else {
                    val handOverBigType = HandoverBigType.findByBigType(timeData.bigType)
                    // 未知类型与营业统计跳过
                    currentTypeHidden = handOverBigType == HandoverBigType.UNKNOWN || handOverBigType.bigType == HandoverBigType.BUSINESS_STATISTICS.bigType
                }
                // Resetting totalValid means a 合计 line placed before the block's first item line
                // prints nothing.
                totalValid = false
                continue
            } else if (line == "#{:end}") {
                // 分类区间结束
                subTotalAmount = BigDecimal.ZERO
                currentTypeHidden = false
                totalValid = false
                continue
            }
            // 未找到交接班类型  跳过上面的解析
            if (currentTypeHidden) {
                continue
            }
            // 上一行解析出项目，本行为项目的输出模版
            if (hasItemAdded) {
                // allEmpty is true when there are no rows or when every row is empty according to
                // HandoverRules.isEmptyStat. Rows, and any later 合计 line, are suppressed only when
                // allEmpty coincides with hideEmptyItems.
                val allEmpty =
                    handOverStatisticsList.isEmpty() || handOverStatisticsList.all { handOverStatistics ->
                        HandoverRules.isEmptyStat(
                            handOverStatistics.amount,
                            handOverStatistics.count
                        )
                    }
                totalValid = !(allEmpty && hideEmptyItems)
                if (totalValid) {
                    // #{合计} in the row template is replaced once before the loop, so every row
                    // shows the same block subtotal.
                    if (line.contains("#{合计}")) {
                        // 金额转为string
                        val bigDecimalStr = NumberUtil2.formatAmount(subTotalAmount)
                        line = line.replace("#{合计}", bigDecimalStr)
                    }
                    for (handOverStatistics in handOverStatisticsList) {
                        // A null count prints as empty. A null amount prints "-" when
                        // amountNullShowType is 1, as for cancelled receipts, and prints empty
                        // otherwise.
                        var amountString = ""
                        var faeQuantityString =
                            handOverStatistics.count?.toString() ?: ""

                        if (handOverStatistics.amount != null) {
                            amountString = NumberUtil2.formatAmount(handOverStatistics.amount)
                        } else {
                            if (handOverStatistics.amountNullShowType == 1) {
                                amountString = "-"
                            }
                        }
                        // 别名映射表
                        val aliasMappings = arrayOf(
                            arrayOf("#{项目}"),
                            arrayOf("#{数量}", "#{笔数}", "#{单数}"),
                            arrayOf("#{金额}", "#{支付金额}", "#{优惠金额}")
                        )
                        // 构建参数数组（替换参数不能为null）
                        val values = arrayOf(
                            handOverStatistics.itemName,
                            faeQuantityString,
                            amountString
                        )
                        var lineNew = line
                        // 遍历别名映射并替换
                        for (i in aliasMappings.indices) {
                            for (alias in aliasMappings[i]) {
                                lineNew = lineNew.replace(alias, values[i])
                            }
                        }
                        lines.add(lineNew + this.printer.LF)
                    }
                }
                // These flags reset whether or not the rows printed, so the next line is parsed
                // normally. totalValid is left as computed, so a later 合计 line in the same block
                // follows the same decision.
                handOverStatisticsList.clear()
                hasItemAdded = false
                hideEmptyItems = false
                continue
            }
            // 非交接班小类型的行
            if (!line.contains("#item-")) {
                if (line != "#item") {
                    // 默认统计
                    if (line.contains("#{合计}")) {
                        if (totalValid) {
                            // 金额转为string
                            val bigDecimalStr = NumberUtil2.formatAmount(subTotalAmount)
                            line = line.replace("#{合计}", bigDecimalStr)
                            lines.add(line + this.printer.LF)
                        }
                        continue
                    }
                    lines.add(line + this.printer.LF)
                }
                continue
            }
            // 开始处理交接班类型
            subTotalAmount = BigDecimal.ZERO
            // The name is the shortest text between "#item-" and the next "-"; for example,
            // "#item-支付统计-" gives "支付统计". A line with no closing "-" yields no name and is
            // skipped.
            val regex = Regex("#item-(.*?)-")
            val matchResult = regex.find(line)
            val checkListName = matchResult?.groupValues?.get(1)
            if (checkListName != null) {
                val timeData = findHandoverData(checkListName, ruleSet)
                // 未找到对应数据或不可见时跳过
                if (timeData != null && timeData.isVisiable) {
                    // Called with a null item to get the entry-level setting that decides whether
                    // an all-empty result hides the rows.
                    hideEmptyItems = HandoverRules.ItemFilter.check(timeData, null)
                    val handOverBigType =
                        HandoverBigType.findByBigType(timeData.bigType)
                    // 明细类型解析
                    if (isDetailType(timeData.bigType)) {
                        when (handOverBigType) {
                            // 支付统计
                            HandoverBigType.PAYMENT_STATISTICS -> {
                                // Adds one row per consolidated payment method, including methods
                                // whose amount and count are empty.
                                for (payment in this.consolidatedPayments) {
                                    val customerPayMethodName =
                                        payment.sdkCustomerPayMethod.displayName
                                    val customerPayMethodAmount = payment.amount
                                    val customerPayMethodCount = payment.count
                                    handOverStatisticsList.add(
                                        HandOverStatistics(
                                            customerPayMethodName,
                                            customerPayMethodAmount,
                                            customerPayMethodCount
                                        )
                                    )
                                }
                            }
                            // 优惠统计
                            HandoverBigType.DISCOUNT_STATISTICS -> {
                                val promotionSummarys = this.cashierData.promotionSummaries
                                // Adds one row per promotion. The name goes through
                                // resolveDiscountName, and the count is the number of receipts.
                                if (!promotionSummarys.isEmpty()) {
                                    for (promotionSummary in promotionSummarys) {
                                        val name =
                                            resolveDiscountName(promotionSummary.promotionName)
                                        val amount = promotionSummary.amount
                                        val count = promotionSummary.receiptCnt
                                        handOverStatisticsList.add(
                                            HandOverStatistics(
                                                name,
                                                amount,
                                                count
                                            )
                                        )
                                    }
                                }
                            }

                            // 充值支付明细
                            HandoverBigType.RECHARGE_PAYMENT_DETAILS -> {
                                val consolidatedRechargePayments =
                                    this.cashierData.consolidatedRechargePayments
                                // A null or empty recharge list adds no rows, which leads to the
                                // zero-total row below.
                                if (!consolidatedRechargePayments.isNullOrEmpty()) {
                                    for (payment in consolidatedRechargePayments) {
                                        val customerPayMethodName =
                                            payment.sdkCustomerPayMethod.displayName
                                        val customerPayMethodAmount = payment.amount
                                        val customerPayMethodCount = payment.count
                                        handOverStatisticsList.add(
                                            HandOverStatistics(
                                                customerPayMethodName,
                                                customerPayMethodAmount,
                                                customerPayMethodCount
                                            )
                                        )
                                    }
                                }
                            }

                            // 销售支付明细
                            HandoverBigType.SALES_PAYMENT_DETAILS -> {
                                for (payment in consolidatedSalePayments) {
                                    // Sale payments that are empty according to isEmptyStat are
                                    // skipped, so only methods with data get rows.
                                    if (HandoverRules.isEmptyStat(payment.amount, payment.count)) {
                                        continue
                                    }
                                    val customerPayMethodName =
                                        payment.sdkCustomerPayMethod.displayName
                                    val customerPayMethodAmount = payment.amount
                                    val customerPayMethodCount = payment.count
                                    handOverStatisticsList.add(
                                        HandOverStatistics(
                                            customerPayMethodName,
                                            customerPayMethodAmount,
                                            customerPayMethodCount
                                        )
                                    )
                                }
                            }

                            else -> {
                            }
                        }
                        // 若明细为空放置一项合计为0的值
                        if (handOverStatisticsList.isEmpty() && !hideEmptyItems) {
                            val handOverStatistics =
                                HandOverStatistics(
                                    getResourceString(StringRes2.total),
                                    BigDecimal.ZERO,
                                    0
                                )
                            handOverStatisticsList.add(handOverStatistics)
                        }
                        // 计算合计值
                        subTotalAmount = BigDecimal.ZERO
                        for (handOverStatistics in handOverStatisticsList) {
                            val amount = handOverStatistics.amount ?: BigDecimal.ZERO
                            subTotalAmount = subTotalAmount.add(amount)
                        }
                    } else {
                        // 解析子数据
                        val isOverview =
                            handOverBigType == HandoverBigType.HANDOVER_OVERVIEW
                        val items = timeData.items
                        if (CollectionUtil.isNotEmpty(items)) {
                            for (item in items) {
                                // An invisible item is skipped entirely: it is neither printed nor
                                // added to the subtotal.
                                if (!item.isVisiable) continue
                                val itemName = item.name
                                // These zero defaults remain for subtypes that fall through to the
                                // empty else branch.
                                var handleValue: BigDecimal? = BigDecimal.ZERO
                                var handleIntValue: Int? = 0
                                val handOverSubType =
                                    HandoverSubType.findBySubType(item.subType)
                                var amountNullShowType = 0
                                when (handOverSubType) {
                                    HandoverSubType.STATISTICS_PRODUCT_SALE // 商品销售
                                        , HandoverSubType.CASH_PRODUCT_SALE ->                             // 商品销售 现金
                                    {
                                        // Example for the overview: saleAmount 500 with oddNum 8
                                        // and netOddNum 2 gives 500 with count 10. Elsewhere the
                                        // row uses the first code-1 sale payment.
                                        handleValue = if (isOverview) {
                                            saleAmount
                                        } else {
                                            salePayAmount
                                        }
                                        handleIntValue = if (isOverview) {
                                            cashierData.oddNum + cashierData.netOddNum
                                        } else {
                                            salePayQuantity
                                        }
                                    }

                                    HandoverSubType.STATISTICS_MEMBER // 会员统计
                                        , HandoverSubType.CASH_MEMBER ->                                // 会员统计 现金
                                    {
                                        if (isOverview) {
                                            // The overview member figures come from SubItemAmounts
                                            // under the current rule set, not from the values
                                            // computed in this method.
                                            val amounts =
                                                SubItemAmounts.resolve(cashierData, ruleSet)
                                            handleValue = amounts.amount
                                            handleIntValue = amounts.count
                                        } else {
                                            // Example: a code-1 recharge of 200 plus change-save
                                            // 5, cancelled change-save 0, card return 30 and
                                            // cancelled card return 0 gives 235. The counts are
                                            // summed the same way.
                                            handleValue = memberCashTotalAmt
                                                .add(cashierData.changeSaveAmount)
                                                .add(cashierData.invalidChangeSaveAmount)
                                                .add(cashierData.customerReturnAmount)
                                                .add(cashierData.invalidCustomerReturnAmount)

                                            handleIntValue = memberCashSaleCount +
                                                cashierData.changeSaveNum +
                                                cashierData.invalidChangeSaveNum +
                                                cashierData.customerReturnNum +
                                                cashierData.invalidCustomerReturnNum
                                        }
                                    }

                                    HandoverSubType.STATISTICS_TICKET_SALE // 次卡销售
                                        , HandoverSubType.CASH_TICKET_SALE ->                            // 次卡销售 现金
                                    {
                                        handleValue =
                                            if (isOverview) buyPassProductAmount else buyPassProductCashAmount
                                        handleIntValue =
                                            if (isOverview) buyPassProductCount else buyPassProductCashCount
                                    }

                                    HandoverSubType.STATISTICS_PREPAID_CARD_SALE // 预付卡销售
                                        , HandoverSubType.CASH_PREPAID_CARD_SALE ->                             // 预付卡销售 现金
                                    {
                                        handleValue =
                                            if (isOverview) prepaidCardAmount else prepaidCardCashAmount
                                        handleIntValue =
                                            if (isOverview) prepaidCardCount else prepaidCardCashCount
                                    }

                                    HandoverSubType.STATISTICS_GIFT_PACKAGE_SALE // 礼品包销售
                                        , HandoverSubType.CASH_GIFT_PACKAGE_SALE ->                            // 礼品包销售 现金
                                    {
                                        handleValue =
                                            if (isOverview) buyGiftPackageAmount else buyGiftPackageCashAmount
                                        handleIntValue =
                                            if (isOverview) buyGiftPackageCount else buyGiftPackageCashCount
                                    }

                                    HandoverSubType.STATISTICS_RIGHTS_CARD_SALE // 权益卡销售
                                        , HandoverSubType.CASH_RIGHTS_CARD_SALE ->                             // 权益卡销售 现金
                                    {
                                        handleValue =
                                            if (isOverview) buyPrivilegeCardAmount else buyPrivilegeCardCashAmount
                                        handleIntValue =
                                            if (isOverview) buyPrivilegeCardCount else buyPrivilegeCardCashCount
                                    }

                                    HandoverSubType.STATISTICS_RESERVED_FEE // 预订金统计
                                        , HandoverSubType.CASH_RESERVED_FEE ->                              // 预订金统计 现金
                                    {
                                        handleValue = if (isOverview) prepayAmount else prepayCashAmount
                                        handleIntValue = if (isOverview) prepayCount else prepayCashCount
                                    }

                                    HandoverSubType.STATISTICS_MEMBER_UPGRADE // 会员付费升级
                                        , HandoverSubType.CASH_MEMBER_UPGRADE ->                               // 会员付费升级 现金
                                    {
                                        handleValue =
                                            if (isOverview) memberUpgradeAmount else memberUpgradeCashAmount
                                        handleIntValue =
                                            if (isOverview) memberUpgradeCount else memberUpgradeCashCount
                                    }

                                    HandoverSubType.STATISTICS_COUPON_SALE // 优惠券销售
                                        , HandoverSubType.CASH_COUPON_SALE ->                              // 优惠券销售 现金
                                    {
                                        handleValue = if (isOverview) couponAmount else couponCashAmount
                                        handleIntValue = if (isOverview) couponCount else couponCashCount
                                    }

                                    // Overview cash transfer. It prints the change-save figures
                                    // but is excluded from the block subtotal by hasAccumulation.
                                    HandoverSubType.STATISTICS_CASH_TRANSFER -> {
                                        handleValue =
                                            cashierData.changeSaveAmount
                                        handleIntValue =
                                            cashierData.changeSaveNum
                                    }

                                    // Member-group cash transfer. It uses the same figures as the
                                    // overview entry, but here they count toward the subtotal.
                                    HandoverSubType.CASH_TRANSFER ->                               // 零钱转存
                                    {
                                        handleValue = cashierData.changeSaveAmount
                                        handleIntValue = cashierData.changeSaveNum
                                    }

                                    // 应有现金中的零钱转存不输出
                                    HandoverSubType.CUSTOMER_CASH_TRANSFER -> continue

                                    HandoverSubType.CASH_CASH_FLOW ->                            // 门店收支 现金
                                    {
                                        // Cash-flow summaries are taken when the job is
                                        // constructed. A null summary leaves both amount and count
                                        // null.
                                        handleValue = cashCashFlow?.total
                                        handleIntValue = cashCashFlow?.count
                                    }

                                    HandoverSubType.STATISTICS_CASH_FLOW // 门店收支
                                    -> {
                                        handleValue = statisticsCashFlow?.total
                                        handleIntValue = statisticsCashFlow?.count
                                    }

                                    HandoverSubType.STATISTICS_BACKUP_FUND // 备用金
                                        , HandoverSubType.CASH_BACKUP_FUND ->                            // 备用金 现金
                                    {
                                        // A null count makes the count column print empty for the
                                        // backup fund.
                                        handleValue = cashierData.revolvingAmount
                                        handleIntValue = null
                                    }

                                    HandoverSubType.OPERATING_RECEIPT ->                            // 营业实收
                                    {
                                        // Example: actual 800, pass products 100, charge 300, debt
                                        // repayment 50, and zero for the rest give 1250. The row
                                        // prints with an empty count and is excluded from the
                                        // overview subtotal.
                                        handleValue = BigDecimal.ZERO
                                            .add(cashierData.actualAmount)
                                            .add(buyPassProductAmount)
                                            .add(memberCashSaleAmt)
                                            .add(cashierData.chargeDebtMoney)
                                            .add(memberUpgradeAmount)
                                            .add(couponAmount)
                                            .add(buyGiftPackageAmount)
                                            .add(buyPrivilegeCardAmount)
                                            .add(prepaidCardAmount)
                                            .add(prepayAmount)
                                        handleIntValue = null
                                    }

                                    HandoverSubType.TOTAL_PEOPLE ->                            // 总人数
                                    {
                                        // Only a people count is reported. The null amount prints
                                        // empty because amountNullShowType stays 0.
                                        handleIntValue = TicketDao.getInstance()
                                            .sumPeopleNum(cashierData.loginDatetime, logoutDatetime)
                                        handleValue = null
                                    }

                                    HandoverSubType.RECHARGE_PRINCIPAL ->                            // 充值本金
                                    {
                                        handleValue = cashierData.grossChargeAmount
                                        handleIntValue = cashierData.grossChargeNum
                                    }

                                    HandoverSubType.GIFT_AMOUNT ->                            // 充值赠送金额
                                    {
                                        handleValue = cashierData.grossGiftAmount
                                        handleIntValue = cashierData.giftNum
                                    }

                                    HandoverSubType.CANCELLED_RECHARGE_PRINCIPAL ->                            // 作废充值本金
                                    {
                                        handleValue = cashierData.invalidChargeAmount
                                        handleIntValue = cashierData.invalidChargeNum
                                    }

                                    HandoverSubType.CANCELLED_GIFT_AMOUNT ->                            // 作废充值赠送金额
                                    {
                                        handleValue = cashierData.invalidGiftAmount
                                        handleIntValue = cashierData.invalidGiftNum
                                    }

                                    HandoverSubType.CREDIT_AMOUNT ->                            // 赊账金额
                                    {
                                        // A null credit amount becomes zero, so the row shows a
                                        // formatted zero rather than a blank.
                                        handleValue = cashierData.creditAmount ?: BigDecimal.ZERO
                                        handleIntValue = cashierData.creditNum
                                    }

                                    HandoverSubType.REPAYMENT_AMOUNT ->                            // 还款金额
                                    {
                                        handleValue = cashierData.chargeDebtMoney
                                        handleIntValue = cashierData.chargeDebtNum
                                    }

                                    HandoverSubType.INVALID_CASH_TRANSFER ->                            // 零钱转存作废
                                    {
                                        handleValue = cashierData.invalidChangeSaveAmount
                                        handleIntValue = cashierData.invalidChangeSaveNum
                                    }

                                    HandoverSubType.REFUND_CARD_REFUND_CHARGE ->                            // 退卡退本金
                                    {
                                        handleValue = cashierData.customerReturnAmount
                                        handleIntValue = cashierData.customerReturnNum
                                    }

                                    HandoverSubType.REFUND_CARD_REFUND_GIFT ->                            // 退卡退赠金
                                    {
                                        handleValue = cashierData.customerReturnGiftAmount ?: BigDecimal.ZERO
                                        handleIntValue = cashierData.customerReturnGiftNum
                                    }

                                    HandoverSubType.INVALID_REFUND_CARD_REFUND_CHARGE ->                            // 退卡作废
                                    {
                                        handleValue = cashierData.invalidCustomerReturnAmount
                                        handleIntValue = cashierData.invalidCustomerReturnNum
                                    }

                                    HandoverSubType.INVALID_REFUND_CARD_REFUND_GIFT ->                            // 作废退卡赠金
                                    {
                                        handleValue = cashierData.invalidCustomerReturnGiftAmount
                                        handleIntValue = cashierData.invalidCustomerReturnGiftNum
                                    }

                                    HandoverSubType.UNPAID_RECEIPTS ->                            // 未收银挂单单据
                                    {
                                        // Unpaid hang receipts come from sumHangTotals: index 1 is
                                        // the amount and index 0 is the count.
                                        handleValue = unPaidHandlers[1]
                                        handleIntValue = unPaidHandlers[0].toInt()
                                    }

                                    HandoverSubType.PAID_RECEIPTS ->                            // 已收银挂单单据
                                    {
                                        // Paid hang receipts are counted over the same shift
                                        // window as the other ticket queries.
                                        val paidHandleTicketData =
                                            TicketDao.getInstance().sumReceiptAmountAndCount(
                                                cashierData.loginDatetime, logoutDatetime
                                            )
                                        handleValue = paidHandleTicketData.first
                                        handleIntValue = paidHandleTicketData.second
                                    }

                                    HandoverSubType.ELEME_TAKEAWAY ->                            // 淘宝闪购
                                    {
                                        // Each takeout branch builds an OrderSource and passes its
                                        // LIKE pattern and source type to the DAO. A null result
                                        // leaves the amount and count null.
                                        val destOrderSource: OrderSource = OrderSource(
                                            null,
                                            "ELEME_WAIMAI",
                                            Productorder.SourceTypeEnum.ELE_LINGSHOU.sourceType
                                        )
                                        val startDatetime = cashierData.loginDatetime
                                        val eleAmountAndCount = TakeoutOrderDao
                                            .getInstance()
                                            .searchAmountAndCount(
                                                destOrderSource
                                                    .orderSourceByLikeSql,
                                                destOrderSource.sourceType,
                                                startDatetime, logoutDatetime
                                            )
                                        handleValue = eleAmountAndCount?.first
                                        handleIntValue = eleAmountAndCount?.second
                                    }

                                    HandoverSubType.MEITUAN_TAKEAWAY ->                            // 美团外卖
                                    {
                                        val meituanOrderSource: OrderSource = OrderSource(
                                            null,
                                            "MEITUAN_WAIMAI",
                                            Productorder.SourceTypeEnum.MEITUAN_SHANGOU.sourceType
                                        )
                                        val startDatetime = cashierData.loginDatetime
                                        val meituanAmountAndCount = TakeoutOrderDao
                                            .getInstance()
                                            .searchAmountAndCount(
                                                meituanOrderSource
                                                    .orderSourceByLikeSql,
                                                meituanOrderSource.sourceType,
                                                startDatetime, logoutDatetime
                                            )
                                        handleValue = meituanAmountAndCount?.first
                                        handleIntValue = meituanAmountAndCount?.second
                                    }

                                    HandoverSubType.DOUYIN_TAKEAWAY ->                            // 抖音外卖
                                    {
                                        // The one-argument OrderSource supplies its own sourceType
                                        // for the query.
                                        val douyinOrderSource: OrderSource = OrderSource(
                                            "DOUYIN_WAIMAI"
                                        )
                                        val douyinAmountAndCount =
                                            TakeoutOrderDao.getInstance().searchAmountAndCount(
                                                douyinOrderSource.orderSourceByLikeSql,
                                                douyinOrderSource.sourceType,
                                                cashierData.loginDatetime, logoutDatetime
                                            )
                                        handleValue = douyinAmountAndCount?.first
                                        handleIntValue = douyinAmountAndCount?.second
                                    }


                                    HandoverSubType.ELEME_BAI_TAKEAWAY ->  //淘宝闪购零售
                                    {
                                        // Built with the one-argument OrderSource, as for the
                                        // Douyin takeout entry.
                                        val eleBaiOrderSource: OrderSource = OrderSource(
                                            "ELEBE_WAIMAI"
                                        )
                                        val eleBaiAmountAndCount =
                                            TakeoutOrderDao.getInstance().searchAmountAndCount(
                                                eleBaiOrderSource.orderSourceByLikeSql,
                                                eleBaiOrderSource.sourceType,
                                                cashierData.loginDatetime,
                                                logoutDatetime
                                            )
                                        handleValue = eleBaiAmountAndCount?.first
                                        handleIntValue = eleBaiAmountAndCount?.second
                                    }

                                    HandoverSubType.JD_MINUTE_DELIVERY ->                            // 京东秒送
                                    {
                                        // Same query shape as the other takeout entries, with its
                                        // own source code and source type.
                                        val jdOrderSource: OrderSource = OrderSource(
                                            null,
                                            "JDDJ_MIAOSONG",
                                            Productorder.SourceTypeEnum.JINGDONG.sourceType
                                        )
                                        val jdAmountAndCount =
                                            TakeoutOrderDao.getInstance().searchAmountAndCount(
                                                jdOrderSource.orderSourceByLikeSql,
                                                jdOrderSource.sourceType,
                                                cashierData.loginDatetime, logoutDatetime
                                            )
                                        handleValue = jdAmountAndCount?.first
                                        handleIntValue = jdAmountAndCount?.second
                                    }

                                    HandoverSubType.DOUYIN_HOUR_DELIVERY ->                            // 抖音小时达
                                    {
                                        // Same query shape as the other takeout entries, with its
                                        // own source code and source type.
                                        val douyinHourOrderSource: OrderSource = OrderSource(
                                            null,
                                            "DOUYIN_HOUR",
                                            Productorder.SourceTypeEnum.DOUYIN_HOUR.sourceType
                                        )
                                        val douyinHourAmountAndCount =
                                            TakeoutOrderDao.getInstance().searchAmountAndCount(
                                                douyinHourOrderSource.orderSourceByLikeSql,
                                                douyinHourOrderSource.sourceType,
                                                cashierData.loginDatetime, logoutDatetime
                                            )
                                        handleValue = douyinHourAmountAndCount?.first
                                        handleIntValue = douyinHourAmountAndCount?.second
                                    }

                                    HandoverSubType.SELF_OPERATION_ORDER ->                            // 自营订单
                                    {
                                        // Built with the one-argument OrderSource and queried over
                                        // the shift window.
                                        val selfOperationOrderOrderSource: OrderSource = OrderSource(
                                            "ZIYING"
                                        )
                                        val selfOperationOrderAmountAndCount =
                                            TakeoutOrderDao.getInstance().searchAmountAndCount(
                                                selfOperationOrderOrderSource.orderSourceByLikeSql,
                                                selfOperationOrderOrderSource.sourceType,
                                                cashierData.loginDatetime, logoutDatetime
                                            )
                                        handleValue = selfOperationOrderAmountAndCount?.first
                                        handleIntValue = selfOperationOrderAmountAndCount?.second
                                    }

                                    HandoverSubType.OFFLINE_RECEIPTS ->                            // 离线单据
                                    {
                                        // Sums totalAmount over the tickets in the window that are
                                        // listed as unsent. No tickets gives 0 and 0.
                                        val notUploadTickets =
                                            TicketDao.getInstance().listUnsentInRange(
                                                cashierData.loginDatetime, logoutDatetime
                                            )
                                        var notUploadTicketsAmount = BigDecimal.ZERO
                                        for (notUploadTicket in notUploadTickets) {
                                            notUploadTicketsAmount =
                                                notUploadTicketsAmount.add(notUploadTicket.totalAmount)
                                        }
                                        handleValue = notUploadTicketsAmount
                                        handleIntValue = notUploadTickets.size
                                    }

                                    HandoverSubType.UNPAID_ONLINE_RECEIPTS ->                            // 未收银网单
                                    {
                                        // Queried with null bounds instead of the shift times used
                                        // elsewhere.
                                        val notPayedTakeoutAmountAndCount =
                                            TakeoutOrderDao.getInstance()
                                                .sumNotCompletedAmountAndCount(null, null)
                                        handleValue = notPayedTakeoutAmountAndCount.first
                                        handleIntValue = notPayedTakeoutAmountAndCount.second
                                    }

                                    HandoverSubType.SALES_RECEIPTS ->                            // 销售单据
                                    {
                                        // Sales receipt figures come from the precomputed
                                        // TicketDao sum.
                                        handleValue = ticketCount.first
                                        handleIntValue = ticketCount.second
                                    }

                                    HandoverSubType.RETURN_RECEIPTS ->                            // 退货单据
                                    {
                                        // The return amount is the value already forced negative
                                        // above.
                                        handleValue = backTicketAmount.first
                                        handleIntValue = backTicketAmount.second
                                    }

                                    HandoverSubType.CANCELLED_RECEIPTS ->                             // 作废单据
                                    {
                                        // Only the count is shown for cancelled receipts.
                                        // amountNullShowType 1 turns the null amount into "-".
                                        handleIntValue = cancelledTicketCount.second
                                        //作废单据金额固定为空
                                        handleValue = null
                                        amountNullShowType = 1
                                    }

                                    else -> {}
                                }

                                // 加入交接班类型
                                if (!HandoverRules.isEmptyStat(handleValue, handleIntValue) ||
                                    !HandoverRules.ItemFilter.check(
                                        timeData,
                                        item
                                    )
                                ) {
                                    handOverStatisticsList.add(
                                        HandOverStatistics(
                                            itemName,
                                            handleValue,
                                            handleIntValue,
                                            amountNullShowType
                                        )
                                    )

                                    /**
                                     *  累加规则：
                                     *  大类型为交接班概览 ，子项为营业实收、总人数、零钱转存 除外
                                     *  大类型为会员统计，子项为充值赠送金额、作废充值赠送金额、退卡退赠金、作废退卡赠金 除外
                                     */
                                    if (hasAccumulation(handOverBigType, handOverSubType)) {
                                        subTotalAmount = subTotalAmount.add(handleValue ?: BigDecimal.ZERO)
                                    }
                                }
                            }
                        }
                    }
                    // Set whenever the entry was found and visible, even when no rows were added.
                    // The next line is therefore always consumed as the row template.
                    hasItemAdded = true
                }
            }
            // Reached only for item lines, because every other path continues earlier. A 合计 line
            // therefore prints only after a row template has set totalValid again.
            totalValid = false
        }
    }

    /**
     * Decides whether a row's amount joins the block subtotal. Excluded rows still print. Example:
     * overview rows of product sale 500, member 200 and operating receipt 700 give a subtotal of
     * 700, because operating receipt, total people and the overview cash transfer are left out.
     */
    private fun hasAccumulation(
        handleBigType: HandoverBigType,
        handOverSubType: HandoverSubType
    ): Boolean {
        if (handleBigType == HandoverBigType.HANDOVER_OVERVIEW && (
                    handOverSubType == HandoverSubType.OPERATING_RECEIPT
                            || handOverSubType == HandoverSubType.TOTAL_PEOPLE
                            || handOverSubType == HandoverSubType.STATISTICS_CASH_TRANSFER
                    )
        ) return false

        // In the member group the gift-type rows are left out. For example, recharge principal
        // 1000 with a gift amount of 100 gives a subtotal of 1000.
        if (handleBigType == HandoverBigType.MEMBER_STATISTICS && (
                    handOverSubType == HandoverSubType.GIFT_AMOUNT
                            || handOverSubType == HandoverSubType.CANCELLED_GIFT_AMOUNT
                            || handOverSubType == HandoverSubType.REFUND_CARD_REFUND_GIFT
                            || handOverSubType == HandoverSubType.INVALID_REFUND_CARD_REFUND_GIFT
                    )
        ) return false

        return true
    }

    /**
     * 优惠名称：有对应的字符串资源时取资源文字，否则原样输出，为空时输出"-"
     */
    private fun resolveDiscountName(discountKey: String?): String {
        if (StringUtil.isEmpty(discountKey)) {
            return "-"
        }
        // The lookup is keyed by the raw promotion name. An unmapped name prints unchanged.
        val strId = AppConfig.discountTypeNames[discountKey]
        if (strId != null) {
            return getResourceString(strId)
        }
        return discountKey ?: "-"
    }

    override fun initClientPrintTemplateOtherData(printTemplate: Any) {
        // The cast throws ClassCastException for any object that is not a SyncClientPrintTemplate.
        val template = printTemplate as SyncClientPrintTemplate
        // The template name is recorded before the null check, so the missing-data warning can
        // still name the template.
        templateName = template.name
        val data = template.handoverData
        // Without handover data, handoverData keeps its previous value, which is null on a new
        // job.
        if (data == null) {
            return
        }
        // For a List type token Gson builds an ArrayList by default, and the cast to ArrayList
        // relies on that.
        handoverData =
            JsonUtil.gson().fromJson<Any>(
                data,
                object : TypeToken<List<HandoverData>>() {
                }.type
            ) as ArrayList<HandoverData>
    }

    /**
     * 按名称查找交接班数据，规则集中有对应项时优先返回
     * @param key
     * @return
     */
    private fun findHandoverData(key: String, ruleSet: HandoverRules.RuleSet): HandoverData? {
        if (handoverData == null) {
            return null
        }
        // Returns the first entry in list order whose name contains the key as a substring. A
        // short key can therefore match a longer name.
        val raw = handoverData!!.firstOrNull { it.name.contains(key) } ?: return null
        // The override is looked up by the matched entry's bigType and its full name, not by the
        // key. Without an override the raw entry is returned.
        return ruleSet.overrideFor(raw.bigType, raw.name) ?: raw
    }

    /**
     * Both summaries are property initialisers, so they are queried once when the job is
     * constructed, not at print time. A later print shows the totals as they were at construction.
     */
    private var statisticsCashFlow: CashIncomeExpenseRecordTable.AmountSummary? = CashIncomeExpenseRecordTable.getInstance().sumAll()
    /**
     * Only the records for payment-method code 1 feed the expected-cash cash-flow row.
     */
    private var cashCashFlow: CashIncomeExpenseRecordTable.AmountSummary? =
        CashIncomeExpenseRecordTable.getInstance().sumByPayMethod(1)
}
