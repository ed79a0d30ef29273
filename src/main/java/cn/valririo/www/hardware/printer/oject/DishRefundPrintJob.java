/*
 * Builds a restaurant dish-refund ticket from a template. The constructor converts the refunded
 * pending items into the inherited product list. On each print, toPrintStrings reloads and parses
 * the template, fills common fields, then fills guider, refund and order times, customer balance
 * and points, table data, totals, the product table and the remark. Placeholders this ticket has
 * no data for are blanked. The result is split into lines under a refund title.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderRefundItem;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import logging.AppLog;
import app.pendingorder.PendingItemConverter;
import res.StringRes2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 餐饮退菜小票
 */

public class DishRefundPrintJob extends TicketPrintJobBase {

    private List<PendingOrderItem> items;
    private SdkRestaurantTable table;
    private PendingOrder order;
    private PendingOrderRefundItem refundItem;
    /**
     * The converter is used twice: once in the constructor to build products, and again while
     * printing to parse the guider of the first item.
     */
    private PendingItemConverter calculator;
    private SdkCustomer customer;

    public DishRefundPrintJob(List<PendingOrderItem> items, SdkRestaurantTable table, PendingOrder order, PendingOrderRefundItem refundItem, SdkCustomer customer) {
        this.items = items;
        this.table = table;
        this.order = order;
        this.refundItem = refundItem;
        this.customer = customer;
        calculator = new PendingItemConverter();
        // productList is an inherited field; it is filled once here and later iterated to build
        // the product rows and the totals.
        productList = calculator.toProducts(items);
    }

    private void prepareTemplate() {
        AppLog.i("DDDDDD maxLineLen:" + maxLineLen);
        // Asks for an advanced template, passing a callback that ignores its argument and returns
        // null.
        String full = ElectronicInvoiceUtil.loadAdvancedTemplate(this, 5, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String s) {
                return null;
            }
        });
        // A non-empty advanced template switches the job to advanced mode. Otherwise the default
        // template is chosen by line width: exactly 32 characters selects the narrow template, and
        // any other width selects the wide one.
        if (StringUtil.hasText(full)) {
            template = full;
            isAdvancedMode = true;
        } else {
            template = maxLineLen == 32 ? AppConfig.narrowTemplate : AppConfig.wideTemplate;
        }

        // The template is normalised and parsed on every call, so each print starts again from a
        // freshly loaded template.
        template = TextUtil.normalize(template);
        parseTemplate();
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        AppLog.i("FFFFFF template = " + template);
        this.printer = printer;
        printUtil = new PrintUtil(this.printer);
        prepareTemplate();
        String printStr = fillCommonFields(template);
        AppLog.i("FFFFFF printStr = " + printStr);
        // Carriage returns are removed so that the later split on "\n" yields clean lines.
        printStr = printStr.replace("\r", "");

        // The filled text is parsed again and the line index is reset to 0 before the remaining
        // placeholders are replaced.
        parseTemplate(printStr);
        setLineIndex(0);

        printStr = ElectronicInvoiceUtil.replaceDeliveryCode(this, ElectronicInvoiceUtil.extractPlaceholders(printStr));

        // The cashier number, the cashier name and the orderer name all come from the guider of
        // the first item only. With no items this step is skipped and those placeholders are left
        // as they are at this point.
        if (!items.isEmpty()) {
            SdkGuider guider = calculator.parseGuider(items.get(0).getGuiders());
            printStr = printStr.replace("#{收银员工号}", guider != null ? guider.getJobNumber() : "")
                    .replace("#{收银员姓名}", guider != null ? guider.getName() : "")
                    .replace("#{下单人员姓名}", guider != null ? guider.getName() : "");
        }

        // The refund time is blank when there is no refund item or it has no time. "#{时间}" takes
        // the order's creation time, or blank when that is null.
        printStr = printStr.replace("#{退菜时间}",refundItem != null && refundItem.getRefundTime() != null ? refundItem.getRefundTime():"")
                .replace("#{时间}",order.getCreatedDateTime() == null ? "" :order.getCreatedDateTime());

        if (customer != null) {
            printStr = printStr
                    .replace("#{余额}",
                            customer.getMoney() != null ? customer.getMoney().toString() : "")
                    .replace("#{积分}",
                            customer.getPoint() != null ? customer.getPoint().toString() : "");
        } else {
            printStr = printStr
                    .replace("#{余额}", "")
                    .replace("#{积分}", "");
        }

        // The member name, paid, balance-due and savings placeholders are always blanked on this
        // ticket.
        printStr = printStr.replace("#{会员姓名}", "");
        printStr = printStr.replace("#{已付}","");
        printStr = printStr.replace("#{尾款}","");
        printStr = printStr.replace("#{节省金额}","");
        // The single table is wrapped in a list because the table helpers take lists. "#{牌号}" is
        // filled with the table numbers before fillTableInfo handles the rest.
        List<SdkRestaurantTable> tables = new ArrayList<>();
        tables.add(table);
        printStr = fillTableInfo(printStr.replace("#{牌号}", ElectronicInvoiceUtil.getTableNumbers(tables, "")),
                ElectronicInvoiceUtil.getTableNumbers(tables, ""), ElectronicInvoiceUtil.getTableNames(tables, ""),
                ElectronicInvoiceUtil.getAreaNames(tables, ""));


        StringBuilder table_builder = new StringBuilder(320);
        List<Product> products = productList;
        BigDecimal totalFee = BigDecimal.ZERO;
        BigDecimal totalCount = BigDecimal.ZERO;
        // Each product appends its row to the table text. Its quantity (null counts as 0) and its
        // original amount are added to the totals.
        for (Product product : products) {
            appendProduct(table_builder, product);
            totalCount = totalCount.add(product.getQty() == null ? BigDecimal.ZERO : product.getQty());
            totalFee = totalFee.add(product.getOriginalAmount());
        }

        // BigDecimal.equals also compares scale, so only a zero total with scale 0 blanks the
        // field; a total of 0.00 would print as "0.00".
        printStr = printStr.replace("#{总计}",
                totalFee.equals(BigDecimal.ZERO) ? "" : totalFee.toString())
                .replace("#{总数}",
                        totalCount.equals(BigDecimal.ZERO) ? "" : totalCount.toString());

        printStr = fillTableNo(table_builder.toString(), printStr);
        // The remark comes from the first item only, and is blank when the list is empty or that
        // remark is null.
        printStr = printStr.replace("#{备注}", !items.isEmpty() && items.get(0).getRemark() != null ? items.get(0).getRemark() : "");
        printStr = printStr.replace("#{应收}","");

        ArrayList<String> buffers = new ArrayList<>();
        buffers.addAll(printUtil.titleLines(getResourceString(StringRes2.dish_refund_receipt)));

        // Appending a "GSKDL" line keeps trailing blank lines through String.split; the sentinel
        // is the last buffer entry and is removed before returning.
        printStr = printStr + "\n" + "GSKDL";
        String[] lines = printStr.split("\\n");
        for (String line : lines) {
            if (line != null) {
                buffers.add(line + printer.LF);
            }
        }

        buffers.remove(buffers.size() - 1);

        return buffers;
    }
}
