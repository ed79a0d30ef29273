/*
 * Creates the promotionShareRuleExclusion table, with one row per uid. Each row ties a share rule
 * uid to a promotion rule, identified by promotion type, rule user and rule uid, along with a
 * level type and a creation time. The class offers only table creation and its singleton accessor,
 * and it gets the database from DatabaseHelper both when constructed and in createTable.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PromotionShareRuleExclusionTable {

    private static PromotionShareRuleExclusionTable instance;
    private SQLiteDatabase database;

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String createTable = "CREATE TABLE IF NOT EXISTS promotionShareRuleExclusion (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "shareRuleUid INTEGER," +
                "levelType INT(4)," +
                "promotionType VARCHAR(128)," +
                "promotionRuleUserId INTEGER," +
                "promotionRuleUid INTEGER," +
                "createdDatetime TEXT," +
                "UNIQUE(uid)" +
                ");";

        database.execSQL(createTable);
        return true;
    }

    private PromotionShareRuleExclusionTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized PromotionShareRuleExclusionTable getInstance() {
        if (instance == null) {
            instance = new PromotionShareRuleExclusionTable();
        }
        return instance;
    }
}
