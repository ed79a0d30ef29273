package app.db;

import cn.valririo.www.vo.SubsidyAmount;

/** The subsidy amounts a ticket used, one row each, kept with the ticket (removed with it). */
public class SubsidyAmountDao extends RowTable<SubsidyAmount> {

    private static SubsidyAmountDao instance;

    private SubsidyAmountDao() {
        super("subsidyticket", SubsidyAmount.class, "ticketUid BIGINT(19)", "subsidyRuleUid BIGINT(19)", "subsidyAmount decimal(10,2)", "data TEXT");
    }

    public static synchronized SubsidyAmountDao getInstance() {
        if (instance == null) {
            instance = new SubsidyAmountDao();
        }
        return instance;
    }
}
