/*
 * Reads stored UnionPay payment results from table unionPayResult and builds one UnionPayResult
 * per row. Every read goes through db(), which creates the table on its first call in the process
 * and afterwards only returns the helper's database.
 */
package app.db;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.UnionPayResult;

/** The UnionPay terminal's answers to the ticket payments it took (table unionPayResult). */
public class UnionPayResultDao {

    private static final String TABLE = "unionPayResult";

    /**
     * Set after the first CREATE, so later calls skip it.
     */
    private static boolean created;

    private static SQLiteDatabase db() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (!created) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "userId INTEGER,ticketUid TEXT,traceNo TEXT,referenceNo TEXT,amount TEXT,payDatetime TEXT)");
            created = true;
        }
        return db;
    }

    /**
     * The selection and its args form the WHERE clause, and a null selection returns every row. id
     * DESC puts the newest rows first. The amount text becomes a BigDecimal through NumberUtil2,
     * and id and userId are left out of the result.
     */
    public static synchronized List<UnionPayResult> queryByCondition(String selection, String[] selectionArgs) {
        List<UnionPayResult> results = new ArrayList<>();
        Cursor cursor = db().query(TABLE, null, selection, selectionArgs, null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                results.add(new UnionPayResult(
                        cursor.getString(cursor.getColumnIndex("ticketUid")),
                        cursor.getString(cursor.getColumnIndex("traceNo")),
                        cursor.getString(cursor.getColumnIndex("referenceNo")),
                        NumberUtil2.toBigDecimal(cursor.getString(cursor.getColumnIndex("amount"))),
                        cursor.getString(cursor.getColumnIndex("payDatetime"))));
            }
        } finally {
            cursor.close();
        }
        return results;
    }
}
