/*
 * Creates the productselectionruleitem table and its indexes. Each row ties a selection rule uid
 * to an entity type and key, plus an include type. One instance is shared through getInstance.
 * createTable fetches the database handle, creates the table, and then calls createIndexes, so
 * tables created through this class always get their indexes.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProductSelectionRuleDao {

    private SQLiteDatabase database;

    private static ProductSelectionRuleDao instance;

    private ProductSelectionRuleDao() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static ProductSelectionRuleDao getInstance() {
        if (instance == null) {
            instance = new ProductSelectionRuleDao();
        }
        return instance;
    }

    /**
     * Builds four single-column indexes, on productSelectionRuleUid, entityType, entityKey and
     * includeType. IF NOT EXISTS makes repeat calls harmless. createIndexes must run after the
     * table exists, because each CREATE INDEX names that table.
     */
    public void createIndexes() {
        database.execSQL("CREATE INDEX IF NOT EXISTS productSelectionRuleUid ON productselectionruleitem (productSelectionRuleUid);");
        database.execSQL("CREATE INDEX IF NOT EXISTS productSelectionRuleItemEntityTypeIdx ON productselectionruleitem (entityType);");
        database.execSQL("CREATE INDEX IF NOT EXISTS productSelectionRuleItemEntityKeyIdx ON productselectionruleitem (entityKey);");
        database.execSQL("CREATE INDEX IF NOT EXISTS productSelectionRuleIncludeTypeIdx ON productselectionruleitem (includeType);");
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();

        StringBuilder sql = new StringBuilder(256);
        sql.append("CREATE TABLE IF NOT EXISTS");
        sql.append(" productselectionruleitem (");
        sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("uid BIGINT(19) NOT NULL,");
        sql.append("userId INT(10) NOT NULL,");
        sql.append("productSelectionRuleUid BIGINT(19) NOT NULL,");
        sql.append("entityType VARCHAR(32) NOT NULL,");
        sql.append("entityKey BIGINT(19) NOT NULL,");
        sql.append("includeType INT(2) NOT NULL,");
        // Every column apart from id is NOT NULL, and uid must be unique.
        sql.append("UNIQUE(uid));");
        database.execSQL(sql.toString());

        createIndexes();
        return true;
    }
}
