package data;

import android.content.ContentValues;

import java.math.BigDecimal;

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
        database.execSQL("CREATE TABLE IF NOT EXISTS saleProductHistory (id INTEGER PRIMARY KEY AUTOINCREMENT,productUid BIGINT(19),name TEXT,quantity decimal(10,3),amount decimal(10,2),datetime TEXT);");
        return true;
    }

    /** Adds one sold (or, with negative quantity and amount, refunded) product line. */
    public void add(long productUid, String name, BigDecimal quantity, BigDecimal amount, String datetime) {
        ContentValues values = new ContentValues();
        values.put("productUid", productUid);
        values.put("name", name);
        values.put("quantity", quantity.toPlainString());
        values.put("amount", amount.toPlainString());
        values.put("datetime", datetime);
        database.insert(tableName, null, values);
    }

    /** Deletes every row; the table is made again first, as logout may have dropped it. */
    public void clearAll() {
        createTable();
        database.delete(tableName, null, null);
    }
}
