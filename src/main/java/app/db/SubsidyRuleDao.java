/*
 * Creates the subsidyrule table, one row per uid, and reports whether any rule has enable set to
 * 1. The count goes through DatabaseHelper.count rather than this instance's database handle, and
 * hasEnabledRules builds on countEnabledRules.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class SubsidyRuleDao {
    private static SubsidyRuleDao instance = null;

    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    private SubsidyRuleDao() {
    }

    public static synchronized SubsidyRuleDao getInstance() {
        if (instance == null) {
            instance = new SubsidyRuleDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        final String sql = "CREATE TABLE IF NOT EXISTS subsidyrule ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT(10),"
                + "uid BIGINT(19),"
                + "ruleName VARCHAR(50),"
                + "ruleType INT,"
                + "subsidyAmount decimal(10,2),"
                + "subsidyDay INT(10),"
                + "resetSubsidies INT,"
                + "isWhole INT,"
                + "enable INT,"
                + "createdDateTime TEXT,"
                + "sysUpdateDatetime TEXT,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }


    /**
     * 查询启用的规则数量
     */
    public long countEnabledRules() {
        // Counts the rows whose enable equals 1, with no selection arguments. Rows with enable 0
        // or NULL are not counted.
        return DatabaseHelper.count("subsidyrule", "enable=1", null);
    }

    /**
     * 是否有可用的规则
     */
    public boolean hasEnabledRules() {
        // True when at least one enabled row exists; a count of 0 gives false and a count of 3
        // gives true.
        return getInstance().countEnabledRules() > 0;
    }
}
