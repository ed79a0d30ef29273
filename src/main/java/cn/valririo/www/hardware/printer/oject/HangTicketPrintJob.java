/*
 * Renders a held ticket and reports logging metadata about it. The constructor deep-copies the
 * products and fixes printType at 1, so rendering takes the ticket branch: it builds a receipt
 * context, copies and sorts the products, then picks a template and hands off to HangTicketPrinter
 * when the template is blank or to TableReceiptJob otherwise. The metadata getters merge values
 * from the ticket with those from hangTicket's socket order when one is present, drop duplicates
 * and non-positive ids, and return null rather than an empty result.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintJobBuilder;
import cn.valririo.www.hardware.printer.ProductListUtil;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.ReceiptPrintContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import action.PrintAction;
import cn.valririo.www.app.AppConfig;
import app.settings.PrintSettings;
import printlog.HangOrderSource;

public class HangTicketPrintJob extends PrintJob implements HangOrderSource {
    private HangTicket hangTicket;
    private List<Product> products;
    private Ticket ticket;
    /**
     * The constructor always sets 1; any other value makes rendering use hangTicket instead of
     * ticket and products.
     */
    private int printType = 1;

    public HangTicketPrintJob(Ticket ticket, List<Product> products) {
        this.ticket = ticket;
        // The list is rebuilt from each product's deepCopy(), so adding or removing entries in the
        // caller's list later does not change this job.
        this.products = copyProducts(products);
        this.printType = 1;
    }

    /**
     * Reorders the given list in place and returns nothing, which is why the caller passes a fresh
     * copy.
     */
    private void sortProducts(List<Product> products, ReceiptPrintContext context) {
        if (context == null || products == null) {
            return;
        }
        // Non-client printers keep the products in their given order.
        if (context.isNonClientPrinter()) {
            return;
        }
        // The sorted result is written back into the same list so the caller's reference sees the
        // new order.
        if (context.shouldSortByCategory()) {
            ArrayList<Product> sorted = ProductListUtil.sortProducts(products, false, true);
            products.clear();
            products.addAll(sorted);
            return;
        }
        // Reversal needs both the feature switch and the config flag; with either off the order is
        // left as is.
        if (FeatureSwitch.isReverseSortEnabled() && AppConfig.reverseSortEnabled) {
            Collections.reverse(products);
        }
    }

    /**
     * The list and its elements must be non-null, since the loop iterates it and calls deepCopy on
     * each element.
     */
    private List<Product> copyProducts(List<Product> products) {
        List<Product> result = new LinkedList<>();
        for (Product product : products) {
            result.add(product.deepCopy());
        }
        return result;
    }

    @Override
    public List<Long> getHangOrderUids() {
        // LinkedHashSet keeps first-seen order and drops repeats, e.g. temp ids [5, 0, 5] plus
        // hang-order id 7 give [5, 7].
        LinkedHashSet<Long> uids = new LinkedHashSet<>();
        if (ticket != null && CollectionUtil.isNotEmpty(ticket.getHangOrderTempUids())) {
            for (Long uid : ticket.getHangOrderTempUids()) {
                if (uid != null && uid > 0) {
                    uids.add(uid);
                }
            }
        }
        SocketHangOrder hangOrder = getHangOrder();
        if (hangOrder != null && hangOrder.getUid() > 0) {
            uids.add(hangOrder.getUid());
        }
        return uids.isEmpty() ? null : new ArrayList<>(uids);
    }

    @Override
    public Long getPrinterUid() {
        // getIndex is reused as the printer id; zero or negative means none and is reported as
        // null.
        long printerUid = getIndex();
        return printerUid > 0 ? printerUid : null;
    }

    @Override
    public String getProductDesc() {
        // Names from the products come first, then names from the hang order; repeats and blanks
        // are dropped.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        if (CollectionUtil.isNotEmpty(products)) {
            for (Product product : products) {
                if (product != null && product.getSdkProduct() != null) {
                    String name = product.getSdkProduct().getName(false);
                    if (!StringUtil.isBlank(name)) {
                        names.add(name);
                    }
                }
            }
        }
        SocketHangOrder hangOrder = getHangOrder();
        if (hangOrder != null && CollectionUtil.isNotEmpty(hangOrder.getItems())) {
            for (SocketHangOrderItem item : hangOrder.getItems()) {
                String name = item == null ? null : item.getProductName();
                if (!StringUtil.isBlank(name)) {
                    names.add(name);
                }
            }
        }
        if (names.isEmpty()) {
            return null;
        }
        // Names are joined with CRLF, e.g. Tea, Tea, Cake give "Tea\r\nCake".
        StringBuilder desc = new StringBuilder();
        for (String name : names) {
            if (desc.length() > 0) {
                desc.append("\r\n");
            }
            desc.append(name);
        }
        return desc.toString();
    }

    @Override
    public List<Long> getProductUids() {
        // Same merge order and filtering as the name description, keyed by product uid.
        LinkedHashSet<Long> uids = new LinkedHashSet<>();
        if (CollectionUtil.isNotEmpty(products)) {
            for (Product product : products) {
                if (product != null && product.getSdkProduct() != null && product.getSdkProduct().getUid() > 0) {
                    uids.add(product.getSdkProduct().getUid());
                }
            }
        }
        SocketHangOrder hangOrder = getHangOrder();
        if (hangOrder != null && CollectionUtil.isNotEmpty(hangOrder.getItems())) {
            for (SocketHangOrderItem item : hangOrder.getItems()) {
                if (item != null && item.getProductUid() > 0) {
                    uids.add(item.getProductUid());
                }
            }
        }
        return uids.isEmpty() ? null : new ArrayList<>(uids);
    }

    @Override
    public String getSn() {
        if (ticket != null && ticket.getSdkTicket() != null && !StringUtil.isBlank(ticket.getSdkTicket().getSn())) {
            return ticket.getSdkTicket().getSn();
        }
        return null;
    }

    @Override
    public Long getTableUid() {
        // Only the first table is considered; the ticket's table wins over the hang order's when
        // both are positive.
        if (ticket != null && CollectionUtil.isNotEmpty(ticket.getSdkRestaurantTables())) {
            long tableUid = ticket.getSdkRestaurantTables().get(0).getUid();
            if (tableUid > 0) {
                return tableUid;
            }
        }
        SocketHangOrder hangOrder = getHangOrder();
        if (hangOrder != null && CollectionUtil.isNotEmpty(hangOrder.getSdkRestaurantTables())) {
            long tableUid = hangOrder.getSdkRestaurantTables().get(0).getUid();
            if (tableUid > 0) {
                return tableUid;
            }
        }
        return null;
    }

    @Override
    public String getWebOrderNo() {
        // The ticket's web order number takes precedence; the hang order is only a fallback.
        if (ticket != null && ticket.getSdkTicket() != null && !StringUtil.isBlank(ticket.getSdkTicket().getWebOrderNo())) {
            return ticket.getSdkTicket().getWebOrderNo();
        }
        SocketHangOrder hangOrder = getHangOrder();
        if (hangOrder != null && !StringUtil.isBlank(hangOrder.getWebOrderNo())) {
            return hangOrder.getWebOrderNo();
        }
        return null;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        List<Product> copiedProducts = null;
        // print type 1 prints the ticket's products, otherwise the hang ticket
        if (printType != 1) {
            setMaxLineLen(printer.getLineWidth());
        } else {
            ReceiptPrintContext receiptPrintContext = PrintJobBuilder.buildReceiptContext(
                    printer,
                    ticket.getSdkRestaurantTables(),
                    5,
                    PrintJobBuilder.getTicketOrderType(ticket),
                    this
            );
            // Without a receipt context nothing is rendered and the caller gets null.
            if (receiptPrintContext == null) {
                return null;
            }
            // Sorting works on a fresh copy each time, so the stored products keep their original
            // order and a reversing sort does not flip back and forth across repeated renders.
            copiedProducts = copyProducts(products);
            sortProducts(copiedProducts, receiptPrintContext);
        }

        String receiptTemplate;
        // Width for the delegate is the job's current maxLineLen; only the non-ticket branch
        // refreshes it from the printer.
        int lineWidth = maxLineLen;

        // A non-blank advanced template switches this job into advanced mode, and the flag is not
        // cleared on later renders.
        String invoiceExtInfo = ElectronicInvoiceUtil.loadAdvancedTemplate(this, 5, invoice -> null);
        if (StringUtil.isNotBlank(invoiceExtInfo)) {
            isAdvancedMode = true;
            receiptTemplate = invoiceExtInfo;
        } else {
            // A width of exactly 32 selects the narrow template; every other width uses the
            // default one.
            if (maxLineLen == 32) {
                receiptTemplate = AppConfig.hangTemplate32;
            } else {
                receiptTemplate = AppConfig.hangTemplateDefault;
            }
        }

        // A template that is blank after normalization falls back to the plain hang-ticket layout;
        // otherwise the table receipt job renders the same data.
        if (StringUtil.isBlank(TextUtil.normalize(receiptTemplate))) {
            HangTicketPrinter hangTicketPrinter;
            if (printType != 1) {
                hangTicketPrinter = new HangTicketPrinter(hangTicket);
            } else {
                hangTicketPrinter = new HangTicketPrinter(ticket, copiedProducts);
            }
            hangTicketPrinter.setMaxLineLen(lineWidth);
            return hangTicketPrinter.toPrintStrings(printer);

        } else {
            TableReceiptJob tableReceiptJob;
            if (printType != 1) {
                tableReceiptJob = new TableReceiptJob(hangTicket);
            } else {
                tableReceiptJob = new TableReceiptJob(ticket, copiedProducts);
            }
            tableReceiptJob.setMaxLineLen(lineWidth);
            return tableReceiptJob.toPrintStrings(printer);

        }
    }

    private SocketHangOrder getHangOrder() {
        return hangTicket == null ? null : hangTicket.getSdkSocketOrder();
    }

    @Override
    public boolean allowUploadHistory() {
        return true;
    }

    @Override
    public PrintAction getPrintAction() {
        return PrintAction.BillTicket;
    }

    /**
     * Read from the global settings on each call, so changes apply to the next print.
     */
    @Override
    public int getPrintTimes() {
        return PrintSettings.getPrintTimes();
    }

}
