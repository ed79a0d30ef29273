/*
 * Creates the stocktakingShelvesSetting table, which holds shelf settings with a number, a name,
 * an enable flag and creation and update times. The class provides only table creation and its
 * singleton accessor. It takes the database from DatabaseHelper both in the constructor and in
 * createTable.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class StocktakingShelvesSettingTable {
    private static StocktakingShelvesSettingTable instance;
    private SQLiteDatabase database;

    /**
     * 创建表
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String createTable = "CREATE TABLE IF NOT EXISTS stocktakingShelvesSetting ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT(10) NOT NULL,"
                + "uid BIGINT(19) NOT NULL,"
                + "number VARCHAR(32) NOT NULL,"
                + "name VARCHAR(32) NOT NULL,"
                + "enable SMALLINT(4) NOT NULL,"
                + "createDatetime TEXT,"
                + "sysUpdateDatetime TEXT," +
                "UNIQUE(uid,userId)"
                + ");";
        database.execSQL(createTable);
        return true;
    }

    // 单例模式
    private StocktakingShelvesSettingTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized StocktakingShelvesSettingTable getInstance() {
        if (instance == null) {
            instance = new StocktakingShelvesSettingTable();
        }
        return instance;
    }
}
