/*
 * Persists order lines in the needAllocationOrderItem table, keyed for updates by the
 * orderSourceKey and orderItemSourceKey pair, which the schema makes unique. One shared instance
 * holds the database handle from DatabaseHelper, and createTable fetches that handle again.
 * toContentValues maps an item to columns for updateItem, and queryItems rebuilds items from rows
 * mostly by column position. When AppSettings2 reports multi-sorting mode, updateItem first
 * recomputes the sorting quantities from AllocationItemDao rows through setSortingFromAllocations,
 * so the stored totals follow the allocations.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.sorting.AllocationItem;
import cn.valririo.www.mo.sorting.NeedAllocationOrderItem;
import cn.valririo.www.util.NumberUtil2;

import app.settings.AppSettings2;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 供货订单详情Dao
 */
public class NeedAllocationOrderItemDao {

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static NeedAllocationOrderItemDao instance;
    /**
     * Replaced on every createTable call; all other methods use the current handle.
     */
    private SQLiteDatabase database;

    private NeedAllocationOrderItemDao() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static NeedAllocationOrderItemDao getInstance() {
        if (instance == null) {
            instance = new NeedAllocationOrderItemDao();
        }
        return instance;
    }

    /**
     * Builds the column values for updates. The id and allocationItems columns are never set, so
     * the row keeps its own. Decimal fields go through NumberUtil2.toDbString. packingQuantity is
     * checked first and written as SQL NULL when absent. remark is taken from the item's raw
     * remark value.
     */
    private ContentValues toContentValues(NeedAllocationOrderItem item) {
        ContentValues cv = new ContentValues();
        cv.put("orderSourceType", item.getOrderSourceType());
        cv.put("orderSourceKey", item.getOrderSourceKey());
        cv.put("orderItemSourceKey", item.getOrderItemSourceKey());
        cv.put("productUid", item.getProductUid());
        cv.put("supplierUid", item.getSupplierUid());
        cv.put("quantity", NumberUtil2.toDbString(item.getQuantity()));
        cv.put("productUnitUid", item.getProductUnitUid());
        cv.put("remark", item.getRemarkRaw());
        cv.put("innerRemark", item.getInnerRemark());
        cv.put("sortingQty", NumberUtil2.toDbString(item.getSortingQty()));
        cv.put("sortingProductUnitUid", item.getSortingProductUnitUid());
        cv.put("shortageQuantity", NumberUtil2.toDbString(item.getShortageQuantity()));
        cv.put("productUnitName", item.getProductUnitName());
        cv.put("deliveryRouteId", item.getDeliveryRouteId());
        cv.put("deliveryRouteStoreSortNumber", item.getDeliveryRouteStoreSortNumber());
        cv.put("originalRequestQuantity", NumberUtil2.toDbString(item.getOriginalRequestQuantity()));
        cv.put("originalRequestProductUnitUid", item.getOriginalRequestProductUnitUid());
        cv.put("originalRequestProductUnitName", item.getOriginalRequestProductUnitName());
        cv.put("sortingAssistQty", NumberUtil2.toDbString(item.getSortingAssistQty()));
        cv.put("status", item.getStatus());
        cv.put("requestGiftQuantity", NumberUtil2.toDbString(item.getRequestGiftQuantity()));
        cv.put("requestQuantity", NumberUtil2.toDbString(item.getRequestQuantity()));
        cv.put("shortageState", item.getShortageState());
        cv.put("productUnitPrice", NumberUtil2.toDbString(item.getProductUnitPrice()));
        cv.put("packingQuantity", item.getPackingQuantity() == null ? null : NumberUtil2.toDbString(item.getPackingQuantity()));
        cv.put("packingUnitUid", item.getPackingUnitUid());
        return cv;
    }

