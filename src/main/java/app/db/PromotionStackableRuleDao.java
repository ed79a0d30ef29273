/*
 * Keeps one shared database handle and creates the promotion stackable rule table. getInstance
 * builds the single instance under a class lock, and createTable refreshes the handle before it
 * runs its statement.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PromotionStackableRuleDao {
    private static PromotionStackableRuleDao instance = null;
    private SQLiteDatabase database;

    private PromotionStackableRuleDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized PromotionStackableRuleDao getInstance() {
        if (instance == null) {
            instance = new PromotionStackableRuleDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) allows one row per uid, and IF NOT EXISTS makes repeated calls harmless.
        String createRuleTableStatement = "CREATE TABLE IF NOT EXISTS promotionstackablerule (id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,userId INTEGER,name VARCHAR(255),orderIndex SMALLINT(4) DEFAULT NULL,UNIQUE(uid));";
        database.execSQL(createRuleTableStatement);

        return true;
    }
}
