/*
 * Keeps charge-rule gift items in the chargeRuleGiftItem table. createTable defines the schema,
 * and query runs a filtered select over all columns and hands the cursor to parseCursor, which
 * turns each row into a SyncChargeRuleGiftItem. The class is a lazily built singleton whose db
 * handle comes from DatabaseHelper, and createTable fetches that handle again. parseCursor depends
 * on the column order set in createTable.
 */
package app.db;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncChargeRuleGiftItem;

import cn.valririo.www.util.CursorUtil;
import cn.valririo.www.util.NumberUtil2;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 表数据操作类
 *
 * @see DatabaseHelper
 */
public class ChargeRuleGiftItemDao {
    /**
     * Single shared instance, created on the first getInstance call; the synchronized getInstance
     * guards its creation.
     */
    private static ChargeRuleGiftItemDao instance;

    /**
     * Handle taken from DatabaseHelper when the instance is constructed, and replaced on each
     * createTable call.
     */
    private SQLiteDatabase db;

    private ChargeRuleGiftItemDao() {
        db = DatabaseHelper.getDatabase();
    }

    public static synchronized ChargeRuleGiftItemDao getInstance() {
        if (instance == null) {
            instance = new ChargeRuleGiftItemDao();
        }

        return instance;
    }

    public boolean createTable() {
        // Re-reads the handle, so the table is created on the database DatabaseHelper currently
        // returns and later queries run against that same database.
        db = DatabaseHelper.getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS chargeRuleGiftItem ");
        sql.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("userId INTEGER,");
        sql.append("uid INTEGER,");
        sql.append("chargeRuleUid INTEGER,");
        sql.append("giftAmount DECIMAL(10,2),");
        sql.append("giftPoint DECIMAL(10,2),");
        sql.append("giftCouponUid INTEGER,");
        sql.append("giftType INT(2),");
        sql.append("rewardType INTEGER,");
        sql.append("rewardCycle INTEGER,");
        sql.append("rewardTimes INTEGER,");
        sql.append("giftShoppingCardRuleUid INTEGER,");
        sql.append("giftPassProductUid INTEGER,");
        sql.append("giftAmountRate DECIMAL(10,2),");
        sql.append("giftPointRate DECIMAL(10,2),");
        // uid is unique, so SQLite rejects a second row with the same uid; id stays an internal
        // autoincrement key that parseCursor does not read.
        sql.append("UNIQUE(uid));");

        db.execSQL(sql.toString());

        return true;
    }

    public List<SyncChargeRuleGiftItem> query(String selection, String[] selectionArgs) {
        // A null projection selects every column in table order, which the positional reads in
        // parseCursor rely on.
        Cursor c = db.query("chargeRuleGiftItem", null, selection, selectionArgs, null, null, null);

        return parseCursor(c);
    }

    /**
     * Reads each row of c into a SyncChargeRuleGiftItem and closes the cursor when done; a null or
     * empty cursor yields an empty list. Columns 1 to 12 are read by index, so they must keep the
     * order given in createTable (index 0 is id and is skipped), while the two rate columns are
     * looked up by name.
     */
    public List<SyncChargeRuleGiftItem> parseCursor(Cursor c) {
        List<SyncChargeRuleGiftItem> list = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int userId = c.getInt(1);
                    long uid = c.getLong(2);
                    long chargeRuleUid = c.getLong(3);
                    // Decimal columns are read as text and converted by NumberUtil2 into
                    // BigDecimal values.
                    BigDecimal giftAmount = NumberUtil2.toBigDecimal(c.getString(4));
                    BigDecimal giftPoint = NumberUtil2.toBigDecimal(c.getString(5));
                    long giftCouponUid = c.getLong(6);
                    int giftType = c.getInt(7);
                    int rewardType = c.getInt(8);
                    int rewardCycle = c.getInt(9);
                    int rewardTimes = c.getInt(10);
                    long giftShoppingCardRuleUid = c.getLong(11);
                    long giftPassProductUid = c.getLong(12);
                    // Looked up by column name, so these two values do not depend on where the
                    // columns sit in the table.
                    BigDecimal giftAmountRate = CursorUtil.getBigDecimal(c, "giftAmountRate");
                    BigDecimal giftPointRate = CursorUtil.getBigDecimal(c, "giftPointRate");

                    SyncChargeRuleGiftItem syncChargeRuleGiftItem = new SyncChargeRuleGiftItem();
                    syncChargeRuleGiftItem.setUserId(userId);
                    syncChargeRuleGiftItem.setUid(uid);
                    syncChargeRuleGiftItem.setChargeRuleUid(chargeRuleUid);
                    syncChargeRuleGiftItem.setGiftAmount(giftAmount);
                    syncChargeRuleGiftItem.setGiftPoint(giftPoint);
                    syncChargeRuleGiftItem.setGiftCouponUid(giftCouponUid);
                    syncChargeRuleGiftItem.setGiftType(giftType);
                    syncChargeRuleGiftItem.setRewardType(rewardType);
                    syncChargeRuleGiftItem.setRewardCycle(rewardCycle);
                    syncChargeRuleGiftItem.setRewardTimes(rewardTimes);
                    syncChargeRuleGiftItem.setGiftShoppingCardRuleUid(giftShoppingCardRuleUid);
                    syncChargeRuleGiftItem.setGiftPassProductUid(giftPassProductUid);
                    syncChargeRuleGiftItem.setGiftAmountRate(giftAmountRate);
                    syncChargeRuleGiftItem.setGiftPointRate(giftPointRate);

                    list.add(syncChargeRuleGiftItem);

                    // Advancing here is what eventually makes isAfterLast true and ends the loop
                    // after the last row.
                    c.moveToNext();
                }
            }

            c.close();
        }
        return list;
    }
}
