/*
 * Creates a table that links stackable rules to promotion rules, one row per pair, with an
 * optional order index. The shared instance takes its database handle when it is built and again
 * in createTable.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PromotionStackableRuleItemTable {
    private static PromotionStackableRuleItemTable instance;

    private SQLiteDatabase database;

    private PromotionStackableRuleItemTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized PromotionStackableRuleItemTable getInstance() {
        if (instance == null) {
            instance = new PromotionStackableRuleItemTable();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();

        //- promotionStackableRuleItem
        String promotionStackableRuleCreateSql = "CREATE TABLE IF NOT EXISTS promotionstackableruleitem (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "stackableRuleUid INTEGER," + // 可叠加规则uid
                "promotionRuleUserId INTEGER," + // 活动userId
                "promotionRuleUid INTEGER," + // 活动uid
                "orderIndex SMALLINT(4) DEFAULT NULL" + // 规则序号
                ");";

        // The table has no UNIQUE constraint, so the schema does not stop the same pair from being
        // stored twice. IF NOT EXISTS makes this statement a no-op after the first run.
        database.execSQL(promotionStackableRuleCreateSql);
        return true;
    }
}
