/*
 * Stores customer deposit rules in the customerDepositRule table and reads back only the rules
 * with a positive deposit. It extends BaseTable, whose tableName and db fields the constructor
 * fills in, and createTable fetches the db handle again before running its CREATE statement.
 */
package app.db;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncCustomerDepositRule;

import cn.valririo.www.util.NumberUtil2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 表数据操作类
 *
 * @see DatabaseHelper
 */
public class CustomerDepositRuleDao extends BaseTable {
    private static CustomerDepositRuleDao instance;

    private CustomerDepositRuleDao() {
        tableName = "customerDepositRule";
        db = DatabaseHelper.getDatabase();
    }

    public static synchronized CustomerDepositRuleDao getInstance() {
        if (instance == null) {
            instance = new CustomerDepositRuleDao();
        }

        return instance;
    }

    @Override
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" ");
        sql.append("(`id` INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("`uid` BIGINT(19) NOT NULL,");
        sql.append("`userId` INT(10) NOT NULL DEFAULT 0,");
        sql.append("`depositAmount` DECIMAL(16,8) NULL DEFAULT NULL,");
        // uid is NOT NULL and unique, so each rule uid appears at most once; depositAmount may be
        // NULL.
        sql.append("UNIQUE(uid));");

        db.execSQL(sql.toString());

        return true;
    }

    /**
     * 只返回押金金额大于0的规则
     */
    public List<SyncCustomerDepositRule> query(String selection, String[] selectionArgs) {
        List<SyncCustomerDepositRule> list = new ArrayList<>();
        // All columns are selected in table order, so index 1 is uid, 2 is userId and 3 is
        // depositAmount, matching createTable.
        Cursor c = db.query(tableName, null, selection, selectionArgs, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Rows with a NULL deposit are skipped; the cursor must still be advanced
                    // before continue, or the loop would revisit the same row.
                    if (c.isNull(3)) {
                        c.moveToNext();
                        continue;
                    }

                    BigDecimal depositAmount = NumberUtil2.toBigDecimal(c.getString(3));
                    // Zero or negative amounts are skipped as well. For example, "0.00" and "-5"
                    // are dropped, while "12.50" gives a rule with depositAmount 12.50.
                    if (depositAmount.compareTo(BigDecimal.ZERO) <= 0) {
                        c.moveToNext();
                        continue;
                    }

                    long uid = c.getLong(1);
                    long userId = c.getLong(2);
                    SyncCustomerDepositRule syncCustomerDepositRule = new SyncCustomerDepositRule();
                    syncCustomerDepositRule.setUid(uid);
                    syncCustomerDepositRule.setUserId(userId);
                    syncCustomerDepositRule.setDepositAmount(depositAmount);

                    list.add(syncCustomerDepositRule);

                    c.moveToNext();
                }
            }

            // Closed once every row has been read, whether or not any row passed the filter.
            c.close();
        }

        return list;
    }
}
