package data;

import app.db.BaseTable;
import app.db.DatabaseHelper;

/** The products sold by the logged-in cashier; the cashier's logout clears them. */
public class SaleProductHistoryTable extends BaseTable {

    private static SaleProductHistoryTable instance;

    private SaleProductHistoryTable() {
        tableName = "saleProductHistory";
    }

    public static synchronized SaleProductHistoryTable getInstance() {
        if (instance == null) {
            instance = new SaleProductHistoryTable();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        db = database;
        database.execSQL("CREATE TABLE IF NOT EXISTS saleProductHistory (id INTEGER PRIMARY KEY AUTOINCREMENT,productUid BIGINT(19),quantity decimal(10,3),datetime TEXT);");
        return true;
    }

    /** Deletes every row; the table is made again first, as logout may have dropped it. */
    public void clearAll() {
        createTable();
        database.delete(tableName, null, null);
    }
}
