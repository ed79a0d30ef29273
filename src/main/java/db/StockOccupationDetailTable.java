/*
 * Saves batches of stock-occupation details in a local table. db() creates the table on first use
 * in the process, and saveAll writes a whole batch inside one transaction.
 */
package db;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

import app.db.DatabaseHelper;
import cn.valririo.www.hostclient.objects.ProductStockOccupationDetail;

/** The stock-occupation changes of table orders sent (state 1) or still to send (table StockOccupationDetail). */
public class StockOccupationDetailTable {
    public static final StockOccupationDetailTable instance = new StockOccupationDetailTable();

    private static final String TABLE = "StockOccupationDetail";

    private boolean created;

    private SQLiteDatabase db() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (!created) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "orderSn TEXT,productUid INTEGER,operationType INTEGER,stockChangeNum TEXT,state INTEGER)");
            created = true;
        }
        return db;
    }

    /**
     * The batch is committed as one transaction. If anything in the loop throws, endTransaction
     * runs without setTransactionSuccessful and nothing from the batch is kept. An empty list
     * commits an empty transaction.
     */
    public synchronized void saveAll(List<ProductStockOccupationDetail> details) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (ProductStockOccupationDetail detail : details) {
                ContentValues cv = new ContentValues();
                cv.put("orderSn", detail.getOrderSn());
                cv.put("productUid", detail.getProductUid());
                cv.put("operationType", detail.getOperationType());
                // The quantity is kept as text in plain notation, so a BigDecimal of 1E+1 is
                // stored as 10; a null quantity stays null.
                cv.put("stockChangeNum", detail.getStockChangeNum() == null ? null : detail.getStockChangeNum().toPlainString());
                cv.put("state", detail.getState());
                db.insert(TABLE, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
