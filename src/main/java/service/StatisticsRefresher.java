package service;

import java.util.HashMap;
import java.util.List;

import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TicketUploadEvent;

/** Tells the screens that ticket statistics or upload states changed. */
public class StatisticsRefresher {

    private static final int REFRESH_TICKETS = 54;

    public static void refresh() {
        BusProvider.getInstance().post(new RefreshEvent(REFRESH_TICKETS));
    }

    /** Posts the upload state of each ticket, by ticket uid, then asks for a refresh. */
    public static void refresh(List<Ticket> tickets) {
        HashMap<Long, Integer> states = new HashMap<>();
        for (Ticket ticket : tickets) {
            states.put(ticket.getSdkTicket().getUid(), ticket.getSentState());
        }
        TicketUploadEvent event = new TicketUploadEvent();
        event.setTicketStatusMap(states);
        BusProvider.getInstance().post(event);
        refresh();
    }
}
