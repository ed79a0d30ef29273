/*
 * Creates and reads the productUnitExchange table, which pairs a product with each of its units
 * and a decimal quantity per unit. findUnits reads a product's enabled rows and joins each to its
 * productUnit record through ProductUnitDao. createTable re-fetches the database handle kept in
 * the field, which removeByProductUid uses, while findUnits asks DatabaseHelper for the handle on
 * every call.
 */
package app.db;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.leapad.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.vo.SdkProductUnit;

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

    /** The product's enabled units with how many base units each holds, the base unit first. */
    public List<SdkProductUnit> findUnits(long productUid) {
        List<SdkProductUnit> units = new ArrayList<>();
        // isBase DESC puts rows with isBase=1 ahead of 0; try-with-resources closes the cursor
        // even if a lookup throws.
        try (Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT productUnitUid, exchangeQuantity, isBase FROM productUnitExchange"
                + " WHERE productUid=? AND enable=1 ORDER BY isBase DESC", new String[]{String.valueOf(productUid)})) {
            while (cursor.moveToNext()) {
                // A row whose unit uid has no productUnit record is skipped rather than added with
                // a null unit.
                SyncProductUnit unit = ProductUnitDao.getInstance().findByUid(cursor.getLong(0));
                if (unit != null) {
                    // A NULL quantity counts as 1; reading the text keeps the stored decimal
                    // digits instead of passing through a double.
                    BigDecimal exchange = cursor.isNull(1) ? BigDecimal.ONE : new BigDecimal(cursor.getString(1));
                    // Only an isBase value of exactly 1 marks the base unit.
                    units.add(new SdkProductUnit(cursor.getInt(2) == 1, unit, exchange));
                }
            }
        }
        return units;
    }

    /**
     * Removes every row of the product, enabled or not, and returns how many went.
     */
    public int removeByProductUid(long productUid) {
        return database.delete("productUnitExchange", "productUid=?", new String[]{String.valueOf(productUid)});
    }
}
