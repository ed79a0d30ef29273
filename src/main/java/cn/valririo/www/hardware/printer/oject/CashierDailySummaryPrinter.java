/*
 * Renders a daily-summary slip for a set of cashier shift logs as a list of printer lines.
 * toPrintStrings drives the whole job: it binds the printer and a PrintUtil, then takes the logs
 * with nulls dropped and sorted by start time. It then emits a header with the cashier label, time
 * span and count, a four-column table with two rows per log, the totals, the print time and a
 * signature line. Column widths depend on the printer's line width, so printer must be set before
 * getColumnWidths or formatRow run.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.daily_summary.CashierDailySummaryLog;
import res.StringRes2;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 收银员日结汇总小票。
 */
public class CashierDailySummaryPrinter extends PrintJob {

    /**
     * Private copy of the caller's logs; it may still hold null entries, which getSortedLogs
     * filters out.
     */
    private final List<CashierDailySummaryLog> summaryLogs;

    public CashierDailySummaryPrinter(List<CashierDailySummaryLog> summaryLogs) {
        // Copying means later changes to the caller's list do not change what is printed, and a
        // null argument becomes an empty list so no later code has to check for null.
        this.summaryLogs = summaryLogs == null ? new ArrayList<CashierDailySummaryLog>() : new ArrayList<>(summaryLogs);
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // Both fields must be set first: getColumnWidths and formatRow read printer, and every
        // divider and centred line goes through printUtil.
        this.printer = printer;
        this.printUtil = new PrintUtil(printer);

        List<CashierDailySummaryLog> sortedLogs = getSortedLogs();
        ArrayList<String> printContent = new ArrayList<>();

        printContent.addAll(printUtil.centerLines("日结汇总小票"));
        printContent.add(printer.LF);
        // With no signed-in user the company line is still emitted, as centred empty text.
        printContent.addAll(printUtil.centerLines(AppState.sdkUser == null ? "" : AppState.sdkUser.getCompany()));

        printContent.add("收银员：" + buildCashierNames(sortedLogs) + printer.LF);
        printContent.add("时间范围：" + buildDateRange(sortedLogs) + printer.LF);
        printContent.add("选中笔数：" + sortedLogs.size() + "笔" + printer.LF);
        printContent.add(printUtil.getDividerLine());

        int[] columnWidths = getColumnWidths();
        printContent.add(formatRow("日期", "单量", "收银总额", "净销售额", columnWidths));
        // Each log takes two table rows. The first carries the start time and the three figures,
        // and the second carries only the end time in the date column, so a log with blank dates
        // still prints two lines with an empty first column.
        for (CashierDailySummaryLog log : sortedLogs) {
            printContent.add(formatRow(
                    formatDateTime(log.getStartDate()),
                    NumberUtil2.formatQuantity(log.getTotalQuantity()),
                    CurrencyConfig.symbol + NumberUtil2.formatDecimal(log.getTotalAmount(), "0", 2, false),
                    CurrencyConfig.symbol + NumberUtil2.formatDecimal(log.getNetSales(), "0", 2, false),
                    columnWidths));
            printContent.add(formatRow(formatDateTime(log.getEndDate()), "", "", "", columnWidths));
        }

        printContent.add(printUtil.getDividerLine());
        printContent.addAll(printUtil.centerLines("【合计】"));
        printContent.add("总单量：" + NumberUtil2.formatQuantity(sumQuantity(sortedLogs)) + printer.LF);
        printContent.add("收银总额：" + CurrencyConfig.symbol + NumberUtil2.formatDecimal(sumTotalAmount(sortedLogs), "0", 2, false) + printer.LF);
        printContent.add("净销售额：" + CurrencyConfig.symbol + NumberUtil2.formatDecimal(sumNetSales(sortedLogs), "0", 2, false) + printer.LF);

        printContent.add(printer.LF);
        printContent.add("打印时间：" + getPrintTime() + printer.LF);
        printContent.add("签名：________" + printer.LF);
        printContent.addAll(printUtil.centerLines("*请妥善保管本小票，作为对账凭证*"));

        return printContent;
    }

