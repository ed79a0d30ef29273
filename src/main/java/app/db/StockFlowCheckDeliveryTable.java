/*
 * Creates the stockFlowCheckDelivery table, whose name is held in a field and used in the CREATE
 * statement.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class StockFlowCheckDeliveryTable {

    private SQLiteDatabase database;
    private String tableName = "stockFlowCheckDelivery";
    private static StockFlowCheckDeliveryTable instance = null;

    private StockFlowCheckDeliveryTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized StockFlowCheckDeliveryTable getInstance() {
        if (instance == null) {
            instance = new StockFlowCheckDeliveryTable();
        }
        return instance;
    }

    /**
     * 创建表
     */
    public boolean createTable() {
        database =  DatabaseHelper.getDatabase();
        // The UNIQUE key is the pair (uid, targetUserId), so one uid may appear once per target
        // user, e.g. uid 7 with target users 1 and 2 gives two allowed rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "targetUserId INTEGER,"+
                "showName TEXT," +
                "deliveryNo TEXT," +
                "isCommit INTEGER," +
                "isPrint INTEGER," +
                "UNIQUE(" + "uid,targetUserId" + ")" + ");");
        return true;
    }
}
