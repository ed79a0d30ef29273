/*
 * Keeps each ticket's extra data as JSON keyed by ticketUid and finds it by that uid.
 */
package app.db;

import cn.valririo.www.mo.TicketExt;

/** Extra data of a ticket, one row a ticket. */
public class TicketExtDao extends RowTable<TicketExt> {

    private static TicketExtDao instance;

    private TicketExtDao() {
        super("ticketext", TicketExt.class, "ticketUid BIGINT(19)", "data TEXT");
    }

    public static synchronized TicketExtDao getInstance() {
        if (instance == null) {
            instance = new TicketExtDao();
        }
        return instance;
    }

    public TicketExt queryByTicketUid(long ticketUid) {
        // Returns the lowest-id row for the ticket, or null when the ticket has none.
        return first("ticketUid=?", new String[]{String.valueOf(ticketUid)});
    }
}
