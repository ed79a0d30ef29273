package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Singleton holder for cashierproductauth. Here it only creates the table.
 */
public class CashierProductAuthTable {
    private static CashierProductAuthTable instance;
    private SQLiteDatabase database;

    /**
     * 创建表
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(cashierUid,categoryUid) keeps one row per cashier and category pair. userId is
        // not part of the key.
        String createTable = "CREATE TABLE IF NOT EXISTS cashierproductauth ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "cashierUid INTEGER," +
                "categoryUid INTEGER," +
                "UNIQUE(cashierUid,categoryUid)"
                + ");";
        database.execSQL(createTable);
        return true;
    }

    // 单例模式
    private CashierProductAuthTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized CashierProductAuthTable getInstance() {
        if (instance == null) {
            instance = new CashierProductAuthTable();
        }
        return instance;
    }
}
