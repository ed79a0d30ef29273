/*
 * Creates productPriceSchedule and marks its unread rows read. The database handle is taken when
 * the single instance is built and taken again on each createTable call.
 */
package app.db;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Scheduled price changes pushed to the store (table productPriceSchedule) with their read state for
 * the message center.
 */
public class ProductPriceScheduleSync {

    private static ProductPriceScheduleSync instance;

    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    private ProductPriceScheduleSync() {
    }

    public static synchronized ProductPriceScheduleSync getInstance() {
        if (instance == null) {
            instance = new ProductPriceScheduleSync();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) keeps one row per schedule, and isRead defaults to 0, so new rows start
        // unread.
        database.execSQL("CREATE TABLE IF NOT EXISTS productPriceSchedule ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "executionTime TEXT,"
                + "isRead INT DEFAULT 0,"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * Only rows with isRead 0 are changed, and the count of those rows is returned. With 3 unread
     * and 2 read rows it returns 3, and a second call returns 0.
     */
    public int markAllRead() {
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        return database.update("productPriceSchedule", values, "isRead=?", new String[]{"0"});
    }
}
