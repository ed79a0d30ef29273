/*
 * Creates the per-customer product price table with its indexes and looks up one usable price for
 * a product, category and customer combination. findSalablePrice loads every matching row into
 * SyncProductCustomerPrice objects, converting decimal text to BigDecimal. It then decides from
 * the first row alone whether to return it, and the global feature switch affects that decision.
 * The database handle is set at construction and refreshed by createTable.
 */
package app.db;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncProductCustomerPrice;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductCustomerPriceDao {
    private static ProductCustomerPriceDao instance = null;
    private SQLiteDatabase database;

    private ProductCustomerPriceDao() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * The whole method is synchronized, so only one instance is ever built, at the cost of taking
     * the lock on every call.
     */
    public static synchronized ProductCustomerPriceDao getInstance() {
        if (instance == null) {
            instance = new ProductCustomerPriceDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // findSalablePrice reads columns by position, so it depends on this order, from id at 0 to
        // baseQuantity at 10. UNIQUE(uid) keeps one row per uid.
        String pricingTypeStatement = "CREATE TABLE IF NOT EXISTS productcustomerprice (id INTEGER PRIMARY KEY AUTOINCREMENT,uid BIGINT(19) NOT NULL,userId INT(10) NOT NULL,productUid BIGINT(19) NOT NULL,customerUserId INT(10) DEFAULT NULL,categoryUid BIGINT(19) NOT NULL,price DECIMAL(13,5),customerUid INTEGER,salable INT,minQuantity DECIMAL,baseQuantity DECIMAL,UNIQUE(uid));";
        database.execSQL(pricingTypeStatement);
        // The three indexes cover the columns findSalablePrice filters on, and IF NOT EXISTS lets
        // createTable run again without error.
        String productUidIdx = "CREATE INDEX IF NOT EXISTS `productcustomerpriceProductUidIdx` ON `productcustomerprice` (`productUid`);";
        database.execSQL(productUidIdx);
        String categoryUidIdx = "CREATE INDEX IF NOT EXISTS `productcustomerpriceCategoryUidIdx` ON `productcustomerprice` (`categoryUid`);";
        database.execSQL(categoryUidIdx);
        String customerUidIdx = "CREATE INDEX IF NOT EXISTS `productcustomerpriceCustomerUidIdx` ON `productcustomerprice` (`customerUid`);";
        database.execSQL(customerUidIdx);

        return true;
    }

    public SyncProductCustomerPrice findSalablePrice(long productUid, long categoryUid, long customerUid) {
        String searchKeywords = "productUid=? AND categoryUid=? AND customerUid=?";
        String[] values = new String[]{productUid + "", categoryUid + "", customerUid + ""};
        ArrayList<SyncProductCustomerPrice> productCustomerPrices = new ArrayList<>();
        // A null column list selects every column in table order, which the positional reads below
        // rely on.
        Cursor cursor = database.query("productcustomerprice", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    long uid = cursor.getLong(1);
                    int userId = cursor.getInt(2);
                    long productUid1 = cursor.getLong(3);
                    int customerUserId = cursor.getInt(4);
                    long categoryUid1 = cursor.getLong(5);
                    String price = cursor.getString(6);
                    long customerUid1 = cursor.getLong(7);
                    int salable = cursor.getInt(8);
                    String minQuantity = cursor.getString(9);
                    String baseQuantity = cursor.getString(10);

                    SyncProductCustomerPrice productCustomerPrice = new SyncProductCustomerPrice();
                    productCustomerPrice.setId(id);
                    productCustomerPrice.setUid(uid);
                    productCustomerPrice.setUserId(userId);
                    productCustomerPrice.setProductUid(productUid1);
                    productCustomerPrice.setCustomerUserId(customerUserId);
                    productCustomerPrice.setCategoryUid(categoryUid1);
                    productCustomerPrice.setPrice(price == null ? null : NumberUtil.toBigDecimal(price));
                    productCustomerPrice.setCustomerUid(customerUid1);
                    productCustomerPrice.setSalable(salable);
                    // A missing price stays null, which later makes the row unusable, while a
                    // missing minimum or base quantity defaults to one.
                    productCustomerPrice.setMinQuantity(minQuantity == null ? BigDecimal.ONE : NumberUtil.toBigDecimal(minQuantity));
                    productCustomerPrice.setBaseQuantity(baseQuantity == null ? BigDecimal.ONE : NumberUtil.toBigDecimal(baseQuantity));

                    productCustomerPrices.add(productCustomerPrice);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        // Only the first row is ever examined, and the rest are read and discarded. A salable row
        // that has a price is returned here, whatever the switch says.
        if (CollectionUtil.isNotEmpty(productCustomerPrices)) {
            SyncProductCustomerPrice productCustomerPrice = productCustomerPrices.get(0);

            if (productCustomerPrice.getSalable() == 1 && productCustomerPrice.getPrice() != null) {
                return productCustomerPrice;
            }
        }

        // Reached only when the first row is unsalable or has no price. With the switch on, the
        // same test repeats and fails again, so the method returns null. With the switch off, any
        // row that has a price is returned even if it is not salable. Example: a row with salable
        // 0 and price 12.5 is returned when the switch is off and gives null when it is on.
        if (CollectionUtil.isNotEmpty(productCustomerPrices)) {
            SyncProductCustomerPrice productCustomerPrice = productCustomerPrices.get(0);
            if (FeatureSwitch.isEnabled()) {
                if (productCustomerPrice.getSalable() == 1 && productCustomerPrice.getPrice() != null) {
                    return productCustomerPrice;
                }
            } else {
                if (productCustomerPrice.getPrice() != null) {
                    return productCustomerPrice;
                }
            }
        }

        return null;
    }
}