    /**
     * queryItems reads columns 0 to 24 by position, so this order must stay in step with it; the
     * last three columns are looked up by name. The UNIQUE pair is the key that updateItem matches
     * on.
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();

        String sql = "CREATE TABLE IF NOT EXISTS needAllocationOrderItem (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "orderSourceType TEXT," +
                "orderSourceKey TEXT," +
                "orderItemSourceKey TEXT," +
                "productUid INTEGER," +
                "supplierUid INTEGER," +
                "quantity decimal(10,5)," +
                "productUnitUid INTEGER," +
                "remark TEXT," +
                "sortingQty decimal(10,5)," +
                "sortingProductUnitUid INTEGER," +
                "productUnitName TEXT," +
                "shortageQuantity decimal(10,5)," +
                "deliveryRouteId INTEGER," +
                "deliveryRouteStoreSortNumber INTEGER," +
                "originalRequestQuantity decimal(10,5)," +
                "originalRequestProductUnitUid INTEGER," +
                "originalRequestProductUnitName TEXT," +
                "sortingAssistQty decimal(10,5)," +
                "allocationItems TEXT," +
                "status INTEGER," +
                "requestGiftQuantity decimal(10,5)," +
                "requestQuantity decimal(10,5)," +
                "shortageState INTEGER," +
                "productUnitPrice decimal(10,5)," +
                "packingQuantity decimal(10,5)," +
                "packingUnitUid INTEGER," +
                "innerRemark TEXT," +
                "UNIQUE(orderSourceKey, orderItemSourceKey)" +
                ");";

        database.execSQL(sql);

        // A separate index on orderSourceKey alone; IF NOT EXISTS lets repeat calls go through.
        database.execSQL("CREATE INDEX IF NOT EXISTS `orderSourceKeyIdx` ON `needAllocationOrderItem` (`orderSourceKey`);");

        return true;
    }

    /**
     * Changes the item passed in: in multi-sorting mode its sortingQty and sortingAssistQty are
     * replaced by the allocation sums before writing. Only an existing row with the same key pair
     * is updated; if none matches, no row is inserted.
     */
    public synchronized void updateItem(NeedAllocationOrderItem item) {
        if (AppSettings2.isMulSortingModel()) {
            List<AllocationItem> manySupplierAllocationItems = AllocationItemDao.INSTANCE.getAllocationItems(item);
            setSortingFromAllocations(item, manySupplierAllocationItems);
        }
        ContentValues cv = toContentValues(item);
        database.update("needAllocationOrderItem", cv, "orderSourceKey=? AND orderItemSourceKey = ?", new String[]{item.getOrderSourceKey(), item.getOrderItemSourceKey()});
    }

