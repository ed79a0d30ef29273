package app.db;

import cn.valririo.www.vo.PrepaidCardCost;

/** The prepaid-card charges of a ticket, found by the ticket sn. */
public class PrepaidCardCostDao extends RowTable<PrepaidCardCost> {

    private static PrepaidCardCostDao instance;

    private PrepaidCardCostDao() {
        super("prepaidcardcost", PrepaidCardCost.class, "sn TEXT", "amount decimal(10,2)", "data TEXT");
    }

    public static synchronized PrepaidCardCostDao getInstance() {
        if (instance == null) {
            instance = new PrepaidCardCostDao();
        }
        return instance;
    }
}
