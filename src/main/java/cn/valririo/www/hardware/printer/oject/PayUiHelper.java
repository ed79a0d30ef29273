/*
 * Prints a kitchen slip for moving dishes from one table to another. The constructor takes both
 * tables and the products; setDeleted and setPendingOrderNo are to be called before
 * toPrintStrings, which reads them. Rendering gives the centred title, the enlarged move line, the
 * order number and, when chosen, one line per dish and a total.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings2;
import res.StringRes;

/**
 * The kitchen's table-change slip when the shop has no template for it: the slip title, the move
 * ("Hall-A1 to Hall-A2") enlarged, the pending order number, and the dishes moved with their total.
 */
public class PayUiHelper extends PrintJob {
    private final SdkRestaurantTable fromTable;
    private final SdkRestaurantTable toTable;
    private final List<Product> products;
    private boolean deleted;
    private int pendingOrderNo;

    public PayUiHelper(SdkRestaurantTable fromTable, SdkRestaurantTable toTable, List<Product> products, long accountIndex) {
        this.fromTable = fromTable;
        this.toTable = toTable;
        this.products = products;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setPendingOrderNo(int pendingOrderNo) {
        this.pendingOrderNo = pendingOrderNo;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);
        ArrayList<String> lines = new ArrayList<>(printUtil.centerLines(getResourceString(StringRes.exchange_table_receipt)));
        // The move line is printed only when both tables are known.
        if (fromTable != null && toTable != null) {
            lines.addAll(printUtil.splitDoubleSizeLines(tableName(fromTable) + " " + getResourceString(StringRes.exchange_table_to)
                    + " " + tableName(toTable) + printer.LF));
        }
        // The order number stays at its default 0 unless set, and 0 or less prints no number line.
        if (pendingOrderNo > 0) {
            lines.add("#" + pendingOrderNo + printer.LF);
        }
        // the dishes moved and their total, as the template job prints them (always with del, else by the setting)
        if ((deleted || AppSettings2.isExchangeTablePrintDetail()) && products != null) {
            BigDecimal total = BigDecimal.ZERO;
            for (Product product : products) {
                // A null amount counts as zero in both the dish line and the total: amounts 12 and
                // null give a total of 12.
                BigDecimal amount = product.getAmount() == null ? BigDecimal.ZERO : product.getAmount();
                total = total.add(amount);
                lines.add(product.getName() + " x" + NumberUtil2.formatQty(product.getQty()) + "  " + NumberUtil2.formatAmount(amount) + printer.LF);
            }
            lines.add(getResourceString(StringRes.total_amount_str) + NumberUtil2.formatAmount(total) + printer.LF);
        }
        // A last line feed ends the slip after the final text line.
        lines.add(printer.LF);
        return lines;
    }

    /**
     * The area name, when present, prefixes the table with a hyphen: area "Hall" and table "A1"
     * give "Hall-A1"; without an area, just "A1".
     */
    private static String tableName(SdkRestaurantTable table) {
        String area = table.getRestaurantAreaName();
        return area == null || area.isEmpty() ? table.getName() : area + "-" + table.getName();
    }
}