    /**
     * Rows are sorted by orderItemSourceKey, a TEXT column, so keys compare as strings: "10" sorts
     * before "9".
     */
    public List<NeedAllocationOrderItem> queryItems(String selection, String[] selectionArgs) {
        List<NeedAllocationOrderItem> items = new LinkedList<>();
        Cursor cursor = database.query("needAllocationOrderItem", null, selection, selectionArgs, null, null, "orderItemSourceKey ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    String orderSourceType = cursor.getString(1);
                    String orderSourceKey = cursor.getString(2);
                    String orderItemSourceKey = cursor.getString(3);
                    // getLong and getInt return 0 for NULL columns, so missing uids, route ids,
                    // status and shortageState read back as 0 rather than null.
                    Long productUid = cursor.getLong(4);
                    Long supplierUid = cursor.getLong(5);
                    BigDecimal quantity = NumberUtil2.toBigDecimal(cursor.getString(6));
                    Long productUnitUid = cursor.getLong(7);
                    String remark = cursor.getString(8);
                    BigDecimal sortingQty = NumberUtil2.toBigDecimal(cursor.getString(9));
                    Long sortingProductUnitUid = cursor.getLong(10);
                    String productUnitName = cursor.getString(11);
                    BigDecimal shortageQuantity = NumberUtil2.toBigDecimal(cursor.getString(12));
                    Integer deliveryRouteId = cursor.getInt(13);
                    Integer deliveryRouteStoreSortNumber = cursor.getInt(14);
                    BigDecimal originalRequestQuantity = NumberUtil2.toBigDecimal(cursor.getString(15));
                    Long originalRequestProductUnitUid = cursor.getLong(16);
                    String originalRequestProductUnitName = cursor.getString(17);
                    BigDecimal sortingAssistQty = NumberUtil2.toBigDecimal(cursor.getString(18));
                    // Column 19 is allocationItems; it is read and dropped, so this query never
                    // fills it on the item.
                    cursor.getString(19);
                    Integer status = cursor.getInt(20);
                    BigDecimal requestGiftQuantity = NumberUtil2.toBigDecimal(cursor.getString(21));
                    BigDecimal requestQuantity = NumberUtil2.toBigDecimal(cursor.getString(22));
                    Integer shortageState = cursor.getInt(23);
                    BigDecimal productUnitPrice = NumberUtil2.toBigDecimal(cursor.getString(24));
                    // getColumnIndex returns -1 when the table lacks the column, and the field is
                    // then left null instead of throwing.
                    final int packingQuantityIndex = cursor.getColumnIndex("packingQuantity");
                    BigDecimal packingQuantity = packingQuantityIndex == -1 ? null :
                            NumberUtil2.toBigDecimal(cursor.getString(packingQuantityIndex));
                    final int packingUnitUidIndex = cursor.getColumnIndex("packingUnitUid");
                    // packingUnitUid also checks isNull, so an unset unit stays null rather than
                    // becoming 0.
                    Long packingUnitUid = packingUnitUidIndex == -1 || cursor.isNull(packingUnitUidIndex)
                            ? null : cursor.getLong(packingUnitUidIndex);
                    final int innerRemarkIndex = cursor.getColumnIndex("innerRemark");
                    String innerRemark = innerRemarkIndex == -1 ? null : cursor.getString(innerRemarkIndex);

                    NeedAllocationOrderItem item = new NeedAllocationOrderItem();
                    item.setId(id);
                    item.setOrderSourceType(orderSourceType);
                    item.setOrderSourceKey(orderSourceKey);
                    item.setOrderItemSourceKey(orderItemSourceKey);
                    item.setProductUid(productUid);
                    item.setSupplierUid(supplierUid);
                    item.setQuantity(quantity);
                    item.setProductUnitUid(productUnitUid);
                    item.setRemark(remark);
                    item.setSortingQty(sortingQty);
                    item.setSortingProductUnitUid(sortingProductUnitUid);
                    item.setProductUnitName(productUnitName);
                    item.setShortageQuantity(shortageQuantity);
                    item.setDeliveryRouteId(deliveryRouteId);
                    item.setDeliveryRouteStoreSortNumber(deliveryRouteStoreSortNumber);
                    item.setOriginalRequestQuantity(originalRequestQuantity);
                    item.setOriginalRequestProductUnitUid(originalRequestProductUnitUid);
                    item.setOriginalRequestProductUnitName(originalRequestProductUnitName);
                    item.setSortingAssistQty(sortingAssistQty);
                    item.setStatus(status);
                    item.setRequestGiftQuantity(requestGiftQuantity);
                    item.setRequestQuantity(requestQuantity);
                    item.setShortageState(shortageState);
                    item.setProductUnitPrice(productUnitPrice);
                    item.setPackingQuantity(packingQuantity);
                    item.setPackingUnitUid(packingUnitUid);
                    item.setInnerRemark(innerRemark);
                    items.add(item);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return items;
    }

    /**
     * Sums the allocation quantity and the auxiliary quantity over the given allocations, skipping
     * nulls, and writes both totals into the item. Example: quantities 2, null and 3.5 give
     * sortingQty 5.5, and auxiliaries null and 1 give sortingAssistQty 1. An empty list sets both
     * to zero. Nothing is written to the database here.
     */
    public void setSortingFromAllocations(NeedAllocationOrderItem allocationItem, List<AllocationItem> allocationItems) {
        BigDecimal sortingQty = BigDecimal.ZERO;
        BigDecimal sortingAssistQty = BigDecimal.ZERO;
        for (AllocationItem allocation : allocationItems) {
            if (allocation.getAllocationQuantity() != null) {
                sortingQty = sortingQty.add(allocation.getAllocationQuantity());
            }
            if (allocation.getAllocationAuxiliaryQuantity() != null) {
                sortingAssistQty = sortingAssistQty.add(allocation.getAllocationAuxiliaryQuantity());
            }
        }
        allocationItem.setSortingQty(sortingQty);
        allocationItem.setSortingAssistQty(sortingAssistQty);
    }
}
