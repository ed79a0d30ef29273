/*
 * Creates the caseproductitemext table and reads its rows back as SyncCaseProductItemExt objects.
 * The constructor and createTable both fetch the handle from DatabaseHelper, and queryItems runs
 * the caller's where clause and arguments against it, mapping each row by column position.
 */
package app.db;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncCaseProductItemExt;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CaseProductItemExtTable {

    /**
     * Replaced by createTable, so after that call queries use the handle DatabaseHelper gave at
     * that moment rather than the one taken at construction.
     */
    private SQLiteDatabase database;
    private static CaseProductItemExtTable instance = null;

    private CaseProductItemExtTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized CaseProductItemExtTable getInstance() {
        if (instance == null) {
            instance = new CaseProductItemExtTable();
        }
        return instance;
    }

    /**
     * 创建表
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS caseproductitemext (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid INTEGER," +
                "caseProductItemUid INTEGER," +
                "substituteProductUid INTEGER," +
                "substituteProductUnitUid INTEGER," +
                "substituteProductQuantity decimal(10,5)," +
                "sortValue INTEGER," +
                "UNIQUE(" + "uid" + ")" + ");");
        return true;
    }

    public ArrayList<SyncCaseProductItemExt> queryItems(String where, String[] args) {
        ArrayList<SyncCaseProductItemExt> result = new ArrayList<>();
        // A null column list returns all eight columns in CREATE order; the reads below skip id at
        // 0 and userId at 1, so setUserId is not called on the results.
        Cursor cursor = database.query("caseproductitemext", null, where, args, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(2);
                    long caseProductItemUid = cursor.getLong(3);
                    long substituteProductUid = cursor.getLong(4);
                    long substituteProductUnitUid = cursor.getLong(5);
                    // The decimal(10,5) column is read as text and parsed by the BigDecimal string
                    // constructor, which keeps the digits exactly as written, e.g. text "2.5"
                    // gives 2.5 with scale 1 and no trip through double; the constructor throws on
                    // null text, so each row needs a quantity.
                    BigDecimal substituteProductQuantity = new BigDecimal(cursor.getString(6));
                    int sortValue = cursor.getInt(7);

                    SyncCaseProductItemExt syncCaseProductItemExt = new SyncCaseProductItemExt();
                    syncCaseProductItemExt.setUid(uid);
                    syncCaseProductItemExt.setCaseProductItemUid(caseProductItemUid);
                    syncCaseProductItemExt.setSubstituteProductUid(substituteProductUid);
                    syncCaseProductItemExt.setSubstituteProductUnitUid(substituteProductUnitUid);
                    syncCaseProductItemExt.setSubstituteProductQuantity(substituteProductQuantity);
                    syncCaseProductItemExt.setSortValue(sortValue);

                    result.add(syncCaseProductItemExt);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        return result;
    }

}
