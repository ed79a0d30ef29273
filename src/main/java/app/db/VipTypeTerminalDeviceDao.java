/*
 * Records which terminal device holds a binding for a VIP type, in the
 * userviptypeterminaldevicebinding table, keyed by a unique key string. updateDevice is an upsert:
 * it looks up the key through queryDevices, then either calls insertDevice or rewrites the row in
 * place. Both write paths set userId from the AppState account whenever one is present. findDevice
 * narrows a VIP type to the binding for this device's own uid.
 */
package app.db;

import android.content.ContentValues;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.VipTypeTerminalDevice;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class VipTypeTerminalDeviceDao {
    private static VipTypeTerminalDeviceDao instance;
    private SQLiteDatabase db;

    private VipTypeTerminalDeviceDao() {
        db = DatabaseHelper.getDatabase();
    }

    public synchronized static VipTypeTerminalDeviceDao getInstance() {
        if (instance == null) {
            instance = new VipTypeTerminalDeviceDao();
        }
        return instance;
    }

    public boolean createTable() {
        //数据库操作
        db = DatabaseHelper.getDatabase();
        // UNIQUE(key) keeps one binding per key, which is why updateDevice checks the key before
        // choosing between insert and update.
        String sql = "CREATE TABLE IF NOT EXISTS userviptypeterminaldevicebinding (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INT(10) NOT NULL,vipType INT(10),key VARCHAR(128),clientDeviceNo VARCHAR(128),bindDateTime datetime,createDateTime datetime,expiredDateTime datetime,UNIQUE(key));";

        //执行创建表
        db.execSQL(sql);
        return true;
    }

    public synchronized void deleteByVipType(String vipType) {
        // vipType arrives as a string, while the column has integer affinity, so a numeric string
        // such as "3" matches rows stored as 3. Bindings of that type are removed for every
        // device.
        db.delete("userviptypeterminaldevicebinding", "vipType=?", new String[]{vipType});
    }

    public synchronized void updateDevice(VipTypeTerminalDevice device) {
        // The lookup and the write that follows both happen under the instance lock. insertDevice
        // is synchronized on the same object, and Java monitors are reentrant, so calling it from
        // here does not block.
        ArrayList<VipTypeTerminalDevice> cacheDevices = queryDevices("key=?", new String[]{device.getKey() + ""});
        if (cacheDevices.size() == 0) {
            insertDevice(device);
        } else {
            ContentValues cv = new ContentValues();
            // With no account in AppState, userId is left out of the update, so the stored value
            // is kept.
            ValririoAccount valririoAccount = AppState.valririoAccount;
            if (valririoAccount != null) {
                cv.put("userId", valririoAccount.getUserId());
            }
            cv.put("vipType", device.getVipType());
            cv.put("key", device.getKey());
            cv.put("clientDeviceNo", device.getClientDeviceNo());
            cv.put("bindDateTime", device.getBindDateTime());
            cv.put("createDateTime", device.getCreateDateTime());
            cv.put("expiredDateTime", device.getExpiredDateTime());
            db.update("userviptypeterminaldevicebinding", cv, "key=?", new String[]{device.getKey()});
        }
    }

    /**
     * Returns the first binding for the VIP type whose clientDeviceNo equals
     * ClickGuard.getDeviceUid(), or null when there is none. Bindings stored for other devices are
     * never returned.
     */
    public VipTypeTerminalDevice findDevice(String vipType) {
        String sql = "vipType=? AND clientDeviceNo=?";
        String[] params = new String[]{vipType, ClickGuard.getDeviceUid()};
        ArrayList<VipTypeTerminalDevice> devices = queryDevices(sql, params);
        if (CollectionUtil.isNotEmpty(devices)) {
            return devices.get(0);
        }
        return null;
    }

    /**
     * Adds a row without checking for an existing key, so callers who want an upsert use
     * updateDevice. userId is included only when AppState holds an account.
     */
    public synchronized void insertDevice(VipTypeTerminalDevice device) {
        ContentValues cv = new ContentValues();
        ValririoAccount valririoAccount = AppState.valririoAccount;
        if (valririoAccount != null) {
            cv.put("userId", valririoAccount.getUserId());
        }
        cv.put("vipType", device.getVipType());
        cv.put("key", device.getKey());
        cv.put("clientDeviceNo", device.getClientDeviceNo());
        cv.put("bindDateTime", device.getBindDateTime());
        cv.put("createDateTime", device.getCreateDateTime());
        cv.put("expiredDateTime", device.getExpiredDateTime());
        db.insert("userviptypeterminaldevicebinding", null, cv);
    }

    /**
     * Reads columns by position 1 to 7, following the order in createTable, and skips id at 0.
     * Returns an empty list when nothing matches.
     */
    public ArrayList<VipTypeTerminalDevice> queryDevices(String selection, String[] selectionArgs) {
        ArrayList<VipTypeTerminalDevice> devices = new ArrayList<>();
        Cursor cursor = db.query("userviptypeterminaldevicebinding", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    int vipType = cursor.getInt(2);
                    String key = cursor.getString(3);
                    String clientDeviceNo = cursor.getString(4);
                    String bindDateTime = cursor.getString(5);
                    String createDateTime = cursor.getString(6);
                    String expiredDateTime = cursor.getString(7);

                    VipTypeTerminalDevice device = new VipTypeTerminalDevice();
                    device.setUserId(userId);
                    device.setVipType(vipType);
                    device.setKey(key);
                    device.setClientDeviceNo(clientDeviceNo);
                    device.setBindDateTime(bindDateTime);
                    device.setCreateDateTime(createDateTime);
                    device.setExpiredDateTime(expiredDateTime);
                    devices.add(device);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        return devices;
    }
}
