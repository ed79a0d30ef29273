package db;

import app.db.RowTable;
import cn.leapad.valririo.sync.entity.SyncTravelToCustomerRule;

/** The rules that invite walk-in (travel) customers to become members; filled by the sync layer. */
public class TravelCustomerRuleDao extends RowTable<SyncTravelToCustomerRule> {

    public static final TravelCustomerRuleDao INSTANCE = new TravelCustomerRuleDao();

    private TravelCustomerRuleDao() {
        super("travelToCustomerRule", SyncTravelToCustomerRule.class, "ticketInviteInfo TEXT",
                "pointTransferRule INT", "pointTransferRuleParam TEXT", "enabled INT DEFAULT 1");
    }
}
