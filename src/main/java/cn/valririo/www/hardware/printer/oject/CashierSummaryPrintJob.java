/*
 * Builds the cashier shift summary receipt as a list of printer-ready strings, one section at a
 * time: header, order totals, prepaid appointments, stored-value recharge, sales payments,
 * promotions, discounts, gift-package payments and category sales. Each section is separated by a
 * divider line. toPrintStrings sets the inherited printer and printUtil before any formatting,
 * because the column, wrapping and width helpers all depend on them. One StringBuilder is reused
 * and reset between the free-text sections. The column widths are instance state:
 * calculateColumnWidths overwrites them only when the category section runs.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.AppointmentPrepayIncomeSummary;
import cn.valririo.www.vo.CashierSummaryDetail;
import cn.valririo.www.vo.CategorySaleSummary;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkPromotionRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import app.db.PromotionRuleDao;
import logging.AppLog;
import res.R;

public class CashierSummaryPrintJob extends PrintJob {
    private CashierSummaryDetail summary;
    private List<CategorySaleSummary> categorySummaries;
    /**
     * Default widths of the first two columns, passed to every formatColumns call. Rows printed
     * before calculateColumnWidths runs use these values. After it has run, they keep its computed
     * values, including on a later toPrintStrings call.
     */
    private int firstColumnWidth = 20;
    private int secondColumnWidth = 12;

    public CashierSummaryPrintJob(CashierSummaryDetail summary, List<CategorySaleSummary> categorySummaries) {
        this.summary = summary;
        this.categorySummaries = categorySummaries;
    }

    /**
     * Sizes the category table so that 70% of the spare line width goes to the first column.
     * Example: maxLineLen 32, with the three headers 12 wide together and the qty and money
     * headers 4 wide: freeWidth = (32-12)*7/10 = 14, first = 14+4 = 18, second = 32-18 = 14. A
     * header wider than the line makes freeWidth negative.
     */
    private void calculateColumnWidths() {
        int totalWidth = StringUtil.getPrintWidth(getResourceString(R.string.category_name) + getResourceString(R.string.qty) + getResourceString(R.string.money), printer);
        int freeWidth = (maxLineLen - totalWidth) * 7 / 10;
        firstColumnWidth = freeWidth + StringUtil.getPrintWidth(getResourceString(R.string.qty) + getResourceString(R.string.money), printer);
        secondColumnWidth = maxLineLen - firstColumnWidth;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);
        ArrayList<String> printItems = new ArrayList<>();
        printItems.addAll(printUtil.titleLines(getResourceString(R.string.summaries_report)));
        printItems.add(getResourceString(R.string.store_name_str, AppState.sdkUser.getCompany()) + printer.LF);
        // Keeps only the first 16 characters of each timestamp. A date string shorter than 16
        // characters throws StringIndexOutOfBoundsException.
        printItems.add(getResourceString(R.string.start_time_str, summary.getStartDate().substring(0, 16)) + printer.LF);
        printItems.add(getResourceString(R.string.end_time_str, summary.getEndDate().substring(0, 16)) + printer.LF);

        //订单统计
        printItems.add(printUtil.getDividerLine());
        printItems.add(getResourceString(R.string.summaries_amount) + ":" + NumberUtil2.formatNumber(summary.getTotalAmount()) + printer.LF);
        printItems.add(getResourceString(R.string.summaries_receipt_cnt) + ":" + NumberUtil2.formatNumber(summary.getTotalQuantity()) + printer.LF);
        // Real profit is printed only for a logged-in cashier who passes the hasAuth check. With
        // no cashier, or without that authority, the value is masked as "**".
        if (AppState.cashierData.getLoginCashier() != null && AppState.cashierData.getLoginCashier().hasAuth(1376879633495704861L)) {
            printItems.add(getResourceString(R.string.summaries_profit) + ":" + NumberUtil2.formatNumber(summary.getTotalProfit()) + printer.LF);
        } else {
            printItems.add(getResourceString(R.string.summaries_profit) + ":" + "**" + printer.LF);
        }
        printItems.add(getResourceString(R.string.summaries_pass_product) + ":" + NumberUtil2.formatNumber(summary.getTotalAmountPassProduct()) + printer.LF);
        //预约预收款
        BigDecimal totalPrepayIncomePay = BigDecimal.ZERO;
        BigDecimal totalPrepayIncomeRefund = BigDecimal.ZERO;
        // Prepay income and prepay refund lists are summed separately, and a null or empty list
        // contributes zero.
        List<AppointmentPrepayIncomeSummary> appointmentPrepayIncomeSummaryList = summary.getAppointmentPrepayIncomeSummaryList();
        List<AppointmentPrepayIncomeSummary> appointmentPrepayRefundSummaryList = summary.getAppointmentPrepayRefundSummaryList();
        if (CollectionUtil.isNotEmpty(appointmentPrepayIncomeSummaryList)) {
            for (AppointmentPrepayIncomeSummary prepayIncomeSummary : appointmentPrepayIncomeSummaryList) {
                totalPrepayIncomePay = totalPrepayIncomePay.add(prepayIncomeSummary.getTotalPrepayAount());
            }
        }
        if (CollectionUtil.isNotEmpty(appointmentPrepayRefundSummaryList)) {
            for (AppointmentPrepayIncomeSummary prepayIncomeSummary : appointmentPrepayRefundSummaryList) {
                totalPrepayIncomeRefund = totalPrepayIncomeRefund.add(prepayIncomeSummary.getTotalPrepayAount());
            }
        }
        // The printed income figure is the pay sum added to the refund sum exactly as stored, with
        // no sign change applied here.
        BigDecimal totalPrepayIncome = totalPrepayIncomePay.add(totalPrepayIncomeRefund);
        printItems.add(getResourceString(R.string.prepay_amount_pay) + ":" + NumberUtil2.formatNumber(totalPrepayIncomePay) + printer.LF);
        printItems.add(getResourceString(R.string.prepay_amount_income) + ":" + NumberUtil2.formatNumber(totalPrepayIncome) + printer.LF);

        //客户储值
        printItems.add(printUtil.getDividerLine());
        StringBuilder chargeStrings = new StringBuilder(256);
        chargeStrings.append(getResourceString(R.string.summaries_customer_recharge));
        chargeStrings.append(":");
        chargeStrings.append(NumberUtil2.formatNumber(summary.getTotalRechargeMoney()));

        List<CashierSummaryDetail.RechargeAmount> rechargeAmountList = summary.getRechargeAmountList();
        if (CollectionUtil.isNotEmpty(rechargeAmountList)) {
            chargeStrings.append("(");
            Integer payMethodCode;
            // Each recharge entry is labelled with the first customer pay method whose code equals
            // its code. Entries whose code matches no method, or is null, are left out of the
            // text.
            for (CashierSummaryDetail.RechargeAmount rechargeAmount : rechargeAmountList) {
                payMethodCode = rechargeAmount.getPayMethodCode();

                for (SdkCustomerPayMethod payMethod : AppState.sdkCustomerPayMethods) {
                    if (Integer.valueOf(payMethod.getCode()).equals(payMethodCode)) {
                        chargeStrings.append(payMethod.getDisplayName());
                        chargeStrings.append(":");
                        chargeStrings.append(NumberUtil2.formatAmount(rechargeAmount.getTotalAmount()));
                        chargeStrings.append(",");
                        break;
                    }
                }
            }
            // Drops the comma after the last matched method. If nothing matched, the last
            // character is "(" and the parentheses stay empty.
            if (chargeStrings.charAt(chargeStrings.length() - 1) == ',') {
                chargeStrings.deleteCharAt(chargeStrings.length() - 1);
            }
            chargeStrings.append(")");
        }

        // The gift money part is always appended, whether or not a recharge breakdown was written.
        chargeStrings.append(",");
        chargeStrings.append(getResourceString(R.string.gift_money_str));
        chargeStrings.append(NumberUtil2.formatAmount(summary.getTotalGiftMoney()));

        AppLog.debug("dev", "chargeStrings == ", chargeStrings);

        // The single recharge sentence is split into as many lines as it needs to fit maxLineLen.
        List<String> chargeInfoStrings = printUtil.wrapLines(chargeStrings.toString(), maxLineLen);
        for (String chargeInfo : chargeInfoStrings) {
            printItems.add(chargeInfo);
        }

        //销售收款
        printItems.add(printUtil.getDividerLine());
        chargeStrings.setLength(0);
        printItems.addAll(printUtil.formatSubtitle(
                getResourceString(R.string.summaries_sales_payments),
                AppConfig.currencySymbol + NumberUtil2.formatAmount(summary.getTotalAmount())
        ));

        // One row per payment method: the name in the first column, the order count in the second
        // and the amount last. Widths come from the width fields.
        if (CollectionUtil.isNotEmpty(summary.getPaymethodSummary())) {
            for (CashierSummaryDetail.DailyPaymethodSummary dps : summary.getPaymethodSummary()) {
                String payMethodName = AppState.getPayMethodName(dps.getPayMethodCode());
                String count = "" + dps.getSellQuantity() + getResourceString(R.string.unit_orders);
                String amount = AppConfig.currencySymbol + NumberUtil2.formatAmount(dps.getSellAmount());
                printItems.add(printUtil.formatColumns(
                        payMethodName,
                        count,
                        amount,
                        firstColumnWidth,
                        secondColumnWidth
                ));
            }
        }

        // Both used amounts are printed only when the statistic and its total used, principal used
        // and gift amounts are all non-null.
        if (summary.getCustomerMoneyUsedStatistic() != null && summary.getCustomerMoneyUsedStatistic().getTotalUsedMoney() != null && summary.getCustomerMoneyUsedStatistic().getTotalUsedPrincipalMoney() != null && summary.getCustomerMoneyUsedStatistic().getTotalUsedGiftMoney() != null) {
            // These two amounts are concatenated directly after the currency symbol, without the
            // NumberUtil2 formatting used for the other amounts.
            printItems.add(printUtil.formatColumns(
                    getResourceString(R.string.user_money),
                    "",
                    AppConfig.currencySymbol + summary.getCustomerMoneyUsedStatistic().getTotalUsedPrincipalMoney(),
                    firstColumnWidth,
                    secondColumnWidth
            ));

            printItems.add(printUtil.formatColumns(
                    getResourceString(R.string.user_gift_money),
                    "",
                    AppConfig.currencySymbol + summary.getCustomerMoneyUsedStatistic().getTotalUsedGiftMoney(),
                    firstColumnWidth,
                    secondColumnWidth
            ));
        }

        //活动统计
        printItems.add(printUtil.getDividerLine());
        chargeStrings.setLength(0);
        // Each in-store or out-of-store figure is added only when it is positive or non-zero,
        // followed by a comma. The final comma is trimmed below. If every figure is zero, the
        // promotions line prints its label and colon with nothing after.
        if (summary.getInStoreTicketCount() > 0) {
            chargeStrings.append(getResourceString(R.string.summaries_receipt_cnt_in_store) + ":" + summary.getInStoreTicketCount());
            chargeStrings.append(",");
        }
        if (summary.getOutStoreTicketCount() > 0) {
            chargeStrings.append(getResourceString(R.string.summaries_receipt_cnt_out_store) + ":" + summary.getOutStoreTicketCount());
            chargeStrings.append(",");
        }
        if (!NumberUtil2.isZero(summary.getInStoreSpendTotalAmount())) {
            chargeStrings.append(getResourceString(R.string.summaries_amount_in_store) + ":" + NumberUtil2.formatAmount(summary.getInStoreSpendTotalAmount()));
            chargeStrings.append(",");
        }
        if (summary.getInStorePeopleCount() > 0) {
            chargeStrings.append(getResourceString(R.string.summaries_people_in_store) + ":" + summary.getInStorePeopleCount());
            chargeStrings.append(",");
        }
        if (!NumberUtil2.isZero(summary.getInStoreAverageSpend())) {
            chargeStrings.append(getResourceString(R.string.summaries_avg_in_store) + ":" + NumberUtil2.formatAmount(summary.getInStoreAverageSpend()));
            chargeStrings.append(",");
        }
        if (!NumberUtil2.isZero(summary.getSpendOutStoreTotalAmount())) {
            chargeStrings.append(getResourceString(R.string.summaries_amount_out_store) + ":" + NumberUtil2.formatAmount(summary.getSpendOutStoreTotalAmount()));
            chargeStrings.append(",");
        }
        if (chargeStrings.length() > 0) {
            chargeStrings.deleteCharAt(chargeStrings.length() - 1);
        }

        AppLog.debug("dev", "promotionStrings == ", chargeStrings);
        List<String> promotionInfoStrings = printUtil.wrapLines(getResourceString(R.string.summaries_promotions) + ":" + chargeStrings.toString(), maxLineLen);
        for (String chargeInfo : promotionInfoStrings) {
            printItems.add(chargeInfo);
        }

        //促销统计
        List<CashierSummaryDetail.DiscountSummary> discountSummaryList = summary.getDiscountSummaryList();
        // The discount section, including its divider, appears only when there are discount
        // summaries.
        if (CollectionUtil.isNotEmpty(discountSummaryList)) {
            printItems.add(printUtil.getDividerLine());
            chargeStrings.setLength(0);
            printItems.add(getResourceString(R.string.sales_promotion_str) + ":" + printer.LF);
            for (CashierSummaryDetail.DiscountSummary discountSummary : discountSummaryList) {
                String discountTypeName = "";
                // Linear search that maps the numeric discount type onto the enum constant with
                // the same type value. A null discount type throws on intValue, and an unmatched
                // value leaves the name empty for the lookup that follows.
                DiscountType[] discountTypes = DiscountType.values();
                for (DiscountType discountType : discountTypes) {
                    if (discountType.getTypeValue() == discountSummary.getDiscountType().intValue()) {
                        discountTypeName = discountType.name();
                        break;
                    }
                }
                Integer nameIndex = AppConfig.discountTypeNames.get(discountTypeName);
                // Discount types with no display-name resource in AppConfig.discountTypeNames are
                // skipped entirely.
                if (nameIndex != null) {
                    String ruleName = "";
                    // A rule uid of 0 skips the database lookup. Otherwise the first rule returned
                    // for that uid supplies a bracketed name, and an empty query result leaves the
                    // name blank.
                    if (discountSummary.getDiscountRuleUid() != 0) {
                        ArrayList<SdkPromotionRule> promotionRules = PromotionRuleDao.getInstance().query("uid=?", new String[]{discountSummary.getDiscountRuleUid() + ""});
                        if (promotionRules.size() > 0) {
                            ruleName = "[" + promotionRules.get(0).getName() + "]";
                        }
                    }
                    printItems.add("*" + ManagerApp.getInstance().getString(nameIndex) + ":" + ruleName +
                            getResourceString(R.string.discount_summary_sum, discountSummary.getTicketQuantity(), NumberUtil2.formatAmount(discountSummary.getTotalDiscountAmount())) +
                            printer.LF);
                }
            }
        }

        //礼包销售收款
        printItems.add(printUtil.getDividerLine());
        chargeStrings.setLength(0);
        BigDecimal serviceFeeSummaryTotal = BigDecimal.ZERO;
        // Gift-package rows are first collected in their own list, while the total is summed. This
        // lets the subtitle with the total be printed above the rows.
        List<String> serviceFeeSummaryPayments = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(summary.getGiftPackageSummaryPayments())) {
            for (CashierSummaryDetail.PaymentStatistic paymentStatistic : summary.getGiftPackageSummaryPayments()) {
                String payMethodName = AppState.getPayMethodName(paymentStatistic.getPayMethodCode());
                String count = "" + paymentStatistic.getSellTimesCount() + getResourceString(R.string.unit_orders);
                String amount = AppConfig.currencySymbol + NumberUtil2.formatAmount(paymentStatistic.getSellAmount());
                serviceFeeSummaryPayments.add(printUtil.formatColumns(
                        payMethodName,
                        count,
                        amount,
                        firstColumnWidth,
                        secondColumnWidth
                ));
                serviceFeeSummaryTotal = serviceFeeSummaryTotal.add(paymentStatistic.getSellAmount());
            }
        }
        // The subtitle is printed even when there are no gift-package payments, and it then shows
        // a zero total.
        printItems.addAll(printUtil.formatSubtitle(
                getResourceString(R.string.summaries_gift_sales_payments),
                AppConfig.currencySymbol + NumberUtil2.formatAmount(serviceFeeSummaryTotal)
        ));

        if (CollectionUtil.isNotEmpty(serviceFeeSummaryPayments)) {
            for (String payment : serviceFeeSummaryPayments) {
                printItems.add(payment);
            }
        }

        //类别统计
        printItems.add(printUtil.getDividerLine());
        chargeStrings.setLength(0);
        // The category table prints only for a non-empty list, and the subtitle shows how many
        // categories it holds. calculateColumnWidths must run before the header row so the header
        // and data rows share the new widths.
        if (CollectionUtil.isNotEmpty(categorySummaries)) {
            printItems.addAll(printUtil.formatSubtitle(getResourceString(R.string.summaries_category_sale_summary), categorySummaries.size() + ""));

            calculateColumnWidths();
            //列标题
            printItems.add(
                    printUtil.formatColumns(
                            getResourceString(R.string.category_name),
                            getResourceString(R.string.qty),
                            getResourceString(R.string.money),
                            firstColumnWidth,
                            secondColumnWidth
                    )
            );

            for (CategorySaleSummary categorySummary : categorySummaries) {
                String categoryName = TextUtil.sanitize(categorySummary.getSdkCategory().getName());

                String count = ManagerApp.getInstance().getString(R.string.buy_count_cnt,
                        NumberUtil2.formatAmount(categorySummary.getQuantity()));
                String amount = AppConfig.currencySymbol + NumberUtil2.formatAmount(categorySummary.getTotalAmount());
                printItems.add(printUtil.formatColumns(
                        categoryName,
                        count,
                        amount,
                        firstColumnWidth,
                        secondColumnWidth
                ));
            }
        }

        return printItems;
    }
}
