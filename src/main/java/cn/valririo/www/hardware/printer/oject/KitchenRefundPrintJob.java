/*
 * Prints a kitchen slip for returned dishes and supplies the print-log data that HangOrderSource
 * asks for. toPrintStrings stores the printer and a new PrintUtil, then adds a header (title,
 * table area and name, customer count, blank line). After it come a product/quantity column header
 * with a divider, one row per item and a closing blank line. getProductDesc and getProductUids
 * derive deduplicated lists from the same items in first-seen order. The remaining source methods
 * return fixed values, and of these only getTableUid looks at the table.
 */
package cn.valririo.www.hardware.printer.oject;

import action.PrintAction;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkRestaurantTable;
import res.StringRes2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import printlog.HangOrderSource;

/**
 * 厨房退菜打印
 */
public class KitchenRefundPrintJob extends PrintJob implements HangOrderSource {

    private List<PendingOrderItem> items;

    private SdkRestaurantTable table;

    private int customerCount;

    public KitchenRefundPrintJob(List<PendingOrderItem> items, SdkRestaurantTable table, int customerCount) {
        this.items = items;
        this.table = table;
        this.customerCount = customerCount;
    }

    private void addItemLines(ArrayList<String> lines) {
        //添加上产品标题
        lines.addAll(printUtil.leftRightLines(getResourceString(StringRes2.product_name), getResourceString(StringRes2.qty)));
        lines.add(printUtil.getDividerLine());
        for (PendingOrderItem item : items) {
            // Each row starts with the return label followed by the product name, with the
            // formatted quantity on the right.
            String productName = getResourceString(StringRes2.kitchen_receipt_return) + item.getProductName();
            lines.addAll(printUtil.leftRightLines(productName, NumberUtil.formatQuantity(item.getQuantity())));
        }
    }

    private void addHeaderLines(ArrayList<String> lines) {
        lines.addAll(printUtil.titleLines(getResourceString(StringRes2.dish_refund_receipt)));
        // Area and table name follow a full-width colon and are joined with no separator.
        lines.add(getResourceString(StringRes2.table_info) + "：" + table.getRestaurantAreaName() + table.getName() + printer.LF);
        lines.add(getResourceString(StringRes2.number_customers) + "：" + customerCount + printer.LF);
        lines.add(printer.LF);
    }

    /**
     * 获取打印商品名称拼接
     */
    @Override
    public String getProductDesc() {
        // Returns null for a null or empty list, and also below when every item is null or has an
        // empty name.
        if (CollectionUtil.isEmpty(items)) {
            return null;
        }

        // LinkedHashSet drops repeated names but keeps first-seen order, so items named A, B, A
        // give A, CRLF, B.
        Set<String> allProductNameSet = new LinkedHashSet<>();
        for (PendingOrderItem pendingOrderItem : items) {
            if (pendingOrderItem == null || StringUtil.isEmpty(pendingOrderItem.getProductName())) {
                continue;
            }

            allProductNameSet.add(pendingOrderItem.getProductName());
        }
        if (allProductNameSet.isEmpty()) {
            return null;
        }

        StringBuilder allProductName = new StringBuilder();
        for (String allProduct : allProductNameSet) {
            // The CRLF goes only between names, never before the first name or after the last.
            if (allProductName.length() > 0) {
                allProductName.append("\r\n");
            }
            allProductName.append(allProduct);
        }

        return allProductName.toString();
    }

    /**
     * 获取打印商品uid拼接
     */
    @Override
    public List<Long> getProductUids() {
        if (CollectionUtil.isEmpty(items)) {
            return null;
        }

        Set<Long> allProductUidSet = new LinkedHashSet<>();
        for (PendingOrderItem pendingOrderItem : items) {
            // Null items and uids of zero or less are skipped, so uids 7, 0, 7, 9 yield [7, 9].
            if (pendingOrderItem == null || pendingOrderItem.getProductUid() <= 0) {
                continue;
            }

            allProductUidSet.add(pendingOrderItem.getProductUid());
        }
        if (allProductUidSet.isEmpty()) {
            return null;
        }

        return new ArrayList<>(allProductUidSet);
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);

        ArrayList<String> lines = new ArrayList<>();

        addHeaderLines(lines);
        addItemLines(lines);

        lines.add(printer.LF);

        return lines;
    }

    @Override
    public boolean allowUploadHistory() {
        return true;
    }

    @Override
    public List<Long> getHangOrderUids() {
        return null;
    }

    @Override
    public PrintAction getPrintAction() {
        return PrintAction.BillTicket;
    }

    @Override
    public Long getPrinterUid() {
        return null;
    }

    @Override
    public String getSn() {
        return null;
    }

    @Override
    public String getWebOrderNo() {
        return null;
    }

    @Override
    public Long getTableUid() {
        // A missing table and a uid of zero or less both report null, so a uid of 12 gives 12 and
        // 0 gives null.
        return table != null && table.getUid() > 0 ? table.getUid() : null;
    }
}
