/*
 * Stores which product categories each cashier is granted, and answers whether the logged-in
 * cashier is granted a given product. createTable builds the cashierproductauth table with one row
 * per cashier and category pair. containsProduct joins that table to the product table on
 * categoryUid. The singleton gets the database from DatabaseHelper when it is constructed, and
 * createTable fetches it again.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class CashierProductAuthTable {
    private static CashierProductAuthTable instance;
    private SQLiteDatabase database;

    /**
     * 创建表
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(cashierUid,categoryUid) allows one grant row per cashier and category pair.
        String createTable = "CREATE TABLE IF NOT EXISTS cashierproductauth ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "cashierUid INTEGER," +
                "categoryUid INTEGER," +
                "UNIQUE(cashierUid,categoryUid)"
                + ");";
        database.execSQL(createTable);
        return true;
    }

    // 单例模式
    private CashierProductAuthTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized CashierProductAuthTable getInstance() {
        if (instance == null) {
            instance = new CashierProductAuthTable();
        }
        return instance;
    }

    /** Whether the logged-in cashier is granted the product's category (the products they may give away). */
    public boolean containsProduct(long productUid) {
        // The cashier uid comes from app state rather than a parameter, so the answer is for
        // whoever is logged in when this is called.
        long cashierUid = cn.valririo.www.app.AppState.cashierData.getLoginCashier().getUid();
        android.database.Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT COUNT(*) FROM product p JOIN cashierproductauth a"
                + " ON a.categoryUid=p.categoryUid WHERE p.uid=? AND a.cashierUid=?", new String[]{String.valueOf(productUid), String.valueOf(cashierUid)});
        try {
            // Example: cashier 7 has a grant for category 3 and product 100 is in category 3, so
            // the count is 1 and the result is true. With no grant the count is 0, giving false.
            // The finally closes the cursor even if reading throws.
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }
}
