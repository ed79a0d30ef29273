/*
 * Builds and sends the end-of-shift handover report for the logged-in cashier. submitHandover
 * stamps the logout time and loads the shift's promotion summaries into the shared
 * AppState.cashierData. It then either reports an offline handover or calls buildHandoverParams
 * and posts the result to the handover endpoint. buildHandoverParams reads that same CashierData,
 * several DAOs and the cash income/expense table to produce one parameter map with summary
 * statistics, per-pay-method rows, per-type rows, sale and recharge rows split by pay method, and
 * promotion rows. sumCashAmount and calculateBusinessActualTotal are helpers for the expected cash
 * amount and the business total.
 */
package app.belrero

import android.content.Context
import android.util.Pair
import api.ApiConfig
import app.db.CashIncomeExpenseRecordTable
import app.db.CouponUsageDao
import app.db.DatabaseHelper
import app.db.HandoverTable
import app.db.TakeoutOrderDao
import app.db.TicketDao
import app.handover.HandoverNotifier
import app.handover.HandoverStatistics
import app.handover.PayMethodStatistic
import app.handover.PromotionStatistic
import app.handover.TypeAndPayMethodStatistic
import app.handover.TypeStatistic
import callback.ApiCallback
import api.ApiRequestHelper
import logger.AppLogger
import res.StringRes2
import app.settings.ErrorMessages
import app.settings.ManagerHangReceipt
import cn.valririo.www.app.AppState
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hardware.printer.oject.HandoverPrintJob
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.CashierData
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.CashierInputAmount
import cn.valririo.www.vo.OrderSource
import cn.valririo.www.vo.web_order.Productorder
import java.math.BigDecimal
import kotlin.jvm.JvmStatic

/**
 * Stateless singleton; all handover state is read from and written to the CashierData passed in or
 * held by AppState.
 */
