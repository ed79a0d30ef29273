package data;

import app.db.BaseTable;
import app.db.DatabaseHelper;

/** Sync jobs waiting to be sent to the server; the cashier's logout clears them. */
public class SyncTaskTable extends BaseTable {

    private static SyncTaskTable instance;

    private SyncTaskTable() {
        tableName = "syncTask";
    }

    public static synchronized SyncTaskTable getInstance() {
        if (instance == null) {
            instance = new SyncTaskTable();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        db = database;
        database.execSQL("CREATE TABLE IF NOT EXISTS syncTask (id INTEGER PRIMARY KEY AUTOINCREMENT,taskType INT,data TEXT,createdDatetime TEXT);");
        return true;
    }

    /** Deletes every row; the table is made again first, as logout may have dropped it. */
    public void clearAll() {
        createTable();
        database.delete(tableName, null, null);
    }
}
