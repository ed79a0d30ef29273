/*
 * Builds the text lines of a cashier's shift-handover report for a given printer. The constructor
 * stores a deep copy of the cashier data and decides whether the cash drawer should open.
 * toPrintStrings creates the PrintUtil and then joins three sections in a fixed order: the header,
 * the summary, and the per-category statistics. The builders all draw on the printUtil field and
 * the stored copy of the cashier data. That means toPrintStrings must set printUtil before any of
 * the public builders are called.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CategorySaleStatistics;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkTicketPayment;
import app.settings.CategoryStatisticsSource;
import logging.AppLog;
import res.StringRes2;
import cn.valririo.www.app.AppState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 交班报表打印
 *
 */
public class CashierReportPrintJob extends PrintJob {

    /**
     * A deep copy of the caller's data, so that later changes to the caller's object do not alter
     * what gets printed.
     */
    private CashierData cashierData;

    public CashierReportPrintJob(CashierData cashierData) {
        this.cashierData = cashierData.deepCopy();

        // The drawer opens only when the logged-in cashier lacks the authority with this id. The
        // check reads the argument passed in, not the copy.
        needOpenDrawer = !cashierData.getLoginCashier().hasAuth(1382324675028873891L);
    }
    /**
     * 分类统计部分
     */
    private ArrayList<String> buildCategorySection() {
        // An empty list comes back when the query gives no statistics, and the report then simply
        // ends after the summary.
        ArrayList<String> printStrings = new ArrayList<>();

        // Statistics are fetched for the period starting at this cashier's login time. The query
        // receives its own copy of the cashier object.
        List<CategorySaleStatistics> categorySaleStatistics = CategoryStatisticsSource.queryCategorySaleStatistics(cashierData.getLoginDatetime(), cashierData.getLoginCashier().deepCopy());
        if (CollectionUtil.isNotEmpty(categorySaleStatistics)) {

            for (CategorySaleStatistics categorySaleStatistic : categorySaleStatistics) {
                // Each category block opens with a divider, then shows its name, trade count,
                // product quantity, amount, and one line per payment method of that category.
                printStrings.add(printUtil.getDividerLine());
                // The category name passes through TextUtil.sanitize before it is printed.
                String categoryName = TextUtil.sanitize(categorySaleStatistic.getSdkCategory().getName());
                printStrings.addAll(printUtil.leftRightLines("大类",categoryName));
                printStrings.addAll(printUtil.leftRightLines("交易笔数",categorySaleStatistic.getSaleCount() + ""));
                printStrings.addAll(printUtil.leftRightLines("商品数量", NumberUtil2.formatDecimal(categorySaleStatistic.getSaleProductQty())));
                printStrings.addAll(printUtil.leftRightLines("销售金额", NumberUtil2.formatDecimal(categorySaleStatistic.getSaleAmount())));

                // 各支付方式金额
                for (SdkTicketPayment sdkTicketPayment : categorySaleStatistic.getSdkTicketPayments()) {
                    printStrings.addAll(printUtil.leftRightLines(sdkTicketPayment.getPayMethod(), NumberUtil2.formatDecimal(sdkTicketPayment.getAmount())));
                }
            }

        }

        return printStrings;
    }

    /**
     * 前部信息部分
     */
    public ArrayList<String> buildHeaderSection() {
        // The company line is left blank when no user is loaded in AppState.
        ArrayList<String> printStrings = new ArrayList<>();
        // 列车名称和操作员
        printStrings.addAll(printUtil.leftRightLines("列车名称",
                AppState.sdkUser == null ? "" : AppState.sdkUser.getCompany()));
        printStrings.addAll(printUtil.leftRightLines("操作员", cashierData.getLoginCashier().getName()));
        return printStrings;
    }

