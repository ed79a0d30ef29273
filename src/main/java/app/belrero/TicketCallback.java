/*
 * Callback interface whose single method receives a Ticket.
 */
package app.belrero;

import cn.valririo.www.mo.Ticket;

public interface TicketCallback {

    void onTicket(Ticket ticket);

}
