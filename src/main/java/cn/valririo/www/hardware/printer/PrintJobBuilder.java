package cn.valririo.www.hardware.printer;

import com.google.gson.reflect.TypeToken;

import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.ProductTicketPrinter;
import cn.valririo.www.hardware.printer.oject.ReceiptPrintJob;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.LocalClientPrinter;
import cn.valririo.www.vo.ReceiptPrintContext;
import cn.valririo.www.vo.SdkClientPrinter;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketItem;

import java.util.List;

import config.AppConfig2;

/** Decides whether and how a receipt-type job prints on a printer. */
public class PrintJobBuilder {

    /** Queues the receipt of a ticket's products. */
    public static void printReceipt(Ticket ticket, List<Product> products, long sepTime) {
        if (AppConfig2.printerManager != null) {
            AppConfig2.printerManager.addJob(new ReceiptPrintJob(ticket, products, sepTime));
        }
    }

    /** Queues the kitchen slips of a ticket's products (ticketType: sale, refund, change ...). */
    public static void buildProductJobs(Ticket ticket, List<Product> products, int ticketType) {
        if (AppConfig2.printerManager == null || products == null || products.isEmpty()) {
            return;
        }
        ProductTicketPrinter job = new ProductTicketPrinter(ticket, products, 0);
        job.setTicketType(ticketType);
        AppConfig2.printerManager.addJob(job);
    }

    /**
     * Queues the kitchen slips of a hang order's products (ManagerHangReceipt). status is the hang
     * status the slip is titled by (1: return, 2: urge, 3: modify, 4: add, 5: wait, 6: wake up,
     * 12: change with the old qty); orderState is the kitchen state it maps to (-1 return, 1 add,
     * 0 new; -164131..-164133 are the returns ManagerHangReceipt passes on as status 1). flag is
     * the hang order's flag, given to the products that carry none.
     */
    public static void printKitchenOrder(Ticket ticket, List<Product> products, int orderState, int status, Integer flag) {
        if (AppConfig2.printerManager == null || products == null || products.isEmpty()) {
            return;
        }
        for (Product product : products) {
            if (product.getFlag() == null) {
                product.setFlag(flag);
            }
        }
        buildProductJobs(ticket, products, orderState == -1 || orderState <= -164131 ? 1 : status);
    }

    /**
     * Queues the kitchen slips of a new hang order (status 0) or a table change (8); with
     * justAddCheck the slips go out as a reprint of what was sent.
     */
    public static void printHangKitchenOrder(Ticket ticket, List<Product> products, int status, boolean justAddCheck) {
        if (AppConfig2.printerManager == null || products == null || products.isEmpty()) {
            return;
        }
        ProductTicketPrinter job = new ProductTicketPrinter(ticket, products, 0);
        job.setTicketType(status);
        job.setReprint(justAddCheck);
        AppConfig2.printerManager.addJob(job);
    }

    /** Queues the kitchen slips of a ticket's items on the printers set up under configType (0: all). */
    public static void buildTicketJobs(Ticket ticket, List<SdkTicketItem> items, int configType, int ticketType) {
        if (AppConfig2.printerManager == null || items == null || items.isEmpty()) {
            return;
        }
        ProductTicketPrinter job = new ProductTicketPrinter(ticket, items, configType, true);
        job.setTicketType(ticketType);
        if (configType == 0) {
            AppConfig2.printerManager.addJob(job);
        } else {
            AppConfig2.printerManager.addJobForPrinter(job, configType);
        }
    }

    /** The order type of a ticket (LocalClientPrinter.ClientOrderTypeConstance; POS for none). */
    public static int getTicketOrderType(Ticket ticket) {
        return PrinterHelper.getTicketOrderType(ticket);
    }

    /**
     * The print context of a job on a printer, or null when that printer must not print it. A
     * printer that is not a local client printer prints everything. A client printer prints a
     * print type (ClientPrintTypeConstance) and an order type only when its rules enable them (no
     * rules: all), and tables only of its areas (comma-separated area uids; none: all). The job's
     * line length is set to the printer's line width.
     */
    public static ReceiptPrintContext buildReceiptContext(AbstractPrinter printer, List<SdkRestaurantTable> tables,
                                                          int clientPrintType, int orderType, PrintJob job) {
        job.setMaxLineLen(printer.getLineWidth());
        SdkClientPrinter client = findClientPrinter(printer.getIndex());
        if (client == null) {
            return new ReceiptPrintContext(true, false);
        }
        if (!isEnabled(client.getClientPrintTypeRule(), clientPrintType, true)
                || !isEnabled(client.getPrintOrderTypeRule(), orderType, false)
                || !coversTables(client.getRestaurantArea(), tables)) {
            return null;
        }
        return new ReceiptPrintContext(false, client.getPrintSort() == 1);
    }

    private static SdkClientPrinter findClientPrinter(long uid) {
        if (AppConfig2.localClientPrinters == null) {
            return null;
        }
        for (LocalClientPrinter p : AppConfig2.localClientPrinters) {
            if (p != null && p.getClientPrinter() != null && p.getClientPrinter().getUid() == uid) {
                return p.getClientPrinter();
            }
        }
        return null;
    }

    private static boolean isEnabled(String rulesJson, int type, boolean printTypeRules) {
        if (rulesJson == null || rulesJson.trim().isEmpty()) {
            return true;
        }
        try {
            if (printTypeRules) {
                List<LocalClientPrinter.ClientPrintTypeRule> rules = JsonUtil.getGson().fromJson(rulesJson,
                        new TypeToken<List<LocalClientPrinter.ClientPrintTypeRule>>() {
                        }.getType());
                for (LocalClientPrinter.ClientPrintTypeRule r : rules) {
                    if (r != null && r.getClientPrintType() == type) {
                        return r.getEnable() == 1;
                    }
                }
            } else {
                List<LocalClientPrinter.ClientOrderTypeRule> rules = JsonUtil.getGson().fromJson(rulesJson,
                        new TypeToken<List<LocalClientPrinter.ClientOrderTypeRule>>() {
                        }.getType());
                for (LocalClientPrinter.ClientOrderTypeRule r : rules) {
                    if (r != null && r.getPrintOrderType() == type) {
                        return r.getEnable() == 1;
                    }
                }
            }
        } catch (RuntimeException e) {
            return true;
        }
        return false;
    }

    private static boolean coversTables(String areas, List<SdkRestaurantTable> tables) {
        if (areas == null || areas.trim().isEmpty() || tables == null || tables.isEmpty()) {
            return true;
        }
        for (SdkRestaurantTable table : tables) {
            for (String area : areas.split(",")) {
                if (table != null && area.trim().equals(String.valueOf(table.getRestaurantAreaUid()))) {
                    return true;
                }
            }
        }
        return false;
    }
}
