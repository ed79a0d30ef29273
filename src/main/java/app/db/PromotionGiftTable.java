/*
 * Creates the promotiongift table, which holds one gift rule per uid linked to a promotion rule
 * uid, along with basket and gift product lists, option quantities, a usage limit and a promotion
 * type. createTable always calls createIndex after creating the table, so the lookup index on
 * promotionRuleUid exists whenever the table does. Both statements use IF NOT EXISTS, so running
 * them again changes nothing.
 */
package app.db;

public class PromotionGiftTable extends BaseTable{
    private static PromotionGiftTable instance;

    private PromotionGiftTable() {
        tableName = "promotiongift";
    }

    public synchronized static PromotionGiftTable getInstance()	{
        if(instance==null)	{
            instance = new PromotionGiftTable();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // The table name is written literally here rather than taken from tableName, so both must
        // change together.
        database.execSQL("CREATE TABLE IF NOT EXISTS promotiongift (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "userId INTEGER,"
                + "promotionRuleUid INTEGER,"
                + "basketProductsAndCount TEXT,"
                + "giftProductsAndCount TEXT,"
                + "basketProductOptionQuantity INT(10) DEFAULT NULL,"
                + "giftProductOptionQuantity INT(10) DEFAULT NULL,"
                + "basketSelectionAndCount TEXT,"
                + "giftSelectionAndCount TEXT,"
                + "limitTimes INT(10) DEFAULT NULL,"
                + "promotionType INT(4) DEFAULT 0,"
                + "UNIQUE(uid));");
        createIndex();
        return true;
    }

    /**
     * Uses the database field, which createTable sets just before calling this method.
     */
    public void createIndex(){
        database.execSQL("CREATE INDEX IF NOT EXISTS promotiongift_promotionRuleUid ON promotiongift (promotionRuleUid);");
    }
}
