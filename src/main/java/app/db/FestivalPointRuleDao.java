/*
 * Creates the customercategoryfestivalpointrule table. Each row holds a multiple for one customer
 * category over a begin and end date, and rows are keyed uniquely by uid. One instance is shared
 * through getInstance, and createTable refreshes the database handle before it runs its DDL.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class FestivalPointRuleDao {

    private SQLiteDatabase database;

    private static FestivalPointRuleDao instance;

    private FestivalPointRuleDao() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static FestivalPointRuleDao getInstance() {
        if (instance == null) {
            instance = new FestivalPointRuleDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();

        StringBuilder sql = new StringBuilder(256);
        sql.append("CREATE TABLE IF NOT EXISTS");
        sql.append(" customercategoryfestivalpointrule (");
        sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("uid INTEGER NOT NULL,");
        sql.append("userId INT(10),");
        // Every column except id and userId is NOT NULL. An insert missing uid, categoryUid,
        // multiple or either date is therefore rejected.
        sql.append("categoryUid INTEGER NOT NULL,");
        sql.append("multiple DECIMAL(10,2) NOT NULL,");
        sql.append("beginDate TEXT NOT NULL,");
        sql.append("endDate TEXT NOT NULL,");
        sql.append("UNIQUE(uid));");
        database.execSQL(sql.toString());

        return true;
    }
}
