/*
 * Holds the rows that link combo promotion rules to products and resolves them into product
 * objects. createTable makes the table and sets the inherited database field. queryList reads the
 * productUid of each matching row and looks each product up through ProductDao2.
 */
package db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.db.BaseTable;
import app.db.DatabaseHelper;
import app.db.ProductDao2;
import cn.valririo.www.vo.SdkProduct;

/** The products a combo promotion offers: one row per promotion rule and product. */
public class PromotionComboProductTable extends BaseTable {
    private static PromotionComboProductTable instance;

    public static synchronized PromotionComboProductTable getInstance() {
        if (instance == null) {
            instance = new PromotionComboProductTable();
        }
        return instance;
    }

    private PromotionComboProductTable() {
        tableName = "promotioncomboproduct";
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // uid is unique, so the table rejects a second row with the same uid.
        database.execSQL("CREATE TABLE IF NOT EXISTS promotioncomboproduct (id INTEGER primary key autoincrement,"
                + "uid INTEGER,"
                + "userId INTEGER,"
                + "promotionRuleUid INTEGER,"
                + "productUid INTEGER,"
                + "UNIQUE(uid));");
        return true;
    }

    /** The products of the rows matching the where clause (with ? args), in row order; products no longer stored are left out. */
    public List<SdkProduct> queryList(String where, String[] args) {
        List<SdkProduct> products = new ArrayList<>();
        // This goes to DatabaseHelper directly rather than the database field, so it only needs
        // the table to exist, not createTable to have been called on this instance.
        Cursor cursor = DatabaseHelper.getDatabase().query(tableName, new String[]{"productUid"}, where, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                // One product lookup runs per row, so a product uid listed twice yields the
                // product twice.
                SdkProduct product = ProductDao2.getInstance().findByUid(cursor.getLong(0));
                if (product != null) {
                    products.add(product);
                }
            }
        } finally {
            cursor.close();
        }
        return products;
    }
}
