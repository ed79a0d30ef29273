/*
 * Creates the promotionShareRule table through one lazily built shared instance. createTable
 * fetches the database handle from DatabaseHelper again, creates the table with a unique uid, then
 * adds an index on createdDatetime. Both statements use IF NOT EXISTS, so repeating the call
 * leaves existing structures untouched.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PromotionShareRuleDao {

    private static PromotionShareRuleDao instance;
    private SQLiteDatabase database;

    private PromotionShareRuleDao() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static PromotionShareRuleDao getInstance() {
        if (instance == null) {
            instance = new PromotionShareRuleDao();
        }

        return instance;
    }

    /**
     * Returns true whenever it finishes; a failing table statement throws from execSQL before the
     * index step runs.
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS promotionShareRule (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "name VARCHAR(128)," +
                "type INT(4)," +
                "promotionType VARCHAR(128)," +
                "promotionRuleUserId INTEGER," +
                "promotionRuleUid INTEGER," +
                "productStack INT(4)," +
                "status INT(4)," +
                "createdDatetime TEXT," +
                "UNIQUE(uid));";

        database.execSQL(sql);

        // createdDatetime is TEXT, so the index orders rows by string value.
        sql = "CREATE INDEX IF NOT EXISTS `promotionShareRuleCreatedDatetimeIdx` ON `promotionShareRule` (`createdDatetime`);";
        database.execSQL(sql);

        return true;
    }

}
