package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Unit conversions of products (table productUnitExchange: how many base units a unit holds).
 */
public class ProductUnitExchangeManager {

    private static ProductUnitExchangeManager instance;

    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    private ProductUnitExchangeManager() {
    }

    public static synchronized ProductUnitExchangeManager getInstance() {
        if (instance == null) {
            instance = new ProductUnitExchangeManager();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS productUnitExchange ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "productUid BIGINT(19),"
                + "productUnitUid BIGINT(19),"
                + "exchangeQuantity decimal(10,5),"
                + "isBase INT,"
                + "enable INT);");
        return true;
    }

    public int removeByProductUid(long productUid) {
        return database.delete("productUnitExchange", "productUid=?", new String[]{String.valueOf(productUid)});
    }
}
