/*
 * Holds shopping-card product selection rule items in the shoppingcardproductselectionruleitem
 * table, each tying a selection rule uid to an entity type, entity key and include type.
 * createTable defines the schema, and query selects matching rows and maps each one to an
 * SdkShoppingCardProductSelectionRuleItem. The singleton is created lazily under a synchronized
 * getInstance and shares one db handle, which createTable fetches again.
 */
package app.db;

import cn.valririo.www.vo.SdkShoppingCardProductSelectionRuleItem;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 表数据操作类
 *
 * @see DatabaseHelper
 */
public class ShoppingCardProductSelectionRuleItemDao {
    private static ShoppingCardProductSelectionRuleItemDao instance;

    private SQLiteDatabase db;

    private ShoppingCardProductSelectionRuleItemDao() {
        db = DatabaseHelper.getDatabase();
    }

    public static synchronized ShoppingCardProductSelectionRuleItemDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardProductSelectionRuleItemDao();
        }

        return instance;
    }

    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS shoppingcardproductselectionruleitem ");
        sql.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("uid INTEGER,");
        sql.append("userId INTEGER,");
        sql.append("productSelectionRuleUid INTEGER,");
        // entityType is NOT NULL, so every inserted item must name its entity type.
        sql.append("entityType varchar(32) NOT NULL,");
        sql.append("entityKey INTEGER,");
        sql.append("includeType SMALLINT(2),");
        // Uniqueness is on the uid and userId pair, so the same uid may appear once for each
        // userId.
        sql.append("UNIQUE(uid, userId));");

        db.execSQL(sql.toString());

        return true;
    }

    public ArrayList<SdkShoppingCardProductSelectionRuleItem> query(String selection, String[] selectionArgs) {
        ArrayList<SdkShoppingCardProductSelectionRuleItem> list = new ArrayList<>();

        // Every column is selected in table order, so index 1 is uid through index 6 for
        // includeType; index 0, the autoincrement id, is not read.
        Cursor c = db.query("shoppingcardproductselectionruleitem",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    long uid = c.getLong(1);
                    int userId = c.getInt(2);
                    long productSelectionRuleUid = c.getLong(3);
                    String entityType = c.getString(4);
                    long entityKey = c.getLong(5);
                    int includeType = c.getInt(6);

                    SdkShoppingCardProductSelectionRuleItem ruleItem = new SdkShoppingCardProductSelectionRuleItem();
                    ruleItem.setUid(uid);
                    ruleItem.setUserId(userId);
                    ruleItem.setProductSelectionRuleUid(productSelectionRuleUid);
                    ruleItem.setEntityType(entityType);
                    ruleItem.setEntityKey(entityKey);
                    ruleItem.setIncludeType(includeType);

                    list.add(ruleItem);

                    c.moveToNext();
                }
            }

            // The cursor is closed once all rows are mapped; a null or empty result gives an empty
            // list.
            c.close();
        }
        return list;
    }
}
