/*
 * Gathers a hang ticket's header (mark number, tables, time) and item rows, either from a hang
 * order or from a ticket with its products, and prints them in a fixed layout. Each constructor
 * feeds items through addRow, which formats the row text once and adds to the running quantity and
 * amount totals. toPrintStrings runs after construction and turns that stored state into lines for
 * the printer it is given.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.NumberUtil2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The hang ticket in the fixed layout used when no hang template is set: mark number, tables and
 * time, one row per item (name, quantity, amount), then the totals.
 */
public class HangTicketPrinter extends PrintJob {
    private String markNo;
    private String tables;
    private String datetime;
    private final List<String[]> rows = new ArrayList<>();
    private BigDecimal totalQty = BigDecimal.ZERO;
    private BigDecimal totalAmount = BigDecimal.ZERO;

    /**
     * With no socket order every header field stays null and no rows are added, so the slip holds
     * only the two dividers and a zero totals line.
     */
    public HangTicketPrinter(HangTicket hangTicket) {
        SocketHangOrder order = hangTicket.getSdkSocketOrder();
        if (order != null) {
            markNo = order.getMarkNO();
            tables = ElectronicInvoiceUtil.getTableNames(order.getSdkRestaurantTables(), "");
            datetime = order.getDatetime();
            if (order.getItems() != null) {
                for (SocketHangOrderItem item : order.getItems()) {
                    addRow(item.getProductName(), item.getQuantity(), item.getNetAmount());
                }
            }
        }
    }

    public HangTicketPrinter(Ticket ticket, List<Product> products) {
        markNo = ticket.getMarkNO();
        tables = ElectronicInvoiceUtil.getTableNames(ticket.getSdkRestaurantTables(), "");
        // A ticket without its SDK ticket has no time, and the time line is skipped.
        datetime = ticket.getSdkTicket() == null ? null : ticket.getSdkTicket().getDatetime();
        if (products != null) {
            for (Product product : products) {
                addRow(product.getSdkProduct().getName(false), product.getQty(), product.getAmount());
            }
        }
    }

    /**
     * A null quantity or amount counts as zero, in the row and in the totals alike: rows (2, 10)
     * and (null, null) give totals 2 and 10.
     */
    private void addRow(String name, BigDecimal qty, BigDecimal amount) {
        qty = qty == null ? BigDecimal.ZERO : qty;
        amount = amount == null ? BigDecimal.ZERO : amount;
        rows.add(new String[]{name == null ? "" : name, NumberUtil2.formatNumber(qty), NumberUtil2.formatAmount(amount)});
        totalQty = totalQty.add(qty);
        totalAmount = totalAmount.add(amount);
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // The printer and its PrintUtil are set on each render, since the helpers below wrap and
        // align to this printer's width.
        this.printer = printer;
        printUtil = new PrintUtil(printer);
        ArrayList<String> lines = new ArrayList<>();
        // A null or empty mark number or table text prints no line at all.
        if (markNo != null && !markNo.isEmpty()) {
            lines.addAll(printUtil.titleLines(markNo));
        }
        if (tables != null && !tables.isEmpty()) {
            lines.addAll(printUtil.wrapLines(tables));
        }
        if (datetime != null) {
            lines.addAll(printUtil.wrapLines(datetime));
        }
        lines.add(printUtil.getDividerLine());
        for (String[] row : rows) {
            // The quantity and amount are joined by two spaces and set at the right edge, with the
            // name on the left.
            lines.addAll(printUtil.leftRightLines(row[0], row[1] + "  " + row[2]));
        }
        lines.add(printUtil.getDividerLine());
        // The totals row has no label: total quantity on the left, total amount on the right.
        lines.addAll(printUtil.leftRightLines(NumberUtil2.formatNumber(totalQty), NumberUtil2.formatAmount(totalAmount)));
        return lines;
    }
}
