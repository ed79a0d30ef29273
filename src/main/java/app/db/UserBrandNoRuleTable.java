/*
 * Creates the userBrandNoRule table and reads its rows back as SyncUserBrandNoRule objects.
 * queryRules maps every row matching a caller's where clause by column position. The three
 * getRuleType helpers call it with a fixed ruleType value and status = 1 and return the first row
 * found or null. The handle comes from DatabaseHelper at construction and again in createTable.
 */
package app.db;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncUserBrandNoRule;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import cn.valririo.www.util.CollectionUtil;

public class UserBrandNoRuleTable {

    /**
     * Taken in the constructor and replaced in createTable, so queries use the handle current at
     * the last createTable call.
     */
    private SQLiteDatabase database;
    private static UserBrandNoRuleTable instance = null;

    private UserBrandNoRuleTable() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * Lazily built single instance; the synchronized getInstance keeps concurrent first callers
     * from creating two.
     */
    public static synchronized UserBrandNoRuleTable getInstance() {
        if (instance == null) {
            instance = new UserBrandNoRuleTable();
        }
        return instance;
    }

    /**
     * 创建表
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // This column order fixes positions 2 to 19 that queryRules reads by index; a column added
        // anywhere but the end would shift every later read.
        database.execSQL("CREATE TABLE IF NOT EXISTS userBrandNoRule (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid INTEGER," +
                "ruleType INTEGER," +
                "prefixStatus INTEGER," +
                "prefix VARCHAR(50)," +
                "meituanPrefix VARCHAR(50)," +
                "elemePrefix VARCHAR(50)," +
                "startBrandNo VARCHAR(50)," +
                "endBrandNo VARCHAR(50)," +
                "status INTEGER," +
                "douyinPrefix  VARCHAR(50)," +
                "prefixType INTEGER," +
                "posPrefix VARCHAR(50)," +
                "ziyingZitiPrefix VARCHAR(50)," +
                "ziyingTangshiPrefix VARCHAR(50)," +
                "ziyingWaimaiPrefix VARCHAR(50)," +
                "brandNoRule INTEGER," +   //单号规则
                "jddjPrefix VARCHAR(32)," +
                "douyinHourPrefix VARCHAR(32)," +
                "UNIQUE(" + "uid" + ")" + ");");
        return true;
    }

    public ArrayList<SyncUserBrandNoRule> queryRules(String where, String[] args) {
        ArrayList<SyncUserBrandNoRule> result = new ArrayList<>();
        // A null column list returns the columns in CREATE order; id at 0 and userId at 1 are
        // skipped, so setUserId is not called on the results.
        Cursor cursor = database.query("userBrandNoRule", null, where, args, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(2);
                    // getInt and getString are used directly, so a NULL integer column comes back
                    // as 0 and NULL text as null.
                    int ruleType = cursor.getInt(3);
                    int prefixStatus = cursor.getInt(4);
                    String prefix = cursor.getString(5);
                    String meituanPrefix = cursor.getString(6);
                    String elemePrefix = cursor.getString(7);
                    String startBrandNo = cursor.getString(8);
                    String endBrandNo = cursor.getString(9);
                    int status = cursor.getInt(10);
                    String douyinPrefix = cursor.getString(11);
                    int prefixType = cursor.getInt(12);
                    String posPrefix = cursor.getString(13);
                    String ziyingZitiPrefix = cursor.getString(14);
                    String ziyingTangshiPrefix = cursor.getString(15);
                    String ziyingWaimaiPrefix = cursor.getString(16);
                    int brandNoRule = cursor.getInt(17);
                    String jddjPrefix = cursor.getString(18);
                    String douyinHourPrefix = cursor.getString(19);

                    SyncUserBrandNoRule syncUserBrandNoRule = new SyncUserBrandNoRule();
                    syncUserBrandNoRule.setUid(uid);
                    syncUserBrandNoRule.setRuleType(ruleType);
                    syncUserBrandNoRule.setPrefixStatus(prefixStatus);
                    syncUserBrandNoRule.setPrefix(prefix);
                    syncUserBrandNoRule.setMeituanPrefix(meituanPrefix);
                    syncUserBrandNoRule.setElemePrefix(elemePrefix);
                    syncUserBrandNoRule.setStartBrandNo(startBrandNo);
                    syncUserBrandNoRule.setEndBrandNo(endBrandNo);
                    syncUserBrandNoRule.setStatus(status);
                    syncUserBrandNoRule.setDouyinPrefix(douyinPrefix);
                    syncUserBrandNoRule.setPrefixType(prefixType);
                    syncUserBrandNoRule.setPosPrefix(posPrefix);
                    syncUserBrandNoRule.setZiyingZitiPrefix(ziyingZitiPrefix);
                    syncUserBrandNoRule.setZiyingTangshiPrefix(ziyingTangshiPrefix);
                    syncUserBrandNoRule.setZiyingWaimaiPrefix(ziyingWaimaiPrefix);
                    syncUserBrandNoRule.setBrandNoRule(brandNoRule);
                    syncUserBrandNoRule.setJddjPrefix(jddjPrefix);
                    syncUserBrandNoRule.setDouyinHourPrefix(douyinHourPrefix);
                    result.add(syncUserBrandNoRule);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        return result;
    }

    public SyncUserBrandNoRule getRuleType1() {
        // The where clause fixes status to 1 and binds the rule type as its one argument, here
        // "1". With no ORDER BY, when several active rows share the type, the row returned is
        // whichever SQLite yields first.
        ArrayList<SyncUserBrandNoRule> rules = queryRules("ruleType = ? and status = 1", new String[]{"1"});
        if (CollectionUtil.isNotEmpty(rules)) {
            return rules.get(0);
        }
        return null;
    }

    public SyncUserBrandNoRule getRuleType2() {
        // Same lookup as getRuleType1 with rule type "2"; null when no active rule of that type
        // exists.
        ArrayList<SyncUserBrandNoRule> rules = queryRules("ruleType = ? and status = 1", new String[]{"2"});
        if (CollectionUtil.isNotEmpty(rules)) {
            return rules.get(0);
        }
        return null;
    }

    public SyncUserBrandNoRule getRuleType3() {
        // Same lookup with rule type "3"; e.g. if the only such row has status 0, the query
        // matches nothing and the method returns null.
        ArrayList<SyncUserBrandNoRule> rules = queryRules("ruleType = ? and status = 1", new String[]{"3"});
        if (CollectionUtil.isNotEmpty(rules)) {
            return rules.get(0);
        }
        return null;
    }
}
