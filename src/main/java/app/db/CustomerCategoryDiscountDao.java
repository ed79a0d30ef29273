/*
 * Reads discount rates from the local customerCategoryDiscount table, keyed by a product category
 * and a customer category. getDiscount builds a two-value filter and hands it to queryDiscounts,
 * which maps each matching row into a SyncCustomerCategoryDiscount. getDiscount then keeps only
 * the first of those rows. All access goes through the shared instance's database handle.
 */
package app.db;

import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncCustomerCategoryDiscount;
import cn.valririo.www.util.NumberUtil2;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CustomerCategoryDiscountDao {

    private static CustomerCategoryDiscountDao instance;
    private SQLiteDatabase db;

    private CustomerCategoryDiscountDao() {
        db = DatabaseHelper.getDatabase();
    }

    public synchronized static CustomerCategoryDiscountDao getInstance() {
        if (instance == null) {
            instance = new CustomerCategoryDiscountDao();
        }
        return instance;
    }

    public boolean createTable() {
        //数据库操作
        db = DatabaseHelper.getDatabase();
        // discount is declared DECIMAL(10,2), but queryDiscounts reads it back as text and
        // converts it with NumberUtil2.
        String sql = "CREATE TABLE IF NOT EXISTS customerCategoryDiscount (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,uid BIGINT(19),customerCategoryUid BIGINT(19),productCategoryUserId INTEGER,productCategoryUid BIGINT(19),discount DECIMAL(10,2));";

        //执行创建表
        db.execSQL(sql);
        return true;
    }

    /**
     * Returns the discount of the first row that matches both uids, or null when none matches. For
     * example, categoryUid 12 and customerCategoryUid 3 are bound as the strings "12" and "3". If
     * several rows match, which one comes first is up to the query, because no ordering is given.
     */
    public BigDecimal getDiscount(long categoryUid, long customerCategoryUid) {
        String whereClause = "productCategoryUid=? and customerCategoryUid=?";
        String[] whereArgs = new String[]{categoryUid + "", customerCategoryUid + ""};
        ArrayList<SyncCustomerCategoryDiscount> syncCustomerCategoryDiscounts = queryDiscounts(whereClause, whereArgs);
        if (syncCustomerCategoryDiscounts.size() > 0) {
            return syncCustomerCategoryDiscounts.get(0).getDiscount();
        }

        return null;
    }


    /**
     * Columns are read by position: 1 is userId and so on through 6, which is discount, while 0,
     * the autoincrement id, is skipped. These reads depend on the column order in createTable. The
     * method returns an empty list, not null, when nothing matches.
     */
    public ArrayList<SyncCustomerCategoryDiscount> queryDiscounts(String where, String[] whereArgs) {
        ArrayList<SyncCustomerCategoryDiscount> discounts = new ArrayList<>();
        Cursor cursor = db.query("customerCategoryDiscount", null, where, whereArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long customerCategoryUid = cursor.getLong(3);
                    int productCategoryUserId = cursor.getInt(4);
                    long productCategoryUid = cursor.getLong(5);
                    BigDecimal discount = NumberUtil2.toBigDecimal(cursor.getString(6));

                    SyncCustomerCategoryDiscount categoryDiscount = new SyncCustomerCategoryDiscount();
                    categoryDiscount.setUserId(userId);
                    categoryDiscount.setUid(uid);
                    categoryDiscount.setCustomerCategoryUid(customerCategoryUid);
                    categoryDiscount.setProductCategoryUserId(productCategoryUserId);
                    categoryDiscount.setProductCategoryUid(productCategoryUid);
                    categoryDiscount.setDiscount(discount);
                    discounts.add(categoryDiscount);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        return discounts;
    }

}
