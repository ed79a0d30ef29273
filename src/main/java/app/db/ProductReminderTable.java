/*
 * Stores product reminders in the productreminder table and maps rows back into
 * SyncProductReminder objects. queryReminders takes a caller WHERE clause, while
 * findReminderByProductUid builds its own query that also follows links in the
 * productreminderproduct table. Both go through parseReminders, which reads columns by position
 * and closes the cursor. The singleton gets the database from DatabaseHelper when it is
 * constructed, and createTable fetches it again.
 */
package app.db;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncProductReminder;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProductReminderTable {

    private static ProductReminderTable instance;
    private SQLiteDatabase database;

    /**
     * 创建表
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String createTable = "CREATE TABLE IF NOT EXISTS productreminder ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid BIGINT(19) NOT NULL,"
                + "productUid INTEGER,"
                + "cycleDays INTEGER,"
                + "smsNotice INTEGER default 0,"
                + "smsContent TEXT,"
                + "wxNotice INTEGER default 0,"
                + "wxContent TEXT,"
                + "datetime TEXT,"
                + "enable INTEGER,"
                + "doubleCycleWithQuantity TINYINT(2),"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(createTable);
        return true;
    }

    // 单例模式
    private ProductReminderTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized ProductReminderTable getInstance() {
        if (instance == null) {
            instance = new ProductReminderTable();
        }
        return instance;
    }

    /**
     * Positions 0 to 11 follow the CREATE TABLE column order, which both callers get because they
     * select all columns. A null cursor gives an empty list.
     */
    private List<SyncProductReminder> parseReminders(Cursor cursor) {
        List<SyncProductReminder> result = new ArrayList<SyncProductReminder>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long productUid = cursor.getLong(3);
                    int cycleDays = cursor.getInt(4);
                    int smsNotice = cursor.getInt(5);
                    String smsContent = cursor.getString(6);
                    int wxNotice = cursor.getInt(7);
                    String wxContent = cursor.getString(8);
                    String remindDatetime = cursor.getString(9);
                    int enable = cursor.getInt(10);
                    // doubleCycleWithQuantity stays null when the column is NULL, so a missing
                    // value is kept apart from 0.
                    Integer doubleCycleWithQuantity = null;
                    if (!cursor.isNull(11)) {
                        doubleCycleWithQuantity = cursor.getInt(11);
                    }

                    SyncProductReminder reminder = new SyncProductReminder();
                    reminder.setId(id);
                    reminder.setUserId(userId);
                    reminder.setUid(uid);
                    reminder.setProductUid(productUid);
                    reminder.setCycleDays(cycleDays);
                    reminder.setSmsNotice(smsNotice);
                    reminder.setSmsContent(smsContent);
                    reminder.setWxNotice(wxNotice);
                    reminder.setWxContent(wxContent);
                    // The stored datetime text is turned into a date value with
                    // DateUtil.parseDateTime before it is set.
                    reminder.setDatetime(DateUtil.parseDateTime(remindDatetime));
                    reminder.setEnable(enable);
                    reminder.setDoubleCycleWithQuantity(doubleCycleWithQuantity);
                    result.add(reminder);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }

    public List<SyncProductReminder> queryReminders(String where, String[] whereArgs) {
        Cursor crs = database.query("productreminder", null, where, whereArgs, null, null, null);
        return parseReminders(crs);
    }

    /**
     * Returns the first parsed row, or null when nothing matches. Example: productUid 42 selects
     * reminders whose productUid is 42, plus those whose uid is listed as productReminderUid in a
     * productreminderproduct row with productUid 42.
     */
    public SyncProductReminder findReminderByProductUid(long productUid) {
        // 商品自身的提醒，或通过 productreminderproduct 关联到该商品的提醒
        String sql = "SELECT * from productreminder"
                + " WHERE `productUid`= " + productUid
                + " OR uid IN (SELECT productReminderUid FROM productreminderproduct WHERE `productUid`=" + productUid + ")";
        // productUid is a long, so it is concatenated as a plain number and no bind arguments are
        // passed.
        Cursor crs = database.rawQuery(sql, null);
        List<SyncProductReminder> reminders = parseReminders(crs);
        if (CollectionUtil.isNotEmpty(reminders)) {
            return reminders.get(0);
        } else {
            return null;
        }
    }
}
