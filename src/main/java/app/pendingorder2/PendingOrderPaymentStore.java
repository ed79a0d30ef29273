/*
 * Persists PendingOrderPayment records in a local SQLite table through one shared instance. That
 * instance takes its database handle from DatabaseHelper when it is built, and createTable takes
 * the handle again. Writes build ContentValues, then go through a plain insert, an update matched
 * on uid, or save, which tries the update and falls back to insert. Reads go through query, which
 * rebuilds objects from cursor rows, and queryByTableStatusUids narrows query to a set of table
 * statuses. createTable creates the table and its indexes when they are missing, so it belongs
 * before the other calls on a new database.
 */
package app.pendingorder2;

import android.content.ContentValues;

import app.db.DatabaseHelper;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.util.NumberUtil2;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PendingOrderPaymentStore {
    private static PendingOrderPaymentStore instance;
    /**
     * Captured when the singleton is built. createTable reassigns it, so every method afterwards
     * uses the handle DatabaseHelper returned at that point.
     */
    private SQLiteDatabase db = DatabaseHelper.getDatabase();

    private PendingOrderPaymentStore() {
    }

    /**
     * Maps every column except the autoincrement id. Amounts go through NumberUtil2.toDbString, and
     * query reads them back as doubles.
     */
    private ContentValues toContentValues(PendingOrderPayment item) {
        ContentValues cv = new ContentValues();
        cv.put("userId", item.getUserId());
        cv.put("uid", item.getUid());
        cv.put("pendingOrderUid", item.getPendingOrderUid());
        cv.put("payMethodCode", item.getPayMethodCode());
        cv.put("payMethod", item.getPayMethod());
        cv.put("payMethodCaption", item.getPayMethodCaption());
        cv.put("localOrderNo", item.getLocalOrderNo());
        cv.put("paymentId", item.getPaymentId());
        cv.put("extenalOrderNo", item.getExtenalOrderNo());
        cv.put("code", item.getCode());
        cv.put("otherDatas", item.getOtherDatas());
        cv.put("amount", NumberUtil2.toDbString(item.getAmount()));
        cv.put("changeAmount", NumberUtil2.toDbString(item.getChangeAmount()));
        cv.put("createdDateTime", item.getCreatedDateTime());
        cv.put("updatedDateTime", item.getUpdatedDateTime());
        cv.put("tableStatusUid", item.getTableStatusUid());
        cv.put("uidx", item.getUidx());
        return cv;
    }

    /**
     * Lazily builds the single instance. It is synchronized so two threads arriving together
     * cannot each construct one.
     */
    public synchronized static PendingOrderPaymentStore getInstance() {
        if (instance == null) {
            instance = new PendingOrderPaymentStore();
        }
        return instance;
    }

    /**
     * CREATE TABLE and CREATE INDEX use IF NOT EXISTS, so repeated calls keep existing rows, and
     * the result is true whenever no statement throws. UNIQUE(uid, userId) makes a second insert
     * of the same pair fail.
     */
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS pendingorderpayment ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT(11),"
                + "uid INTEGER,"
                + "pendingOrderUid bigint(20),"
                + "payMethodCode int(11),"
                + "payMethod varchar(50),"
                + "payMethodCaption varchar(50),"
                + "localOrderNo varchar(50) DEFAULT NULL,"
                + "paymentId varchar(50) DEFAULT NULL,"
                + "extenalOrderNo varchar(50) DEFAULT NULL,"
                + "code varchar(50) DEFAULT NULL,"
                + "otherDatas varchar(50) DEFAULT NULL,"
                + "amount DECIMAL NOT NULL,"
                + "changeAmount DECIMAL DEFAULT NULL,"
                + "createdDateTime TEXT,"
                + "updatedDateTime TEXT,"
                + "tableStatusUid bigint(20) DEFAULT 0,"
                + "uidx bigint(20) DEFAULT 0,"
                + "UNIQUE(uid, userId));");

        // Columns added in later schema versions
        DatabaseHelper.addColumn("pendingorderpayment", "tableStatusUid", "bigint(20)", "0");
        DatabaseHelper.addColumn("pendingorderpayment", "uidx", "bigint(20)", "0");
        // The pendingOrderUid index serves the delete in replaceByPendingOrderUid, and the
        // tableStatusUid index serves the IN filter in queryByTableStatusUids.
        db.execSQL("CREATE INDEX IF NOT EXISTS `pendingorderpayment_pendingOrderUidIdx`"
                + " ON `pendingorderpayment` (`pendingOrderUid`);");
        db.execSQL("CREATE INDEX IF NOT EXISTS `pendingorderpayment_tableStatusUidIdx`"
                + " ON `pendingorderpayment` (`tableStatusUid`);");
        return true;
    }

    /**
     * Deletes every payment of the order, then inserts the given list; an empty list just clears
     * the order's payments. No transaction is opened here, so when an insert fails, insertAll
     * returns false while the deleted rows stay deleted and the earlier inserts stay stored.
     */
    public boolean replaceByPendingOrderUid(long pendingOrderUid, List<PendingOrderPayment> items) {
        db.delete("pendingorderpayment",
                "pendingOrderUid=?", new String[]{pendingOrderUid + ""});

        return insertAll(items);
    }

    /**
     * Matches on uid alone, not on the (uid, userId) pair, and rewrites every mapped column, uid
     * included. It returns the number of rows changed, which is 0 when no row has that uid.
     */
    public int update(PendingOrderPayment item) {
        ContentValues cv = toContentValues(item);
        return db.update("pendingorderpayment", cv, "uid=?", new String[]{item.getUid() + ""});
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for example when the (uid,
     * userId) pair is already stored.
     */
    public long insert(PendingOrderPayment item) {
        ContentValues cv = toContentValues(item);
        return db.insert("pendingorderpayment", null, cv);
    }

    /**
     * Stops at the first failed insert and returns false, leaving the rows inserted before it in
     * place. An empty list returns true.
     */
    public boolean insertAll(List<PendingOrderPayment> items) {
        for (PendingOrderPayment item : items) {
            long insertId = insert(item);
            if (insertId <= -1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Upsert keyed on uid: an update that touches any row counts as success, and otherwise the
     * item is inserted. For example, when uid 42 is already stored, updateRowCount is 1 and the
     * method returns true without inserting.
     */
    public boolean save(PendingOrderPayment item) {
        int updateRowCount = update(item);
        if (updateRowCount > 0) {
            return true;
        }

        long insertId = insert(item);
        if (insertId <= -1) {
            return false;
        }

        return true;
    }

    /**
     * Follows the same stop-at-first-failure rule as insertAll, with save in place of insert.
     */
    public boolean saveAll(List<PendingOrderPayment> items) {
        for (PendingOrderPayment item : items) {
            if (!save(item)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads columns 0 to 15 by position, so it relies on the column order in the CREATE TABLE
     * statement. A null selection returns every row, and no match yields an empty list rather than
     * null.
     */
    public ArrayList<PendingOrderPayment> query(String selection, String[] selectionArgs) {
        ArrayList<PendingOrderPayment> items = new ArrayList<>();
        Cursor c = db.query("pendingorderpayment", null, selection, selectionArgs, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int id = c.getInt(0);
                    int userId = c.getInt(1);
                    long uid = c.getLong(2);
                    long pendingOrderUid = c.getLong(3);
                    int payMethodCode = c.getInt(4);
                    String payMethod = c.getString(5);
                    String payMethodCaption = c.getString(6);
                    String localOrderNo = c.getString(7);
                    String paymentId = c.getString(8);
                    String extenalOrderNo = c.getString(9);
                    String code = c.getString(10);
                    String otherDatas = c.getString(11);
                    BigDecimal amount = NumberUtil2.toBigDecimal(c.getDouble(12));
                    BigDecimal changeAmount = NumberUtil2.toBigDecimal(c.getDouble(13));
                    String createdDateTime = c.getString(14);
                    String updatedDateTime = c.getString(15);
                    // These two columns are looked up by name and read as 0 when the cursor does
                    // not contain them.
                    int tableStatusUidIdx = c.getColumnIndex("tableStatusUid");
                    long tableStatusUid = tableStatusUidIdx >= 0 ? c.getLong(tableStatusUidIdx) : 0;
                    int uidxIdx = c.getColumnIndex("uidx");
                    long uidx = uidxIdx >= 0 ? c.getLong(uidxIdx) : 0;

                    PendingOrderPayment item = new PendingOrderPayment();
                    item.setId(id);
                    item.setUserId(userId);
                    item.setUid(uid);
                    item.setPendingOrderUid(pendingOrderUid);
                    item.setPayMethodCode(payMethodCode);
                    item.setPayMethod(payMethod);
                    item.setPayMethodCaption(payMethodCaption);
                    item.setLocalOrderNo(localOrderNo);
                    item.setPaymentId(paymentId);
                    item.setExtenalOrderNo(extenalOrderNo);
                    item.setCode(code);
                    item.setOtherDatas(otherDatas);
                    item.setAmount(amount);
                    item.setChangeAmount(changeAmount);
                    item.setCreatedDateTime(createdDateTime);
                    item.setUpdatedDateTime(updatedDateTime);
                    item.setTableStatusUid(tableStatusUid);
                    item.setUidx(uidx);
                    items.add(item);

                    c.moveToNext();
                }
            }

            c.close();
        }

        return items;
    }

    /**
     * Returns an empty list at once for null or empty input, without querying. The ids are written
     * into the SQL text by DatabaseHelper.joinIds, so no selection arguments are bound.
     */
    public ArrayList<PendingOrderPayment> queryByTableStatusUids(java.util.List<Long> tableStatusUids) {
        if (tableStatusUids == null || tableStatusUids.isEmpty()) {
            return new ArrayList<>();
        }

        String inClause = DatabaseHelper.joinIds(tableStatusUids);
        return query("tableStatusUid IN (" + inClause + ")", null);
    }

    public void clear() {
        db.delete("pendingorderpayment", null, null);
    }

    /**
     * Passes the clause straight to SQLite, so a null whereClause deletes every row, just as clear
     * does.
     */
    public void delete(String whereClause, String[] whereArgs) {
        db.delete("pendingorderpayment", whereClause, whereArgs);
    }

}
