package app.tableorder;

import java.util.List;

import app.db.TicketItemTable;
import app.pendingorder.ChainPrintHelper;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.valririo_pos_android_new.activity.history.HistoryOrderActivityNew;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;

/** What a past sale still allows (refund, return of goods) and its reverse once a third-party refund went through. */
public class TicketPrintHelper {

    /** Receipt type of a reverse receipt. */
    private static final int REVERSE_RECEIPT = 6;

    /** A sale that is neither reversed nor refunded in full, nor itself a refund ticket. */
    public static boolean isRefundable(Ticket ticket) {
        SdkTicket sdkTicket = ticket.getSdkTicket();
        return sdkTicket.getReversed() == 0 && sdkTicket.getRefund() != 1 && ticket.getSellTicketUid() == 0;
    }

    /** Goods can be returned from the same sales that can be refunded. */
    public static boolean canGoBack(Ticket ticket) {
        return isRefundable(ticket);
    }

    /**
     * The sale's money went back through the third party: the sale is reversed locally with the
     * cashier's remark, its reverse receipt printed, and the history screen reloads.
     */
    public static void print(HistoryOrderActivityNew activity, Ticket ticket, String remark, SdkCashier cashier) {
        long uid = ticket.getSdkTicket().getUid();
        List<SdkTicketItem> items = TicketItemTable.getInstance().searchTicketItems("ticketUid=?", new String[]{String.valueOf(uid)});
        ticket.setReverRemark(remark);
        if (cashier != null) {
            ticket.setReverCashierUid(cashier.getUid());
        }
        AppState.sellingManager.reverseTicketItems(true, ticket, items);
        ChainPrintHelper.printChainTicket(ticket, items, REVERSE_RECEIPT);
        activity.onTicketHandled(true);
    }
}
