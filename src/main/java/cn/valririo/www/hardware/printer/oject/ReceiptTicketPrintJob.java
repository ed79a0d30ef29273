/*
 * Lets display option 1 put every item's lines on one slip after a single copy of the common
 * header, closed by one tail. Any other option goes to the parent's per-item slips, including the
 * default 0 when setDisplayOption is never called. The option is only read when buildItemLines
 * runs, so it must be set before then.
 */
package cn.valririo.www.hardware.printer.oject;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * The kitchen slips of a kitchen template: one slip per item like TicketItemsPrintJob, or, with
 * display option 1, all items on one slip under a single header.
 */
public class ReceiptTicketPrintJob extends TicketItemsPrintJob {
    private int displayOption;

    public ReceiptTicketPrintJob(Ticket ticket, List<SdkTicketItem> products, long index, boolean useTicketItems) {
        super(ticket, products, index, useTicketItems);
    }

    public ReceiptTicketPrintJob(Ticket ticket, List<Product> products, long index) {
        super(ticket, products, index);
    }

    public void setDisplayOption(int displayOption) {
        this.displayOption = displayOption;
    }

    @Override
    public ArrayList<String> buildItemLines(List<String> commonHeadData) {
        if (displayOption != 1) {
            return super.buildItemLines(commonHeadData);
        }
        // The header is copied into a new list, so the caller's list is left unchanged and the
        // header appears once, above all items.
        ArrayList<String> data = new ArrayList<>(commonHeadData);
        // useTicketItems picks which list is walked. If that list is null, only the header and the
        // tail are returned.
        if (useTicketItems && ticketItems != null) {
            for (int i = 0; i < ticketItems.size(); i++) {
                data.addAll(buildTicketItemLines(ticketItems.get(i), i));
            }
        } else if (!useTicketItems && products != null) {
            for (int i = 0; i < products.size(); i++) {
                data.addAll(buildProductLines(products.get(i), i));
            }
        }
        // The tail is added once, after the last item, not once per item.
        addItemTail(data);
        return data;
    }
}
