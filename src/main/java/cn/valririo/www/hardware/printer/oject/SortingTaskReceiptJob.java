/*
 * Prints a picking slip for a batch of orders. A header shows the logged-in sorter, the order time
 * and the print time, then comes one line per product with its quantity summed across every order.
 * toPrintStrings must run first for each print, because it sets the printer and printUtil that
 * both line builders use.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.sorting.NeedAllocationOrder;
import cn.valririo.www.mo.sorting.NeedAllocationOrderItem;
import cn.valririo.www.mo.sorting.SortingProductTask;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.app.AppState;
import resources.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 拣货单打印
 */
public class SortingTaskReceiptJob extends PrintJob {
    private List<NeedAllocationOrder> orders;
    /** 显示原始下单信息 */
    private int showOriginalQuantity;
    /**
     * This text is printed as given on the document time line of the header.
     */
    private String orderTime;

    /**
     * A product name wider than this display width is printed on its own line, with its quantity
     * right-aligned on the next line.
     */
    private int maxWidth;

    /** A picking slip of the orders, made out at orderTime. */
    public SortingTaskReceiptJob(List<NeedAllocationOrder> orders, String orderTime) {
        this.orders = orders;
        this.orderTime = orderTime;
    }

    /**
     * Starts with a two-column heading and a divider. It then merges the items of all orders into
     * one task list and prints one row per merged task, keeping the order in which each task first
     * appeared.
     */
    private ArrayList<String> buildProductLines() {
        ArrayList<String> lines = new ArrayList<>(2);
        String col1 = getResourceString(R.string.deposit_print_product_name);
        String col2 = "订货量";
        lines.addAll(printUtil.leftRightLines(col1, col2));
        lines.add(printUtil.getDividerLine());

        List<SortingProductTask> mergedTasks = new ArrayList<>();
        for (NeedAllocationOrder needAllocationOrder: orders) {
            for (NeedAllocationOrderItem item : needAllocationOrder.getItems()) {
                SortingProductTask task = new SortingProductTask();
                task.setProductUid(item.getProductUid());
                task.setProductName(item.getProductName());
                task.setQty(item.getQuantity());
                task.setUnitName(item.getProductUnitName());
                task.setOriginalRequestQuantity(item.getOriginalRequestQuantity());
                task.setOriginalRequestProductUnitName(item.getOriginalRequestProductUnitName());
                // indexOf relies on SortingProductTask.equals to find an earlier task for the same
                // product. Example: items of 2 and 3 for the same task merge into a single row
                // with quantity 5.
                int i = mergedTasks.indexOf(task);
                if (i > -1) {
                    SortingProductTask merged = mergedTasks.get(i);
                    merged.setQty(merged.getQty().add(task.getQty()));
                    // The original requested quantities are summed only when both sides have one.
                    // When only the new item has one, that value is taken as is. Example: null
                    // plus 4 gives 4, and 4 plus null stays 4.
                    BigDecimal originalQty = merged.getOriginalRequestQuantity();
                    if (originalQty == null) {
                        merged.setOriginalRequestQuantity(task.getOriginalRequestQuantity());
                    } else if (task.getOriginalRequestQuantity() != null) {
                        merged.setOriginalRequestQuantity(originalQty.add(task.getOriginalRequestQuantity()));
                    }
                    mergedTasks.set(i, merged);
                } else {
                    mergedTasks.add(task);
                }
            }
        }

        for (SortingProductTask task: mergedTasks) {
            String name = task.getProductName();
            // The quantity text is the BigDecimal's toString followed directly by the unit name.
            String qty = task.getQty() + task.getUnitName();
            // When showOriginalQuantity is 1, the originally requested amount and unit replace the
            // allocated amount. This happens only when that amount is above zero and its unit name
            // is present.
            if (showOriginalQuantity == 1) {
                if (task.getOriginalRequestQuantity() != null && task.getOriginalRequestQuantity().compareTo(BigDecimal.ZERO) > 0 && task.getOriginalRequestProductUnitName() != null) {
                    qty = task.getOriginalRequestQuantity() + task.getOriginalRequestProductUnitName();
                }
            }

            if (StringUtil.getDisplayWidth(name, printer) > maxWidth) {
                lines.add(name + printer.LF);
                lines.addAll(printUtil.alignRight(qty));
            } else {
                lines.addAll(printUtil.leftRightLines(name, qty));
            }
        }

        return lines;
    }

    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(printUtil.titleLines("拣货任务单"));

        // The sorter line is left out when there is no cashier data or no logged-in cashier.
        CashierData cashierData = AppState.cashierData;
        if (cashierData != null){
            if (cashierData.getLoginCashier() != null){
                lines.add("分拣员"+ ":" + AppState.cashierData.getLoginCashier().getName() + printer.LF);
            }
        }
        lines.add("单据时间:" + orderTime + printer.LF);
        lines.add("打印时间:" + DateUtil.getDateTimeStr() + printer.LF);
        lines.add(printUtil.getDividerLine());


        return lines;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // The printer and printUtil are set here before any builder runs. Header lines are added
        // before product lines.
        this.printer = printer;
        printUtil = new PrintUtil(this.printer);

        ArrayList<String> printStrings = new ArrayList<>();
        printStrings.addAll(buildHeaderLines());
        printStrings.addAll(buildProductLines());
        return printStrings;
    }
}
