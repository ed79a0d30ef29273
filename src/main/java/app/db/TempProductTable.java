/*
 * Defines the tempProduct table, a product table with one row per uid, and hands out one lazily
 * created instance that holds the database handle.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class TempProductTable {
    private static TempProductTable instance;
    private SQLiteDatabase database;

    private TempProductTable() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * Synchronized, so only one instance is created even on concurrent first calls.
     */
    public static synchronized TempProductTable getInstance() {
        if (instance == null) {
            instance = new TempProductTable();
        }

        return instance;
    }

    public boolean createTable() {
        // The handle is fetched again, so the table is created on the database DatabaseHelper
        // returns now.
        database = DatabaseHelper.getDatabase();
        // Rows without an explicit productOrder get 9999999, and iscaseproduct and quickTick
        // default to 0. UNIQUE(uid) rejects a second row with the same uid.
        String sql = "CREATE TABLE IF NOT EXISTS tempProduct (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "name TEXT," +
                "barcode TEXT," +
                "buyPrice decimal(10,5)," +
                "sellPrice decimal(10,5)," +
                "stock decimal(10,5)," +
                "maxStock decimal(10,5)," +
                "minStock decimal(10,5)," +
                "pinyin TEXT," +
                "sellPrice2 decimal(10,5)," +
                "customerPrice TEXT," +
                "productionDate TEXT," +
                "shelfLife INTEGER," +
                "attribute1 TEXT," +
                "attribute2 TEXT," +
                "attribute3 TEXT," +
                "attribute4 TEXT," +
                "isPoint INTEGER," +
                "isCustomerDiscount INTEGER," +
                "enable INTEGER," +
                "description TEXT," +
                "createdDatetime TEXT," +
                "updatedDatetime TEXT," +
                "isGift INTEGER," +
                "uid INTEGER," +
                "categoryUid INTEGER," +
                "supplierUid INTEGER," +
                "productOrder INTEGER default 9999999," +
                "iscaseproduct INTEGER default 0," +
                "quickTick INTEGER default 0," +
                "UNIQUE(uid)" +
                ");";

        database.execSQL(sql);

        return true;
    }

}
