/*
 * Creates the local employeeRoleCashAuth table, which holds an enable flag for each pair of a role
 * uid and an auth uid. The class is reached through its lazily built shared instance.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class EmployeeRoleCashAuthDao {
    private static EmployeeRoleCashAuthDao instance;
    private SQLiteDatabase db;

    private EmployeeRoleCashAuthDao() {
        db = DatabaseHelper.getDatabase();
    }

    public static EmployeeRoleCashAuthDao getInstance() {
        if (instance == null) {
            instance = new EmployeeRoleCashAuthDao();
        }
        return instance;
    }

    /**
     * 创建表
     */
    public boolean createTable() {
        //数据库操作
        db = DatabaseHelper.getDatabase();
        // unique(roleUid, authUid) allows at most one row for each role and auth pair.
        String sql = "CREATE TABLE IF NOT EXISTS employeeRoleCashAuth " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "roleUid INTEGER," +
                "authUid INTEGER," +
                "enable INTEGER," +
                "unique(roleUid, authUid)" +
                ");";

        //执行创建表
        db.execSQL(sql);

        return true;
    }
}
