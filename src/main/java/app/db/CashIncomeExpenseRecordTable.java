/*
 * Stores cash income and expense records in a SQLite table, reads them back and totals their
 * amounts. Every method uses the shared database handle held by the single lazily created
 * instance. createTable re-reads that handle and must run before the other methods can touch the
 * table. Amounts go in as text via NumberUtil2.toDbString and come back as BigDecimal. Totals are
 * computed in Java from the text column, not in SQL.
 */
package app.db;

import android.content.ContentValues;

import cn.valririo.www.vo.CashIncomeExpenseRecord;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import logging.AppLog;
import cn.valririo.www.util.NumberUtil2;

public class CashIncomeExpenseRecordTable {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static CashIncomeExpenseRecordTable instance;

    /**
     * Taken from DatabaseHelper in the constructor and replaced again by createTable.
     */
    private SQLiteDatabase database;

    private CashIncomeExpenseRecordTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static CashIncomeExpenseRecordTable getInstance() {
        if (instance == null) {
            instance = new CashIncomeExpenseRecordTable();
        }

        return instance;
    }
    public boolean createTable() {
        // Fetches the handle again, so statements after this call run on the database
        // DatabaseHelper returns at that moment.
        database = DatabaseHelper.getDatabase();
        // queryRecords reads columns by position (1 = cashierUid through 6 = typeUid), so this
        // column order must not change. Amount is TEXT so decimal digits survive the round trip.
        String sql = "CREATE TABLE IF NOT EXISTS cashIncomeExpenseRecord" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "cashierUid INTEGER," +
                "amount TEXT," +
                "payMethodCode INTEGER," +
                "datetime TEXT," +
                "remark TEXT," +
                "typeUid INTEGER);";

        database.execSQL(sql);
        return true;
    }

    public synchronized void deleteByCashier(long cashierUid) {
        // Runs a query first; when no row belongs to the cashier the method returns without
        // issuing a delete.
        List<CashIncomeExpenseRecord> cashIncomeExpenseRecords = queryRecords("cashierUid=?", new String[]{cashierUid + ""});
        if (cashIncomeExpenseRecords.size() == 0) {
            return;
        }

        String table = "cashIncomeExpenseRecord";
        String where = "cashierUid=?";
        String[] whereArgs = new String[]{cashierUid + ""};
        database.delete(table, where, whereArgs);
    }

    /**
     * Immutable result of a summation: the sum of the parsed amounts and the number of rows the
     * query matched.
     */
    public static class AmountSummary {
        public final BigDecimal total;
        public final int count;
        public AmountSummary(BigDecimal total, int count) {
            this.total = total;
            this.count = count;
        }
    }

    /**
     * Walks only the amount column of the matching rows and adds each value parsed as BigDecimal.
     * A value that fails to parse is logged and left out of the total but still counted. For
     * example, rows "10.50", "abc" and "2" give total 12.50 and count 3.
     */
    private AmountSummary sumAmounts(String selection, String[] selectionArgs) {
        BigDecimal total = BigDecimal.ZERO;
        int count = 0;
        
        String[] columns = new String[]{"amount"};
        Cursor cursor = database.query("cashIncomeExpenseRecord", columns, selection, selectionArgs, null, null, null);
        
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String amountStr = cursor.getString(0);
                    try {
                        BigDecimal amount = new BigDecimal(amountStr);
                        total = total.add(amount);
                    } catch (NumberFormatException e) {
                        AppLog.logTagged("TableCashIncomeExpensesRecord", "Invalid amount format: " + amountStr);
                    }
                } while (cursor.moveToNext());
                // Taken from the cursor after the loop. With no matching rows the method skips
                // this block, so count stays 0 and total stays zero.
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return new AmountSummary(total, count);
    }

    /**
     * A null selection matches every row in the table.
     */
    public synchronized AmountSummary sumAll() {
        return sumAmounts(null, null);
    }

    /**
     * The code is bound as a string argument, so 3 becomes "3" in the "payMethodCode = ?" clause.
     */
    public synchronized AmountSummary sumByPayMethod(int payMethodCode) {
        String selection = "payMethodCode = ?";
        String[] selectionArgs = new String[]{String.valueOf(payMethodCode)};
        return sumAmounts(selection, selectionArgs);
    }

    /**
     * No id is put, so SQLite assigns the next autoincrement value. Synchronized on the instance
     * like the sum and delete methods.
     */
    public synchronized void insertRecord(CashIncomeExpenseRecord cashIncomeExpenseRecord) {
        ContentValues cv = new ContentValues();
        cv.put("cashierUid", cashIncomeExpenseRecord.getCashierUid());
        AppLog.logTagged("chl", ">>>>>" + NumberUtil2.toDbString(cashIncomeExpenseRecord.getAmount()));
        cv.put("amount", NumberUtil2.toDbString(cashIncomeExpenseRecord.getAmount()));
        cv.put("payMethodCode", cashIncomeExpenseRecord.getPayMethodCode());
        cv.put("datetime", cashIncomeExpenseRecord.getDatetime());
        cv.put("remark", cashIncomeExpenseRecord.getRemark());
        cv.put("typeUid", cashIncomeExpenseRecord.getTypeUid());
        database.insert("cashIncomeExpenseRecord", null, cv);
    }



    /**
     * Null columns selects every column in table order, which is why the reads below start at
     * index 1 and skip id. Returns an empty list when nothing matches.
     */
    public List<CashIncomeExpenseRecord> queryRecords(String selection, String[] selectionArgs) {
        List<CashIncomeExpenseRecord> cashIncomeExpenseRecords = new LinkedList<>();

        String table = "cashIncomeExpenseRecord";
        String[] columns = null;
        String orderBy = null;
        Cursor cursor = database.query(table, columns, selection,
                selectionArgs, null, null,
                orderBy);
        if (cursor != null) {
            try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long cashierUid = cursor.getLong(1);
                    // Unlike sumAmounts, a stored amount that is not a number makes this
                    // constructor throw, and the whole query fails.
                    BigDecimal amount = new BigDecimal(cursor.getString(2));
                    int payMethodCode = cursor.getInt(3);
                    String datetime = cursor.getString(4);
                    String remark = cursor.getString(5);
                    long typeUid = cursor.getLong(6);

                    cashIncomeExpenseRecords.add(new CashIncomeExpenseRecord(cashierUid, amount, payMethodCode, datetime, remark, typeUid));
                    cursor.moveToNext();
                }
            }
            } finally {
                // Runs even when reading a row throws, so the cursor is released in every case.
                cursor.close();
            }
        }
        return cashIncomeExpenseRecords;
    }


}
