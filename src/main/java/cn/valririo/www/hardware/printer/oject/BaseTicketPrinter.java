package cn.valririo.www.hardware.printer.oject;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * Base of the kitchen slips built from a ticket (one slip per line or a summary): the items to
 * print and the parts of the slip header and tail that every slip shares.
 */
public abstract class BaseTicketPrinter extends TicketPrintJobBase {

    /** The ticket's lines, when the slip prints ticket items rather than cart products. */
    protected List<SdkTicketItem> ticketItems;
    /** A take-out order: the delivery type is printed whatever the settings say. */
    protected boolean isTakeout;
    /** The slip was built from ticket items (not cart products). */
    protected boolean ticketItemFlag;

    /** The slip's own copy of the products (nulls dropped), so later cart changes leave a queued slip as it was. */
    protected List<Product> prepareProducts(List<Product> list) {
        List<Product> copy = new ArrayList<>();
        if (list != null) {
            for (Product product : list) {
                if (product != null) {
                    copy.add(product);
                }
            }
        }
        return copy;
    }

    /** The slip's own copy of the ticket items (nulls dropped). */
    protected List<SdkTicketItem> prepareSdkTicketItems(List<SdkTicketItem> list) {
        List<SdkTicketItem> copy = new ArrayList<>();
        if (list != null) {
            for (SdkTicketItem item : list) {
                if (item != null) {
                    copy.add(item);
                }
            }
        }
        return copy;
    }

    /** The shopping cards the ticket was paid with (names, comma separated); null when none. */
    protected String buildShoppingCardText() {
        if (ticket == null || CollectionUtil.isEmpty(ticket.getShoppingCardCostList())) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (ShoppingCardCost cost : ticket.getShoppingCardCostList()) {
            if (cost.getName() != null && !cost.getName().isEmpty()) {
                sb.append(sb.length() > 0 ? "," : "").append(cost.getName());
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /** The slip's title: the configured kitchen title. */
    protected String buildHeaderText() {
        return AppSettings.getKitchenTitle();
    }

    /** Closes one item's slip: a divider, then paper fed past the cutter. */
    protected void addItemTail(ArrayList<String> lines) {
        lines.add(printUtil.getDividerLine());
        lines.add(printer.LF);
        lines.add(printer.LF);
    }

    /** Ends the slip: paper fed past the cutter. */
    protected void appendEnding(ArrayList<String> lines) {
        lines.add(printer.LF);
        lines.add(printer.LF);
        lines.add(printer.LF);
    }
}
