/*
 * Holds promotion rules: createTable builds the promotionrule table and the
 * promotionProductDiscount table, each unique on uid, and query turns promotionrule rows into
 * SdkPromotionRule objects. Columns are mapped by hand rather than through RowTable, and only uid,
 * id, name, useType, forCustomer and sortValue are read back; type, enable, the datetimes and
 * promotionCouponUid stay in the table. Nothing here reads the discount table.
 */
package app.db;

import android.database.Cursor;

import cn.valririo.www.vo.SdkPromotionRule;

import java.util.ArrayList;

/**
 * The promotion rules (table promotionrule) that the other promotion tables join on uid, and their product discounts
 * (table promotionProductDiscount); filled by the sync layer.
 */
public class PromotionRuleDao extends BaseTable {

    private static PromotionRuleDao instance;

    private PromotionRuleDao() {
        // query reads from the table named here.
        tableName = "promotionrule";
    }

    public static synchronized PromotionRuleDao getInstance() {
        if (instance == null) {
            instance = new PromotionRuleDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) makes SQLite reject a plain second insert of a rule whose uid is already
        // stored.
        database.execSQL("CREATE TABLE IF NOT EXISTS promotionrule ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INT(10),"
                + "name TEXT,"
                + "type INTEGER,"
                + "useType INTEGER,"
                + "enable INTEGER,"
                + "forCustomer INTEGER,"
                + "sortValue INTEGER,"
                + "startDatetime TEXT,"
                + "endDatetime TEXT,"
                + "promotionCouponUid BIGINT(19) DEFAULT 0,"
                + "UNIQUE(uid));");
        // the rule's product discounts (read by the discount engine's AndroidDataProvider)
        database.execSQL("CREATE TABLE IF NOT EXISTS promotionProductDiscount ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INT(10),"
                + "promotionRuleUid BIGINT(19),"
                + "productUid BIGINT(19),"
                + "categoryUid BIGINT(19),"
                + "discount DECIMAL,"
                + "discountPrice DECIMAL,"
                + "discountType INTEGER,"
                + "promotionProductSelectionRuleUid BIGINT(19),"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SdkPromotionRule> query(String where, String[] args) {
        ArrayList<SdkPromotionRule> rules = new ArrayList<>();
        // A null column list selects every column; with no orderBy the rows come back in no set
        // order, and a null where reads them all.
        Cursor cursor = database.query(tableName, null, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                SdkPromotionRule rule = new SdkPromotionRule(cursor.getLong(cursor.getColumnIndex("uid")));
                rule.setId(cursor.getLong(cursor.getColumnIndex("id")));
                rule.setName(cursor.getString(cursor.getColumnIndex("name")));
                rule.setUseType(cursor.getInt(cursor.getColumnIndex("useType")));
                rule.setForCustomer(cursor.getInt(cursor.getColumnIndex("forCustomer")));
                int sortIndex = cursor.getColumnIndex("sortValue");
                // A NULL sortValue stays null on the rule instead of becoming the number getInt
                // would return.
                rule.setSortValue(cursor.isNull(sortIndex) ? null : cursor.getInt(sortIndex));
                rules.add(rule);
            }
        } finally {
            // Runs even when a column lookup throws, so the cursor never stays open.
            cursor.close();
        }
        return rules;
    }
}