    /**
     * Returns a fresh list without null logs, ordered by start time; a null or empty input gives
     * an empty list.
     */
    private List<CashierDailySummaryLog> getSortedLogs() {
        if (!CollectionUtil.isNotEmpty(summaryLogs)) {
            return new ArrayList<>();
        }

        List<CashierDailySummaryLog> sortedLogs = new ArrayList<>();
        for (CashierDailySummaryLog log : summaryLogs) {
            if (log != null) {
                sortedLogs.add(log);
            }
        }

        // Ordering is plain string comparison of the normalized start values, so it follows time
        // order only when every value shares one zero-padded date-time layout; blank start values
        // normalize to "" and sort first.
        Collections.sort(sortedLogs, this::compareByStartDate);
        return sortedLogs;
    }

    private int compareByStartDate(CashierDailySummaryLog o1, CashierDailySummaryLog o2) {
        return normalizeDate(o1.getStartDate()).compareTo(normalizeDate(o2.getStartDate()));
    }

    /**
     * Collects distinct non-blank cashier labels in first-seen order. No labels gives the
     * all-cashiers resource text and exactly one gives that label. Two or more give the
     * multi-cashier text instead of a list of names.
     */
    private String buildCashierNames(List<CashierDailySummaryLog> sortedLogs) {
        Set<String> cashierNames = new LinkedHashSet<>();
        if (sortedLogs != null) {
            for (CashierDailySummaryLog log : sortedLogs) {
                if (log == null) {
                    continue;
                }

                String cashierName = buildCashierLabel(log);
                if (!StringUtil.isBlank(cashierName)) {
                    cashierNames.add(cashierName);
                }
            }
        }

        if (cashierNames.isEmpty()) {
            return getResourceString(StringRes2.daily_summary_history_all_cashier);
        }
        if (cashierNames.size() == 1) {
            return cashierNames.iterator().next();
        }
        return getResourceString(StringRes2.daily_summary_history_multi_cashier);
    }

    /**
     * Builds name(code) when a job number exists, else just the name. A blank name with a code
     * yields "(code)", and both blank yields "", which buildCashierNames then ignores.
     */
    private String buildCashierLabel(CashierDailySummaryLog log) {
        String name = log.getCashierName();
        String code = log.getCashierJobNumber();
        if (StringUtil.isBlank(code)) {
            return StringUtil.isBlank(name) ? "" : name;
        }
        return (StringUtil.isBlank(name) ? "" : name) + "(" + code + ")";
    }

    private String buildDateRange(List<CashierDailySummaryLog> sortedLogs) {
        if (!CollectionUtil.isNotEmpty(sortedLogs)) {
            return "";
        }

        // The earliest start is simply the first entry because the list is already sorted by
        // start, but the latest end has to be scanned for, since end order need not follow start
        // order.
        String earliest = sortedLogs.get(0).getStartDate();
        String latest = sortedLogs.get(0).getEndDate();
        for (CashierDailySummaryLog log : sortedLogs) {
            if (normalizeDate(log.getEndDate()).compareTo(normalizeDate(latest)) > 0) {
                latest = log.getEndDate();
            }
        }

        return formatDateTime(earliest) + " 至 " + formatDateTime(latest);
    }

    /**
     * Null quantities are skipped rather than treated as errors, and an empty list totals zero;
     * the two sums below follow the same rule.
     */
    private BigDecimal sumQuantity(List<CashierDailySummaryLog> sortedLogs) {
        BigDecimal total = BigDecimal.ZERO;
        for (CashierDailySummaryLog log : sortedLogs) {
            if (log != null && log.getTotalQuantity() != null) {
                total = total.add(log.getTotalQuantity());
            }
        }
        return total;
    }

