/*
 * Creates the passProductPromotion table together with two indexes for lookups by product and by
 * enable state.
 */
package app.db;

public class PassProductPromotionTable extends BaseTable {

    private static PassProductPromotionTable instance = null;

    private PassProductPromotionTable() {
        tableName = "passProductPromotion";
    }

    public static synchronized PassProductPromotionTable getInstance() {
        if (instance == null) {
            instance = new PassProductPromotionTable();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // Every numeric column has a default, so an insert that omits one stores 0, or 1 for
        // enable; uid is UNIQUE.
        database.execSQL("CREATE TABLE IF NOT EXISTS passProductPromotion (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INT(19) DEFAULT 0," +
                "userId INTEGER DEFAULT 0," +
                "passProductUid INT(19) DEFAULT 0," +
                "createUserId INTEGER DEFAULT 0," +
                "productUid INT(19) DEFAULT 0," +
                "enable TINYINT(2) DEFAULT 1," +
                "UNIQUE(" + "uid)" + ");");
        // Indexes on productUid and enable speed up queries filtered by those columns; IF NOT
        // EXISTS leaves existing indexes unchanged on repeated createTable calls.
        database.execSQL("CREATE INDEX IF NOT EXISTS `passProductPromotionProductUidIdx` ON `passProductPromotion` (`productUid`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `passProductPromotionEnableIdx` ON `passProductPromotion` (`enable`);");
        return true;
    }
}
