package app.pendingorder;

import java.util.Collections;
import java.util.List;

import app.kitchen.KitchenPrintDispatcher;
import app.settings.ManagerHangReceipt;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.hostclient.objects.ClientPrintData;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PrintDataSource;
import cn.valririo.www.hostclient.objects.print.PrintHandleResult;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.JsonUtil;

import app.host.HostClientManager;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import config.AppConfig2;
import printing.PrinterManager;
import cn.valririo.www.hardware.printer.PrintJobBuilder;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderSourceType;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * Printing of a chain store's tickets: the receipt (by the host in host print mode), and the item jobs of a single ticket. With a
 * kitchenPrintMode above 0 the kitchen, label, combined and transfer prints of table orders go to
 * the host as print actions; the host prints them on the shop's printers.
 */
public class ChainPrintHelper {
    public static final int ACTION_KITCHEN_PRINT = 5001;
    public static final int ACTION_LABEL_PRINT = 5002;
    public static final int ACTION_COMBINED_PRINT = 5003;
    public static final int ACTION_SWITCH_TABLE_PRINT = 5004;
    public static final int ACTION_ITEM_TRANSFER_PRINT = 5005;
    public static final int ACTION_TICKET_LABEL_PRINT = 5006;
    public static final int ACTION_TICKET_PRINT = 5007;

    /** What a print action carries to the host. */
    public static class HostPrintJob {
        public int status;
        public int flag;
        public int copies;
        public PendingOrderExtend pendingOrderExtend;
        public PendingOrderExtend toOrderExtend;
        public List<PendingOrderItem> items;
        public SdkRestaurantTable table;
        public SdkRestaurantTable toTable;
        public Ticket ticket;
        public List<SdkTicketItem> ticketItems;
        public String operationName;
    }

    private static void send(int actionType, HostPrintJob job) {
        HostClientManager.getInstance().sendActionNoCallback(new ActionRequestCallbackData(actionType, "ChainPrintHelper"), job);
    }

    private static HostPrintJob job(PendingOrderExtend extend, SdkRestaurantTable table) {
        HostPrintJob job = new HostPrintJob();
        job.pendingOrderExtend = extend;
        job.table = table;
        if (extend != null && extend.getOrder() != null) {
            job.operationName = getOrderOperationName(extend.getOrderItems(), extend.getOrder().getSourceType());
        }
        return job;
    }

    /** Kitchen slip: status is the receipt state (4 add, 1 cancel, 12 refund ...), flag the dish mark. */
    public static void sendKitchenPrint(PendingOrderExtend extend, int status, int flag, SdkRestaurantTable table) {
        HostPrintJob job = job(extend, table);
        job.status = status;
        job.flag = flag;
        send(ACTION_KITCHEN_PRINT, job);
    }

    public static void sendKitchenPrint(PendingOrderExtend extend, int status, int flag) {
        sendKitchenPrint(extend, status, flag, null);
    }

    public static void sendLabelPrint(PendingOrderExtend extend, SdkRestaurantTable table, int copies) {
        HostPrintJob job = job(extend, table);
        job.copies = copies;
        send(ACTION_LABEL_PRINT, job);
    }

    public static void sendLabelPrint(PendingOrderExtend extend, SdkRestaurantTable table) {
        sendLabelPrint(extend, table, 1);
    }

    /** Combined (whole-order) receipt of kitchenPrintMode 2, without a table. */
    public static void sendCombinedPrint(PendingOrderExtend extend) {
        send(ACTION_COMBINED_PRINT, job(extend, null));
    }

    public static void printCombinedReceipt(PendingOrderExtend extend, SdkRestaurantTable table) {
        send(ACTION_COMBINED_PRINT, job(extend, table));
    }

    public static void printSwitchTable(PendingOrderExtend extend, SdkRestaurantTable fromTable, SdkRestaurantTable toTable) {
        HostPrintJob job = job(extend, fromTable);
        job.toTable = toTable;
        send(ACTION_SWITCH_TABLE_PRINT, job);
    }

    public static void printItemTransfer(PendingOrderExtend fromOrderExtend, PendingOrderExtend toOrderExtend, List<PendingOrderItem> items,
                                         SdkRestaurantTable fromTable, SdkRestaurantTable toTable) {
        HostPrintJob job = job(fromOrderExtend, fromTable);
        job.toOrderExtend = toOrderExtend;
        job.items = items;
        job.toTable = toTable;
        job.operationName = getTransferOperationName(items);
        send(ACTION_ITEM_TRANSFER_PRINT, job);
    }

