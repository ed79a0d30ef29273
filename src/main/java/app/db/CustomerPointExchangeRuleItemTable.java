/*
 * Creates the table of point-exchange rule items and an index on its rule uid, using one lazily
 * created instance that holds the shared database handle.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class CustomerPointExchangeRuleItemTable {
    private static CustomerPointExchangeRuleItemTable instance;
    private SQLiteDatabase database;

    private CustomerPointExchangeRuleItemTable() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized CustomerPointExchangeRuleItemTable getInstance() {
        if (instance == null) {
            instance = new CustomerPointExchangeRuleItemTable();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();

        // UNIQUE(uid) allows only one row per item uid. Each row also points to its parent rule
        // through customerPointExchangeRuleUid.
        String sql = "CREATE TABLE IF NOT EXISTS " +
                "CustomerPointExchangeRuleItem (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`userId` INT(10) NOT NULL," +
                "`uid` BIGINT(19) NOT NULL," +
                "`customerPointExchangeRuleUid` BIGINT(19) NOT NULL," +
                "`giftQuantity` DECIMAL(10,2) NOT NULL," +
                "`amountToExchange` DECIMAL(10,2) NULL DEFAULT NULL," +
                "`pointToExchange` DECIMAL(10,2) NULL DEFAULT NULL," +
                "UNIQUE(uid)" +
                ");";

        database.execSQL(sql);

        // Runs after the CREATE TABLE so the index always has its table to attach to.
        createIndex();

        return true;
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless; the index speeds up lookups of all items under
     * one exchange rule.
     */
    public void createIndex(){
        String sql;

        sql = "CREATE INDEX IF NOT EXISTS CustomerPointExchangeRuleItem_customerPointExchangeRuleUid ON CustomerPointExchangeRuleItem (customerPointExchangeRuleUid);";
        database.execSQL(sql);

    }
}
