/*
 * Creates a syncLog table that holds a message type, a JSON text, a next query time and a client
 * time for each row. getInstance uses double-checked locking on a volatile field, so only one
 * instance is built and calls after the first skip the lock.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SyncLogTable {
    private static volatile SyncLogTable instance;

    private SQLiteDatabase database;

    private SyncLogTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static SyncLogTable getInstance() {
        if (instance == null) {
            synchronized (SyncLogTable.class) {
                if (instance == null) {
                    instance = new SyncLogTable();
                }
            }
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS syncLog (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "msgType TEXT," +
                "json TEXT," +
                "nextQueryTime TEXT," +
                "clientTime TEXT" +
                ");";
        database.execSQL(sql);
        return true;
    }
}
