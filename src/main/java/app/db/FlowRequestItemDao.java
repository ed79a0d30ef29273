/*
 * Stores the product lines of flow requests in flow_request_item, one row per pair of request uid
 * and product uid. insertItem and updateItem map an SdkProductRequestItem to columns, writing
 * decimals as strings through NumberUtil2.toDbString. insertItem takes the sorting figures from
 * the first allocation entry, while updateItem takes them from the item's own fields. deleteItem
 * removes a row by the same pair. queryItems rebuilds items in insertion order and fills a missing
 * product name from ProductDao2 or a localized placeholder.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.CursorUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.ProductRequestAllocationItem;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductRequest;
import cn.valririo.www.vo.SdkProductRequestItem;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import res.StringRes2;

/**
 * 流程申请项Dao
 */

public class FlowRequestItemDao {
    private static FlowRequestItemDao instance = null;

    /**
     * Taken from DatabaseHelper when the singleton is built, and taken again in createTable.
     */
    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    private FlowRequestItemDao() {
    }

    public static synchronized FlowRequestItemDao getInstance() {
        if (instance == null) {
            instance = new FlowRequestItemDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(requestUid, productUid) allows a product only once per request. The decimal(10,5)
        // columns receive strings from toDbString. productUnitPrice defaults to NULL when an
        // insert leaves it out.
        final String sql = "CREATE TABLE IF NOT EXISTS flow_request_item ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "requestUid INTEGER,"
                + "productUid INTEGER,"
                + "quantity decimal(10,5),"
                + "supplierUid INTEGER,"
                + "productName TEXT,"
                + "productAttr1 TEXT,"
                + "productAttr2 TEXT,"
                + "productBuyPrice decimal(10,5),"
                + "productSellPrice decimal(10,5),"
                + "productUnitUid INTEGER,"
                + "productUnitName TEXT,"
                + "productRequestId INTEGER,"
                + "productRequestItemId INTEGER,"
                + "sortingQty decimal(10,5),"
                + "sortingProductUnitUid INTEGER,"
                + "userId INTEGER,"
                + "productUnitPrice decimal(10,5) DEFAULT NULL,"
                + "UNIQUE(requestUid, productUid)"
                + ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * Deletes the row for request.getUid() and item.getProductUid(). Unlike updateItem, the
     * request must not be null here. When no row matches, nothing is deleted.
     */
    public synchronized void deleteItem(SdkProductRequest request, SdkProductRequestItem item) {
        database.delete("flow_request_item", "requestUid=? AND productUid = ?",
                new String[]{request.getUid() + "", item.getProductUid() + ""});
    }

    public synchronized void updateItem(SdkProductRequest request, SdkProductRequestItem item) {
        // With a null request, the item's own requestUid picks the row. For example, a null
        // request and item.getRequestUid() of 42 update the row with requestUid 42 and the item's
        // productUid.
        long requestUid = (request == null) ? item.getRequestUid() : request.getUid();
        ContentValues itemCv = new ContentValues();
        itemCv.put("requestUid", requestUid);
        itemCv.put("productUid", item.getProductUid());
        itemCv.put("quantity", NumberUtil2.toDbString(item.getQuantity()));
        itemCv.put("supplierUid", item.getSupplierUid());
        itemCv.put("productName", item.getProductName());
        itemCv.put("productAttr1", item.getProductAttr1());
        itemCv.put("productAttr2", item.getProductAttr2());
        itemCv.put("productBuyPrice", NumberUtil2.toDbString(item.getProductBuyPrice()));
        itemCv.put("productSellPrice", NumberUtil2.toDbString(item.getProductSellPrice()));
        itemCv.put("productUnitUid", item.getProductUnitUid());
        itemCv.put("productUnitName", item.getProductUnitName());
        itemCv.put("productRequestId", item.getProductRequestId());
        itemCv.put("productRequestItemId", item.getProductRequestItemId());
        // These two values come straight from the item, while insertItem takes them from the first
        // allocation entry.
        itemCv.put("sortingQty", NumberUtil2.toDbString(item.getSortingQty()));
        itemCv.put("sortingProductUnitUid", item.getSortingProductUnitUid());
        itemCv.put("userId", item.getUserId());
        // The unit price is put only when it is non-null. A null price therefore leaves the stored
        // value unchanged instead of clearing it.
        if (item.getProductUnitPrice() != null) {
            itemCv.put("productUnitPrice", NumberUtil2.toDbString(item.getProductUnitPrice()));
        }

        // Only updates an existing row for the pair; when no row matches, nothing is written and
        // no row is inserted.
        database.update("flow_request_item", itemCv, "requestUid=? AND productUid = ?", new String[]{requestUid + "", item.getProductUid() + ""});
    }

    public synchronized void insertItem(SdkProductRequest request, SdkProductRequestItem item) {

        // 申请的每个项
        ContentValues itemCv = new ContentValues();
        // The request must not be null here, because its uid is read directly. Inserting a pair
        // that already exists conflicts with the unique constraint.
        itemCv.put("requestUid", request.getUid());
        itemCv.put("productUid", item.getProductUid());
        itemCv.put("quantity", NumberUtil2.toDbString(item.getQuantity()));
        itemCv.put("supplierUid", item.getSupplierUid());
        itemCv.put("productName", item.getProductName());
        itemCv.put("productAttr1", item.getProductAttr1());
        itemCv.put("productAttr2", item.getProductAttr2());
        itemCv.put("productBuyPrice", NumberUtil2.toDbString(item.getProductBuyPrice()));
        itemCv.put("productSellPrice", NumberUtil2.toDbString(item.getProductSellPrice()));
        itemCv.put("productUnitUid", item.getProductUnitUid());
        itemCv.put("productUnitName", item.getProductUnitName());
        itemCv.put("productRequestId", item.getProductRequestId());
        itemCv.put("productRequestItemId", item.getProductRequestItemId());
        //处理单
        if (CollectionUtil.isNotEmpty(item.getProductRequestAllocationItemList())) {
            ProductRequestAllocationItem productRequestAllocationItem = item.getProductRequestAllocationItemList().get(0);
            itemCv.put("sortingQty", NumberUtil2.toDbString(productRequestAllocationItem.getAllocationQuantity()));
            itemCv.put("sortingProductUnitUid", productRequestAllocationItem.getAllocationProductUnitUid());
        }
        itemCv.put("userId", item.getUserId());
        // Left out when null, so the column keeps its DEFAULT NULL.
        if (item.getProductUnitPrice() != null) {
            itemCv.put("productUnitPrice", NumberUtil2.toDbString(item.getProductUnitPrice()));
        }

        database.insert("flow_request_item", null, itemCv);

    }

    /**
     * Rows are sorted by the AUTOINCREMENT id, which is insertion order. Columns are read by
     * position in CREATE TABLE order from index 1, except the buy price.
     */
    public List<SdkProductRequestItem> queryItems(String where, String[] args) {
        List<SdkProductRequestItem> items = new LinkedList<>();

        Cursor cursor = database.query("flow_request_item", null, where, args, null, null, "id");
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // column 0 is the id
                    int i = 1;

                    long requestUid = cursor.getLong(i++);
                    long productUid = cursor.getLong(i++);
                    String quantity = cursor.getString(i++);
                    long supplierUid = cursor.getLong(i++);
                    String productName = cursor.getString(i++);
                    String productAttr1 = cursor.getString(i++);
                    String productAttr2 = cursor.getString(i++);
                    BigDecimal productBuyPrice = CursorUtil.getBigDecimal(cursor, "productBuyPrice");
                    // productBuyPrice is read by column name
                    i++;
                    // i is now 9, the productSellPrice column, because the manual increment above
                    // skipped slot 8, which holds productBuyPrice.
                    String productSellPrice = cursor.getString(i++);
                    Long productUnitUid = cursor.getLong(i++);
                    String productUnitName = cursor.getString(i++);
                    long productRequestId = cursor.getLong(i++);
                    long productRequestItemId = cursor.getLong(i++);
                    String sortingQty = cursor.getString(i++);
                    long sortingProductUnitUid = cursor.getLong(i++);
                    long userId = cursor.getLong(i++);

                    BigDecimal itemProductUnitPrice = null;
                    // productUnitPrice is the last column, so the index only needs to advance when
                    // a value is read. A NULL stays a null price instead of being converted.
                    if (!cursor.isNull(i)) {
                        itemProductUnitPrice = NumberUtil2.toBigDecimal(cursor.getString(i++));
                    }

                    // A missing sell price falls back to the buy price. For example, a row with
                    // buy price 3.5 and a NULL sell price yields a sell price of 3.5.
                    if (productSellPrice == null) {
                        productSellPrice = NumberUtil2.toDbString(productBuyPrice);
                    }

                    // 某些这类请求的商品已经被删除，这时通过uid查询不到SdkProduct
                    if (TextUtils.isEmpty(productName)) {
                        // A found product supplies both the name and its base unit name, replacing
                        // the stored unit name. Otherwise only the name becomes the localized
                        // placeholder, and the stored unit name is kept.
                        SdkProduct sdkProduct = ProductDao2.getInstance().findById(productUid);
                        if (sdkProduct != null) {
                            productName = sdkProduct.getName();
                            productUnitName = sdkProduct.getBaseUnitName();
                        } else {
                            productName = ManagerApp.getInstance().getString(StringRes2.product_not_exist);
                        }
                    }

                    // quantity and the sell price are stored as strings and are converted here
                    // through NumberUtil2.toBigDecimal.
                    SdkProductRequestItem item = new SdkProductRequestItem(productUid, NumberUtil2.toBigDecimal(quantity),
                            supplierUid, productName, productAttr1,
                            productAttr2, productBuyPrice, NumberUtil2.toBigDecimal(productSellPrice));
                    item.setRequestUid(requestUid);
                    item.setProductUnitUid(productUnitUid);
                    item.setProductUnitName(productUnitName);
                    item.setProductRequestId(productRequestId);
                    item.setProductRequestItemId(productRequestItemId);
                    item.setSortingQty(NumberUtil2.toBigDecimal(sortingQty));
                    item.setSortingProductUnitUid(sortingProductUnitUid);
                    item.setUserId(userId);
                    item.setProductUnitPrice(itemProductUnitPrice);
                    items.add(item);

                    cursor.moveToNext();
                }

            }

            cursor.close();
        }

        return items;
    }
}
