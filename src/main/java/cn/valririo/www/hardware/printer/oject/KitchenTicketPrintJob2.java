/*
 * Prints a kitchen ticket for products moved between tables or deleted, and supplies print-history
 * metadata through HangOrderSource. toPrintStrings first tries to load an advanced template. If
 * one loads and a ticket is present, it copies the operation name and pending order number onto
 * the ticket and hands off to TableExchangePrintJob; otherwise it hands off to PayUiHelper with
 * the tables, products and deletion flag. The metadata getters derive the printer uid, product
 * names and uids, hang order uid, serial and web order numbers, and table uid from the same final
 * fields, and each returns null rather than an empty or non-positive value.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import action.PrintAction;
import printlog.HangOrderSource;

/**
 * 厨房出票
 */
public class KitchenTicketPrintJob2 extends PrintJob implements HangOrderSource {
    private final SdkRestaurantTable fromTable;
    private final SdkRestaurantTable toTable;
    private final List<Product> list;
    private final long accountIndex;
    private final String operationName;
    private final int pendingOrderNo;
    private final boolean del;
    private final Ticket ticket;

    public KitchenTicketPrintJob2(SdkRestaurantTable fromTable, SdkRestaurantTable toTable, List<Product> list, long accountIndex,
                                  String operationName, int pendingOrderNo, boolean del, Ticket ticket) {
        this.fromTable = fromTable;
        this.toTable = toTable;
        this.list = list;
        this.accountIndex = accountIndex;
        this.operationName = operationName;
        this.pendingOrderNo = pendingOrderNo;
        this.del = del;
        this.ticket = ticket;
    }

    /**
     * Returns null when no template comes back. A non-empty template sets isAdvancedMode before
     * being normalized, so calling this can change the job's mode. The lambda passed here always
     * yields null.
     */
    private String loadAdvancedTemplate() {
        String template = ElectronicInvoiceUtil.loadAdvancedTemplate(this, 2, s -> null);
        if (StringUtil.isEmpty(template)) {
            return null;
        }
        this.isAdvancedMode = true;
        return TextUtil.normalize(template);
    }

    @Override
    public Long getPrinterUid() {
        // The job's own index wins when positive, otherwise accountIndex is used; for example,
        // index 0 and accountIndex 5 give 5, while both non-positive give null.
        long p_id = (getIndex() > 0) ? getIndex() : accountIndex;
        return p_id > 0 ? p_id : null;
    }

    @Override
    public String getProductDesc() {
        if (CollectionUtil.isEmpty(list)) {
            return null;
        }
        // LinkedHashSet drops duplicate names and keeps them in first-seen order; the names are
        // then joined with CRLF and no trailing separator.
        Set<String> productNames = new LinkedHashSet<>();
        for (Product product : list) {
            if (product == null || product.getSdkProduct() == null) {
                continue;
            }
            String productName = product.getSdkProduct().getName(false);
            if (!StringUtil.isEmpty(productName)) {
                productNames.add(productName);
            }
        }
        if (productNames.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String productName : productNames) {
            if (builder.length() > 0) {
                builder.append("\r\n");
            }
            builder.append(productName);
        }
        return builder.toString();
    }

    @Override
    public List<Long> getProductUids() {
        if (CollectionUtil.isEmpty(list)) {
            return null;
        }
        Set<Long> productUids = new LinkedHashSet<>();
        for (Product product : list) {
            // Null products, products without an SdkProduct and non-positive uids are skipped, and
            // duplicate uids collapse in first-seen order.
            if (product == null || product.getSdkProduct() == null || product.getSdkProduct().getUid() <= 0) {
                continue;
            }
            productUids.add(product.getSdkProduct().getUid());
        }
        return productUids.isEmpty() ? null : new ArrayList<>(productUids);
    }

    @Override
    public List<Long> getHangOrderUids() {
        // A sameId of 0 means no hang order; otherwise the result is a one-element list.
        if (ticket == null || ticket.getSameId() == 0) {
            return null;
        }
        List<Long> hangOrderUids = new ArrayList<>();
        hangOrderUids.add(ticket.getSameId());
        return hangOrderUids;
    }

    @Override
    public String getSn() {
        if (ticket == null || ticket.getSdkTicket() == null || StringUtil.isEmpty(ticket.getSdkTicket().getSn())) {
            return null;
        }

        return ticket.getSdkTicket().getSn();
    }

    @Override
    public String getWebOrderNo() {
        if (ticket == null || ticket.getSdkTicket() == null || StringUtil.isEmpty(ticket.getSdkTicket().getWebOrderNo())) {
            return null;
        }

        return ticket.getSdkTicket().getWebOrderNo();
    }

    @Override
    public Long getTableUid() {
        // Priority is destination table, then source table, then the first table on the ticket;
        // for example, toTable uid 0 with fromTable uid 12 gives 12.
        long tableUid = 0;
        if (toTable != null) {
            tableUid = toTable.getUid();
        }
        if (tableUid <= 0 && fromTable != null) {
            tableUid = fromTable.getUid();
        }
        if (tableUid <= 0 && ticket != null && CollectionUtil.isNotEmpty(ticket.getSdkRestaurantTables())) {
            tableUid = ticket.getSdkRestaurantTables().get(0).getUid();
        }
        return tableUid > 0 ? tableUid : null;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);

        // Sets the width on this job; each delegate below also gets the printer width set on
        // itself.
        setMaxLineLen(printer.getLineWidth());

        String content = loadAdvancedTemplate();
        // An empty template or a null ticket leads to the PayUiHelper path, even though
        // loadAdvancedTemplate has already run by then.
        if (!StringUtil.isEmpty(content) && ticket != null) {
            ticket.setOrderOperationName(operationName);
            // A non-positive pending order number is stored as null rather than "0".
            ticket.setPendingOrderNo(pendingOrderNo > 0 ? String.valueOf(pendingOrderNo) : null);
            TableExchangePrintJob tableExchangePrintJob = new TableExchangePrintJob(ticket, list, accountIndex, fromTable, toTable,
                    del);
            tableExchangePrintJob.setMaxLineLen(printer.getLineWidth());
            return tableExchangePrintJob.toPrintStrings(printer);
        }

        // Fallback layout; the deletion flag and pending number are passed as set, including 0.
        PayUiHelper payUiHelper = new PayUiHelper(fromTable, toTable, list, accountIndex);
        payUiHelper.setDeleted(del);
        payUiHelper.setPendingOrderNo(pendingOrderNo);
        payUiHelper.setMaxLineLen(printer.getLineWidth());
        return payUiHelper.toPrintStrings(printer);
    }

    @Override
    public PrintAction getPrintAction() {
        return PrintAction.KitchenTicket;
    }

    @Override
    public boolean allowUploadHistory() {
        return true;
    }
}
