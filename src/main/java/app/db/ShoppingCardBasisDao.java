/*
 * Creates the shoppingcardbasis table, which pairs a shopping card rule with a category, and reads
 * its rows back as SyncShoppingCardBasis objects for a filter the caller supplies. The database
 * handle is taken at construction and refreshed by createTable. getInstance builds the single
 * instance under a class lock.
 */
package app.db;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncShoppingCardBasis;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import logging.AppLog;

public class ShoppingCardBasisDao {
    private static ShoppingCardBasisDao instance = null;
    private SQLiteDatabase database;

    private ShoppingCardBasisDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized ShoppingCardBasisDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardBasisDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String basisTableName = "CREATE TABLE IF NOT EXISTS shoppingcardbasis (id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,shoppingCardRuleUserId INTEGER,shoppingCardRuleUid INTEGER,categoryUid INTEGER,UNIQUE(uid));";
        database.execSQL(basisTableName);

        return true;
    }

    /**
     * 检索 shoppingcardbasis表
     */
    public ArrayList<SyncShoppingCardBasis> query(String searchKeywords, String[] values) {
        // The selection and its values come straight from the caller, so a null selection returns
        // every row. Columns are read by position in CREATE TABLE order, skipping id at 0. No
        // match or no cursor gives an empty list, never null.
        ArrayList<SyncShoppingCardBasis> cardBases = new ArrayList<>();

        AppLog.info("GGG database = " + database + ", tbname = shoppingcardbasis, searchKeywords = " + searchKeywords + ", values = " + values);

        Cursor cursor = database.query("shoppingcardbasis", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(1);
                    int shoppingCardRuleUserId = cursor.getInt(2);
                    long shoppingCardRuleUid = cursor.getLong(3);
                    long categoryUid = cursor.getLong(4);

                    SyncShoppingCardBasis syncShoppingCardBasis = new SyncShoppingCardBasis();
                    syncShoppingCardBasis.setUid(uid);
                    syncShoppingCardBasis.setShoppingCardRuleUserId(shoppingCardRuleUserId);
                    syncShoppingCardBasis.setShoppingCardRuleUid(shoppingCardRuleUid);
                    syncShoppingCardBasis.setCategoryUid(categoryUid);

                    cardBases.add(syncShoppingCardBasis);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return cardBases;
    }
}
