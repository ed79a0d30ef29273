/*
 * Keeps lock rows in one table that is created on first use. save writes a row keyed by its lock
 * code, table and table status. markUnlocked deletes by that same triple. query reads rows back in
 * id order. Every method goes through db(), so the table exists before any read or write.
 */
package app.pendingorder2;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import cn.valririo.www.hostclient.objects.request.LocalTableRowModel;

/**
 * The table locks this device holds on the host (table tableOrderLockData), one row a lock kind and
 * table status, kept until the host has released them.
 */
public class TableLockStore {
    /**
     * The shared instance; its methods synchronize on it.
     */
    public static final TableLockStore dao = new TableLockStore();

    private static final String TABLE = "tableOrderLockData";

    /**
     * Set once the CREATE has run on this instance. db() is only reached from synchronized
     * methods, so the check-then-set does not race.
     */
    private boolean created;

    private SQLiteDatabase db() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (!created) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "tableUid INTEGER,tableStatusUid INTEGER,tableStatusRowVersion INTEGER,lockCode INTEGER,"
                    + "sendHostUnlockError INTEGER,enableUnlock INTEGER,UNIQUE(lockCode,tableUid,tableStatusUid))");
            created = true;
        }
        return db;
    }

    public synchronized void save(LocalTableRowModel model) {
        ContentValues cv = new ContentValues();
        cv.put("tableUid", model.getTableUid());
        cv.put("tableStatusUid", model.getTableStatusUid());
        cv.put("tableStatusRowVersion", model.getTableStatusRowVersion());
        cv.put("lockCode", model.getLockCode());
        cv.put("sendHostUnlockError", model.getSendHostUnlockError());
        cv.put("enableUnlock", model.getEnableUnlock());
        // CONFLICT_REPLACE drops an existing row with the same lockCode, tableUid and
        // tableStatusUid and inserts a new one. The new row gets a fresh id, so a re-saved lock
        // moves to the end of query's order.
        db().insertWithOnConflict(TABLE, null, cv, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The host has released the lock: its row goes. */
    public synchronized void markUnlocked(LocalTableRowModel model) {
        db().delete(TABLE, "lockCode=? and tableUid=? and tableStatusUid=?", new String[]{
                String.valueOf(model.getLockCode()), String.valueOf(model.getTableUid()),
                String.valueOf(model.getTableStatusUid())});
    }

    public synchronized List<LocalTableRowModel> query(String where, String[] args) {
        List<LocalTableRowModel> list = new ArrayList<>();
        // Null columns reads every column; rows come in insertion (id) order.
        Cursor cursor = db().query(TABLE, null, where, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                LocalTableRowModel model = new LocalTableRowModel(
                        cursor.getLong(cursor.getColumnIndex("tableUid")),
                        cursor.getLong(cursor.getColumnIndex("tableStatusUid")),
                        cursor.getLong(cursor.getColumnIndex("tableStatusRowVersion")));
                model.setLockCode(cursor.getInt(cursor.getColumnIndex("lockCode")));
                model.setSendHostUnlockError(cursor.getInt(cursor.getColumnIndex("sendHostUnlockError")));
                model.setEnableUnlock(cursor.getInt(cursor.getColumnIndex("enableUnlock")));
                list.add(model);
            }
        } finally {
            // The finally block closes the cursor even if reading a row throws.
            cursor.close();
        }
        return list;
    }
}
