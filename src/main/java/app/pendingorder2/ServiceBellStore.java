/*
 * Keeps a local SQLite copy of ServiceBell records through one shared instance holding a
 * DatabaseHelper handle, and createTable refreshes that handle. sync applies a batch from the
 * caller inside one transaction. A paging request replaces the whole table with the list; any
 * other request deletes the listed uids, then upserts the list. Upserts go through save, which
 * updates by uid and inserts when nothing matched, and query turns cursor rows back into objects.
 */
package app.pendingorder2;

import android.content.ContentValues;

import app.db.DatabaseHelper;
import logger.AppLogger;
import cn.valririo.www.hostclient.objects.ServiceBell;
import cn.valririo.www.util.CollectionUtil;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ServiceBellStore {
    private static ServiceBellStore instance;
    /**
     * Used by every method and by the transaction in sync. createTable swaps it for the handle
     * DatabaseHelper currently returns.
     */
    private SQLiteDatabase sqLiteDatabase = DatabaseHelper.getDatabase();

    private ServiceBellStore() {
    }

    private ContentValues toContentValues(ServiceBell serviceBell) {
        ContentValues cv = new ContentValues();
        cv.put("userId", serviceBell.getUserId());
        cv.put("uid", serviceBell.getUid());
        cv.put("tableStatusUid", serviceBell.getTableStatusUid());
        cv.put("tableUid", serviceBell.getTableUid());
        cv.put("tableNo", serviceBell.getTableNo());
        cv.put("serviceItems", serviceBell.getServiceItems());
        cv.put("syncDateTime", serviceBell.getSyncDateTime());
        cv.put("updatedDateTime", serviceBell.getUpdatedDateTime());
        cv.put("createdDateTime", serviceBell.getCreatedDateTime());
        return cv;
    }

    public synchronized static ServiceBellStore getInstance() {
        if (instance == null) {
            instance = new ServiceBellStore();
        }
        return instance;
    }


    /**
     * A failed save returns before setTransactionSuccessful, and an exception is logged and
     * returns false. Either way, endTransaction in finally rolls back the whole batch, including a
     * clear already done. For example, a paging call with three bells whose second save fails
     * leaves the table as it was before the call.
     */
    public boolean sync(boolean pagingRequest, List<ServiceBell> list, List<Long> delUids) {

        try {
            sqLiteDatabase.beginTransaction();

            // A paging request ignores delUids, since clearing the table removes those rows
            // anyway.
            if (pagingRequest) {
                // getInstance() returns this same object, so the clear runs on the same handle
                // inside the open transaction.
                getInstance().clear();

                if (CollectionUtil.isNotEmpty(list)) {
                    for (ServiceBell serviceBell : list) {
                        if (!save(serviceBell)) {
                            return false;
                        }
                    }
                }

            } else {
                // Deletes run before saves, so a uid that appears in both delUids and the list
                // ends up stored from the list.
                if (CollectionUtil.isNotEmpty(delUids)) {
                    deleteByUids(delUids);
                }
                if (CollectionUtil.isNotEmpty(list)) {
                    for (ServiceBell serviceBell : list) {
                        if (!save(serviceBell)) {
                            return false;
                        }
                    }
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance().logError("保存ServiceBell列表失败!", e.getMessage());
            return false;
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return true;
    }

    /**
     * CREATE TABLE IF NOT EXISTS leaves an existing table's layout as it is, and the method
     * returns true whenever neither statement throws.
     */
    public boolean createTable() {
        sqLiteDatabase = DatabaseHelper.getDatabase();

        String createSql = "CREATE TABLE IF NOT EXISTS serviceBell ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT(11),"
                + "uid INTEGER,"
                + "tableStatusUid INTEGER,"
                + "tableUid INTEGER,"
                + "tableNo VARCHAR(128) DEFAULT NULL,"
                + "serviceItems VARCHAR(250) DEFAULT NULL,"
                + "syncDateTime TEXT,"
                + "updatedDateTime TEXT,"
                + "createdDateTime TEXT,"
                + "UNIQUE(uid, userId));";
        sqLiteDatabase.execSQL(createSql);

        sqLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `serviceBell_tableStatusUidIdx`"
                + " ON `serviceBell` (`tableStatusUid`);");

        return true;
    }

    /**
     * Returns true only when at least one row was deleted, so unknown uids give false; sync
     * ignores this result. The ids are written into the SQL text by joinIds, not bound as
     * arguments.
     */
    public boolean deleteByUids(List<Long> delUids) {
        final String inUids = DatabaseHelper.joinIds(delUids);
        int i = sqLiteDatabase.delete("serviceBell", "uid IN (" + inUids + ")", null);
        return i > 0;
    }

    /**
     * Matches on uid alone and returns the count of changed rows, which is 0 when the uid is not
     * stored.
     */
    public int update(ServiceBell serviceBell) {
        ContentValues cv = toContentValues(serviceBell);
        return sqLiteDatabase.update("serviceBell", cv, "uid=?", new String[]{serviceBell.getUid() + ""});
    }

    /**
     * Tries the update first and inserts only when no row has the uid. It returns false only when
     * that insert returns -1.
     */
    public boolean save(ServiceBell serviceBell) {
        int i = update(serviceBell);
        if (i > 0) {
            return true;
        }

        long insertId = insert(serviceBell);
        if (insertId <= -1) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Reads columns 1 to 9 by position and skips id at column 0, so the objects built here carry
     * no id. The order follows the CREATE TABLE statement, with updatedDateTime before
     * createdDateTime, and a null where returns every row.
     */
    public List<ServiceBell> query(String where, String[] args) {
        List<ServiceBell> list = new ArrayList<>();
        Cursor c = sqLiteDatabase.query("serviceBell", null, where, args, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int userId = c.getInt(1);
                    long uid = c.getLong(2);
                    long tableStatusUid = c.getLong(3);
                    long tableUid = c.getLong(4);
                    String tableNo = c.getString(5);
                    String serviceItems = c.getString(6);
                    String syncDateTime = c.getString(7);
                    String updatedDateTime = c.getString(8);
                    String createdDateTime = c.getString(9);

                    ServiceBell serviceBell = new ServiceBell();
                    serviceBell.setUserId(userId);
                    serviceBell.setUid(uid);
                    serviceBell.setTableStatusUid(tableStatusUid);
                    serviceBell.setTableUid(tableUid);
                    serviceBell.setTableNo(tableNo);
                    serviceBell.setServiceItems(serviceItems);
                    serviceBell.setSyncDateTime(syncDateTime);
                    serviceBell.setCreatedDateTime(createdDateTime);
                    serviceBell.setUpdatedDateTime(updatedDateTime);

                    list.add(serviceBell);

                    c.moveToNext();
                }
            }
            c.close();
        }

        return list;
    }

    public void clear() {
        sqLiteDatabase.delete("serviceBell", null, null);
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row.
     */
    public long insert(ServiceBell serviceBell) {
        ContentValues cv = toContentValues(serviceBell);
        return sqLiteDatabase.insert("serviceBell", null, cv);
    }


}