    private BigDecimal sumTotalAmount(List<CashierDailySummaryLog> sortedLogs) {
        BigDecimal total = BigDecimal.ZERO;
        for (CashierDailySummaryLog log : sortedLogs) {
            if (log != null && log.getTotalAmount() != null) {
                total = total.add(log.getTotalAmount());
            }
        }
        return total;
    }

    private BigDecimal sumNetSales(List<CashierDailySummaryLog> sortedLogs) {
        BigDecimal total = BigDecimal.ZERO;
        for (CashierDailySummaryLog log : sortedLogs) {
            if (log != null && log.getNetSales() != null) {
                total = total.add(log.getNetSales());
            }
        }
        return total;
    }

    /**
     * Each width set adds up to a paper's character count: 16+4+6+6=32, 19+6+11+12=48 and
     * 21+9+17+17=64. Any width up to 32, including 0 when no printer is set, gets the narrow set,
     * 33 to 63 gets the middle set, and 64 or more the wide set.
     */
    private int[] getColumnWidths() {
        int lineWidth = printer == null ? 0 : printer.getLineWidth();
        if (lineWidth <= 32) {
            return new int[]{16, 4, 6, 6};
        }
        if (lineWidth >= 64) {
            return new int[]{21, 9, 17, 17};
        }
        return new int[]{19, 6, 11, 12};
    }

    /**
     * The date column is left-aligned and the three figure columns are right-aligned. Text wider
     * than its column is not cut, so an overlong value pushes later columns right and the row can
     * run past the line width.
     */
    private String formatRow(String col1, String col2, String col3, String col4, int[] widths) {
        return padRight(col1, widths[0]) + padLeft(col2, widths[1]) + padLeft(col3, widths[2]) + padLeft(col4, widths[3]) + printer.LF;
    }

    private String padRight(String text, int width) {
        if (StringUtil.isBlank(text)) {
            text = "";
        }
        // Width comes from StringUtil.displayWidth rather than String.length; whitespace-only text
        // was turned into "" above and so pads to a run of spaces.
        int len = StringUtil.displayWidth(text);
        if (len >= width) {
            return text;
        }
        return text + spaces(width - len);
    }

    private String padLeft(String text, int width) {
        if (StringUtil.isBlank(text)) {
            text = "";
        }
        int len = StringUtil.displayWidth(text);
        if (len >= width) {
            return text;
        }
        return spaces(width - len) + text;
    }

    /**
     * A count of zero or less returns an empty string.
     */
    private String spaces(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(' ');
        }
        return builder.toString();
    }

    /**
     * Turns an ISO-style stamp into slash form cut to minutes. For example
     * 'yyyy-MM-ddTHH:mm:ss.SSS' becomes 'yyyy/MM/dd HH:mm': T becomes a space, everything from the
     * first dot is dropped, dashes become slashes, and 16 characters are kept. Shorter results are
     * returned as they are.
     */
    private String formatDateTime(String dateTime) {
        if (StringUtil.isBlank(dateTime)) {
            return "";
        }

        String text = dateTime.replace('T', ' ');
        int dotIndex = text.indexOf('.');
        if (dotIndex > 0) {
            text = text.substring(0, dotIndex);
        }

        text = text.replace('-', '/');
        if (text.length() >= 16) {
            return text.substring(0, 16);
        }
        return text;
    }

    private String getPrintTime() {
        return DateUtil.getDateTimeStr().replace('-', '/');
    }

    /**
     * Serves only as a sort key. It brings T-separated and slash-separated values to one
     * dash-and-space form so both layouts order alike; blank gives "", which sorts before any
     * date.
     */
    private String normalizeDate(String dateTime) {
        if (StringUtil.isBlank(dateTime)) {
            return "";
        }
        return dateTime.replace('T', ' ').replace('/', '-');
    }
}
