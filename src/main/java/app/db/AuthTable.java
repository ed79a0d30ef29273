/*
 * Keeps a local table of auth records keyed by uid, each holding a name. createTable builds the
 * table and assigns the inherited database handle that the write and query methods then use.
 * saveAuth is the upsert path: it checks for the uid through the inherited exists helper and then
 * calls insertAuth or updateAuth. queryAuths turns matching rows back into SdkAuth objects.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkAuth;

import java.util.LinkedList;
import java.util.List;

import logging.AppLog;

public class AuthTable extends BaseTable {

    /**
     * Lazily created single instance; getInstance is synchronized so two threads calling it first
     * at the same time still share one object.
     */
    private static AuthTable instance = null;

    private AuthTable() {
        tableName = "auth";
    }

    public static synchronized AuthTable getInstance() {
        if (instance == null) {
            instance = new AuthTable();
        }
        return instance;
    }

    /**
     * 这里特别标注一下，userId这个字段现在是没用了，但是表中还保留
     * 操作中保留赋值0
     */
    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS auth (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "userId INTEGER," +
                "name TEXT," +
                "UNIQUE(" + "uid" + ")" + ");");

        return true;
    }

    /**
     * 更新
     */
    public synchronized void updateAuth(SdkAuth sdkAuth) {
        ContentValues values = new ContentValues();
        values.put("uid", sdkAuth.getUid());
        values.put("userId", 0);
        values.put("name", sdkAuth.getName());
        // Matches on uid, which the schema makes UNIQUE, so at most one row changes; the uid is
        // bound as its decimal text, e.g. 42 becomes "42".
        database.update("auth", values, "uid=?", new String[]{sdkAuth.getUid() + ""});
    }

    public synchronized void insertAuth(SdkAuth sdkAuth) {
        AppLog.i("DDDDD sdkAuth = " + sdkAuth);
        ContentValues values = new ContentValues();
        values.put("uid", sdkAuth.getUid());
        values.put("userId", 0);
        values.put("name", sdkAuth.getName());
        database.insert("auth", null, values);
    }

    public synchronized void saveAuth(SdkAuth sdkAuth) {
        boolean findResult = exists("uid=?", new String[]{sdkAuth.getUid() + ""});
        if (!findResult) {
            insertAuth(sdkAuth);
        } else {
            updateAuth(sdkAuth);
        }
    }

    public List<SdkAuth> queryAuths(String where, String[] values) {
        List<SdkAuth> auths = new LinkedList<SdkAuth>();
        // With a null column list every column comes back in table order (id, uid, userId, name),
        // which the positional reads below rely on.
        Cursor cursor = database.query("auth", null, where, values, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(0);
                    long uId = cursor.getLong(1);
                    long userId = cursor.getLong(2);
                    String name = cursor.getString(3);

                    auths.add(new SdkAuth(uId, name));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return auths;
    }
}
