package db;

import app.db.RowTable;
import cn.valririo.www.mo.SdkPrepaidCardRule;

/** The store's prepaid card rules (selling window and price), by rule uid; filled by the sync layer. */
public class PrepaidCardRuleDao extends RowTable<SdkPrepaidCardRule> {

    public static final PrepaidCardRuleDao INSTANCE = new PrepaidCardRuleDao();

    private PrepaidCardRuleDao() {
        super("prepaidCardRule", SdkPrepaidCardRule.class, "uid INTEGER", "beginDateTime TEXT", "endDateTime TEXT", "sellPrice TEXT");
    }
}
