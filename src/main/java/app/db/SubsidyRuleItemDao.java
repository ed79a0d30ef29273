/*
 * Creates the subsidyruleitem table, which links a rule, by ruleUserId and ruleUid, to customer,
 * customer category and department values. It has no unique constraint, so the same combination
 * can be stored more than once.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SubsidyRuleItemDao {
    private static SubsidyRuleItemDao instance = null;

    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    private SubsidyRuleItemDao() {
    }

    public static synchronized SubsidyRuleItemDao getInstance() {
        if (instance == null) {
            instance = new SubsidyRuleItemDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        final String sql = "CREATE TABLE IF NOT EXISTS subsidyruleitem ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ruleUserId INT(10),"
                + "ruleUid BIGINT(19),"
                + "customerUserId INT(10),"
                + "customerCategoryUid BIGINT(19),"
                + "departmentUid BIGINT(19)"
                + ");";
        database.execSQL(sql);

        return true;
    }
}
