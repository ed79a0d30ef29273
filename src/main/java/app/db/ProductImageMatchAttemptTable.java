/*
 * Records which product uids have already had an image match attempted, storing one row per uid
 * with the attempt time in epoch milliseconds. recordAttempt writes the row and hasAttempt checks
 * whether it exists, so a caller can skip products it has already tried. Uids of zero or below are
 * never stored and are always reported as not attempted.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 商品图片匹配尝试记录
 */
public class ProductImageMatchAttemptTable extends BaseTable {

    private static volatile ProductImageMatchAttemptTable instance;

    private ProductImageMatchAttemptTable() {
        tableName = "productImageMatchAttempt";
    }

    public static ProductImageMatchAttemptTable getInstance() {
        if (instance == null) {
            synchronized (ProductImageMatchAttemptTable.class) {
                if (instance == null) {
                    instance = new ProductImageMatchAttemptTable();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                + " (productUid INTEGER PRIMARY KEY,attemptedDatetime INTEGER);");
        return true;
    }

    public boolean hasAttempt(long productUid) {
        if (productUid <= 0) return false;
        // The query selects only the key and is limited to one row, because presence is all this
        // method needs.
        Cursor cursor = database.query(tableName, new String[]{"productUid"}, "productUid=?",
                new String[]{String.valueOf(productUid)}, null, null, null, "1");
        try {
            return cursor != null && cursor.moveToFirst();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * If recordAttempt(42) is called at time T1 and again at T2, the stored time stays T1.
     */
    public synchronized void recordAttempt(long productUid) {
        if (productUid <= 0) return;
        ContentValues values = new ContentValues();
        values.put("productUid", productUid);
        values.put("attemptedDatetime", System.currentTimeMillis());
        // 4: keep the existing row on conflict
        database.insertWithOnConflict(tableName, null, values, 4);
    }
}