object HandoverManager {
    /**
     * Produces the request body for one handover over the window from cashierData.loginDatetime to
     * logoutDatetime. It changes cashierData when a blind amount is given, and it reads
     * cashierData.promotionSummaries, which submitHandover fills before calling it. Keys
     * statisticsByPayMethodCodes and statisticsByTypes are added only when their lists are
     * non-empty. The type-and-pay-method and promotion keys are always added, even as empty lists.
     */
    @JvmStatic
    fun buildHandoverParams(logoutDatetime: String, cashierData: CashierData, cashierInputAmount: String?): Map<String, Any?> {
        // Copy the shared default parameters into a new map so the per-handover keys added below
        // never change ApiConfig.DefaultParams.
        val params: MutableMap<String, Any?> = HashMap<String, Any?>(ApiConfig.DefaultParams)
        // Three cases. A non-empty typed amount, e.g. "500", sets realCash to 500, marks a blind
        // handover and stores the computed receivable amount, then sends one entry of (1, 500,
        // receivable). If no amount is typed but an earlier call already marked the handover
        // blind, the stored realCash and receivableAmount are sent again. Otherwise the key is
        // sent as null.
        val cashierInputAmounts = when {
            StringUtil.isNotEmpty(cashierInputAmount) -> {
                val amounts = ArrayList<CashierInputAmount>(1)
                cashierData.realCash = NumberUtil2.toBigDecimal(cashierInputAmount)
                cashierData.isBlindHandover = true
                // The receivable is computed only after realCash and the blind flag are set. It is
                // written back onto cashierData, so later calls take the second branch with the
                // same figures.
                val kind = sumCashAmount(cashierData)
                cashierData.receivableAmount = kind
                amounts.add(CashierInputAmount(1, NumberUtil2.toBigDecimal(cashierInputAmount), kind))
                amounts
            }
            cashierData.isBlindHandover -> {
                val kind = CashierInputAmount(1, cashierData.realCash, cashierData.receivableAmount)
                ArrayList<CashierInputAmount>(1).apply { add(kind) }
            }
            else -> null
        }

        // The window sent here, login time to logoutDatetime, is the same one passed to every
        // ticket, coupon and takeaway query below.
        params["cashierUid"] = cashierData.loginCashier.uid
        params["startDatetime"] = cashierData.loginDatetime
        params["endDatetime"] = logoutDatetime
        params["revolvingAmount"] = cashierData.revolvingAmount
        params["number"] = cashierData.handoverNumber
        params["cashierInputAmount"] = cashierInputAmounts

        // Each of the three calls sets exactly one of the three flags. The pairs feed the
        // SALES_RECEIPTS, RETURN_RECEIPTS and CANCELLED_RECEIPTS rows. A refund sum of 30 or of
        // -30 both end up as -30 in the return pair, with the count unchanged.
        val salePair = TicketDao.getInstance().sumAmountAndCount(cashierData.loginDatetime, logoutDatetime, true, false, false)
        val refundPair = TicketDao.getInstance().sumAmountAndCount(cashierData.loginDatetime, logoutDatetime, false, true, false)
        // returns are always reported as a negative amount
        val returnPair = Pair.create(refundPair.first.abs().negate(), refundPair.second)
        val cancelPair = TicketDao.getInstance().sumAmountAndCount(cashierData.loginDatetime, logoutDatetime, false, false, true)
        val saleAmount = cashierData.saleAmount

        // pay method code 1 is the cash payment
        var goodsAmount = BigDecimal.ZERO
        // goodsAmount and goodsCount keep only the first cash entry because of the break. If no
        // ticket payment is cash, both stay zero.
        var goodsCount = 0
        val cashierTicketPayments = cashierData.cashierTicketPayments
        if (CollectionUtil.isNotEmpty(cashierTicketPayments)) {
            for (ticketPayment in cashierTicketPayments) {
                if (ticketPayment.sdkCustomerPayMethod.code == 1) {
                    goodsAmount = ticketPayment.amount
                    goodsCount = ticketPayment.count
                    break
                }
            }
        }

        // The pass totals add up every pay method. The cash amount is not taken from this loop but
        // from buyPassProductCashAmount; only the cash count comes from the loop, from the last
        // cash entry seen.
        val buyPassProductPayments = cashierData.buyPassProductPayments
        var passAmount = BigDecimal.ZERO
        val passCash = cashierData.buyPassProductCashAmount
        var passCount = 0
        var passCashCount = 0
        if (CollectionUtil.isNotEmpty(buyPassProductPayments)) {
            for (buyPassProductPayment in buyPassProductPayments) {
                passAmount = passAmount.add(buyPassProductPayment.amount)
                passCount += buyPassProductPayment.count
                if (buyPassProductPayment.sdkCustomerPayMethod.code == 1) {
                    passCashCount = buyPassProductPayment.count
                }
            }
        }

        // Totals add up every entry, while the cash amount and count are overwritten by each cash
        // entry, so the last one wins. Example: entries cash 10 ×1 and card 20 ×2 give
        // packageAmount 30, packageCount 3, packageCash 10, packageCashCount 1.
        val buyGiftPackagePayments = cashierData.buyGiftPackagePayments
        var packageAmount = BigDecimal.ZERO
        var packageCash = BigDecimal.ZERO
        var packageCount = 0
        var packageCashCount = 0
        if (CollectionUtil.isNotEmpty(buyGiftPackagePayments)) {
            for (giftPackagePayment in buyGiftPackagePayments) {
                packageAmount = packageAmount.add(giftPackagePayment.amount)
                packageCount += giftPackagePayment.count
                if (giftPackagePayment.sdkCustomerPayMethod.code == 1) {
                    packageCash = giftPackagePayment.amount
                    packageCashCount = giftPackagePayment.count
                }
            }
        }

        // Same pattern as the gift packages: totals over all entries, cash share from the last
        // cash entry.
        val buyRightsPayments = cashierData.buyPrivilegeCardPayments
        var rightsAmount = BigDecimal.ZERO
        var rightsCash = BigDecimal.ZERO
        var rightsCount = 0
        var rightsCashCount = 0
        if (CollectionUtil.isNotEmpty(buyRightsPayments)) {
            for (rightsPayment in buyRightsPayments) {
                rightsAmount = rightsAmount.add(rightsPayment.amount)
                rightsCount += rightsPayment.count
                if (rightsPayment.sdkCustomerPayMethod.code == 1) {
                    rightsCash = rightsPayment.amount
                    rightsCashCount = rightsPayment.count
                }
            }
        }

        // The recharge amount comes straight from cashierData.chargeAmount; the loop below only
        // counts recharges and picks out the cash share. rechargePayments is iterated without the
        // emptiness check used for the other lists, so it must be non-null here.
        val chargeAmount = cashierData.chargeAmount
        cashierData.giftAmount
        var chargeCash = BigDecimal.ZERO
        var chargeCount = 0
        var chargeCashCount = 0
        for (rechargePayment in cashierData.rechargePayments) {
            chargeCount += rechargePayment.count
            if (rechargePayment.sdkCustomerPayMethod.code == 1) {
                chargeCash = rechargePayment.amount
                chargeCashCount = rechargePayment.count
            }
        }

        val prepaidCardPayments = cashierData.prepaidCardPayments
        var prepaidCardAmount = BigDecimal.ZERO
        var prepaidCardCash = BigDecimal.ZERO
        var prepaidCardCount = 0
        var prepaidCardCashCount = 0
        if (CollectionUtil.isNotEmpty(prepaidCardPayments)) {
            for (prepaidCardPayment in prepaidCardPayments) {
                prepaidCardAmount = prepaidCardAmount.add(prepaidCardPayment.amount)
                prepaidCardCount += prepaidCardPayment.count
                if (prepaidCardPayment.sdkCustomerPayMethod.code == 1) {
                    prepaidCardCash = prepaidCardPayment.amount
                    prepaidCardCashCount = prepaidCardPayment.count
                }
            }
        }

        // Unlike the lists above, cash prepayments are summed rather than overwritten. Two cash
        // entries of 5 ×1 and 7 ×2 give prepayCash 12 and prepayCashCount 3.
        val prepayPayments = cashierData.prepayPayments
        var prepayAmount = BigDecimal.ZERO
        var prepayCash = BigDecimal.ZERO
        var prepayCount = 0
        var prepayCashCount = 0
        if (CollectionUtil.isNotEmpty(prepayPayments)) {
            for (prepayPayment in prepayPayments) {
                prepayAmount = prepayAmount.add(prepayPayment.amount)
                prepayCount += prepayPayment.count
                if (prepayPayment.sdkCustomerPayMethod.code == 1) {
                    prepayCash = prepayCash.add(prepayPayment.amount)
                    prepayCashCount += prepayPayment.count
                }
            }
        }

        // Iterated without an emptiness check, so customerUpgradePayments must be non-null. The
        // cash share is the last cash entry.
        val upgradePayments = cashierData.customerUpgradePayments
        var upgradeAmount = BigDecimal.ZERO
        var upgradeCash = BigDecimal.ZERO
        var upgradeCount = 0
        var upgradeCashCount = 0
        for (customerUpgradePayment in upgradePayments) {
            upgradeAmount = upgradeAmount.add(customerUpgradePayment.amount)
            upgradeCount += customerUpgradePayment.count
            if (customerUpgradePayment.sdkCustomerPayMethod.code == 1) {
                upgradeCash = customerUpgradePayment.amount
                upgradeCashCount = customerUpgradePayment.count
            }
        }

        // Cash coupon sales are summed over all cash entries, like prepayments. couponAmount and
        // couponCount feed the STATISTICS_COUPON_SALE row, and the cash pair feeds
        // CASH_COUPON_SALE.
        val couponPayments = cashierData.buyCouponPayments
        var couponAmount = BigDecimal.ZERO
        var couponCash = BigDecimal.ZERO
        var couponCount = 0
        var couponCashCount = 0
        if (CollectionUtil.isNotEmpty(couponPayments)) {
            for (couponPayment in couponPayments) {
                val singleCount = couponPayment.count
                couponAmount = couponAmount.add(couponPayment.amount)
                couponCount += singleCount
                if (couponPayment.sdkCustomerPayMethod.code == 1) {
                    couponCash = couponCash.add(couponPayment.amount)
                    couponCashCount += singleCount
                }
            }
        }

        // Read by index below: element 0, converted to Int, is the UNPAID_RECEIPTS count and
        // element 1 is its amount.
        val hangData = ManagerHangReceipt.sumHangTotals()
        // Coupon discounts are the sum of totalDiscountPrice and of count over coupons used in the
        // shift window. With no used coupons both stay zero.
        var couponDiscount = BigDecimal.ZERO
        var discountCouponCount = 0
        val usedCouponList = CouponUsageDao.getInstance().getHandoverUsedCoupons(cashierData.loginDatetime, logoutDatetime)
        for (usedCoupon in usedCouponList) {
            couponDiscount = couponDiscount.add(usedCoupon.totalDiscountPrice)
            discountCouponCount += usedCoupon.count
        }

        // Total and count for pay method 1 in the income/expense table. The total goes into
        // totalAmount and both go into the CASH_CASH_FLOW row.
        val incomeExpenseResult = CashIncomeExpenseRecordTable.getInstance().sumByPayMethod(1)
        // Summary block sent under the "statistics" key. It mixes values copied from cashierData
        // with the totals gathered above.
        val statistics = HandoverStatistics()
        statistics.backOddNum = cashierData.backOddNum
        statistics.backAmount = cashierData.backAmount
        statistics.delOddNum = cashierData.delOddNum
        statistics.delSaleAmount = cashierData.delSaleAmount
        statistics.saleAmount = saleAmount
        // Order count combines oddNum and netOddNum.
        statistics.oddNum = cashierData.oddNum + cashierData.netOddNum
        // returnAmount adds the recharge amount to both kinds of card refund. returnNum pairs it
        // with chargeCount from the recharge loop plus both refund counts.
        statistics.returnAmount = chargeAmount.add(cashierData.customerReturnAmount).add(cashierData.invalidCustomerReturnAmount)
        statistics.returnNum = chargeCount + cashierData.customerReturnNum + cashierData.invalidCustomerReturnNum
        statistics.buyPassProductAmount = passAmount
        statistics.buyPassProductNum = passCount
        statistics.prepaidCardAmount = prepaidCardAmount
        statistics.prepaidCardNum = prepaidCardCount
        statistics.buyGiftPackageAmount = packageAmount
        statistics.buyGiftPackageNum = packageCount
        statistics.privilegeCardAmount = rightsAmount
        statistics.privilegeCardNum = rightsCount
        statistics.prepayAmount = prepayAmount
        statistics.prepayNum = prepayCount
        statistics.customerUpgradeAmount = upgradeAmount
        statistics.customerUpgradeNum = upgradeCount
        CashIncomeExpenseRecordTable.getInstance().sumAll()
        val cashFlowResult = CashIncomeExpenseRecordTable.getInstance().sumByPayMethod(1)
        statistics.cashFlowAmount = cashFlowResult.total
        statistics.cashFlowNum = cashFlowResult.count
        statistics.changeSaveAmount = cashierData.changeSaveAmount
        statistics.changeSaveNum = cashierData.changeSaveNum
        statistics.couponDiscountAmount = couponDiscount
        statistics.couponDiscountNum = discountCouponCount
        // This people count is queried again for the TOTAL_PEOPLE row with the same window.
        statistics.peopleNum = TicketDao.getInstance().sumPeopleNum(cashierData.loginDatetime, logoutDatetime)
        // Sum of the cash-side figures plus the revolving amount and the pay-method-1
        // income/expense total. Example: goods cash 100, recharge cash 50, revolving 200 and all
        // else zero give 350.
        statistics.totalAmount = goodsAmount.add(chargeCash).add(passCash).add(prepaidCardCash).add(packageCash).add(prepayCash).add(rightsCash).add(upgradeCash).add(cashierData.changeSaveAmount).add(cashierData.invalidChangeSaveAmount).add(cashierData.revolvingAmount).add(incomeExpenseResult.total).add(cashierData.customerReturnAmount).add(cashierData.invalidCustomerReturnAmount).add(couponCash)
        // Same value that the OPERATING_RECEIPT row recomputes below.
        statistics.businessActualTotal = calculateBusinessActualTotal(cashierData)
        params["statistics"] = statistics

        // One row per consolidated payment, copied as-is. A null or empty list leaves the key out
        // of the map.
        val payMethodStatistics = ArrayList<PayMethodStatistic>()
        val consolidatedPayments = cashierData.consolidatedPayments
        if (consolidatedPayments != null) {
            for (customerPayment in consolidatedPayments) {
                val statistic = PayMethodStatistic()
                statistic.payMethodCode = customerPayment.sdkCustomerPayMethod.code
                statistic.amount = customerPayment.amount
                statistic.count = customerPayment.count
                payMethodStatistics.add(statistic)
            }
        }
        if (CollectionUtil.isNotEmpty(payMethodStatistics)) {
            params["statisticsByPayMethodCodes"] = payMethodStatistics
        }

        // Walks every HandoverSubType. A row is added only when the type is not UNKNOWN, not in
        // the overview big type, is matched by a branch that does not continue, has neither value
        // null, and has a non-zero amount or a positive count.
        val typeStatistics = ArrayList<TypeStatistic>()
        val types = HandoverPrintJob.HandoverSubType.values()
        for (type in types) {
            if (type == HandoverPrintJob.HandoverSubType.UNKNOWN) {
                continue
            }

            // Overview sub-types are covered by the statistics object instead, so they get no row.
            if (type.bigType == HandoverPrintJob.HandoverBigType.HANDOVER_OVERVIEW.bigType) {
                continue
            }
            // A null amount or count means "no row"; the check after the when drops it.
            var amount: BigDecimal?
            var count: Int?
            when (type) {
                HandoverPrintJob.HandoverSubType.CASH_PRODUCT_SALE -> {
                    amount = goodsAmount
                    count = goodsCount
                }
                HandoverPrintJob.HandoverSubType.CASH_MEMBER -> {
                    // Member cash combines cash recharges, transfers (valid and invalid) and card
                    // refunds (valid and invalid). The count adds the matching five counts.
                    amount = chargeCash.add(cashierData.changeSaveAmount).add(cashierData.invalidChangeSaveAmount).add(cashierData.customerReturnAmount).add(cashierData.invalidCustomerReturnAmount)
                    count = chargeCashCount + cashierData.changeSaveNum + cashierData.invalidChangeSaveNum + cashierData.customerReturnNum + cashierData.invalidCustomerReturnNum
                }
                HandoverPrintJob.HandoverSubType.CASH_TICKET_SALE -> {
                    amount = passCash
                    count = passCashCount
                }
                HandoverPrintJob.HandoverSubType.CASH_PREPAID_CARD_SALE -> {
                    amount = prepaidCardCash
                    count = prepaidCardCashCount
                }
                HandoverPrintJob.HandoverSubType.CASH_GIFT_PACKAGE_SALE -> {
                    amount = packageCash
                    count = packageCashCount
                }
                HandoverPrintJob.HandoverSubType.CASH_RIGHTS_CARD_SALE -> {
                    amount = rightsCash
                    count = rightsCashCount
                }
                HandoverPrintJob.HandoverSubType.CASH_RESERVED_FEE -> {
                    amount = prepayCash
                    count = prepayCashCount
                }
                HandoverPrintJob.HandoverSubType.CASH_MEMBER_UPGRADE -> {
                    amount = upgradeCash
                    count = upgradeCashCount
                }
                HandoverPrintJob.HandoverSubType.STATISTICS_COUPON_SALE -> {
                    amount = couponAmount
                    count = couponCount
                }
                HandoverPrintJob.HandoverSubType.CASH_COUPON_SALE -> {
                    amount = couponCash
                    count = couponCashCount
                }
                HandoverPrintJob.HandoverSubType.CASH_TRANSFER -> {
                    amount = cashierData.changeSaveAmount
                    count = cashierData.changeSaveNum
                }
                HandoverPrintJob.HandoverSubType.CUSTOMER_CASH_TRANSFER -> {
                    continue
                }
                HandoverPrintJob.HandoverSubType.CASH_CASH_FLOW -> {
                    amount = incomeExpenseResult.total
                    count = incomeExpenseResult.count
                }
                HandoverPrintJob.HandoverSubType.CASH_BACKUP_FUND -> {
                    amount = cashierData.revolvingAmount
                    count = null
                }
                HandoverPrintJob.HandoverSubType.OPERATING_RECEIPT -> {
                    // Fixed count of 1 with the business total as amount, so this row appears
                    // whenever that total is non-zero.
                    amount = calculateBusinessActualTotal(cashierData)
                    count = 1
                }
                HandoverPrintJob.HandoverSubType.TOTAL_PEOPLE -> {
                    // Amount is always zero, so this row appears only when the people count is
                    // above zero.
                    amount = BigDecimal.ZERO
                    count = TicketDao.getInstance().sumPeopleNum(cashierData.loginDatetime, logoutDatetime)
                }
                HandoverPrintJob.HandoverSubType.RECHARGE_PRINCIPAL -> {
                    amount = cashierData.grossChargeAmount
                    count = cashierData.grossChargeNum
                }
                HandoverPrintJob.HandoverSubType.GIFT_AMOUNT -> {
                    amount = cashierData.grossGiftAmount
                    count = cashierData.giftNum
                }
                HandoverPrintJob.HandoverSubType.CANCELLED_RECHARGE_PRINCIPAL -> {
                    amount = cashierData.invalidChargeAmount
                    count = cashierData.invalidChargeNum
                }
                HandoverPrintJob.HandoverSubType.CANCELLED_GIFT_AMOUNT -> {
                    amount = cashierData.invalidGiftAmount
                    count = cashierData.invalidGiftNum
                }
                HandoverPrintJob.HandoverSubType.CREDIT_AMOUNT -> {
                    amount = cashierData.creditAmount
                    // A null credit amount becomes zero so the row can still appear when creditNum
                    // is positive.
                    if (amount == null) {
                        amount = BigDecimal.ZERO
                    }
                    count = cashierData.creditNum
                }
                HandoverPrintJob.HandoverSubType.REPAYMENT_AMOUNT -> {
                    amount = cashierData.chargeDebtMoney
                    count = cashierData.chargeDebtNum
                }
                HandoverPrintJob.HandoverSubType.INVALID_CASH_TRANSFER -> {
                    amount = cashierData.invalidChangeSaveAmount
                    count = cashierData.invalidChangeSaveNum
                }
                HandoverPrintJob.HandoverSubType.REFUND_CARD_REFUND_CHARGE -> {
                    amount = cashierData.customerReturnAmount
                    count = cashierData.customerReturnNum
                }
                HandoverPrintJob.HandoverSubType.REFUND_CARD_REFUND_GIFT -> {
                    amount = cashierData.customerReturnGiftAmount
                    if (amount == null) {
                        amount = BigDecimal.ZERO
                    }
                    count = cashierData.customerReturnGiftNum
                }
                HandoverPrintJob.HandoverSubType.INVALID_REFUND_CARD_REFUND_CHARGE -> {
                    amount = cashierData.invalidCustomerReturnAmount
                    count = cashierData.invalidCustomerReturnNum
                }
                HandoverPrintJob.HandoverSubType.INVALID_REFUND_CARD_REFUND_GIFT -> {
                    amount = cashierData.invalidCustomerReturnGiftAmount
                    count = cashierData.invalidCustomerReturnGiftNum
                }
                HandoverPrintJob.HandoverSubType.UNPAID_RECEIPTS -> {
                    // hangData is computed once before the loop and is not tied to the shift
                    // window.
                    amount = hangData[1]
                    count = hangData[0].toInt()
                }
                HandoverPrintJob.HandoverSubType.PAID_RECEIPTS -> {
                    // Paid receipts are summed over the shift window by the ticket DAO.
                    val paidReceipt = TicketDao.getInstance().sumReceiptAmountAndCount(cashierData.loginDatetime, logoutDatetime)
                    amount = paidReceipt.first
                    count = paidReceipt.second
                }
                HandoverPrintJob.HandoverSubType.ELEME_TAKEAWAY -> {
                    // Each takeaway branch builds an OrderSource, with either one source string or
                    // a null, a source string and a source type. It passes that to
                    // queryOnlineOrderStats. A null result leaves both values null, so the row is
                    // skipped.
                    val elemeOrderSource = OrderSource(null, "ELEME_WAIMAI", Productorder.SourceTypeEnum.ELE_LINGSHOU.getSourceType())
                    val elemeResult = queryOnlineOrderStats(elemeOrderSource, cashierData.loginDatetime, logoutDatetime)
                    amount = elemeResult?.first
                    count = elemeResult?.second
                }
                HandoverPrintJob.HandoverSubType.MEITUAN_TAKEAWAY -> {
                    val meituanOrderSource = OrderSource(null, "MEITUAN_WAIMAI", Productorder.SourceTypeEnum.MEITUAN_SHANGOU.getSourceType())
                    val meituanResult = queryOnlineOrderStats(meituanOrderSource, cashierData.loginDatetime, logoutDatetime)
                    amount = meituanResult?.first
                    count = meituanResult?.second
                }
                HandoverPrintJob.HandoverSubType.DOUYIN_TAKEAWAY -> {
                    val douyinOrderSource = OrderSource("DOUYIN_WAIMAI")
                    val douyinResult = queryOnlineOrderStats(douyinOrderSource, cashierData.loginDatetime, logoutDatetime)
                    amount = douyinResult?.first
                    count = douyinResult?.second
                }
                HandoverPrintJob.HandoverSubType.ELEME_BAI_TAKEAWAY -> {
                    val elemeBaiOrderSource = OrderSource("ELEBE_WAIMAI")
                    val elemeBaiResult = queryOnlineOrderStats(elemeBaiOrderSource, cashierData.loginDatetime, logoutDatetime)
                    amount = elemeBaiResult?.first
                    count = elemeBaiResult?.second
                }
                HandoverPrintJob.HandoverSubType.JD_MINUTE_DELIVERY -> {
                    val jdOrderSource = OrderSource(null, "JDDJ_MIAOSONG", Productorder.SourceTypeEnum.JINGDONG.getSourceType())
                    val jdResult = queryOnlineOrderStats(jdOrderSource, cashierData.loginDatetime, logoutDatetime)
                    amount = jdResult?.first
                    count = jdResult?.second
                }
                HandoverPrintJob.HandoverSubType.DOUYIN_HOUR_DELIVERY -> {
                    val douyinHourOrderSource = OrderSource(null, "DOUYIN_HOUR", Productorder.SourceTypeEnum.DOUYIN_HOUR.getSourceType())
                    val douyinHourResult = queryOnlineOrderStats(douyinHourOrderSource, cashierData.loginDatetime, logoutDatetime)
                    amount = douyinHourResult?.first
                    count = douyinHourResult?.second
                }
                HandoverPrintJob.HandoverSubType.MEITUAN_FLASH_SALE -> {
                    // Both values are null, so the null check below drops this row every time.
                    amount = null
                    count = null
                }
                HandoverPrintJob.HandoverSubType.SELF_OPERATION_ORDER -> {
                    val selfOrderSource = OrderSource("ZIYING")
                    val selfResult = queryOnlineOrderStats(selfOrderSource, cashierData.loginDatetime, logoutDatetime)
                    amount = selfResult?.first
                    count = selfResult?.second
                }
                HandoverPrintJob.HandoverSubType.OFFLINE_RECEIPTS -> {
                    // Sums totalAmount over the tickets returned for the shift window. With no
                    // tickets the amount is zero and the count 0, so the row is dropped.
                    val tickets = TicketDao.getInstance().listUnsentInRange(cashierData.loginDatetime, logoutDatetime)
                    var sumAmount = BigDecimal.ZERO
                    for (ticket in tickets) {
                        sumAmount = sumAmount.add(ticket.totalAmount)
                    }
                    amount = sumAmount
                    count = tickets.size
                }
                HandoverPrintJob.HandoverSubType.UNPAID_ONLINE_RECEIPTS -> {
                    // Passes null for both bounds instead of the shift's login and logout times.
                    val onlinePair = TakeoutOrderDao.getInstance().sumNotCompletedAmountAndCount(null, null)
                    amount = onlinePair.first
                    count = onlinePair.second
                }
                HandoverPrintJob.HandoverSubType.SALES_RECEIPTS -> {
                    amount = salePair.first
                    count = salePair.second
                }
                HandoverPrintJob.HandoverSubType.RETURN_RECEIPTS -> {
                    amount = returnPair.first
                    count = returnPair.second
                }
                HandoverPrintJob.HandoverSubType.CANCELLED_RECEIPTS -> {
                    amount = cancelPair.first
                    count = cancelPair.second
                }
                else ->
                    continue
            }

            // Kotlin smart-casts amount and count to non-null after this check, which the
            // comparison below relies on.
            if (amount == null || count == null) {
                continue
            }
            // compareTo ignores scale, so 0.00 counts as zero. A row with amount -30 and count 2
            // is kept; one with amount 0 and count 0 is dropped.
            if (amount.compareTo(BigDecimal.ZERO) != 0 || count > 0) {
                val typeStatistic = TypeStatistic()
                typeStatistic.bigType = type.bigType
                typeStatistic.subType = type.subType
                typeStatistic.amount = amount
                typeStatistic.count = count
                typeStatistics.add(typeStatistic)
            }
        }
        if (CollectionUtil.isNotEmpty(typeStatistics)) {
            params["statisticsByTypes"] = typeStatistics
        }

        // type 16 holds the sale payments, type 17 the recharge payments
        val typeAndPayMethodStatistics = ArrayList<TypeAndPayMethodStatistic>()
        // Sale payments with zero or negative amounts are skipped. salePayments is iterated
        // without a null check, while the recharge list below is checked.
        val salePayments = cashierData.consolidatedSalePayments
        for (consolidatedSalePayment in salePayments) {
            if (consolidatedSalePayment.amount.signum() <= 0) {
                continue
            }
            val sdkCustomerPayMethod = consolidatedSalePayment.sdkCustomerPayMethod
            val singleStatistic = TypeAndPayMethodStatistic()
            singleStatistic.bigType = 16
            singleStatistic.subType = 16
            singleStatistic.payMethodCode = sdkCustomerPayMethod.code
            singleStatistic.amount = consolidatedSalePayment.amount
            singleStatistic.count = consolidatedSalePayment.count
            typeAndPayMethodStatistics.add(singleStatistic)
        }
        // Same filtering as the sale rows. A null recharge list adds nothing.
        val rechargePayments = cashierData.consolidatedRechargePayments
        if (rechargePayments != null) {
            for (payment in rechargePayments) {
                val sdkCustomerPayMethod = payment.sdkCustomerPayMethod
                if (payment.amount.signum() <= 0) {
                    continue
                }
                val rechargeStatistic = TypeAndPayMethodStatistic()
                rechargeStatistic.bigType = 17
                rechargeStatistic.subType = 17
                rechargeStatistic.payMethodCode = sdkCustomerPayMethod.code
                rechargeStatistic.amount = payment.amount
                rechargeStatistic.count = payment.count
                typeAndPayMethodStatistics.add(rechargeStatistic)
            }
        }
        // Always set, possibly to an empty list, unlike the two keys above.
        params["statisticsByTypeAndPaymethodCodes"] = typeAndPayMethodStatistics

        // One row per promotion summary. Both bigType and subType take the DISCOUNT_STATISTICS big
        // type, and a null amount is sent as zero. The list comes from
        // cashierData.promotionSummaries, which submitHandover refreshes just before calling this
        // method; other callers get whatever it last held.
        val promotionStatistics = ArrayList<PromotionStatistic>()
        val promotionSummaries = cashierData.promotionSummaries
        for (promotionSummary in promotionSummaries) {
            val promotionStatistic = PromotionStatistic()
            promotionStatistic.bigType = HandoverPrintJob.HandoverBigType.DISCOUNT_STATISTICS.bigType
            promotionStatistic.subType = HandoverPrintJob.HandoverBigType.DISCOUNT_STATISTICS.bigType
            promotionStatistic.count = promotionSummary.receiptCnt
            promotionStatistic.amount = promotionSummary.amount ?: BigDecimal.ZERO
            promotionStatistic.promotionName = promotionSummary.promotionName
            promotionStatistics.add(promotionStatistic)
        }
        // Always set, possibly to an empty list.
        params["statisticsByPayPromotionRules"] = promotionStatistics
        return params
    }

