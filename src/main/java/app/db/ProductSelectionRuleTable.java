/*
 * Creates the product selection rule table, which holds one row per rule uid with its use type and
 * an include-all flag, and adds indexes on those two columns. The shared instance takes its
 * database handle when it is built and again in createTable. createTable calls createIndexes only
 * after the table exists, because the indexes depend on it.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductSelectionRuleTable {
    private static ProductSelectionRuleTable instance;

    private SQLiteDatabase database;

    private ProductSelectionRuleTable() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized ProductSelectionRuleTable getInstance() {
        if (instance == null) {
            instance = new ProductSelectionRuleTable();
        }

        return instance;
    }

    /**
     * Can run on every start, because IF NOT EXISTS turns repeat calls into no-ops.
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();

        //productselectionrule table
        // 商品选择范围规则表

        String productSelectRuleCreateSql = "CREATE TABLE IF NOT EXISTS productselectionrule (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid BIGINT(19) NOT NULL," +
                "userId INT(10) NOT NULL," +
                "useType INT(4) NOT NULL," +
                "isIncludeAll INT(2) NOT NULL," +
                "UNIQUE(uid));";
        database.execSQL(productSelectRuleCreateSql);

        createIndexes();

        return true;
    }

    //商品选择范围规则表
    public void createIndexes() {
        // Writes through the database field, so a call made before createTable uses the handle
        // taken in the constructor. Each statement does nothing if its index already exists.
        String productSelectionRuleUseTypeIdx = "CREATE INDEX IF NOT EXISTS productSelectionRuleUseTypeIdx ON productselectionrule (useType);";
        database.execSQL(productSelectionRuleUseTypeIdx);

        String productSelectionRuleIncludeAllIdx = "CREATE INDEX IF NOT EXISTS productSelectionIsIncludeAllIdx ON productselectionrule (isIncludeAll);";
        database.execSQL(productSelectionRuleIncludeAllIdx);
    }
}
