/*
 * Creates the productquickadd table, which holds category, barcode, uid and area name columns,
 * through one lazily built shared instance. createTable fetches the database handle from
 * DatabaseHelper again before running the statement.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductQuickAddDao {

    private static ProductQuickAddDao instance;
    private SQLiteDatabase database;


    private ProductQuickAddDao() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static ProductQuickAddDao getInstance() {
        if (instance == null) {
            instance = new ProductQuickAddDao();
        }

        return instance;
    }

    /**
     * IF NOT EXISTS leaves an existing table unchanged, and the method always returns true.
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS productquickadd (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "categoryName TEXT," +
                "categoryUid INTEGER," +
                "barcode TEXT," +
                "uid INTEGER," +
                "areaName TEXT" +
                ");";
        database.execSQL(sql);

        return true;
    }
}
