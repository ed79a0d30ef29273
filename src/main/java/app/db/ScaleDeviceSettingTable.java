/*
 * Persists settings for scale devices keyed by uid. Each row holds ip, port, name, manufacturer,
 * type, categories, remark, the last hot-key and PLU transfer times and an auto-transfer flag.
 * save looks the uid up through query and sends the object to insert or update. Those two methods
 * build the same full set of values and log the database result. query maps rows back by column
 * position, and delete removes a row by uid. The class keeps its own handle, taken when the
 * instance is built and refreshed by createTable.
 */
package app.db;

import android.content.ContentValues;

import cn.valririo.www.mo.ScaleDeviceSetting;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ScaleDeviceSettingTable {

    private static ScaleDeviceSettingTable instance;

    private SQLiteDatabase database;

    private ScaleDeviceSettingTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static ScaleDeviceSettingTable getInstance() {
        if (instance == null) {
            instance = new ScaleDeviceSettingTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Here uid is the INTEGER PRIMARY KEY and there is no separate id column, so uid sits at
        // column 0. The indexes in query depend on this.
        database.execSQL("CREATE TABLE IF NOT EXISTS scaleDeviceSetting (uid INTEGER PRIMARY KEY,"
                + "ip VARCHAR(50),"
                + "port INTEGER,"
                + "deviceName VARCHAR(128),"
                + "deviceManufacturer VARCHAR(128),"
                + "deviceType INTEGER,"
                + "categories TEXT,"
                + "remark TEXT,"
                + "lastTransferHotKeyTime TEXT,"
                + "lastTransferPLUTime TEXT,"
                + "isAutoTransfer INT(1),"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * Every column is written from src, including nulls and unset defaults, so this replaces the
     * whole stored row rather than merging into it. The logged result is the number of rows
     * changed, which is 0 when no row has this uid.
     */
    public void update(ScaleDeviceSetting src) {
        ContentValues values = new ContentValues();
        values.put("uid", src.getUid());
        values.put("ip", src.getIp());
        values.put("port", src.getPort());
        values.put("deviceName", src.getDeviceName());
        values.put("deviceManufacturer", src.getDeviceManufacturer());
        values.put("deviceType", src.getDeviceType());
        values.put("categories", src.getCategories());
        values.put("remark", src.getRemark());
        values.put("lastTransferHotKeyTime", src.getLastTransferHotKeyTime());
        values.put("lastTransferPLUTime", src.getLastTransferPLUTime());
        values.put("isAutoTransfer", src.getIsAutoTransfer());
        int res = database.update("scaleDeviceSetting", values, "uid=?", new String[]{"" + src.getUid()});
        logging.AppLog.infoLong("chlll ScaleDeviceSetting update res == ", res);
    }

    /**
     * The logged result is the new rowid, or -1 if the insert fails. Because uid aliases the
     * rowid, saving uid 7 logs 7.
     */
    public void insert(ScaleDeviceSetting src) {
        ContentValues values = new ContentValues();
        values.put("uid", src.getUid());
        values.put("ip", src.getIp());
        values.put("port", src.getPort());
        values.put("deviceName", src.getDeviceName());
        values.put("deviceManufacturer", src.getDeviceManufacturer());
        values.put("deviceType", src.getDeviceType());
        values.put("categories", src.getCategories());
        values.put("remark", src.getRemark());
        values.put("lastTransferHotKeyTime", src.getLastTransferHotKeyTime());
        values.put("lastTransferPLUTime", src.getLastTransferPLUTime());
        values.put("isAutoTransfer", src.getIsAutoTransfer());
        long res = database.insert("scaleDeviceSetting", null, values);
        logging.AppLog.infoLong("chlll ScaleDeviceSetting insert res == ", res);
    }

    /**
     * Decides between insert and update by whether query finds the uid. For example, the first
     * save of uid 5 inserts a row, and a later save of uid 5 rewrites it.
     */
    public void save(ScaleDeviceSetting src) {
        List<ScaleDeviceSetting> list = query("uid=?", new String[]{"" + src.getUid()});
        if (list.size() == 0) {
            insert(src);
        } else {
            update(src);
        }
    }

    /**
     * The where clause uses ? placeholders filled from values. With no projection, all columns
     * come back in CREATE order, and the result is an empty list when nothing matches.
     */
    public List<ScaleDeviceSetting> query(String searchKeywords, String[] values) {

        List<ScaleDeviceSetting> list = new ArrayList<>();

        Cursor cursor = database.query("scaleDeviceSetting", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    long uid = cursor.getLong(0);
                    String ip = cursor.getString(1);
                    int port = cursor.getInt(2);
                    String deviceName = cursor.getString(3);
                    String deviceManufacturer = cursor.getString(4);
                    int deviceType = cursor.getInt(5);
                    String categories = cursor.getString(6);
                    String remark = cursor.getString(7);
                    String lastTransferHotKeyTime = cursor.getString(8);
                    String lastTransferPLUTime = cursor.getString(9);
                    int isAutoTransfer = cursor.getInt(10);

                    ScaleDeviceSetting setting = new ScaleDeviceSetting();
                    setting.setUid(uid);
                    setting.setIp(ip);
                    setting.setPort(port);
                    setting.setDeviceName(deviceName);
                    setting.setDeviceManufacturer(deviceManufacturer);
                    setting.setDeviceType(deviceType);
                    setting.setCategories(categories);
                    setting.setRemark(remark);
                    setting.setLastTransferHotKeyTime(lastTransferHotKeyTime);
                    setting.setLastTransferPLUTime(lastTransferPLUTime);
                    setting.setIsAutoTransfer(isAutoTransfer);
                    list.add(setting);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Only the uid of the given setting is used; its other fields are ignored.
     */
    public void delete(ScaleDeviceSetting setting) {
        database.delete("scaleDeviceSetting", "uid=?", new String[]{"" + setting.getUid()});
    }
}
