package db;

import app.db.RowTable;
import cn.leapad.valririo.sync.entity.SyncPosShowCustomCodeRule;

/** The rules for showing coupon custom codes on the pay screen; filled by the sync layer. */
public class CustomCodeRuleDao extends RowTable<SyncPosShowCustomCodeRule> {

    public static final CustomCodeRuleDao INSTANCE = new CustomCodeRuleDao();

    private CustomCodeRuleDao() {
        super("posShowCustomCodeRule", SyncPosShowCustomCodeRule.class, "useType INT", "showCodeForPos INT", "promotionCouponUserIdUids TEXT");
    }
}
