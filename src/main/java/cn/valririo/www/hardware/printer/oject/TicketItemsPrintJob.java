/*
 * Builds ticket text that prints each line item as its own slip. The ticket is built from one of
 * two sources, chosen by the constructor: product objects, or SDK ticket items when useTicketItems
 * is true. toPrintStrings sets the printer and print utility, builds the common header once, and
 * then buildItemLines repeats that header before every item, followed by the item's lines and
 * tail. A fixed separator string goes between slips, but not after the last one.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;

import cn.valririo.www.app.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class TicketItemsPrintJob extends TicketPrintTemplate {

    /**
     * This byte sequence is turned into the separator string added between consecutive item slips.
     */
    private final byte[] separatorBytes = {0x1D, 0x56, 0x42, 0x3};
    private final String separator = new String(separatorBytes);

    /**
     * With three items the output is header, item, tail, separator, header, item, tail, separator,
     * header, item, tail. An empty or null source list gives no item lines at all.
     */
    public ArrayList<String> buildItemLines(List<String> commonHeadData) {
        ArrayList<String> data = new ArrayList<String>();
        if (!useTicketItems && products != null && products.size() > 0) {
            for (int productIndex = 0; productIndex < products.size(); productIndex++) {
                Product product = products.get(productIndex);
                data.addAll(commonHeadData);
                List<String> items = buildProductLines(product, productIndex);
                data.addAll(items);
                addItemTail(data);
                // The index check keeps the separator off the last slip.
                if (productIndex < products.size() - 1) {
                    data.add(separator);
                }
            }
        } else if (useTicketItems) {
            if (ticketItems != null && ticketItems.size() > 0) {
                for (int i = 0; i < ticketItems.size(); i++) {
                    SdkTicketItem product = ticketItems.get(i);
                    data.addAll(commonHeadData);
                    List<String> items = buildTicketItemLines(product, i);
                    data.addAll(items);
                    addItemTail(data);
                    if (i < ticketItems.size() - 1) {
                        data.add(separator);
                    }
                }
            }
        }

        // Only on the JR2 model code, a final line feed is added after all slips.
        if (AppConfig.modelCode.equalsIgnoreCase("JR2")) {
            data.add(printer.LF);
        }

        return data;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintUtil(printer);

        ArrayList<String> data = new ArrayList<String>();

        logging.AppLog.i("XXXXXXX maxLineLen = " + maxLineLen);
        List<String> commonHeadData = buildHeaderLines();
        List<String> items = buildItemLines(commonHeadData);
        data.addAll(items);

        return data;
    }

    /**
     * The given list is stored as ticketItems, and useTicketItems selects which source
     * buildItemLines reads.
     */
    public TicketItemsPrintJob(Ticket ticket, List<SdkTicketItem> products, long index, boolean useTicketItems) {
        this.ticket = ticket;
        this.ticketItems = products;
        this.index = index;
        this.useTicketItems = useTicketItems;
    }

    /**
     * Product-based variant; it forces useTicketItems to false so buildItemLines iterates the
     * products.
     */
    public TicketItemsPrintJob(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = products;
        this.index = index;
        useTicketItems = false;
    }
}
