/*
 * Creates the selfServiceSetting table and reads its rows into SyncSelfServiceSetting objects.
 * Each row is keyed by uid, and querySelfServiceSettings maps the nine columns by position, so the
 * order in createTable must match the reads.
 */
package app.db;

import cn.leapad.valririo.sync.entity.SyncSelfServiceSetting;
import cn.valririo.www.util.NumberUtil2;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SelfServiceSettingDao{
    private SQLiteDatabase db;

    /**
     * Built on first call; the constructor takes the database handle.
     */
    public static SelfServiceSettingDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceSettingDao();

        }
        return instance;
    }

    private static SelfServiceSettingDao instance;

    private SelfServiceSettingDao() {
        db = DatabaseHelper.getDatabase();
    }

    /**
     * uid as INTEGER PRIMARY KEY is the rowid, so each uid holds at most one settings row.
     */
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS selfServiceSetting("
                + "uid INTEGER PRIMARY KEY,"
                + "serviceMode INT,"
                + "orderMode INT,"
                + "payMode INT,"
                + "seatsPrice DECIMAL(10,5),"
                + "payMethodOptionJson TEXT,"
                + "originOrderNumber INT,"
                + "autoClearAndCashier SMALLINT(2),"
                + "autoCashierAndPrint SMALLINT(2)"
                + ");");
        return true;
    }

    /**
     * Returns rows matching the selection in the order the query yields them; an empty result
     * gives an empty list.
     */
    public ArrayList<SyncSelfServiceSetting> querySelfServiceSettings(String selection, String[] selectionArgs) {
        ArrayList<SyncSelfServiceSetting> results = new ArrayList<>();
        SyncSelfServiceSetting result;
        Cursor cursor = db.query("selfServiceSetting"
                , null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(0);
                    // The three modes are read as shorts, and the two flags in columns 7 and 8 as
                    // ints.
                    short serviceMode = cursor.getShort(1);
                    short orderMode = cursor.getShort(2);
                    short payMode = cursor.getShort(3);
                    // seatsPrice goes through NumberUtil2.toBigDecimal rather than the BigDecimal
                    // constructor.
                    BigDecimal seatsPrice = NumberUtil2.toBigDecimal(cursor.getString(4));
                    String payMethodOptionJson = cursor.getString(5);
                    int originOrderNumber = cursor.getInt(6);
                    int autoClearAndCashier =cursor.getInt(7);
                    int autoCashierAndPrint=cursor.getInt(8);
                    result = new SyncSelfServiceSetting();
                    result.setUid(uid);
                    result.setServiceMode(serviceMode);
                    result.setOrderMode(orderMode);
                    result.setPayMode(payMode);
                    result.setSeatsPrice(seatsPrice);
                    result.setPayMethodOptionJson(payMethodOptionJson);
                    result.setOriginOrderNumber(originOrderNumber);
                    result.setAutoClearAndCashier(autoClearAndCashier);
                    result.setAutoCashierAndPrint(autoCashierAndPrint);
                    results.add(result);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return results;
    }
}
