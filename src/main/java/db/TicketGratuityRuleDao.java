package db;

import app.db.RowTable;
import cn.leapad.valririo.sync.entity.SyncTicketGratuityRuleItem;

/** The suggested tip rates printed on receipts; filled by the sync layer. */
public class TicketGratuityRuleDao extends RowTable<SyncTicketGratuityRuleItem> {

    public static final TicketGratuityRuleDao INSTANCE = new TicketGratuityRuleDao();

    private TicketGratuityRuleDao() {
        super("ticketGratuityRuleItem", SyncTicketGratuityRuleItem.class, "rate decimal(10,2)");
    }
}
