/*
 * Stores table statuses in one table. createTable must run before the first query, since
 * getInstance does not create the table. insertOrUpdate writes one status: it tries an update by
 * uid, then an insert. syncData applies the host's batch: a full clear, then deletions, then
 * writes. queryGroup widens a status to every stored status sharing its groupUid.
 */
package app.pendingorder2;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.util.JsonUtil;

/**
 * The open tables as the host last reported them. The columns other code queries by are kept
 * apart; the whole status is kept as JSON in data.
 */
public class TableStatusDao {
    private static final String TABLE = "tablestatus";
    /**
     * Lazily built singleton; getInstance is synchronized, the data methods are not.
     */
    private static TableStatusDao instance;

    public synchronized static TableStatusDao getInstance() {
        if (instance == null) {
            instance = new TableStatusDao();
        }
        return instance;
    }

    public boolean createTable() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // The UNIQUE constraint on uid is what insertOrUpdate's update-by-uid relies on to find at
        // most one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER NOT NULL UNIQUE,"
                + "tableUid INTEGER,"
                + "groupUid INTEGER,"
                + "pendingOrderUid INTEGER,"
                + "status INTEGER,"
                + "createdDateTime TEXT,"
                + "data TEXT);");
        // Index for lookups by tableUid.
        db.execSQL("CREATE INDEX IF NOT EXISTS `tablestatus_tableUidIdx` ON `tablestatus` (`tableUid`);");
        return true;
    }

    public List<TableStatus> query(String where, String[] args) {
        List<TableStatus> list = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getDatabase().query(TABLE, new String[]{"data"}, where, args, null, null, "id");
        // Rows whose JSON parses to null are left out of the list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TableStatus status = JsonUtil.getGson().fromJson(cursor.getString(0), TableStatus.class);
                if (status != null) {
                    list.add(status);
                }
            }
            cursor.close();
        }
        return list;
    }

    /** The statuses of the status's group (tables joined share the leading status's uid, groupUid), else the status alone. */
    public List<TableStatus> queryGroup(TableStatus status) {
        // A groupUid of 0 or below means not grouped: the answer is a one-element immutable list
        // holding the given object. Otherwise the statuses are read from the database, and the
        // given status is included only if it is stored there.
        return status.getGroupUid() > 0 ? query("groupUid=?", new String[]{String.valueOf(status.getGroupUid())})
                : java.util.Collections.singletonList(status);
    }

    public List<TableStatus> queryByCondition(String where, String[] args) {
        return query(where, args);
    }

    public List<TableStatus> searchData(String where, String[] args) {
        return query(where, args);
    }

    public boolean insertOrUpdate(TableStatus status) {
        ContentValues cv = new ContentValues();
        cv.put("uid", status.getUid());
        cv.put("tableUid", status.getTableUid());
        cv.put("groupUid", status.getGroupUid());
        cv.put("pendingOrderUid", status.getPendingOrderUid());
        // A null status is stored as 0.
        cv.put("status", status.getStatus() == null ? 0 : status.getStatus().getStatus());
        cv.put("createdDateTime", status.getCreatedDateTime());
        cv.put("data", JsonUtil.getGson().toJson(status));
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Update first; if no row has this uid, insert, which returns -1 on failure.
        if (db.update(TABLE, cv, "uid=?", new String[]{String.valueOf(status.getUid())}) > 0) {
            return true;
        }
        return db.insert(TABLE, null, cv) > -1;
    }

    public int deleteByUids(List<Long> uids) {
        String[] args = new String[uids.size()];
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(uids.get(i));
            // Builds one mark per uid. For uids [5, 9] this gives "uid IN (?,?)" with args {"5",
            // "9"}.
            marks.append(i == 0 ? "?" : ",?");
        }
        return DatabaseHelper.getDatabase().delete(TABLE, "uid IN (" + marks + ")", args);
    }

    /**
     * A full sync replaces every stored status; otherwise the given ones are written and the
     * deleted uids removed. Returns false at the first status that cannot be written.
     */
    public boolean syncData(boolean isFullSync, List<TableStatus> statuses, List<Long> deleteUids) {
        // A full sync clears everything first, so statuses missing from the batch disappear.
        if (isFullSync) {
            DatabaseHelper.getDatabase().delete(TABLE, null, null);
        }
        // Deletions run before the writes, so a uid that is both deleted and given ends up stored.
        if (deleteUids != null && !deleteUids.isEmpty()) {
            deleteByUids(deleteUids);
        }
        if (statuses != null) {
            for (TableStatus status : statuses) {
                if (!insertOrUpdate(status)) {
                    // Stops at the first failed write; the statuses written before it stay stored.
                    return false;
                }
            }
        }
        return true;
    }
}
