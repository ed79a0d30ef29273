/*
 * Holds the activity, ticket and flag for one void attempt; run starts TicketVoidApi.voidTicket
 * with a callback through which the result runnables reach all three.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import cn.valririo.www.mo.Ticket;

import invoice.TicketVoidApi;

class TicketVoidRunnable implements Runnable {
    final HistoryOrderActivityNew activity;
    final Ticket ticket;
    final boolean flag;

    @Override
    public void run() {
        TicketVoidApi.voidTicket(ticket, new VoidRequestCallback(this));
    }
    
    TicketVoidRunnable(HistoryOrderActivityNew activity, Ticket ticket, boolean flag) {
        this.activity = activity;
        this.ticket = ticket;
        this.flag = flag;
    }
}