    /**
     * Expected cash in the drawer for a blind handover, used only as the receivable amount above.
     * It returns zero when no cashier is logged in. Otherwise it adds the ticket cash from
     * OnlinePayApi.getCashPaymentAmount, the revolving amount, pass cash, incomeExpenseAmount and
     * both card refund amounts. It also adds the first cash entry of recharges, prepaid cards,
     * gift packages, privilege cards, upgrades and coupons, and the sum of all cash prepayments.
     */
    private fun sumCashAmount(cashierData: CashierData): BigDecimal {
        var cashAmount: BigDecimal = BigDecimal.ZERO
        if (cashierData.loginCashier != null) {
            cashAmount = cashAmount.add(OnlinePayApi.getCashPaymentAmount(cashierData.cashierTicketPayments)).add(cashierData.revolvingAmount)
            var chargeAmount: BigDecimal = BigDecimal.ZERO
            for (rechargePayment in cashierData.rechargePayments) {
                if (rechargePayment.sdkCustomerPayMethod.code == 1) {
                    chargeAmount = rechargePayment.amount
                    break
                }
            }
            // Several lists here take the first cash entry because of break, while
            // buildHandoverParams takes the last. With more than one cash entry in a list, the two
            // totals can differ.
            cashAmount = cashAmount.add(chargeAmount).add(cashierData.buyPassProductCashAmount)
                .add(cashierData.incomeExpenseAmount)
            var prepareCash: BigDecimal = BigDecimal.ZERO
            for (prepayPayment in cashierData.prepayPayments) {
                if (prepayPayment.sdkCustomerPayMethod.code == 1) {
                    prepareCash = prepareCash.add(prepayPayment.amount)
                }
            }
            cashAmount = cashAmount.add(prepareCash).add(cashierData.customerReturnAmount)
                .add(cashierData.invalidCustomerReturnAmount)
            var prepaidCardCash: BigDecimal = BigDecimal.ZERO
            for (prepaidCardPayment in cashierData.prepaidCardPayments) {
                if (prepaidCardPayment.sdkCustomerPayMethod.code == 1) {
                    prepaidCardCash = prepaidCardPayment.amount
                    break
                }
            }
            cashAmount = cashAmount.add(prepaidCardCash)
            var rightsCash: BigDecimal = BigDecimal.ZERO
            // The gift package cash is held in rightsCash; privilege card cash is added directly
            // in the next loop.
            for (giftPackagePayment in cashierData.buyGiftPackagePayments) {
                if (giftPackagePayment.sdkCustomerPayMethod.code == 1) {
                    rightsCash = giftPackagePayment.amount
                    break
                }
            }
            cashAmount = cashAmount.add(rightsCash)
            for (rightsPayment in cashierData.buyPrivilegeCardPayments) {
                if (rightsPayment.sdkCustomerPayMethod.code == 1) {
                    cashAmount = cashAmount.add(rightsPayment.amount)
                    break
                }
            }
            var upgradeCash: BigDecimal = BigDecimal.ZERO
            for (customerUpgradePayment in cashierData.customerUpgradePayments) {
                if (customerUpgradePayment.sdkCustomerPayMethod.code == 1) {
                    upgradeCash = customerUpgradePayment.amount
                    break
                }
            }
            cashAmount = cashAmount.add(upgradeCash)
            var couponCash: BigDecimal = BigDecimal.ZERO
            for (couponPayment in cashierData.buyCouponPayments) {
                if (couponPayment.sdkCustomerPayMethod.code == 1) {
                    couponCash = couponPayment.amount
                    break
                }
            }
            cashAmount = cashAmount.add(couponCash)
        }
        return cashAmount
    }


