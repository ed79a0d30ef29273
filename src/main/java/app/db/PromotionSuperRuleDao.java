/*
 * Creates the promotionsuperrule table. Each row links a promotion rule (type, user and uid) to a
 * super promotion type with level, super-type and include-all flags, and rows are keyed uniquely
 * by uid. getInstance lazily builds the single instance, and createTable refreshes the database
 * handle before it runs its DDL.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PromotionSuperRuleDao {

    private static PromotionSuperRuleDao instance;
    private SQLiteDatabase database;

    public static PromotionSuperRuleDao getInstance() {
        if (instance == null) {
            instance = new PromotionSuperRuleDao();
        }
        return instance;
    }

    private PromotionSuperRuleDao() {
        database = DatabaseHelper.getDatabase();
    }

    public boolean createTable() {
        // Fetches the handle again so the table is created in the database DatabaseHelper returns
        // now.
        database = DatabaseHelper.getDatabase();

        StringBuilder sql = new StringBuilder(128);
        sql.append("CREATE TABLE IF NOT EXISTS");
        sql.append(" promotionsuperrule (");
        sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("userId INTEGER,");
        sql.append("uid INTEGER,");
        sql.append("promotionType VARCHAR(200),");
        sql.append("promotionRuleUserId INTEGER,");
        sql.append("promotionRuleUid INTEGER,");
        sql.append("superPromotionType VARCHAR(200),");
        sql.append("levelType INTEGER,");
        sql.append("superType INTEGER,");
        sql.append("includeAll INTEGER,");
        // UNIQUE(uid) makes SQLite reject a second row with the same uid.
        sql.append("UNIQUE(uid));");
        database.execSQL(sql.toString());

        return true;
    }

}
