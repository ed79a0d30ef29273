/*
 * Creates the promotionCashBack table, one row per uid, with single-column indexes on
 * promotionRuleUid, requireAmount, promotionProductSelectionRuleUid and promotionCouponUid.
 * createTable assigns the inherited database handle and then calls createIndexes, which runs its
 * statements on that same handle. The instance is a synchronized, lazily created singleton.
 */
package app.db;

public class PromotionCashBackDao extends BaseTable{
    private static PromotionCashBackDao instance = null;

    private PromotionCashBackDao() {
        tableName = "promotionCashBack";
    }

    public static synchronized PromotionCashBackDao getInstance() {
        if (instance == null) {
            instance = new PromotionCashBackDao();
        }

        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        final String sql = "CREATE TABLE IF NOT EXISTS promotionCashBack ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "userId INTEGER,"
                + "promotionRuleUid INTEGER,"
                + "requireAmount DECIMAL(10,5),"
                + "backAmount DECIMAL(10,5),"
                + "promotionProductSelectionRuleUid INTEGER DEFAULT NULL,"
                + "promotionCouponUid INTEGER DEFAULT NULL,"
                + "stackableQuantity INT(10) DEFAULT NULL,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        createIndexes();
        return true;
    }

    /**
     * Every statement uses IF NOT EXISTS, so calling this again keeps the existing indexes and
     * adds only the missing ones. It needs the database handle, which createTable assigns.
     */
    public void createIndexes(){
        String sql = "CREATE INDEX IF NOT EXISTS promotionCashBack_promotionRuleUid ON promotionCashBack (promotionRuleUid);";
        database.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS promotionCashBack_requireAmount ON promotionCashBack (requireAmount);";
        database.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS promotionCashBack_promotionProductSelectionRuleUid ON promotionCashBack (promotionProductSelectionRuleUid);";
        database.execSQL(sql);

        sql = "CREATE INDEX IF NOT EXISTS promotionCashBack_promotionCouponUid ON promotionCashBack (promotionCouponUid);";
        database.execSQL(sql);
    }

}
