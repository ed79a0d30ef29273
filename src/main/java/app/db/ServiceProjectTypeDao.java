/*
 * Stores service project types in serviceProjectType and reads them back as SyncServiceProjectType
 * objects sorted by their order value. createTable builds the table with one row per uid.
 * queryServiceProjectTypes takes any where clause and maps each column by position. The instance
 * is created on the first getInstance call, and createTable refreshes its database handle from
 * DatabaseHelper.
 */
package app.db;

import cn.leapad.valririo.sync.entity.SyncServiceProjectType;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ServiceProjectTypeDao {
    private static ServiceProjectTypeDao instance = null;
    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    private ServiceProjectTypeDao() {
    }

    public static ServiceProjectTypeDao getInstance() {
        if (instance == null) {
            instance = new ServiceProjectTypeDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // order is an SQL keyword, so its name is wrapped in square brackets both here and in the
        // query's ORDER BY. id is an INTEGER PRIMARY KEY without AUTOINCREMENT.
        final String sql = "CREATE TABLE IF NOT EXISTS serviceProjectType ("
                + "id INTEGER PRIMARY KEY,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "enable INT(1),"
                + "typeName TEXT,"
                + "[order] INTEGER,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }

    public List<SyncServiceProjectType> queryServiceProjectTypes(String wh, String[] pa) {
        List<SyncServiceProjectType> serviceProjectTypes = new ArrayList<>();

        Cursor cursor = database.query("serviceProjectType", null, wh, pa, null, null,
                "[order] asc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Reading starts at 0 because id is kept and copied onto the entity, with the
                    // remaining columns following in CREATE TABLE order.
                    int i = 0;
                    int id = cursor.getInt(i++);
                    int userId = cursor.getInt(i++);
                    long uid = cursor.getLong(i++);
                    int enable = cursor.getInt(i++);
                    String typeName = cursor.getString(i++);
                    int order = cursor.getInt(i++);

                    SyncServiceProjectType serviceProjectType = new SyncServiceProjectType();
                    serviceProjectType.setId(id);
                    serviceProjectType.setUserId(userId);
                    serviceProjectType.setUid(uid);
                    serviceProjectType.setEnable(enable);
                    serviceProjectType.setTypeName(typeName);
                    serviceProjectType.setOrder(order);

                    serviceProjectTypes.add(serviceProjectType);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return serviceProjectTypes;
    }
}
