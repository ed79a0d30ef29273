/*
 * Stores pending price adjustments for each product in the adjustProductPrice table and later
 * copies them into the product table. Callers record an adjustment with saveProductPrice, which
 * inserts or updates by productUid, or change only the current price with updatePriceByProductUid.
 * queryProductPrices reads rows back into SdkCurrentPrice objects. updateProductSellPrices pushes
 * currentPrice and customerPrice into the matching product rows, and queryAdjustedProducts joins
 * both tables for display. All methods share the database handle that createTable takes from
 * DatabaseHelper and the tableName set in the private constructor.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCurrentPrice;
import logging.AppLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AdjustProductPriceTable extends BaseTable {

    /**
     * Single instance, created lazily inside the synchronized getInstance.
     */
    private static AdjustProductPriceTable instance;

    public static synchronized AdjustProductPriceTable getInstance() {
        if (instance == null) {
            instance = new AdjustProductPriceTable();
        }
        return instance;
    }

    private AdjustProductPriceTable() {
        tableName = "adjustProductPrice";
    }

    @Override
    public boolean createTable() {
        // Fetches the handle from DatabaseHelper, so the statements below and every later method
        // use the current database.
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS adjustProductPrice (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "productUid BIGINT(19)," +
                "productBarcode TEXT," +
                "oldPrice decimal(10,5)," +
                "currentPrice decimal(10,5)," +
                "customerPrice decimal(10,5)," +
                "unitName TEXT);");
        try {
            // If the table already has every column, this statement fails and the failure is
            // swallowed. If the table was created without customerPrice, this adds the column, so
            // later reads and writes of customerPrice work in both cases.
            database.execSQL("ALTER TABLE adjustProductPrice ADD COLUMN customerPrice decimal(10,5)");
        } catch (Exception e) {
            // ignored: the column may already exist
        }
        return true;
    }

    public synchronized void insertProductPrice(SdkCurrentPrice currentPrice) {
        AppLog.info("TableAdjustProductPrice insertData");
        // Prices are stored as strings formatted by NumberUtil. A null customer price is stored as
        // SQL NULL instead of being formatted.
        ContentValues values = new ContentValues();
        values.put("productUid", currentPrice.getProductUid());
        values.put("productBarcode", currentPrice.getProductBarcode());
        values.put("oldPrice", NumberUtil.format(currentPrice.getOldPrice()));
        values.put("currentPrice", NumberUtil.format(currentPrice.getCurrentPrice()));
        values.put("customerPrice", currentPrice.getCustomerPrice() == null ? null : NumberUtil.format(currentPrice.getCustomerPrice()));
        values.put("unitName", currentPrice.getUnitName());
        database.insert(tableName, null, values);
        AppLog.info("TableAdjustProductPrice insertData ok");
    }

    public synchronized void updateProductPrice(SdkCurrentPrice currentPrice) {
        AppLog.info("TableAdjustProductPrice editData");
        ContentValues values = new ContentValues();
        values.put("productUid", currentPrice.getProductUid());
        values.put("productBarcode", currentPrice.getProductBarcode());
        values.put("oldPrice", NumberUtil.format(currentPrice.getOldPrice()));
        values.put("currentPrice", NumberUtil.format(currentPrice.getCurrentPrice()));
        values.put("customerPrice", currentPrice.getCustomerPrice() == null ? null : NumberUtil.format(currentPrice.getCustomerPrice()));
        values.put("unitName", currentPrice.getUnitName());
        // Rewrites every column of each row whose productUid matches. If no row matches, nothing
        // changes and no row is added.
        database.update(tableName, values, "productUid=?", new String[]{"" + currentPrice.getProductUid()});
        AppLog.info("TableAdjustProductPrice editData ok");
    }

    public void saveProductPrice(SdkCurrentPrice currentPrice) {
        // Inserts when no row has this productUid and updates otherwise, so repeated saves for one
        // product keep a single row. The check and the write are two separate calls.
        if (!exists("productUid=?", new String[]{"" + currentPrice.getProductUid()})) {
            insertProductPrice(currentPrice);
        } else {
            updateProductPrice(currentPrice);
        }
    }

    /**
     * Changes only currentPrice. oldPrice, customerPrice, barcode and unit name keep their stored
     * values, and a productUid that has no row gets no row.
     */
    public synchronized void updatePriceByProductUid(long productUid, BigDecimal price) {
        ContentValues values = new ContentValues();
        values.put("productUid", productUid);
        values.put("currentPrice", NumberUtil.format(price));
        database.update(tableName, values, "productUid=?", new String[]{"" + productUid});
        AppLog.info("TableAdjustProductPrice modifyPrice ok");
    }

    public List<SdkCurrentPrice> queryProductPrices(String selection, String[] selectionArgs) {
        List<SdkCurrentPrice> result = new ArrayList<>();

        Cursor cursor = database.query(tableName, null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            for (boolean m = cursor.moveToFirst(); m && !cursor.isAfterLast(); m = cursor.moveToNext()) {
                long productUid = cursor.getLong(cursor.getColumnIndex("productUid"));
                String productBarcode = cursor.getString(cursor.getColumnIndex("productBarcode"));
                String oldPrice = cursor.getString(cursor.getColumnIndex("oldPrice"));
                String currentPrice = cursor.getString(cursor.getColumnIndex("currentPrice"));
                String unitName = cursor.getString(cursor.getColumnIndex("unitName"));
                String customerPrice = null;
                // getColumnIndex returns -1 when the cursor lacks the column, so the customer
                // price is read only when the column is present.
                int customerPriceIndex = cursor.getColumnIndex("customerPrice");
                if (customerPriceIndex >= 0) {
                    customerPrice = cursor.getString(customerPriceIndex);
                }

                SdkCurrentPrice price = new SdkCurrentPrice();
                price.setProductUid(productUid);
                price.setProductBarcode(productBarcode);
                price.setOldPrice(NumberUtil.parse(oldPrice));
                price.setCurrentPrice(NumberUtil.parse(currentPrice));
                // An absent or empty customer price leaves the field unset on the object, instead
                // of parsing an empty string.
                if (!TextUtils.isEmpty(customerPrice)) {
                    price.setCustomerPrice(NumberUtil.parse(customerPrice));
                }
                price.setUnitName(unitName);
                result.add(price);
            }
            cursor.close();
        }

        return result;
    }

    public void updateProductSellPrices() {
        // The EXISTS filter limits the update to products that have an adjustment row. Without it
        // the scalar subquery would yield NULL and blank the sellPrice of every other product. The
        // table has no unique constraint on productUid, so LIMIT 1 picks one row when several
        // match.
        String sql = "UPDATE product SET sellPrice= " +
                "(SELECT adjustProductPrice.currentPrice FROM adjustProductPrice WHERE adjustProductPrice.productUid=product.uid LIMIT 1) " +
                "WHERE EXISTS " +
                "(SELECT * FROM adjustProductPrice WHERE adjustProductPrice.productUid=product.uid)";
        AppLog.infoWithPrefix("updateProductSellPrice sql = ", sql);
        database.execSQL(sql);


        // For products with isCustomerDiscount=1, the customer price follows the adjusted current
        // price. Otherwise it takes the adjusted customerPrice, and COALESCE keeps the product's
        // own value when that is NULL. Example: with adjustment currentPrice 12.5, adjustment
        // customerPrice NULL and product customerPrice 11, the result is 12.5 when the flag is set
        // and 11 when it is not.
        sql = "UPDATE product SET customerPrice= " +
                "CASE WHEN isCustomerDiscount=1 " +
                "THEN (SELECT adjustProductPrice.currentPrice FROM adjustProductPrice WHERE adjustProductPrice.productUid=product.uid LIMIT 1) " +
                "ELSE COALESCE((SELECT adjustProductPrice.customerPrice FROM adjustProductPrice WHERE adjustProductPrice.productUid=product.uid LIMIT 1), customerPrice) END " +
                "WHERE EXISTS " +
                "(SELECT * FROM adjustProductPrice WHERE adjustProductPrice.productUid=product.uid)";
        AppLog.infoWithPrefix("updateProductSellPrice customerPrice sql = ", sql);
        database.execSQL(sql);
    }

    @Override
    public void clear() {
        database.delete(tableName, null, null);
    }

    public Cursor queryAdjustedProducts() {
        // This is an inner join, so adjustments whose productUid has no product row are left out.
        String leftTable = "adjustProductPrice JOIN product ON uid = productUid ";
        // Both tables have a customerPrice column, so the adjustment's value is aliased to
        // adjustCustomerPrice. product.uid is exposed as _id, the column name that Android's
        // CursorAdapter requires.
        String[] columns = {
                "productUid",
                "name",
                "productBarcode",
                "unitName",
                "sellPrice",
                "currentPrice",
                "adjustProductPrice.customerPrice AS adjustCustomerPrice",
                "product.uid AS _id"
        };

        // The cursor is returned open, and the caller must close it.
        return database.query(
                leftTable,
                columns,
                null,
                null,
                null,
                null, null);
    }
}
