/*
 * Creates the promotionsecondproducthalfprice table, whose rows link a promotion rule, a product
 * and a group by uid, with uid unique, and adds the indexes used to look those links up.
 */
package app.db;

public class PromotionSecondHalfPriceDao extends BaseTable {
    private static PromotionSecondHalfPriceDao instance;

    /**
     * Name the inherited helpers act on; it matches the table created below.
     */
    private PromotionSecondHalfPriceDao() {
        tableName = "promotionsecondproducthalfprice";

    }

    public static synchronized PromotionSecondHalfPriceDao getInstance() {
        if (instance == null) {
            instance = new PromotionSecondHalfPriceDao();

        }
        return instance;
    }

    @Override
    public boolean createTable() {
        // createIndexes uses the db assigned on this line, so it must run after it; IF NOT EXISTS
        // makes a repeat call change nothing.
        db = DatabaseHelper.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS promotionsecondproducthalfprice ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "userId INTEGER,"
                + "promotionRuleUid INTEGER,"
                + "productUid INTEGER,"
                + "promotionSecondProductHalfPriceGroupUid INTEGER,"
                + "UNIQUE(uid)"
                + ");");
        createIndexes();
        return true;
    }

    /**
     * The composite index serves lookups by promotionRuleUid alone or by rule and productUid
     * together; the second index serves lookups by group uid.
     */
    public void createIndexes() {
        db.execSQL("CREATE INDEX IF NOT EXISTS promotionsecondproducthalfprice_promotionRuleUid_productUid ON promotionsecondproducthalfprice (promotionRuleUid, productUid);");
        db.execSQL("CREATE INDEX IF NOT EXISTS promotionsecondproducthalfprice_groupUid ON promotionsecondproducthalfprice (promotionSecondProductHalfPriceGroupUid);");
    }
}
