package app.pendingorder;

import java.util.List;

import cn.valririo.www.hardware.printer.PrintJobBuilder;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketItem;
import config.AppConfig2;
import printing.PrinterManager;

/** Printing of a chain store's tickets: the receipt, and the item jobs of a single ticket. */
public class ChainPrintHelper {

    public static void printChainTicket(Ticket ticket, List<SdkTicketItem> items, int printType) {
        PrinterManager pm = AppConfig2.printerManager;
        if (pm != null) {
            pm.submit(new TicketPrinter(ticket, items, printType, null));
        }
    }

    public static void printChainItems(Ticket ticket, List<SdkTicketItem> items) {
        PrintJobBuilder.buildTicketJobs(ticket, items, 0, 0);
    }
}
