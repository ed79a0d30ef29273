/*
 * Stores one flow-out return notification per uid in flowOutReturnNotify. The company, datetime
 * and items are kept as text, and items are serialised to JSON with Gson. save does an update or
 * an insert depending on BaseTable's exists check, and deleteByUid removes the row. Both methods
 * are synchronized on the singleton, so the check-then-write in save cannot interleave with
 * another save or delete made through it.
 */
package app.db;

import android.content.ContentValues;

import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.notification.FlowOutReturnNotify;

public class FlowOutReturnNotifyTable extends BaseTable {
    private static volatile FlowOutReturnNotifyTable instance;

    private FlowOutReturnNotifyTable() {
        tableName = "flowOutReturnNotify";
    }

    /**
     * Double-checked locking. The volatile field makes sure other threads see the instance only
     * after it is fully built.
     */
    public static FlowOutReturnNotifyTable getInstance() {
        if (instance == null) {
            synchronized (FlowOutReturnNotifyTable.class) {
                if (instance == null) {
                    instance = new FlowOutReturnNotifyTable();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "company TEXT,"
                + "datetime TEXT,"
                + "items TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    public synchronized boolean deleteByUid(long uid) {
        // Returns true only if a row was removed; UNIQUE(uid) means at most one.
        return database.delete(tableName, "uid=?", new String[]{String.valueOf(uid)}) > 0;
    }

    public synchronized void save(FlowOutReturnNotify notify) {
        // Null notifications and uids of zero or below are dropped without writing anything.
        if (notify == null || notify.getUid() <= 0) return;
        ContentValues values = new ContentValues();
        values.put("uid", notify.getUid());
        values.put("company", notify.getCompany());
        values.put("datetime", notify.getDatetime());
        // Gson writes a null item list as the JSON text null, so readers must handle that as well
        // as an array.
        values.put("items", JsonUtil.getGson().toJson(notify.getItems()));
        if (exists("uid=?", new String[]{String.valueOf(notify.getUid())})) {
            database.update(tableName, values, "uid=?", new String[]{String.valueOf(notify.getUid())});
        } else {
            database.insert(tableName, null, values);
        }
    }
}