    /**
     * 概要数据部分
     */
    public ArrayList<String> buildSummarySection() {
        ArrayList<String> printStrings = new ArrayList<>();

        printStrings.add(printUtil.getDividerLine());

        //销售总额
        String allAmount = NumberUtil2.formatDecimal(cashierData.getSaleAmount());
        BigDecimal backAmount = cashierData.getBackAmount();
        // A non-zero return amount adds a note to the total, saying it excludes returns. The
        // return amount itself is printed on the next line whatever its value.
        if (backAmount.compareTo(BigDecimal.ZERO) != 0) {
            allAmount += getResourceString(StringRes2.not_contain_return_amount);
        }
        printStrings.addAll(printUtil.leftRightLines(getResourceString(StringRes2.all_amount), allAmount));

        //退货金额
        printStrings.addAll(printUtil.leftRightLines(getResourceString(StringRes2.return_money), NumberUtil2.formatDecimal(backAmount)));

        // 获取支付方式
        HashMap<String, BigDecimal> displayNames = new HashMap<>();
        // Counts are keyed by display name, in step with the amounts map. Two payments with the
        // same display name keep only the later one's amount and count.
        HashMap<String, Integer> displaycounts = new HashMap<>();

        for (CashierTicketPayment cashierTicketPayment : cashierData.getCashierTicketPayments()) {
            int code = cashierTicketPayment.getSdkCustomerPayMethod().getCode();
            String name = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
            int count = cashierTicketPayment.getCount();
            BigDecimal amount = cashierTicketPayment.getAmount();

            // Payments with the listed codes are always shown, even when zero. Any other payment
            // is shown only if its amount is non-zero and its code is not -10001. For example,
            // code 3 with amount 0 is hidden, code 1 with amount 0 is shown, and code -10001 with
            // amount 5 is hidden.
            if ((code == 1 || code == 56 || code == 55
                    || code == 57 || code == 59)//指定的支付方式直接显示
                    || !(amount.compareTo(BigDecimal.ZERO) == 0 || code == -10001)) {//金额不为0且编码不是-10001

                displayNames.put(name, amount);
                displaycounts.put(name, count);
            }

        }

        // 收缴金额部分
        Iterator<Map.Entry<String, BigDecimal>> payMethodItr = displayNames.entrySet().iterator();
        // HashMap iteration has no fixed order, so the payment lines need not follow the order of
        // the cashier's payment list.
        while (payMethodItr.hasNext()) {
            Map.Entry<String, BigDecimal> entry = payMethodItr.next();
            String payMethod = entry.getKey();
            BigDecimal payAmountV = entry.getValue();

            printStrings.addAll(printUtil.leftRightLines(payMethod, NumberUtil2.formatDecimal(payAmountV)));
        }

        printStrings.add(printUtil.getDividerLine());

        // 交易笔数
        printStrings.addAll(printUtil.leftRightLines(getResourceString(StringRes2.all_odd), (cashierData.getOddNum() + cashierData.getNetOddNum()) + ""));

        // 退款单数
        printStrings.addAll(printUtil.leftRightLines("退款单数", cashierData.getBackOddNum() + ""));

        // The count lines repeat the same payment names as the amount lines above, each with its
        // transaction count.
        Iterator<Map.Entry<String, Integer>> payCountItr = displaycounts.entrySet().iterator();
        while (payCountItr.hasNext()) {
            Map.Entry<String, Integer> entry = payCountItr.next();
            String payMethod = entry.getKey();
            int count = entry.getValue();

            printStrings.addAll(printUtil.leftRightLines(payMethod, count + ""));
        }
        return printStrings;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // A fresh PrintUtil is created for this printer before the builders run, because each of
        // them formats through it.
        printUtil = new PrintUtil(printer);
        // 构造打印列表
        ArrayList<String> printStrings = new ArrayList<>();

        printStrings.addAll(buildHeaderSection());
        printStrings.addAll(buildSummarySection());
        printStrings.addAll(buildCategorySection());
        AppLog.logWithTag("dev", "printStrings size " + printStrings.size());
        return printStrings;
    }
}
