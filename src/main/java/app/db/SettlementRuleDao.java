/*
 * Creates the settlementrule table, where UNIQUE(uid) keeps one row per rule uid and id is a local
 * autoincrement key. This is the class's only operation, offered through a synchronized, lazily
 * created singleton whose database handle createTable refreshes from DatabaseHelper.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SettlementRuleDao {
    private static SettlementRuleDao instance = null;

    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    private SettlementRuleDao() {
    }

    public static synchronized SettlementRuleDao getInstance() {
        if (instance == null) {
            instance = new SettlementRuleDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        final String sql = "CREATE TABLE IF NOT EXISTS settlementrule ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "discountName VARCHAR(255),"
                + "discountType VARCHAR(255),"
                + "forUserId INTEGER,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);

        return true;
    }
}
