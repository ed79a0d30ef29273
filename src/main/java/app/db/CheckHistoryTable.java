/*
 * Keeps one check history row per category in the checkHistory table, holding a datetime text and
 * a state, and deletes a category's row on request. The singleton's constructor sets only
 * tableName. In this class, database is assigned only in createTable, which deleteHistory then
 * uses.
 */
package app.db;

import cn.valririo.www.mo.SdkProductCheckHistory;

public class CheckHistoryTable extends BaseTable {

    private static CheckHistoryTable instance;

    /**
     * 创建表
     */
    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String createTable = "CREATE TABLE IF NOT EXISTS checkHistory ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "categoryUid INTEGER,"
                + "datetime TEXT,"
                + "state INTEGER," +
                "UNIQUE(categoryUid)"
                + ");";
        database.execSQL(createTable);
        return true;
    }

    // 单例模式
    private CheckHistoryTable() {
        tableName = "checkHistory";
    }

    public static synchronized CheckHistoryTable getInstance() {
        if (instance == null) {
            instance = new CheckHistoryTable();
        }
        return instance;
    }

    public synchronized void deleteHistory(SdkProductCheckHistory history) {
        // Deletes by categoryUid alone, and UNIQUE(categoryUid) means at most one row matches.
        database.delete(tableName, "categoryUid=?", new String[]{"" + history.getCategoryUid()});
    }
}
