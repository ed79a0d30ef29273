/*
 * Creates the promotionsuperruleitem table, keeping one row per uid through UNIQUE(uid), and hands
 * out a lazily created single instance; the class only sets up the schema.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PromotionSuperRuleItemTable {

    private static PromotionSuperRuleItemTable instance;

    public static PromotionSuperRuleItemTable getInstance() {
        if (instance == null) {
            instance = new PromotionSuperRuleItemTable();
        }
        return instance;
    }

    private SQLiteDatabase database;

    private PromotionSuperRuleItemTable() {
        database = DatabaseHelper.getDatabase();
    }

    public boolean createTable() {
        // Fetches the handle from DatabaseHelper again, replacing the one taken in the
        // constructor, before running the CREATE statement.
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS promotionsuperruleitem (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid INTEGER," +
                "superRuleUid INTEGER," +
                "promotionRuleUserId INTEGER," +
                "promotionRuleUid INTEGER," +
                "levelType INTEGER," +
                "superType INTEGER," +
                "includeType INTEGER," +
                "UNIQUE(uid));");
        return true;
    }
}
