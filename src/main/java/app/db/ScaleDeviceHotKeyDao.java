/*
 * Stores scale hot-key assignments in the scaleDeviceHotKey table, each linking a device key to a
 * product with its PLU code, barcode and name. The lazily created singleton offers table creation,
 * a single-row insert whose result is logged, and delete by a condition the caller supplies; there
 * is no read method here.
 */
package app.db;

import android.content.ContentValues;

import cn.valririo.www.mo.ScaleDeviceHotKey;

import com.tencent.wcdb.database.SQLiteDatabase;

import logging.AppLog;

/**
 * 电子秤设备热键表数据操作类
 *
 * @see DatabaseHelper
 */
public class ScaleDeviceHotKeyDao {
    private static ScaleDeviceHotKeyDao instance;

    private SQLiteDatabase db;

    private ScaleDeviceHotKeyDao() {
        db = DatabaseHelper.getDatabase();
    }

    public static ScaleDeviceHotKeyDao getInstance() {
        if (instance == null) {
            instance = new ScaleDeviceHotKeyDao();
        }

        return instance;
    }

    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS scaleDeviceHotKey ");
        sql.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("deviceUid INTEGER,");
        sql.append("key INTEGER,");
        sql.append("productUid INTEGER,");
        sql.append("pluCode VARCHAR(128),");
        sql.append("barcode TEXT,");
        sql.append("productName TEXT,");
        sql.append("isTransfer INT(1),");
        // Only one row is allowed per deviceUid and productUid pair. Inserting the same pair again
        // breaks this constraint, while the same key number can still be stored for different
        // products.
        sql.append("UNIQUE(deviceUid, productUid));");

        db.execSQL(sql.toString());

        return true;
    }

    public void insert(ScaleDeviceHotKey scaleDeviceHotKey) {
        ContentValues values = new ContentValues();
        values.put("deviceUid", scaleDeviceHotKey.getDeviceUid());
        values.put("key", scaleDeviceHotKey.getKey());
        values.put("productUid", scaleDeviceHotKey.getProductUid());
        values.put("pluCode", scaleDeviceHotKey.getPluCode());
        values.put("barcode", scaleDeviceHotKey.getBarcode());
        values.put("productName", scaleDeviceHotKey.getProductName());
        values.put("isTransfer", scaleDeviceHotKey.getIsTransfer());

        // The id column is left out, so SQLite assigns it. The result is the new row id, or -1
        // when the insert fails, for example on a duplicate pair.
        long res = db.insert("scaleDeviceHotKey", null, values);
        AppLog.d("chlll", "hotkey insert res ==", res);
    }

    public void delete(String selection, String[] selectionArgs) {
        // A null selection deletes every row in the table.
        db.delete("scaleDeviceHotKey", selection, selectionArgs);
    }
}
