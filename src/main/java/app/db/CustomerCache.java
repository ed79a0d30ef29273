package app.db;

import cn.valririo.www.mo.TicketCustomer;

import java.util.List;

/**
 * The members attached to web orders and tickets, kept by ticket sn in TicketCustomerDao's table.
 */
public class CustomerCache {

    private static CustomerCache instance;

    private CustomerCache() {
    }

    public static synchronized CustomerCache getInstance() {
        if (instance == null) {
            instance = new CustomerCache();
        }
        return instance;
    }

    /** Stores the ticket's member, replacing an earlier one of the same sn. */
    public void put(TicketCustomer customer) {
        TicketCustomerDao dao = TicketCustomerDao.getInstance();
        dao.delete("sn=?", new String[]{customer.getSn()});
        dao.insert(customer);
    }

    public List<TicketCustomer> query(String where, String[] args) {
        return TicketCustomerDao.getInstance().query(where, args);
    }
}
