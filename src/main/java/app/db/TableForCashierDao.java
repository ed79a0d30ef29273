/*
 * Creates the tableForCashier table, where each row links a cashier uid, a table uid and a region
 * uid, and UNIQUE(uid) allows one row per uid. The singleton is created on the first getInstance
 * call, and createTable refreshes its database handle from DatabaseHelper.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class TableForCashierDao {
    private static TableForCashierDao instance = null;

    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    private TableForCashierDao() {
    }

    public static TableForCashierDao getInstance() {
        if (instance == null) {
            instance = new TableForCashierDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        final String sql = "CREATE TABLE IF NOT EXISTS tableForCashier ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "cashierUid INTEGER,"
                + "tableUid INTEGER,"
                + "regionUid INTEGER,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }

}
