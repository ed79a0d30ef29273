package data;

import app.db.BaseTable;
import app.db.DatabaseHelper;

/** The stock-in (flow in) lines being drafted by the cashier; the cashier's logout clears them. */
public class FlowInTable extends BaseTable {

    private static FlowInTable instance;

    private FlowInTable() {
        tableName = "flowIn";
    }

    public static synchronized FlowInTable getInstance() {
        if (instance == null) {
            instance = new FlowInTable();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        db = database;
        database.execSQL("CREATE TABLE IF NOT EXISTS flowIn (id INTEGER PRIMARY KEY AUTOINCREMENT,productUid BIGINT(19),quantity decimal(10,3),buyPrice decimal(10,2),datetime TEXT);");
        return true;
    }

    /** Deletes every row; the table is made again first, as logout may have dropped it. */
    public void clearAll() {
        createTable();
        database.delete(tableName, null, null);
    }
}
