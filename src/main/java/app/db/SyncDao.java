/*
 * Stores pending-receipt sync records in the local sync table. Each record links a sender, a
 * receiver and a stock flow. Writes take an SdkSync and flatten its two SdkUser objects into id,
 * account and company columns. Reads rebuild those users from the same columns, give them a fixed
 * created datetime, and pass null for the payload. Listing methods order rows by datetime, newest
 * first, and searchSyncs also joins product_ck to filter by product text. Inserts and updates are
 * synchronized on the shared instance.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.util.CursorUtil;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkUser;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SyncDao {
    /**
     * volatile works with the double-checked locking in getInstance, so a thread that sees a
     * non-null instance also sees it fully constructed.
     */
    private static volatile SyncDao instance;
    private SQLiteDatabase db;

    private SyncDao() {
        db = DatabaseHelper.getDatabase();
    }

    public static SyncDao getInstance() {
        if (instance == null) {
            synchronized (SyncDao.class) {
                if (instance == null) {
                    instance = new SyncDao();
                }
            }
        }
        return instance;
    }

    public boolean createTable() {
        //数据库操作
        db = DatabaseHelper.getDatabase();
        // syncTypeNumber, confirmed and hasSent default to 0 when an insert leaves them out. uid
        // is unique, and it is the key that updateSync and deleteSync match on.
        String sql = "CREATE TABLE IF NOT EXISTS sync (id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,stockFlowId INTEGER,fromUserId INTEGER,toUserId INTEGER,syncTypeNumber INTEGER DEFAULT 0,json TEXT,datetime TEXT,remarks TEXT,confirmed INTEGER DEFAULT 0,hasSent INTEGER DEFAULT 0,fromUser TEXT,toUser TEXT,fromUserCompany TEXT,toUserCompany TEXT,UNIQUE(uid));";

        //执行创建表
        db.execSQL(sql);

        return true;
    }

    /**
     * 更新待收货单据
     */
    public synchronized void updateSync(SdkSync sdkSync) {
        SdkUser fromSdkUser = sdkSync.getFromSdkUser();
        SdkUser toSdkUser = sdkSync.getToSdkUser();

        ContentValues cv = new ContentValues();
        cv.put("id", sdkSync.getId());
        cv.put("uid", sdkSync.getUid());
        cv.put("stockFlowId", sdkSync.getStockFlowId());
        cv.put("fromUserId", fromSdkUser.getId());
        cv.put("toUserId", toSdkUser.getId());
        cv.put("syncTypeNumber", sdkSync.getSyncTypeNumber());
        cv.put("json", sdkSync.getJson());
        cv.put("datetime", sdkSync.getDatetime());
        cv.put("remarks", sdkSync.getRemarks());
        cv.put("confirmed", sdkSync.getConfirmed());
        cv.put("hasSent", sdkSync.getHasSent());
        cv.put("fromUser", fromSdkUser.getAccount());
        cv.put("toUser", toSdkUser.getAccount());
        cv.put("fromUserCompany", fromSdkUser.getCompany());
        cv.put("toUserCompany", toSdkUser.getCompany());
        db.update("sync", cv, "uid=?", new String[]{sdkSync.getUid() + ""});
    }

    /**
     * 统计待收货单据
     */
    public int countSync(String selection, String[] selectionArgs) {
        // Requests only id and returns the number of matching rows, or 0 for a null cursor. The
        // cursor is closed before returning.
        Cursor cursor = db.query("sync", new String[]{"id"}, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0;
    }

    /**
     * 新增待收货实体
     */
    public synchronized void insertSync(SdkSync sdkSync) {
        SdkUser fromSdkUser = sdkSync.getFromSdkUser();
        SdkUser toSdkUser = sdkSync.getToSdkUser();

        ContentValues cv = new ContentValues();
        cv.put("id", sdkSync.getId());
        cv.put("uid", sdkSync.getUid());
        cv.put("stockFlowId", sdkSync.getStockFlowId());
        cv.put("toUserId", toSdkUser.getId());

        cv.put("syncTypeNumber", sdkSync.getSyncTypeNumber());
        cv.put("json", sdkSync.getJson());
        cv.put("datetime", sdkSync.getDatetime());
        cv.put("remarks", sdkSync.getRemarks());
        cv.put("confirmed", sdkSync.getConfirmed());
        cv.put("hasSent", sdkSync.getHasSent());
        cv.put("toUser", toSdkUser.getAccount());
        cv.put("toUserCompany", toSdkUser.getCompany());

        if (fromSdkUser != null) {
            cv.put("fromUserId", fromSdkUser.getId());
            cv.put("fromUser", fromSdkUser.getAccount());
            cv.put("fromUserCompany", fromSdkUser.getCompany());
        }

        db.insert("sync", null, cv);
    }

    /**
     * 查询所有待收货单据
     */
    public List<SdkSync> querySyncs(String selection, String[] selectionArgs) {
        List<SdkSync> syncs = new LinkedList<>();
        // json is not among the selected columns, and each SdkSync below is built with null in the
        // payload position.
        String[] columns = new String[]{"id", "uid", "stockFlowId", "fromUserId", "toUserId", "syncTypeNumber", "1", "datetime",
                "remarks", "confirmed", "hasSent", "fromUser", "toUser", "fromUserCompany", "toUserCompany"};
        // Rows come back ordered by datetime descending. A null selection returns every row.
        Cursor cursor = db.query("sync", columns, selection, selectionArgs, null, null, "datetime DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // CursorUtil looks values up by column name, so the order of the columns array
                    // does not matter to these reads.
                    long id = CursorUtil.getLong(cursor, "id");
                    long uid = CursorUtil.getLong(cursor, "uid");
                    long stockFlowId = CursorUtil.getLong(cursor, "stockFlowId");
                    long fromUserId = CursorUtil.getLong(cursor, "fromUserId");
                    long toUserId = CursorUtil.getLong(cursor, "toUserId");
                    int syncTypeNumber = CursorUtil.getInt(cursor, "syncTypeNumber");
                    String datetime = CursorUtil.getString(cursor, "datetime");
                    String remarks = CursorUtil.getString(cursor, "remarks");
                    int confirmed = CursorUtil.getInt(cursor, "confirmed");
                    int hasSent = CursorUtil.getInt(cursor, "hasSent");
                    String fromUserAccount = CursorUtil.getString(cursor, "fromUser");
                    String toUserAccount = CursorUtil.getString(cursor, "toUser");
                    String fromUserCompany = CursorUtil.getString(cursor, "fromUserCompany");
                    String toUserCompany = CursorUtil.getString(cursor, "toUserCompany");

                    SdkUser fromSdkUser = new SdkUser(fromUserId);
                    fromSdkUser.setAccount(fromUserAccount);
                    fromSdkUser.setCompany(fromUserCompany);
                    // No creation time is stored for either user, so both rebuilt users get the
                    // fixed value 1970-01-01 00:00:00.
                    String unixDate = "1970-01-01 00:00:00";
                    fromSdkUser.setCreatedDatetime(unixDate);

                    SdkUser toSdkUser = new SdkUser(toUserId);
                    toSdkUser.setCreatedDatetime(unixDate);
                    toSdkUser.setAccount(toUserAccount);
                    toSdkUser.setCompany(toUserCompany);

                    SdkSync sdkSync = new SdkSync(id, uid, stockFlowId, fromSdkUser, toSdkUser, syncTypeNumber, null, remarks, datetime, confirmed, hasSent);

                    syncs.add(sdkSync);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return syncs;
    }

    /**
     * 查询所有待收货单据
     */
    public List<SdkSync> searchSyncs(String selection, String searchTxt) {
        // selection is joined to the search clause as plain text, and no arguments are bound, so
        // it must be a complete, non-null condition. With empty search text, selection alone
        // filters the rows.
        List<SdkSync> syncs = new LinkedList<>();
        // The sync. prefix makes each name resolve to the sync table once product_ck is joined.
        String[] columns = new String[]{"sync.id", "sync.uid", "sync.stockFlowId", "sync.fromUserId", "sync.toUserId", "sync.syncTypeNumber",
                "sync.datetime", "sync.remarks", "sync.confirmed", "sync.hasSent", "sync.fromUser", "sync.toUser", "sync.fromUserCompany", "sync.toUserCompany"};

        String whereStr = "";
        if (!TextUtils.isEmpty(searchTxt)) {
            // 转义单引号
            String escapedTxt = searchTxt.replace("'", "''");
            // 产品
            whereStr += " AND (product_ck.name LIKE '%" + escapedTxt + "%' OR product_ck.barcode LIKE '%" + escapedTxt + "%'"
                    + " OR product_ck.stockFlowOrderNo LIKE '%" + escapedTxt + "%')";
        }

        // The LEFT JOIN keeps syncs that have no products, but once search text is given those
        // rows fail the LIKE tests and drop out. Grouping by sync.uid turns the
        // one-row-per-product join back into one row per sync, newest first.
        Cursor cursor = db.query("sync LEFT JOIN product_ck ON sync.uid=product_ck.syncUid", columns, selection + (TextUtils.isEmpty(whereStr) ? "" : whereStr), new String[0], "sync.uid", null, "sync.datetime DESC", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long id = CursorUtil.getLong(cursor, "id");
                    long uid = CursorUtil.getLong(cursor, "uid");
                    long stockFlowId = CursorUtil.getLong(cursor, "stockFlowId");
                    long fromUserId = CursorUtil.getLong(cursor, "fromUserId");
                    long toUserId = CursorUtil.getLong(cursor, "toUserId");
                    int syncTypeNumber = CursorUtil.getInt(cursor, "syncTypeNumber");
                    String datetime = CursorUtil.getString(cursor, "datetime");
                    String remarks = CursorUtil.getString(cursor, "remarks");
                    int confirmed = CursorUtil.getInt(cursor, "confirmed");
                    int hasSent = CursorUtil.getInt(cursor, "hasSent");
                    String fromUserAccount = CursorUtil.getString(cursor, "fromUser");
                    String toUserAccount = CursorUtil.getString(cursor, "toUser");
                    String fromUserCompany = CursorUtil.getString(cursor, "fromUserCompany");
                    String toUserCompany = CursorUtil.getString(cursor, "toUserCompany");

                    SdkUser fromSdkUser = new SdkUser(fromUserId);
                    fromSdkUser.setAccount(fromUserAccount);
                    fromSdkUser.setCompany(fromUserCompany);
                    String unixDate = "1970-01-01 00:00:00";
                    fromSdkUser.setCreatedDatetime(unixDate);

                    SdkUser toSdkUser = new SdkUser(toUserId);
                    toSdkUser.setCreatedDatetime(unixDate);
                    toSdkUser.setAccount(toUserAccount);
                    toSdkUser.setCompany(toUserCompany);

                    SdkSync sdkSync = new SdkSync(id, uid, stockFlowId, fromSdkUser, toSdkUser, syncTypeNumber, null, remarks, datetime, confirmed, hasSent);

                    syncs.add(sdkSync);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return syncs;
    }

    /**
     * 查询所有待收货单据的UIDS
     */
    public List<Long> queryUids(String selection, String[] selectionArgs) {
        // Uses the same filter and the same newest-first order as querySyncs, but reads only uid,
        // at position 0 because it is the only column.
        List<Long> uids = new ArrayList<>();
        String[] columns = new String[]{"uid"};
        Cursor cursor = db.query("sync", columns, selection, selectionArgs, null, null, "datetime DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(0);
                    uids.add(uid);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return uids;
    }

    /**
     * 根据UID删除待收货单据
     */
    public void deleteSync(long uid) {
        // Deletes the row with this uid. Nothing happens when no row matches.
        db.delete("sync", "uid=?", new String[]{uid + ""});
    }
}