    public static void printTicketLabel(Ticket ticket, List<SdkTicketItem> items) {
        HostPrintJob job = new HostPrintJob();
        job.ticket = ticket;
        job.ticketItems = items;
        send(ACTION_TICKET_LABEL_PRINT, job);
    }

    /** The heading of an order's slip: where its dishes were moved from, else where the order came from. */
    public static String getOrderOperationName(List<PendingOrderItem> items, PendingOrderSourceType sourceType) {
        String transfer = getTransferOperationName(items);
        if (!transfer.isEmpty() || sourceType == null) {
            return transfer;
        }
        switch (sourceType) {
            case SelfServiceOrder:
                return "自助点餐";
            case WebOrder:
                return "网络订单";
            case Appointment:
                return "预约";
            default:
                return "";
        }
    }

    /** 「（由xxx转入）」 of the first item whose batch went through a table transfer. */
    public static String getTransferOperationName(List<PendingOrderItem> items) {
        if (items != null) {
            for (PendingOrderItem item : items) {
                String label = item == null ? "" : TableTransferUtil.transferSourceLabel(item.getOrderBatch());
                if (!label.isEmpty()) {
                    return label;
                }
            }
        }
        return "";
    }

    /** The receipt of a ticket: in host print mode (useHostPrinter 2) the host prints it (status is the receipt type), else here. */
    public static void printChainTicket(Ticket ticket, List<SdkTicketItem> items, int printType) {
        if (AppConfig.useHostPrinter == 2) {
            HostPrintJob job = new HostPrintJob();
            job.ticket = ticket;
            job.ticketItems = items;
            job.status = printType;
            send(ACTION_TICKET_PRINT, job);
            return;
        }
        PrinterManager pm = AppConfig2.printerManager;
        if (pm != null) {
            pm.submit(new TicketPrinter(ticket, items, printType, null));
        }
    }

    /**
     * The host till's side of a client's kitchen print (ACTION_KITCHEN_PRINT): the job's dishes go to the kitchen
     * printers of their categories, under its order and table. The kitchen code the client sends in status (4 add,
     * 12 refund, 3 modify, 5 wait ...) is the kitchen print's flag.
     */
    public static PrintHandleResult printKitchenOnHost(String json) {
        HostPrintJob job = JsonUtil.getGson().fromJson(json, HostPrintJob.class);
        ClientPrintData.KitchenPrint kitchenPrint = new ClientPrintData.KitchenPrint();
        kitchenPrint.setFlag(job.status);
        PrintDataSource printDataSource = new PrintDataSource();
        PendingOrder order = job.pendingOrderExtend.getOrder();
        printDataSource.setOrderUid(order.getUid());
        printDataSource.setTableUid(job.table != null ? job.table.getUid() : order.getTableUid());
        if (job.table != null) {
            kitchenPrint.setTableInfo(job.table.getName());
        }
        List<Product> products = new PendingItemConverter().toProducts(job.pendingOrderExtend.getOrderItems());
        return new KitchenPrintDispatcher().printKitchenTicket(kitchenPrint, products, printDataSource, job.operationName, null, null, null);
    }

    /**
     * The host till's side of a client's combined print (ACTION_COMBINED_PRINT, kitchenPrintMode 2): the order's table
     * bill on the receipt printer, as a till in mode 1 prints it itself.
     */
    public static PrintHandleResult printCombinedOnHost(String json) {
        HostPrintJob job = JsonUtil.getGson().fromJson(json, HostPrintJob.class);
        HangReceipt hangReceipt = new PendingItemConverter().toHangReceipt(job.pendingOrderExtend);
        if (job.table != null) {
            hangReceipt.setSdkRestaurantTables(Collections.singletonList(job.table));
        }
        hangReceipt.setOrderOperationName(job.operationName);
        ManagerHangReceipt.printHangReceipt(hangReceipt, null, false, false, false, true, false);
        return new PrintHandleResult(null, 1);
    }

    public static void printChainItems(Ticket ticket, List<SdkTicketItem> items) {
        PrintJobBuilder.buildTicketJobs(ticket, items, 0, 0);
    }
}
