/*
 * Mirrors host settings into the hostSetting table, keyed by setting id, with only the
 * selfOrderReceiveSwitch value stored per row. Every public method is synchronized on the class
 * and reaches the database through db(), which issues the CREATE statement the first time it runs.
 * syncData combines the writes: a full sync wipes the table, an incremental one deletes the listed
 * ids, and both then upsert the given settings. queryAll reads them back in id order.
 */
package data;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import cn.valririo.www.hostclient.objects.HostSetting;

/** The host's settings as the host last handed them over (table hostSetting, one row a setting id). */
public class HostSettingTable {
    private static final String TABLE = "hostSetting";
    /**
     * Static and never reset, so after the first CREATE the statement is skipped for the rest of
     * the process.
     */
    private static boolean created;

    private static SQLiteDatabase db() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (!created) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY, selfOrderReceiveSwitch INTEGER)");
            created = true;
        }
        return db;
    }

    /** A full sync replaces every row; otherwise the deleted ids go and the given settings are written. */
    public static synchronized boolean syncData(boolean isFullSync, List<HostSetting> settings, List<Long> deleteIds) {
        // With a full sync the deleteIds list is ignored, as the wipe already removes every row.
        if (isFullSync) {
            db().delete(TABLE, null, null);
        } else if (!deleteByIds(deleteIds)) {
            return false;
        }
        return insertOrUpdateAll(settings);
    }

    public static synchronized boolean deleteByIds(List<Long> ids) {
        // A null list deletes nothing; each id is deleted by its own statement, with no
        // transaction around the loop.
        if (ids != null) {
            for (Long id : ids) {
                db().delete(TABLE, "id=?", new String[]{String.valueOf(id)});
            }
        }
        return true;
    }

    public static synchronized boolean insertOrUpdateAll(List<HostSetting> settings) {
        if (settings != null) {
            for (HostSetting setting : settings) {
                ContentValues cv = new ContentValues();
                cv.put("id", setting.getId());
                cv.put("selfOrderReceiveSwitch", setting.getSelfOrderReceiveSwitch());
                // CONFLICT_REPLACE makes a resent id overwrite its row instead of duplicating it;
                // a negative row id means the write failed and ends the loop, with the settings
                // before it already written.
                if (db().insertWithOnConflict(TABLE, null, cv, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE) < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public static synchronized List<HostSetting> queryAll() {
        List<HostSetting> list = new ArrayList<>();
        Cursor cursor = db().query(TABLE, null, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                HostSetting setting = new HostSetting();
                setting.setId(cursor.getLong(cursor.getColumnIndex("id")));
                setting.setSelfOrderReceiveSwitch(cursor.getInt(cursor.getColumnIndex("selfOrderReceiveSwitch")));
                list.add(setting);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
