package app.db;

import cn.valririo.www.mo.TicketCustomer;

/** The member attached to a ticket, as it was at sale time, found by the ticket sn. */
public class TicketCustomerDao extends RowTable<TicketCustomer> {

    private static TicketCustomerDao instance;

    private TicketCustomerDao() {
        super("ticketcustomer", TicketCustomer.class, "sn TEXT", "data TEXT");
    }

    public static synchronized TicketCustomerDao getInstance() {
        if (instance == null) {
            instance = new TicketCustomerDao();
        }
        return instance;
    }
}
