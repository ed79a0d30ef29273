/*
 * Tracks data synchronization records in the syncRecords table, where the text key column is the
 * primary key and every write finds its row by that key. insert adds a full record, update
 * rewrites all columns of the row with the same key, updateState changes only the state, and query
 * maps matching rows to SdkSyncRecord. The write methods are synchronized on the instance, and the
 * singleton is built with double-checked locking over a volatile field.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkSyncRecord;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 数据同步记录表数据操作类
 *
 * @see SdkSyncRecord
 */
public class SyncRecordDao {
    /**
     * volatile makes the fully constructed instance visible to threads that read it outside the
     * synchronized block in getInstance.
     */
    private static volatile SyncRecordDao instance;

    private SQLiteDatabase db;

    private SyncRecordDao() {
        db = DatabaseHelper.getDatabase();
    }

    public static SyncRecordDao getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (SyncRecordDao.class) {
                if (instance == null) {
                    instance = new SyncRecordDao();
                }
            }
        }

        return instance;
    }

    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS syncRecords");
        sql.append("(");
        sql.append("id INTEGER, ");
        sql.append("uid INTEGER, ");
        // key is the primary key rather than id or uid, so id and uid may repeat while each key
        // appears at most once.
        sql.append("key TEXT PRIMARY KEY, ");
        sql.append("toUserId INTEGER, ");
        sql.append("userId INTEGER, ");
        // New rows get state 0 unless a value is given; insert always puts the record's own state.
        sql.append("state INTEGER DEFAULT 0, ");
        sql.append("datetime TEXT, ");
        sql.append("createDate TEXT);");

        db.execSQL(sql.toString());

        return true;
    }

    public synchronized void update(SdkSyncRecord syncRecords) {
        ContentValues cv = new ContentValues();
        cv.put("id", syncRecords.getId());
        cv.put("uid", syncRecords.getUid());
        cv.put("key", syncRecords.getKey());
        cv.put("toUserId", syncRecords.getToUserId());
        cv.put("userId", syncRecords.getUserId());
        cv.put("state", syncRecords.getState());
        cv.put("datetime", syncRecords.getDatetime());
        cv.put("createDate", syncRecords.getCreateDate());

        // Matches on the record's key; if no row has that key, nothing is written and no row is
        // created.
        db.update("syncRecords", cv, "key=?", new String[]{syncRecords.getKey()});
    }

    public synchronized void updateState(String key, int state) {
        ContentValues cv = new ContentValues();
        // Writing key back with its own value leaves it unchanged, so only state actually changes
        // in the matched row.
        cv.put("key", key);
        cv.put("state", state);

        db.update("syncRecords", cv, "key=?", new String[]{key});
    }

    public synchronized void insert(SdkSyncRecord syncRecords) {
        ContentValues cv = new ContentValues();
        cv.put("id", syncRecords.getId());
        cv.put("uid", syncRecords.getUid());
        cv.put("key", syncRecords.getKey());
        cv.put("toUserId", syncRecords.getToUserId());
        cv.put("userId", syncRecords.getUserId());
        cv.put("state", syncRecords.getState());
        cv.put("datetime", syncRecords.getDatetime());
        cv.put("createDate", syncRecords.getCreateDate());

        // key is the primary key, so inserting a key that already exists fails instead of
        // replacing the row; update changes an existing row.
        db.insert("syncRecords", null, cv);
    }

    public ArrayList<SdkSyncRecord> query(String selection, String[] selectionArgs) {
        ArrayList<SdkSyncRecord> list = new ArrayList<>();

        // Columns come back in createTable order, so the reads below go id, uid, key, toUserId,
        // userId, state, datetime, createDate at indices 0 to 7.
        Cursor c = db.query("syncRecords", null, selection, selectionArgs, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    SdkSyncRecord syncRecords = new SdkSyncRecord();
                    long id = c.getLong(0);
                    long uid = c.getLong(1);
                    String key = c.getString(2);
                    long toUserId = c.getLong(3);
                    long userId = c.getLong(4);
                    int state = c.getInt(5);
                    String datetime = c.getString(6);
                    String createDate = c.getString(7);

                    syncRecords.setId(id);
                    syncRecords.setUid(uid);
                    syncRecords.setKey(key);
                    syncRecords.setToUserId(toUserId);
                    syncRecords.setUserId(userId);
                    syncRecords.setState(state);
                    syncRecords.setDatetime(datetime);
                    syncRecords.setCreateDate(createDate);

                    list.add(syncRecords);

                    c.moveToNext();
                }
            }

            c.close();
        }
        return list;
    }
}
