/*
 * Keeps flavor-product rows in the flavorproduct table, each tying a product attribute uid to a
 * product, a unit and a quantity. createTable defines the schema, and query maps every matching
 * row to an SdkFlavorProduct. The instance is created on the first getInstance call and takes its
 * db handle from DatabaseHelper, which createTable fetches again.
 */
package app.db;

import cn.valririo.www.vo.SdkFlavorProduct;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import cn.valririo.www.util.NumberUtil2;

import java.util.ArrayList;

/**
 * 表数据操作类
 *
 * @see DatabaseHelper
 */
public class FlavorProductDao {
    private static FlavorProductDao instance;

    private SQLiteDatabase db;

    private FlavorProductDao() {
        db = DatabaseHelper.getDatabase();
    }

    public static FlavorProductDao getInstance() {
        if (instance == null) {
            instance = new FlavorProductDao();
        }

        return instance;
    }

    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS flavorproduct ");
        sql.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("userId INT(10),");
        sql.append("productattributeUid INT(19),");
        sql.append("productUid INT(19),");
        sql.append("productUnitUid INT(19),");
        // This table has no UNIQUE constraint, so the same attribute and product pair can be
        // stored more than once, and query returns every copy.
        sql.append("productQuantity DECIMAL(10,2));");

        db.execSQL(sql.toString());

        return true;
    }

    public ArrayList<SdkFlavorProduct> query(String selection, String[] selectionArgs) {
        ArrayList<SdkFlavorProduct> list = new ArrayList<>();

        // Selecting all columns keeps table order, so index 1 is userId through index 5 for
        // productQuantity, matching createTable; index 0, the id, is not read.
        Cursor c = db.query("flavorproduct", null, selection, selectionArgs, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int userId = c.getInt(1);
                    long productattributeUid = c.getLong(2);
                    long productUid = c.getLong(3);
                    long productUnitUid = c.getLong(4);
                    // The quantity is read as text here and turned into a BigDecimal by
                    // NumberUtil2 when it is set below.
                    String productQuantity = c.getString(5);

                    SdkFlavorProduct flavorProduct = new SdkFlavorProduct();
                    flavorProduct.setUserId(userId);
                    flavorProduct.setProductattributeUid(productattributeUid);
                    flavorProduct.setProductUid(productUid);
                    flavorProduct.setProductUnitUid(productUnitUid);
                    flavorProduct.setProductQuantity(NumberUtil2.toBigDecimal(productQuantity));

                    list.add(flavorProduct);

                    c.moveToNext();
                }
            }

            // The cursor is closed whether or not it held rows; a null cursor gives an empty list.
            c.close();
        }

        return list;
    }
}
