/*
 * Builds the text lines of a daily summary slip from an SdkDailySummary: a centered title and
 * company name, then number, time and cashier, then one block per statistics group, each closed by
 * a divider. toPrintStrings must be given the printer first, because it sets the inherited printer
 * and printUtil fields that every line below uses. Null strings print as empty text, and null
 * groups and null rows are skipped.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.daily_summary.SdkDailySummary;
import cn.valririo.www.vo.daily_summary.StaticsData;
import cn.valririo.www.vo.daily_summary.SubTypeStaticsData;
import config.CurrencyConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 日结小票: number, time (the business date in business-date mode), cashier, then each statistics
 * group with its rows (name, count, amount) and, when the group asks for it, its total.
 */
public class DailySummaryPrintJob extends PrintJob {
    private final SdkDailySummary summary;
    private final boolean businessDateMode;

    public DailySummaryPrintJob(SdkDailySummary summary, boolean businessDateMode) {
        this.summary = summary;
        this.businessDateMode = businessDateMode;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintUtil(printer);

        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(printUtil.centerLines("日结小票"));
        lines.add(printer.LF);
        lines.addAll(printUtil.centerLines(AppState.sdkUser == null ? "" : AppState.sdkUser.getCompany()));

        lines.add("单号：" + text(summary.getNumber()) + printer.LF);
        String time = text(summary.getDailySummaryTime());
        // A time longer than 10 characters is cut to its first 10 in business-date mode, so a
        // 19-character value keeps 10. A value of 10 or fewer prints whole, and so does any value
        // outside that mode.
        if (businessDateMode && time.length() > 10) {
            time = time.substring(0, 10);
        }
        lines.add((businessDateMode ? "营业日期：" : "日结时间：") + time + printer.LF);
        lines.add("收银员：" + text(summary.getCashierName()) + "(" + text(summary.getCashierNo()) + ")" + printer.LF);
        lines.add(printUtil.getDividerLine());

        if (summary.getStaticsData() != null) {
            for (StaticsData group : summary.getStaticsData()) {
                if (group == null) {
                    continue;
                }
                lines.add(text(group.getName()) + printer.LF);
                if (group.getSubTypeStatisticData() != null) {
                    for (SubTypeStaticsData row : group.getSubTypeStatisticData()) {
                        if (row != null) {
                            // Each row puts its name, indented two spaces and followed by " xN"
                            // when a count is set, on the left and its amount on the right. The
                            // result is a list, so it is added with addAll.
                            lines.addAll(printUtil.leftRightLines("  " + text(row.getName())
                                    + (row.getNumbers() == null ? "" : " x" + row.getNumbers()), amount(row.getAmount())));
                        }
                    }
                }
                // The total row shows only when the group asks for it, in the same shape as the
                // rows.
                if (group.getIsShowSum()) {
                    lines.addAll(printUtil.leftRightLines("  合计"
                            + (group.getTotalNumber() == null ? "" : " x" + group.getTotalNumber()), amount(group.getTotalAmount())));
                }
                lines.add(printUtil.getDividerLine());
            }
        }
        return lines;
    }

    private String amount(Object value) {
        // A missing amount prints as nothing rather than as a currency symbol with a zero.
        return value == null ? "" : CurrencyConfig.symbol + NumberUtil2.formatAmount(value);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
