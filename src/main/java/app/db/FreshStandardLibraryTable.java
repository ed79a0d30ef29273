/*
 * Creates the aiFreshStandardLibrary table, holding one row per standard name with its update time
 * as text.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class FreshStandardLibraryTable {

    private SQLiteDatabase database;
    private static FreshStandardLibraryTable instance = null;

    private FreshStandardLibraryTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized FreshStandardLibraryTable getInstance() {
        if (instance == null) {
            instance = new FreshStandardLibraryTable();
        }
        return instance;
    }

    /**
     * 创建表
     */
    public boolean createTable() {
        database =  DatabaseHelper.getDatabase();
        // UNIQUE(standardName) allows one row per name, and IF NOT EXISTS leaves an existing table
        // as it is when createTable runs again.
        database.execSQL("CREATE TABLE IF NOT EXISTS aiFreshStandardLibrary (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "standardName TEXT," +
                "updateTime TEXT," +
                "UNIQUE(" + "standardName" + ")" + ");");
        return true;
    }
}
