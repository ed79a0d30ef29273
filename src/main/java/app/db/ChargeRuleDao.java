/*
 * Keeps the chargerule table. It creates the table's schema and supplies an ORDER BY fragment that
 * puts rules with a positive sortOrder first. It also turns a cursor over the table into
 * ChargeRule objects. One shared instance comes from getInstance, and createTable refreshes the
 * database handle before it runs its DDL. readRules reads most columns by their position in
 * createTable's column order, fetches shopping-card rule names through ShoppingCardRuleTable,
 * drops rows that fail its type or visibility checks, and closes the cursor it was given.
 */
package app.db;

import android.database.Cursor;
import android.text.TextUtils;

import cn.leapad.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.mo.ChargeRule;

import com.tencent.wcdb.database.SQLiteDatabase;

import cn.valririo.www.util.CursorUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChargeRuleDao {

    /**
     * Database handle. The constructor sets it, and createTable sets it again.
     */
    private SQLiteDatabase database;

    private static ChargeRuleDao instance;

    private ChargeRuleDao() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * Lazy singleton. Because the method is synchronized, two first calls that race still build
     * only one instance.
     */
    public synchronized static ChargeRuleDao getInstance() {
        if (instance == null) {
            instance = new ChargeRuleDao();
        }
        return instance;
    }

    /**
     * Builds three ORDER BY keys. Rows whose sortOrder is above 0 come first, with NULL counted as
     * 0. Those rows sort by sortOrder ascending, and ties plus all other rows fall back to id
     * descending. Example: rows (id 5, sortOrder 2), (id 7, sortOrder 1) and (id 9, sortOrder 0)
     * come out as 7, 5, 9. A null or empty alias gives unqualified column names; otherwise each
     * column is prefixed with "alias.".
     */
    public static String getSortClause(String tableAlias) {
        String prefix = TextUtils.isEmpty(tableAlias) ? "" : tableAlias + ".";
        // The second CASE yields NULL for rows without a positive sortOrder. This has no effect,
        // because the first key has already placed those rows after the others.
        return " CASE WHEN IFNULL(" + prefix + "sortOrder, 0) > 0 THEN 0 ELSE 1 END, "
                + "CASE WHEN IFNULL(" + prefix + "sortOrder, 0) > 0 THEN " + prefix + "sortOrder END ASC, "
                + prefix + "id DESC";
    }

    public boolean createTable() {
        // Fetches the handle again so the DDL runs against the database DatabaseHelper returns
        // now, not the one captured when the singleton was built.
        database = DatabaseHelper.getDatabase();

        StringBuilder sql = new StringBuilder(512);
        sql.append("CREATE TABLE IF NOT EXISTS");
        sql.append(" chargerule (");
        sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("userId INTEGER,");
        sql.append("uid INTEGER,");
        sql.append("customerCategoryUid INTEGER,");
        sql.append("requireAmount DECIMAL(10,2),");
        sql.append("chargeType INT(2) DEFAULT '0',");
        sql.append("chargeShoppingCardRuleUid INTEGER,");
        sql.append("giftAmount DECIMAL(10,2),");
        sql.append("giftType INT(2) DEFAULT '0',");
        sql.append("giftShoppingCardRuleUid INTEGER,");
        sql.append("expiredDate CHAR(19),");
        sql.append("enable INT(2) DEFAULT '1',");
        sql.append("giftPoint DECIMAL(10,2),");
        sql.append("giftCouponUid INTEGER,");
        sql.append("showInEshop TINYINT(4),");
        sql.append("showInRshop TINYINT(4),");
        sql.append("giftPassProductUid INTEGER,");
        sql.append("rewardTimes INTEGER,");
        sql.append("startDate CHAR(19),");
        sql.append("ruleName VARCHAR(128),");
        sql.append("paymethods VARCHAR(1024),");
        sql.append("cronExpression VARCHAR(200) DEFAULT NULL,");
        sql.append("requireAmountRate DECIMAL(10,2) DEFAULT NULL,");
        sql.append("ruleType SMALLINT(4) DEFAULT NULL,");
        sql.append("giftAmountRate DECIMAL(10,2) DEFAULT NULL,");
        sql.append("giftPointRate DECIMAL(10,2) DEFAULT NULL,");
        sql.append("sortOrder INTEGER DEFAULT '0',");
        // UNIQUE(uid) makes uid the row's identity, so SQLite rejects a second row with the same
        // uid.
        sql.append("UNIQUE(uid));");
        database.execSQL(sql.toString());

        return true;
    }

    /**
     * Returns an empty list for a null or empty cursor. The cursor is closed here in every
     * non-null case, so the caller must not use it afterwards. Index 0 (id) is never read; columns
     * from index 1 on follow createTable's order.
     */
    public List<ChargeRule> readRules(Cursor cursor) {
        List<ChargeRule> rules = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ShoppingCardRuleTable scrTb = ShoppingCardRuleTable.getInstance();
                while (!cursor.isAfterLast()) {
                    //用户UID
                    cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long categoryUid = cursor.getLong(3);
                    BigDecimal requireAmount = NumberUtil2.toBigDecimal(cursor.getString(4));
                    //0:余额；1:次卡
                    int chargeType = cursor.getInt(5);
                    long chargeShoppingCardRuleUid = cursor.getLong(6);
                    BigDecimal giftAmount = NumberUtil2.toBigDecimal(cursor.getString(7));
                    int giftType = cursor.getInt(8);
                    long giftShoppingCardRuleUid = cursor.getLong(9);
                    String expiredDateStr = cursor.getString(10);
                    // A null or empty expiredDate is not parsed and leaves the rule's expiredDate
                    // null.
                    Date expiredDate = (expiredDateStr != null && !expiredDateStr.equals("")) ? DateUtil.parseDateTime(expiredDateStr) : null;
                    int enable = cursor.getInt(11);
                    BigDecimal giftPoint = NumberUtil2.toBigDecimal(cursor.getString(12));
                    long giftCouponUid = cursor.getLong(13);
                    // A NULL display flag is treated as 1, so rules with no stored value stay
                    // visible. The same default applies to the next line.
                    int showInEShop = !cursor.isNull(14) ? cursor.getInt(14) : 1;
                    int showInRShop = !cursor.isNull(15) ? cursor.getInt(15) : 1;
                    long giftPassProduct = cursor.getLong(16);
                    int rewardTimes = cursor.getInt(17);
                    String ruleName = cursor.getString(19);
                    //支付方式
                    String paymethods = cursor.getString(20);
                    //CRON表达式
                    String cronExpression = cursor.getString(21);
                    // These columns are looked up through CursorUtil by column name rather than by
                    // position.
                    BigDecimal requireAmountRate = CursorUtil.getBigDecimal(cursor, "requireAmountRate");
                    Integer ruleType = CursorUtil.getInteger(cursor, "ruleType");
                    BigDecimal giftAmountRate = CursorUtil.getBigDecimal(cursor, "giftAmountRate");
                    BigDecimal giftPointRate = CursorUtil.getBigDecimal(cursor, "giftPointRate");
                    Integer sortOrder = CursorUtil.getInteger(cursor, "sortOrder");

                    ChargeRule cr = new ChargeRule();

                    cr.setUid(uid);
                    cr.setCustomerCategoryUid(categoryUid);
                    cr.setRequireAmount(requireAmount);
                    cr.setChargeType(chargeType);
                    cr.setChargeShoppingCardRuleUid(chargeShoppingCardRuleUid);
                    cr.setGiftAmount(giftAmount);
                    cr.setGiftType(giftType);
                    cr.setGiftShoppingCardRuleUid(giftShoppingCardRuleUid);
                    cr.setExpiredDate(expiredDate);
                    cr.setEnable(enable);
                    cr.setGiftPoint(giftPoint);
                    cr.setGiftCouponUid(giftCouponUid);
                    cr.setShowInEShop(showInEShop);
                    cr.setShowInRShop(showInRShop);
                    cr.setGiftPassProductUid(giftPassProduct);
                    cr.setRewardTimes(rewardTimes);
                    // A missing name becomes an empty string, so the ChargeRule always carries a
                    // non-null ruleName.
                    if (ruleName == null) {
                        ruleName = "";
                    }
                    cr.setRuleName(ruleName);
                    cr.setPaymethods(paymethods);
                    cr.setCronExpression(cronExpression);
                    cr.setRequireAmountRate(requireAmountRate);
                    cr.setRuleType(ruleType);
                    cr.setGiftAmountRate(giftAmountRate);
                    cr.setGiftPointRate(giftPointRate);
                    cr.setSortOrder(sortOrder);

                    //必须次卡而且也有次卡关联
                    if (chargeType == 1 && chargeShoppingCardRuleUid != 0) {
                        List<SyncShoppingCardRule> scrs = scrTb.query("uid=?", new String[]{"" + chargeShoppingCardRuleUid});
                        if (scrs.size() == 0) {
                            // Every skip must advance the cursor before continue. Without that,
                            // the loop would read the same row again and never end.
                            cursor.moveToNext();
                            continue;
                        }

                        String chargeShoppingCardRuleName = scrs.get(0).getName();
                        cr.setChargeShoppingCardRuleName(chargeShoppingCardRuleName);
                    } else if (chargeType != 0 || chargeShoppingCardRuleUid != 0) {
                        // 非余额充值或余额充值关联了次卡，跳过
                        cursor.moveToNext();
                        continue;
                    }

                    //必须次卡而且也有次卡关联
                    if (giftType == 1 && giftShoppingCardRuleUid != 0) {
                        List<SyncShoppingCardRule> scrs = scrTb.query("uid=?", new String[]{"" + giftShoppingCardRuleUid});
                        if (scrs.size() == 0) {
                            cursor.moveToNext();
                            continue;
                        }

                        String giftShoppingCardRuleName = scrs.get(0).getName();
                        cr.setGiftShoppingCardRuleName(giftShoppingCardRuleName);
                    } else if (giftType != 0 && giftType != 2 && giftType != 3 && giftType != 4 && giftType != 5) {
                        cursor.moveToNext();
                        continue;
                    }


                    //只取前台可读取的
                    if (showInRShop == 0) {
                        cursor.moveToNext();
                        continue;
                    }

                    rules.add(cr);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return rules;
    }
}
