/*
 * Stores system broadcast messages, one row per uid. Each row holds the type, title, content,
 * creation and update times, repeat count, duration, status and a played flag. update overwrites
 * every column of the row that matches the object's uid. query rebuilds objects from rows by
 * column position. The table name and database handle come from BaseTable, and createTable
 * refreshes the handle.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import app.broadcast.SystemBroadcast;

public class SystemBroadcastTable extends BaseTable{
    private static SystemBroadcastTable instance;

    private SystemBroadcastTable()	{
        tableName = "systembroadcast";
    }

    public synchronized static SystemBroadcastTable getInstance()	{
        if(instance==null)	{
            instance = new SystemBroadcastTable();
        }
        return  instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) means an update by uid touches at most one row. The literal table name must
        // stay equal to the tableName set in the constructor.
        database.execSQL("CREATE TABLE IF NOT EXISTS systembroadcast (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT,"
                + "uid INT,"
                + "typeNumber INT,"
                + "title TEXT,"
                + "content TEXT,"
                + "createTime TEXT,"
                + "updateTime TEXT,"
                + "broadcastingTtimes INT,"
                + "broadcastDuration INT,"
                + "status INT,"
                + "hasPlay INT,"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * This changes only a row that already exists. If no row has the uid, nothing is written and,
     * because the update's return value is dropped, the caller is not told. All eleven columns are
     * overwritten, so to change only hasPlay, start from an object read through query. A fresh
     * object would reset the other columns to its defaults.
     */
    public synchronized void update(SystemBroadcast systemBroadcast) {
        ContentValues values = new ContentValues();
        values.put("userId", systemBroadcast.getUserId());
        values.put("uid", systemBroadcast.getUid());
        values.put("typeNumber", systemBroadcast.getTypeNumber());
        values.put("title", systemBroadcast.getTitle());
        values.put("content", systemBroadcast.getContent());
        values.put("createTime", systemBroadcast.getCreateTime());
        values.put("updateTime", systemBroadcast.getUpdateTime());
        values.put("broadcastingTtimes", systemBroadcast.getBroadcastingTtimes());
        values.put("broadcastDuration", systemBroadcast.getBroadcastDuration());
        values.put("status", systemBroadcast.getStatus());
        values.put("hasPlay", systemBroadcast.getHasPlay());

        database.update("systembroadcast", values, "uid=?", new String[]{"" + systemBroadcast.getUid()});
    }

    /**
     * Column 0 is the id and is skipped. uid and broadcastDuration are read as long, while the
     * others are read as int or string in CREATE order. The result is an empty list when nothing
     * matches.
     */
    public ArrayList<SystemBroadcast> query(String searchKeywords, String[] values){
        ArrayList<SystemBroadcast> list=new ArrayList<>();

        Cursor cursor = database.query("systembroadcast", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    int typeNumber = cursor.getInt(3);
                    String title = cursor.getString(4);
                    String content = cursor.getString(5);
                    String createTime = cursor.getString(6);
                    String updateTime = cursor.getString(7);
                    int broadcastingTtimes = cursor.getInt(8);
                    long broadcastDuration = cursor.getLong(9);
                    int status = cursor.getInt(10);
                    int hasPlay = cursor.getInt(11);


                    SystemBroadcast systemBroadcast = new SystemBroadcast();
                    systemBroadcast.setUserId(userId);
                    systemBroadcast.setUid(uid);
                    systemBroadcast.setTypeNumber(typeNumber);
                    systemBroadcast.setTitle(title);
                    systemBroadcast.setContent(content);
                    systemBroadcast.setCreateTime(createTime);
                    systemBroadcast.setUpdateTime(updateTime);
                    systemBroadcast.setBroadcastingTtimes(broadcastingTtimes);
                    systemBroadcast.setBroadcastDuration(broadcastDuration);
                    systemBroadcast.setStatus(status);
                    systemBroadcast.setHasPlay(hasPlay);
                    list.add(systemBroadcast);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }
}
