/*
 * Prints a summary ticket of header lines, item lines, an optional remark, ad lines and an ending.
 * The items come from Product entries or from SdkTicketItem entries, depending on which
 * constructor was used. toPrintStrings is synchronized because it stores the printer and a new
 * PrintUtil in fields that the build methods then read, so those fields must be set before any
 * lines are built.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.app.AppConfig;
import logging.AppLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductSummaryPrinter extends TicketPrintTemplate {

    public ProductSummaryPrinter(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = prepareProducts(products);
        this.index = index;
    }

    /**
     * Needs printUtil to be set, which toPrintStrings does before calling this method.
     */
    public ArrayList<String> buildItemLines() {
        ArrayList<String> result = new ArrayList<>();
        BigDecimal totalQty = BigDecimal.ZERO;
        List<Product> products = this.products;
        // Products take precedence, and the SDK ticket items are used only when the product list
        // is null or empty; every item of either kind is followed by a divider line.
        if (products != null && products.size() > 0) {
            AppLog.info("DDDDDDD products != null && products.size() > 0");
            for (Product product : products) {
                totalQty = totalQty.add(product.getQty());
                result.addAll(buildProductLines(product, null));
                result.add(printUtil.getDividerLine());
            }
        } else {
            List<SdkTicketItem> sdkTicketItems = this.sdkTicketItems;
            if (sdkTicketItems != null && sdkTicketItems.size() > 0) {
                AppLog.info("DDDDDDD sdkTicketItems != null && sdkTicketItems.size() > 0");
                for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                    totalQty = totalQty.add(sdkTicketItem.getQuantity());
                    result.addAll(buildTicketItemLines(sdkTicketItem, null));
                    result.add(printUtil.getDividerLine());
                }
            }
        }
        return result;
    }


    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(this.printer);

        ArrayList<String> result = new ArrayList<>();
        AppLog.info("XXXXXXX maxLineLen = " + maxLineLen);

        result.addAll(buildHeaderLines());

        result.addAll(buildItemLines());

        String remark = ticket.getRemark();
        // Remark lines are wrapped to the printer width and are skipped when the remark is empty.
        if (!StringUtil.isEmpty(remark)) {
            result.addAll(printUtil.wrapLines(remark));
        }

        appendAdLines(result);

        appendEnding(result);

        // JR2
        if (AppConfig.brandCode.equalsIgnoreCase("JR2")) {
            result.add(printer.LF);
        }

        return result;
    }

    public ProductSummaryPrinter(Ticket ticket, List<SdkTicketItem> sdkTicketItems, long index, boolean ticketItemFlag) {
        this.ticket = ticket;
        this.sdkTicketItems = prepareSdkTicketItems(sdkTicketItems);
        this.index = index;
        this.ticketItemFlag = ticketItemFlag;
    }
}
