/*
 * Reads customer tags from a local customertag table through one lazily created shared instance.
 * createTable builds the table, count returns its row total, and queryTags turns matching rows
 * into SyncCustomerTag objects. queryTags reads columns by position, so it depends on the column
 * order set in createTable.
 */
package app.db;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncCustomerTag;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import logging.AppLog;

public class CustomerTagDao {

    private static CustomerTagDao instance;
    /**
     * Handle taken in the constructor and taken again by createTable; queryTags uses it, while
     * count fetches its own handle.
     */
    private SQLiteDatabase database;

    private CustomerTagDao() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * Synchronized so that threads racing on the first call all get the same single instance.
     */
    public synchronized static CustomerTagDao getInstance() {
        if (instance == null) {
            instance = new CustomerTagDao();
        }

        return instance;
    }

    /**
     * 创建客户标签的数据库表
     */
    public boolean createTable() {
        String sql;
        // Refreshes the cached handle from DatabaseHelper before the table is built.
        database = DatabaseHelper.getDatabase();
        // IF NOT EXISTS makes repeat calls harmless, and each (userId, uid) pair may appear at
        // most once.
        sql = "CREATE TABLE IF NOT EXISTS customertag (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid INTEGER," +
                "name VARCHAR(32)," +
                "orderIndex INTEGER," +
                "groupUid BIGINT(19) DEFAULT NULL,"+
                "UNIQUE(userId, uid)" +
                ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * 取得客户标签总数
     *
     * @return 客户标签总数
     */
    public int count() {
        //取得数据库对象
        SQLiteDatabase database = DatabaseHelper.getDatabase();
        //取得游标
        Cursor cursor = database.rawQuery("SELECT id FROM customertag", null);
        //取得总数

        int count = cursor.getCount();

        //关闭cursor连接
        cursor.close();

        //返回值
        return count;
    }

    /**
     * 根据查询条件取得符合条件的客户标签检索结果
     *
     * @param searchStr 查询条件字符串
     * @param arg       查询条件的参数串
     * @return 客户标签检索的结果一览
     */
    public ArrayList<SyncCustomerTag> queryTags(String searchStr, String[] arg) {
        ArrayList<SyncCustomerTag> tags = new ArrayList<>();


        AppLog.i("GGG database = " + database + ", tbname = customertag, searchKeywords = " + searchStr + ", values = " + arg);
        // A null selection returns every row, and a null column list selects all columns in table
        // order.
        Cursor cursor = database.query("customertag", null, searchStr, arg, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Position 0 is the autoincrement id, which is skipped; positions 1 to 5
                    // follow the createTable order userId, uid, name, orderIndex, groupUid.
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    int orderIndex = cursor.getInt(4);

                    long groupUid = cursor.getLong(5);

                    SyncCustomerTag tag = new SyncCustomerTag();
                    tag.setUserId(userId);
                    tag.setUid(uid);
                    tag.setName(name);
                    tag.setOrderIndex(orderIndex);
                    tag.setGroupUid(groupUid);

                    tags.add(tag);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return tags;
    }

}
