/*
 * Creates the wholesaleShoppingCartRecord table for wholesale cart lines, each holding a product
 * uid, shown price, manual discount, quantity, remarks, batch id and mode. The lazily built
 * singleton has no read or write methods here.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

import logging.AppLog;

/**
 * 表数据操作类
 *
 * @see DatabaseHelper
 */
public class WholesaleShoppingCartRecordDao {
    private static WholesaleShoppingCartRecordDao instance;

    private SQLiteDatabase db;

    private WholesaleShoppingCartRecordDao() {
        db = DatabaseHelper.getDatabase();
    }

    public static synchronized WholesaleShoppingCartRecordDao getInstance() {
        if (instance == null) {
            instance = new WholesaleShoppingCartRecordDao();
        }

        return instance;
    }

    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS wholesaleShoppingCartRecord ");
        sql.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("productUid INTEGER,");
        sql.append("showSellPrice decimal(10,5),");
        sql.append("manualDiscount decimal(10,5),");
        sql.append("manualDiacountType INTEGER,");
        sql.append("qty decimal(10,5),");
        sql.append("remarks TEXT,");
        sql.append("batchId INTEGER,");
        sql.append("mode INTEGER,");
        sql.append("UNIQUE(id));");

        // The full CREATE statement is logged at info level before it runs.
        AppLog.i("xxx--->sql====" + sql.toString());

        db.execSQL(sql.toString());

        return true;
    }
}
