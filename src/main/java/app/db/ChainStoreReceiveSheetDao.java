/*
 * Manages the local chainstorereceivesheet table through one shared instance. createTable sets up
 * the schema, and countSheets returns how many rows match a filter passed in by the caller. Both
 * methods use the database handle from DatabaseHelper, and createTable fetches that handle again
 * before it runs its statement.
 */
package app.db;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ChainStoreReceiveSheetDao {
    private static ChainStoreReceiveSheetDao instance;
    private SQLiteDatabase db;

    private ChainStoreReceiveSheetDao() {
        db = DatabaseHelper.getDatabase();
    }

    public synchronized static ChainStoreReceiveSheetDao getInstance() {
        if (instance == null) {
            instance = new ChainStoreReceiveSheetDao();
        }
        return instance;
    }

    public boolean createTable() {
        //数据库操作
        db = DatabaseHelper.getDatabase();
        // IF NOT EXISTS lets this run on every start without error. UNIQUE(uid) rejects a second
        // sheet row with the same uid.
        String sql = "CREATE TABLE IF NOT EXISTS chainstorereceivesheet (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "supplierUserId INTEGER," +
                "orderNumber VARCHAR(64)," +
                "supplierProductOrderNO VARCHAR(64)," +
                "supplierProductRequestId INTEGER," +
                "supplierStockFlowId INTEGER," +
                "supplierRemarks VARCHAR(64)," +
                "productRequestSplitUserId INTEGER," +
                "productRequestSplitUid INTEGER," +
                "productRequestOrderNO VARCHAR(64)," +
                "receiveUserId INTEGER," +
                "inStockFlowId INTEGER," +
                "outStockFlowId INTEGER," +
                "status INTEGER," +
                "confirmDatetime TEXT," +
                "createDatetime TEXT," +
                "sysUpdatedDatetime TEXT," +
                "UNIQUE(uid)" +
                ");";

        //执行创建表
        db.execSQL(sql);
        return true;
    }

    /**
     * 统计连锁待收货单
     */
    public int countSheets(String selection, String[] selectionArgs) {
        // Only the id column is requested because only the row count is used. A null selection
        // counts every row. The cursor is closed before returning, and a null cursor yields 0.
        Cursor cursor = db.query("chainstorereceivesheet", new String[]{"id"}, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }
}