    /**
     * Passes the source's LIKE fragment and source type to the takeout DAO for the given window.
     * The DAO's nullable pair is returned unchanged, and a null result makes the caller skip that
     * row.
     */
    private fun queryOnlineOrderStats(orderSource: OrderSource, start: String, end: String): Pair<BigDecimal, Int>? {
        return TakeoutOrderDao.getInstance()
            .searchAmountAndCount(orderSource.orderSourceByLikeSql, orderSource.sourceType, start, end)
    }

    /**
     * Business total over all pay methods, not only cash. It starts from actualAmount and adds
     * every pass, upgrade, coupon, gift package, privilege card and prepaid card payment, plus
     * chargeAmount, non-code-2 prepayments and chargeDebtMoney. Example: actual 100, pass 20,
     * recharge 50, debt repayment 10 and one code-2 prepayment of 30 give 180.
     */
    fun calculateBusinessActualTotal(cashierData: CashierData): BigDecimal {
        var incomeTotal: BigDecimal = BigDecimal.ZERO.add(cashierData.actualAmount)
        val buyPassProductPayments = cashierData.buyPassProductPayments
        if (CollectionUtil.isNotEmpty(buyPassProductPayments)) {
            for (customerPayment in buyPassProductPayments) {
                incomeTotal = incomeTotal.add(customerPayment.amount)
            }
        }

        incomeTotal = incomeTotal.add(cashierData.chargeAmount)

        val customerUpgradePayments = cashierData.customerUpgradePayments
        if (CollectionUtil.isNotEmpty(customerUpgradePayments)) {
            for (customerPayment in customerUpgradePayments) {
                incomeTotal = incomeTotal.add(customerPayment.amount)
            }
        }

        val buyCouponPayments = cashierData.buyCouponPayments
        if (CollectionUtil.isNotEmpty(buyCouponPayments)) {
            for (customerPayment in buyCouponPayments) {
                incomeTotal = incomeTotal.add(customerPayment.amount)
            }
        }

        val buyGiftPackagePayments = cashierData.buyGiftPackagePayments
        if (CollectionUtil.isNotEmpty(buyGiftPackagePayments)) {
            for (customerPayment in buyGiftPackagePayments) {
                incomeTotal = incomeTotal.add(customerPayment.amount)
            }
        }

        // buyPrivilegeCardPayments is iterated without the emptiness check used for the
        // neighbouring lists, so it must be non-null.
        for (customerPayment in cashierData.buyPrivilegeCardPayments) {
            incomeTotal = incomeTotal.add(customerPayment.amount)
        }

        val prepaidCardPayments = cashierData.prepaidCardPayments
        if (CollectionUtil.isNotEmpty(prepaidCardPayments)) {
            for (customerPayment in prepaidCardPayments) {
                incomeTotal = incomeTotal.add(customerPayment.amount)
            }
        }

        // prepayments paid with pay method code 2 are not counted
        val prepayPayments = cashierData.prepayPayments
        if (CollectionUtil.isNotEmpty(prepayPayments)) {
            for (customerPayment in prepayPayments) {
                if (customerPayment.sdkCustomerPayMethod.code != 2) {
                    incomeTotal = incomeTotal.add(customerPayment.amount)
                }
            }
        }
        val businessActualTotal = incomeTotal.add(cashierData.chargeDebtMoney)
        return businessActualTotal
    }

