/*
 * Creates and reads the shoppingcardrule table, with one row per uid holding the name, validity in
 * days, enable flag, pay limit and cross-store flag. query logs its request and then maps each row
 * into a SyncShoppingCardRule by column position. In this class the table is only created and
 * read.
 */
package app.db;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.util.NumberUtil2;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import logging.AppLog;

public class ShoppingCardRuleTable {
    private static ShoppingCardRuleTable instance;

    private SQLiteDatabase database;

    private ShoppingCardRuleTable() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static ShoppingCardRuleTable getInstance(){
        if(instance==null){
            instance =new ShoppingCardRuleTable();
        }
        return instance;
    }

    public boolean createTable(){
        database = DatabaseHelper.getDatabase();
        // If an insert leaves enable out, it defaults to 1. allowDiffStoreUse may be NULL, and
        // query reads NULL as allowed.
        database.execSQL("CREATE TABLE IF NOT EXISTS shoppingcardrule (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "name CHAR(64),"
                + "durationInDays INTEGER,"
                + "enable INT(2) DEFAULT '1',"
                + "payLimit DECIMAL(10,2),"
                + "allowDiffStoreUse SMALLINT(4) DEFAULT NULL,"
                + "UNIQUE(uid));");
        return true;
    }

    /**
     * Column 0 is the autoincrement id and is skipped, so the fields start at index 1 and follow
     * the CREATE order.
     */
    public ArrayList<SyncShoppingCardRule> query(String searchKeywords, String[] values){
        ArrayList<SyncShoppingCardRule> list=new ArrayList<>();
        AppLog.info("GGG database = " + database + ", tbname = " + "shoppingcardrule" + ", searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor cursor = database.query("shoppingcardrule", null, searchKeywords, values,
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String name = cursor.getString(3);
                    int durationInDays = cursor.getInt(4);
                    int enable = cursor.getInt(5);

                    SyncShoppingCardRule rule=new SyncShoppingCardRule();
                    rule.setUserId(userId);
                    rule.setUid(uid);
                    rule.setName(name);
                    rule.setDurationInDays(durationInDays);
                    rule.setEnable(enable);
                    // The pay limit is read as text and converted with NumberUtil2. When it is
                    // NULL the setter is never called, so the rule keeps its own default.
                    if (!cursor.isNull(6))
                        rule.setPayLimit(NumberUtil2.toBigDecimal(cursor.getString(6)));
                    // a missing value means use in other stores is allowed
                    rule.setAllowDiffStoreUse(cursor.isNull(7) || cursor.getInt(7) == 1);

                    list.add(rule);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }
}
