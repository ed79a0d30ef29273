/*
 * Prints a table-exchange receipt on top of ReceiptPrintJob. The exchange text, area-table to
 * area-table, is built once in the constructor. When useTemplate is off, toPrintStrings outputs
 * only an optional beep, that text and the ad lines, and the overridden hooks return just the text
 * or no products. When it is on, the status label goes into the receipt template, the parent
 * builds its usual lines, and the exchange text is appended after them.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import res.StringRes;
import app.settings.AppSettings2;

public class TableExchangePrintJob extends ReceiptPrintJob {
    private final String exchangeText;
    private final boolean useTemplate;

    public TableExchangePrintJob(Ticket ticket, List<Product> list, long accountIndex,
                                 SdkRestaurantTable fromTable, SdkRestaurantTable toTable, boolean del) {
        super(ticket, list, accountIndex);
        this.ticketType = -1;
        this.exchangeText = buildExchangeText(fromTable, toTable);
        // Deletions always use the full template; otherwise the detail setting decides.
        this.useTemplate = del || AppSettings2.isExchangeTablePrintDetail();
    }

    private void appendExchangeText(ArrayList<String> printStrings) {
        if (exchangeText == null || exchangeText.isEmpty()) {
            return;
        }

        // The text is wrapped to maxLineLen and each wrapped line is split for double-size output,
        // so maxLineLen and printUtil must be set before this runs.
        List<String> list = printUtil.splitLines(exchangeText + printer.LF, maxLineLen, true);
        for (String s : list) {
            ArrayList<String> tempList = new ArrayList<>(printUtil.splitDoubleSizeLines(s));
            printStrings.addAll(tempList);
        }
    }

    private String buildExchangeText(SdkRestaurantTable fromTable, SdkRestaurantTable toTable) {
        // If either table is missing, the result is an empty string, which appendExchangeText then
        // skips.
        if (fromTable == null || toTable == null) {
            return "";
        }

        return fromTable.getRestaurantAreaName() + "-" + fromTable.getName() + " "
                + this.getResourceString(StringRes.exchange_table_to) + " "
                + toTable.getRestaurantAreaName() + "-" + toTable.getName();
    }

    private ArrayList<String> buildExchangeLines() {
        ArrayList<String> result = new ArrayList<>();
        appendExchangeText(result);

        return result;
    }

    private String fillStatusPlaceholder(String printTemp) {
        // 模板含票据状态占位符时直接替换，否则把状态文字加在模板开头
        final String statusText = getResourceString(StringRes.exchange_table_receipt).toString();
        if (printTemp.contains("#{票据状态}")) {
            return printTemp.replace("#{票据状态}", statusText);
        }
        // Without the placeholder, the centered status lines are put before the template; the
        // builder capacity is only a size hint.
        StringBuilder sb = new StringBuilder(printTemp.length() + maxLineLen);
        List<String> temp = printUtil.centerLines(statusText);
        for (String t : temp) {
            sb.append(t);
        }
        sb.append(printTemp);

        return sb.toString();
    }

    @Override
    public ArrayList<String> buildPrintLines(String temp) {
        if (!useTemplate) {
            // 不打印中间区域只有开头的文字信息
            return buildExchangeLines();
        }
        temp = fillStatusPlaceholder(temp);
        // The exchange text goes after the lines the parent built from the filled template.
        ArrayList<String> result = super.buildPrintLines(temp);
        appendExchangeText(result);

        return result;
    }

    @Override
    public ArrayList<String> appendProductLines(StringBuilder printTemp) {
        if (!useTemplate) {
            // Returns an empty list so no product rows appear in text-only mode.
            return new ArrayList<>();
        }
        return super.appendProductLines(printTemp);
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        if (!useTemplate) {
            // 兼容不打印模板的情况，出单后换台仅打印换台文字
            this.printer = printer;
            printUtil = new PrintUtil(printer);
            setMaxLineLen(printer.getLineWidth());
            ArrayList<String> resultStr = new ArrayList<>();

            // When enabled, the beep command comes before the exchange text.
            if (AppConfig.beepEnabled) {
                resultStr.add(printer.BEEP);
            }
            ArrayList<String> exchangeStrings = buildExchangeLines();
            resultStr.addAll(exchangeStrings);


            // The ad lines are added after the exchange text, even in text-only mode.
            appendAdLines(resultStr);

            return resultStr;
        }

        // Template mode hands the whole flow to ReceiptPrintJob.
        return super.toPrintStrings(printer);
    }
}