    /**
     * Runs the handover for the cashier in AppState, ending the shift now. Offline is reported
     * without any request when there is no network or when unsent records remain. Otherwise it
     * posts the built parameters. A successful response stores a handover row and saves the
     * cashier data. A rejected response without a transport error reports a failure. A transport
     * error, or the error callback, falls back to an offline handover.
     */
    fun submitHandover(context: Context?, cashierInputAmount: String?, requestTag: String) {
        val logoutDatetime = DateUtil.getDateTimeStr()
        val cashierData = AppState.cashierData
        // the shift's end, as its report prints it, and its promotions (sent, stored and printed with the handover)
        cashierData.logoutDatetime = logoutDatetime
        cashierData.promotionSummaries = TicketDao.getInstance().getPromotionSummaries(cashierData.loginCashier.uid, cashierData.loginDatetime, logoutDatetime)
        if (ErrorMessages.isNetworkAvailable()) {
            // Any pending unsent records block the online request; the cashier is told they will
            // be updated later and an offline handover is reported instead.
            val unsentCount = DatabaseHelper.countPending()
            if (unsentCount > 0) {
                val message = ManagerApp.getInstance().getString(StringRes2.receipt_update_next_time)
                HandoverNotifier.notifyOffline(requestTag, logoutDatetime, message, cashierData.loginCashier)
            } else {
                val params = buildHandoverParams(logoutDatetime, cashierData, cashierInputAmount)
                val url = ApiConfig.buildUrl("auth/pad/cashier/handover/")
                // The callbacks pass this deepCopy() result taken before the request. The offline
                // paths outside the request pass cashierData.loginCashier directly.
                val sdkCashier = cashierData.loginCashier.deepCopy()
                AppLogger.getLogger().info("新版交接班请求：", "auth/pad/cashier/handover/", "，参数：" + JsonUtil.getGson().toJson(params))
                ApiRequestHelper.request<Any>(url, context, params, null, 0, object : ApiCallback {
                    override fun success(response: ApiRespondData<*>) {
                        if (response.isSuccess) {
                            // The row is stored with 1 and the logout time. Cashier data is saved
                            // only when the insert returns an id above -1, but the success notice
                            // is sent either way.
                            val id = HandoverTable.getInstance().insertData(1, logoutDatetime)
                            if (id > -1L) {
                                CashierData.saveCashierData(id, 1)
                            }
                            val successMessage = ManagerApp.getInstance().getString(StringRes2.handover_success)
                            HandoverNotifier.notifySuccess(requestTag, 1, successMessage)
                        } else {
                            // A rejected response with no transport error is a server-side refusal
                            // and is reported as failure code 2 with its messages. A transport
                            // error is treated like no network.
                            if (response.getVolleyError() == null) {
                                HandoverNotifier.notifyFailure(requestTag, 2, response.allErrorMessage)
                            } else {
                                val offlineMessage = ManagerApp.getInstance().getString(StringRes2.offline_handover_success)
                                HandoverNotifier.notifyOffline(requestTag, logoutDatetime, offlineMessage, sdkCashier)
                            }
                        }
                    }

                    // Any error callback is reported as an offline handover with the same message
                    // as the no-network path.
                    override fun error(response: ApiRespondData<*>?) {
                        val offlineMessage = ManagerApp.getInstance().getString(StringRes2.offline_handover_success)
                        HandoverNotifier.notifyOffline(requestTag, logoutDatetime, offlineMessage, sdkCashier)
                    }
                })
            }
        } else {
            // Without a network no parameters are built and no request is made.
            val offlineMessage = ManagerApp.getInstance().getString(StringRes2.offline_handover_success)
            HandoverNotifier.notifyOffline(requestTag, logoutDatetime, offlineMessage, cashierData.loginCashier)
        }
    }

}
