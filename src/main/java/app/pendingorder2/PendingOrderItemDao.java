/*
 * Stores pending-order line items in the pendingOrderItem table of a WCDB database, turns rows
 * back into PendingOrderItem objects, and adds per-order and per-table summaries of dish
 * quantities and statuses. One shared instance holds the database handle, and createTable
 * refreshes that handle while making sure the table and its index exist. Every write builds its
 * values in toContentValues. Every plain read goes through queryItems, which reads columns by
 * position, so the schema in createTable, toContentValues and queryItems have to change together.
 * getTableDishesStatus counts dishes for one order, and queryTableDishes groups one product's rows
 * by table, using mergeDishesStatus to pick one status per table. The static helpers at the end
 * look up UnionPay pay methods, queue UnionPay refund and void requests, and test server answers
 * for an empty body.
 */
package app.pendingorder2;

import android.content.ContentValues;

import cn.valririo.www.hostclient.objects.DishesStatus;
import cn.valririo.www.hostclient.objects.OrderBatch;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderItemAdditionalInfo;
import cn.valririo.www.hostclient.objects.PendingOrderState;
import cn.valririo.www.hostclient.objects.TableDishesStatus;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.evvovel.DishTableSearchResult;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.order.tag.TagUtils;
import app.db.AttributeDao;
import app.db.DatabaseHelper;
import java.util.HashMap;
import android.text.TextUtils;
import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.PayMethodUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.UnionPayResult;

public class PendingOrderItemDao {
    /**
     * Taken from DatabaseHelper in the constructor and taken again on every createTable call;
     * every query, insert, update and delete below uses whichever handle was stored last.
     */
    private SQLiteDatabase db;

    /**
     * Created lazily by getInstance and then shared by every caller for the life of the process.
     */
    private static PendingOrderItemDao instance;

    /**
     * The method is synchronized so that two threads calling it at the same moment cannot both see
     * null and build two instances with separate handles.
     */
    public synchronized static PendingOrderItemDao getInstance() {
        if (instance == null) {
            instance = new PendingOrderItemDao();
        }

        return instance;
    }

    private PendingOrderItemDao() {
        db = DatabaseHelper.getDatabase();
    }

    /**
     * Always returns true. A failing statement surfaces as an exception from execSQL rather than
     * as false.
     */
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        // queryItems reads columns 0 to 51 by position in exactly this order, so inserting or
        // reordering a column here shifts every read there. UNIQUE(uid, userId) makes a second
        // insert of the same pair fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS pendingOrderItem ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT NOT NULL,"
                + "uid INTEGER NOT NULL,"
                + "pendingOrderUid INTEGER NOT NULL,"
                + "productUid INTEGER,"
                + "isNullCodeProduct TINYINT(1),"
                + "buyPrice DECIMAL,"
                + "systemPrice DECIMAL,"
                + "sellPrice DECIMAL,"
                + "promotionalPrice DECIMAL,"
                + "customerPrice DECIMAL,"
                + "customerDiscount DECIMAL(10,4),"
                + "manualDiscount DECIMAL(10,4),"
                + "promotionDiscount DECIMAL(10,4),"
                + "productAttributeSubtotal DECIMAL,"
                + "discountedProductAttributeSubtotal DECIMAL,"
                + "quantity DECIMAL(10,4),"
                + "sellPriceWithoutTax DECIMAL,"
                + "taxFee DECIMAL,"
                + "promotionComboGroupBatchNo VARCHAR(50),"
                + "promotionComboGroupUid INTEGER,"
                + "promotionComboGroupQuantity DECIMAL(10,4),"
                + "promotionComboGroupName VARCHAR (50),"
                + "promotionComboGroupSystemPrice DECIMAL,"
                + "promotionComboGroupSellPrice DECIMAL,"
                + "PromotionComboGroupRuleUid INTEGER,"
                + "productName VARCHAR(50),"
                + "barcode VARCHAR(50),"
                + "scanBarcode VARCHAR(50) DEFAULT NULL,"
                + "totalProfit DECIMAL,"
                + "subTotal DECIMAL,"
                + "giveReason VARCHAR(200) DEFAULT NULL,"
                + "orderBatchUid INTEGER,"
                + "orderBatch TEXT,"
                + "productAttributes TEXT,"
                + "guiders TEXT,"
                + "discountDetails TEXT,"
                + "dishesStatus SMALLINT(6),"
                + "createdDateTime TEXT,"
                + "updatedDateTime TEXT,"
                + "remark VARCHAR,"
                + "kdsItemUid INTEGER,"
                + "isWaitWeigh SMALLINT(4),"
                + "thirdCouponInfoUid INTEGER,"
                + "additionalInfo VARCHAR,"
                + "standardPackage VARCHAR(500),"
                + "isHotpotBaseProduct INTEGER,"
                + "hotpotType TEXT,"
                + "customerPassProductUid INTEGER NULL,"
                + "passProductUseTime DECIMAL(10,4) NULL,"
                + "auxiliaryUnitQuantity DECIMAL(10,4) DEFAULT NULL,"
                + "auxiliaryProductUnitUid BIGINT(20) DEFAULT NULL,"
                + "isPackBox TINYINT(1),"
                + "isPacked TINYINT(1),"
                + "UNIQUE(uid, userId)"
                + ");");

        // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so the two packing columns
        // are handed to DatabaseHelper.addColumn separately, each with '0' as its default.
        DatabaseHelper.addColumn("pendingOrderItem", "isPackBox", "TINYINT(1)", "'0'");
        DatabaseHelper.addColumn("pendingOrderItem", "isPacked", "TINYINT(1)", "'0'");
        // Supports the lookups and deletes keyed on pendingOrderUid, such as
        // replaceByPendingOrderUid and getTableDishesStatus.
        db.execSQL("CREATE INDEX IF NOT EXISTS `pendingOrderItem_pendingOrderUidIdx` ON `pendingOrderItem` (`pendingOrderUid`);");
        return true;
    }

    public long insert(PendingOrderItem pendingOrderItem) {
        // Returns the new row id, or -1 when the insert fails, for example on a duplicate (uid,
        // userId) pair.
        return db.insert("pendingOrderItem", null, toContentValues(pendingOrderItem));
    }

    public boolean insertAll(List<PendingOrderItem> list) {
        // Stops at the first failed insert and returns false, leaving the rows already inserted in
        // place. An empty list inserts nothing and returns true.
        for (PendingOrderItem item : list) {
            Long itemUid = insert(item);

            if (itemUid <= -1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Works as an upsert keyed on uid: update runs first, and insert runs only when no row
     * matched. For example, an item whose uid is already stored is rewritten in place, while a new
     * uid gets a new row.
     */
    public boolean save(PendingOrderItem pendingOrderItem) {
        int rowsUpdated = update(pendingOrderItem);

        if (rowsUpdated > 0) {
            return true;
        }

        Long pendingItemUid = insert(pendingOrderItem);

        if (pendingItemUid <= -1) {
            return false;
        }

        return true;
    }

    public boolean saveAll(List<PendingOrderItem> list) {
        // Saves in list order and stops at the first item that neither updates nor inserts.
        for (PendingOrderItem item : list) {
            if (!save(item)) {
                return false;
            }
        }

        return true;
    }

    public boolean replaceByPendingOrderUid(long pendingOrderUid, List<PendingOrderItem> list) {
        // Every row of the order is deleted before any insert, and the deletion is not undone if a
        // later insert fails. The items are inserted as given, and their own pendingOrderUid is
        // not compared with the argument.
        db.delete("pendingOrderItem", "pendingOrderUid=?", new String[]{pendingOrderUid + ""});

        for (PendingOrderItem item : list) {
            Long itemUid = insert(item);

            // On the first failed insert this returns false; the deletion and any earlier inserts
            // stay in the table.
            if (itemUid == -1) {
                return false;
            }
        }

        return true;
    }

    public PendingOrderItem getByUid(long uid) {
        // The filter is on uid alone, so rows of any userId can match. When several match, the
        // first one the cursor returns is used; when none match, the result is null.
        List<PendingOrderItem> list = queryItems("uid=?", new String[]{uid + ""});

        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Adds up the dish count of one order and how much of it has been served, over the order's
     * items joined with cate for the weighing flag. The status becomes ServeOfFood only when both
     * totals are equal; otherwise it stays Normal.
     */
    public TableDishesStatus getTableDishesStatus(long orderUid) {
        String sql = "select poi.quantity, poi.dishesStatus, poi.promotionComboGroupQuantity, cate.isWeighing from pendingOrderItem poi left join cate on poi.productUid=cate.productUid where poi.pendingOrderUid=? AND poi.productUid<>? AND poi.productUid<>?";
        DishesStatus tableDishesStatus = DishesStatus.Normal;
        BigDecimal tableDishedQty = BigDecimal.ZERO;
        BigDecimal tableDishedServedQty = BigDecimal.ZERO;
        TableDishesStatus result = new TableDishesStatus(tableDishesStatus, tableDishedQty, tableDishedServedQty);
        // Besides the order uid, the query binds two fixed productUid values, and rows carrying
        // either of them are left out of every count.
        Cursor cursor = db.rawQuery(sql, new String[]{orderUid + "", "999912388869479999", "88881238886947888"});

        if (cursor != null) {
            // With no matching rows this block is skipped, so the result keeps zero totals and the
            // Normal status instead of being marked as fully served.
            if (cursor.moveToFirst()) {
                tableDishedQty = BigDecimal.ZERO;
                tableDishedServedQty = BigDecimal.ZERO;

                while (!cursor.isAfterLast()) {
                    BigDecimal quantity = NumberUtil2.toBigDecimal(cursor.getString(0));
                    int dishesStatusNum = cursor.getInt(1);
                    BigDecimal promotionComboGroupQuantity = NumberUtil2.toBigDecimal(cursor.getString(2));

                    int isWeighing = cursor.getInt(3);
                    //称重商品按套餐数量或一份计数
                    if (isWeighing == 1) {
                        // Example: a weighed item of quantity 1.25 that belongs to a combo group
                        // of quantity 2 counts as 2; the same item outside any combo counts as 1.
                        if (promotionComboGroupQuantity.compareTo(BigDecimal.ZERO) > 0) {
                            quantity = promotionComboGroupQuantity;
                        } else {
                            quantity = BigDecimal.ONE;
                        }
                    }
                    tableDishedQty = tableDishedQty.add(quantity);
                    // Only items whose status is exactly ServeOfFood count toward the served
                    // total. Every other status adds to the dish total alone.
                    if (dishesStatusNum == DishesStatus.ServeOfFood.getStatus()) {
                        tableDishedServedQty = tableDishedServedQty.add(quantity);
                    }

                    cursor.moveToNext();
                }

                result.setDishedTotalQty(tableDishedQty);
                result.setDishedServedQty(tableDishedServedQty);
                // Example: items counting 3 and 2, with only the 2 served, give totals 5 and 2, so
                // the status stays Normal.
                if (tableDishedQty.compareTo(tableDishedServedQty) == 0) {
                    //如果数量相等,认为全部上齐
                    result.setDishesStatus(DishesStatus.ServeOfFood);
                }
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Returns whichever status has the higher priority and keeps a on a tie. For example, Normal
     * (3) against InProduction (2) gives Normal, and UrgentProduction (5) beats everything.
     */
    public static DishesStatus mergeDishesStatus(DishesStatus a, DishesStatus b) {
        int priorityA = getStatusPriority(a);
        int priorityB = getStatusPriority(b);
        return priorityA >= priorityB ? a : b;
    }

    /**
     * Any status not listed, ServeOfFood included, ranks lowest at 1. A null status cannot be
     * passed, because switching on a null enum throws NullPointerException.
     */
    private static int getStatusPriority(DishesStatus status) {
        switch (status) {
            case UrgentProduction:
                return 5;
            case DelayedProduction:
                return 4;
            case Normal:
                return 3;
            case InProduction:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Lists the tables that hold the given product on orders that are not finished, one result per
     * table status. The quantities of a table's rows are summed, and their statuses are merged
     * through mergeDishesStatus.
     */
    public ArrayList<DishTableSearchResult> queryTableDishes(long productUid) {
        String sql = buildTableDishesSql();
        Map<Long, DishTableSearchResult> resultMap = new LinkedHashMap<>();
        // Try-with-resources closes the cursor even if a column lookup throws. The second argument
        // excludes orders in the Finish state.
        try (Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(productUid), String.valueOf(PendingOrderState.Finish.getState())})) {
            int tableStatusUidIndex = cursor.getColumnIndexOrThrow("tableStatusUid");
            int tableUidIndex = cursor.getColumnIndexOrThrow("tableUid");
            int pendingOrderUidIndex = cursor.getColumnIndexOrThrow("pendingOrderUid");
            int productUidIndex = cursor.getColumnIndexOrThrow("productUid");
            int productNameIndex = cursor.getColumnIndexOrThrow("productName");
            int quantityIndex = cursor.getColumnIndexOrThrow("quantity");
            int tableOpenDateTimeIndex = cursor.getColumnIndexOrThrow("tableOpenDateTime");
            int dishesStatusIndex = cursor.getColumnIndexOrThrow("dishesStatus");
            // The columns are found by their SQL aliases, so this loop depends on the names given
            // in buildTableDishesSql and not on their positions.
            while (cursor.moveToNext()) {
                BigDecimal quantity = NumberUtil2.toBigDecimal(cursor.getString(quantityIndex));
                long tableStatusUid = cursor.getLong(tableStatusUidIndex);
                DishesStatus dishesStatus = DishesStatus.getDishesStatus(cursor.getInt(dishesStatusIndex));
                // Rows sharing a tableStatusUid collapse into one entry. For example, rows of
                // quantity 2 (Normal) and 1 (UrgentProduction) become a single result of quantity
                // 3 with the UrgentProduction status.
                DishTableSearchResult existing = resultMap.get(tableStatusUid);
                if (existing == null) {
                    resultMap.put(tableStatusUid, new DishTableSearchResult(tableStatusUid, cursor.getLong(tableUidIndex), cursor.getLong(pendingOrderUidIndex), cursor.getLong(productUidIndex), cursor.getString(productNameIndex), quantity, cursor.getString(tableOpenDateTimeIndex), dishesStatus));
                } else {
                    DishesStatus mergedDishesStatus = mergeDishesStatus(existing.getDishesStatus(), dishesStatus);
                    // The merged entry keeps the first row's order uid, product name and open
                    // time, and only the quantity and the status change.
                    resultMap.put(tableStatusUid, new DishTableSearchResult(existing.getTableStatusUid(), existing.getTableUid(), existing.getPendingOrderUid(), existing.getProductUid(), existing.getProductName(), existing.getQuantity().add(quantity), existing.getTableOpenDateTime(), mergedDishesStatus));
                }
            }
        }
        // LinkedHashMap keeps each table at the position where it first appeared, so the list
        // follows the SQL order: earliest-opened table first.
        return new ArrayList<>(resultMap.values());
    }

    public static String buildTableDishesSql() {
        // The effective quantity is the combo group quantity when it is above zero, and otherwise
        // the plain quantity, with NULL read as 0. For example, combo 2 with quantity 0.5 gives 2,
        // and combo NULL with quantity 3 gives 3.
        String effectiveQuantityExpr = "CASE WHEN COALESCE(poi.promotionComboGroupQuantity, 0) > 0 THEN COALESCE(poi.promotionComboGroupQuantity, 0) ELSE COALESCE(poi.quantity, 0) END";
        // Takes two parameters, the product uid and the state to exclude. Orders with a NULL state
        // are kept, rows whose effective quantity is 0 or less are dropped, a NULL dish status
        // reads as 0, and ties on open time are broken by the item row id.
        return "SELECT ts.uid AS tableStatusUid, ts.tableUid AS tableUid, po.uid AS pendingOrderUid, poi.productUid AS productUid, poi.productName AS productName, " + effectiveQuantityExpr + " AS quantity, ts.createdDateTime AS tableOpenDateTime, COALESCE(poi.dishesStatus, 0) AS dishesStatus FROM " + "pendingOrderItem" + " poi INNER JOIN " + "pendingOrder" + " po ON po.uid=poi.pendingOrderUid INNER JOIN " + "tablestatus" + " ts ON ts.uid=po.tableStatusUid WHERE poi.productUid=? AND (po.state IS NULL OR po.state<>?) AND (" + effectiveQuantityExpr + ") > 0 ORDER BY " + "ts." + "createdDateTime" + " ASC, poi." + "id" + " ASC";
    }

    public int update(PendingOrderItem pendingOrderItem) {
        // Matches on uid alone and rewrites every column that toContentValues supplies. It returns
        // the number of rows changed, which is 0 when the uid is not stored yet.
        return db.update("pendingOrderItem", toContentValues(pendingOrderItem), "uid=?", new String[]{pendingOrderItem.getUid() + ""});
    }

    /**
     * Runs a plain select of every column with the caller's filter (null selects all rows) and
     * maps each row through the fixed column positions of createTable. The result is an empty list
     * when nothing matches.
     */
    public ArrayList<PendingOrderItem> queryItems(final String where, final String[] whereArgs) {
        ArrayList<PendingOrderItem> pendingOrderItems = new ArrayList<>();

        Cursor cursor = db.query("pendingOrderItem", null, where, whereArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // The positions mirror the CREATE TABLE order; id is column 0, so every column
                    // declared there sits at its own position.
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long pendingOrderUid = cursor.getLong(3);
                    long productUid = cursor.getLong(4);
                    int isNullCodeProduct = cursor.getInt(5);
                    // Money columns are read as doubles and converted, while the discount,
                    // quantity and combo quantity columns are parsed from their text form by
                    // NumberUtil2.toBigDecimal.
                    BigDecimal buyPrice = NumberUtil2.doubleToDecimal(cursor.getDouble(6));
                    BigDecimal systemPrice = NumberUtil2.doubleToDecimal(cursor.getDouble(7));
                    BigDecimal sellPrice = NumberUtil2.doubleToDecimal(cursor.getDouble(8));

                    // Optional values stay null when the column is NULL, so the model can tell an
                    // unset price or discount from a zero one.
                    BigDecimal promotionalPrice = null;
                    if (!cursor.isNull(9)) {
                        promotionalPrice = NumberUtil2.doubleToDecimal(cursor.getDouble(9));
                    }

                    BigDecimal customerPrice = null;
                    if (!cursor.isNull(10)) {
                        customerPrice = NumberUtil2.doubleToDecimal(cursor.getDouble(10));
                    }

                    BigDecimal customerDiscount = null;
                    if (!cursor.isNull(11)) {
                        customerDiscount = NumberUtil2.toBigDecimal(cursor.getString(11));
                    }

                    BigDecimal manualDiscount = null;
                    if (!cursor.isNull(12)) {
                        manualDiscount = NumberUtil2.toBigDecimal(cursor.getString(12));
                    }

                    BigDecimal promotionDiscount = null;
                    if (!cursor.isNull(13)) {
                        promotionDiscount = NumberUtil2.toBigDecimal(cursor.getString(13));
                    }

                    BigDecimal productAttributeSubtotal = NumberUtil2.doubleToDecimal(cursor.getDouble(14));
                    BigDecimal discountedProductAttributeSubtotal = NumberUtil2.doubleToDecimal(cursor.getDouble(15));
                    BigDecimal quantity = NumberUtil2.toBigDecimal(cursor.getString(16));
                    BigDecimal sellPriceWithoutTax = NumberUtil2.doubleToDecimal(cursor.getDouble(17));
                    BigDecimal taxFee = NumberUtil2.doubleToDecimal(cursor.getDouble(18));

                    String promotionComboGroupBatchNo = cursor.getString(19);
                    long promotionComboGroupUid = cursor.getLong(20);
                    BigDecimal promotionComboGroupQuantity = NumberUtil2.toBigDecimal(cursor.getString(21));
                    String promotionComboGroupName = cursor.getString(22);
                    BigDecimal promotionComboGroupSystemPrice = NumberUtil2.doubleToDecimal(cursor.getDouble(23));
                    BigDecimal promotionComboGroupSellPrice = NumberUtil2.doubleToDecimal(cursor.getDouble(24));
                    long promotionComboGroupRuleUid = cursor.getLong(25);

                    String productName = cursor.getString(26);
                    String barcode = cursor.getString(27);
                    String scanBarcode = cursor.getString(28);
                    BigDecimal totalProfit = NumberUtil2.doubleToDecimal(cursor.getDouble(29));
                    BigDecimal subTotal = NumberUtil2.doubleToDecimal(cursor.getDouble(30));
                    String giveReason = cursor.getString(31);
                    long orderBatchUid = cursor.getLong(32);

                    String orderBatchStr = cursor.getString(33);
                    String productAttributesStr = cursor.getString(34);
                    String guiders = null;
                    if (!cursor.isNull(35)) {
                        guiders = cursor.getString(35);
                    }

                    String discountDetails = cursor.getString(36);
                    int dishesStatusNum = cursor.getInt(37);
                    String createdDateTime = cursor.getString(38);
                    String updatedDateTime = cursor.getString(39);
                    String remark = cursor.getString(40);
                    long kdsItemUid = cursor.getLong(41);
                    int isWaitWeigh = cursor.getInt(42);
                    long thirdCouponInfoUid = cursor.getLong(43);

                    String additionalInfoStr = cursor.getString(44);
                    String standardPackage = cursor.getString(45);
                    int isHotpotBaseProductNum = cursor.getInt(46);
                    String hotpotType = cursor.getString(47);
                    Long customerPassProductUid = null;
                    if (!cursor.isNull(48)) {
                        customerPassProductUid = cursor.getLong(48);
                    }
                    BigDecimal passProductUseTime = null;
                    if (!cursor.isNull(49)) {
                        passProductUseTime = NumberUtil2.toBigDecimal(cursor.getString(49));
                    }
                    BigDecimal auxiliaryQuantity = null;
                    if (!cursor.isNull(50)) {
                        auxiliaryQuantity = NumberUtil2.toBigDecimal(cursor.getString(50));
                    }
                    long auxiliaryProductUnitUid = cursor.getLong(51);
                    boolean packedFlag = false;
                    // isPacked is found by name rather than by position; a missing column or a
                    // NULL value both leave the flag false.
                    int packedIndex = cursor.getColumnIndex("isPacked");
                    if (packedIndex >= 0 && !cursor.isNull(packedIndex)) {
                        packedFlag = cursor.getInt(packedIndex) == 1;
                    }

                    PendingOrderItem item = new PendingOrderItem();
                    item.setId(id);
                    item.setUid(uid);
                    item.setUserId(userId);
                    item.setPendingOrderUid(pendingOrderUid);
                    item.setProductUid(productUid);
                    // Any nonzero stored value counts as a null-code product, whereas the hotpot
                    // flag further down counts only when it is exactly 1.
                    item.setNullCodeProduct(isNullCodeProduct != 0);
                    item.setBuyPrice(buyPrice);
                    item.setSystemPrice(systemPrice);
                    item.setSellPrice(sellPrice);
                    item.setPromotionalPrice(promotionalPrice);
                    item.setCustomerPrice(customerPrice);
                    item.setCustomerDiscount(customerDiscount);
                    item.setManualDiscount(manualDiscount);
                    item.setPromotionDiscount(promotionDiscount);
                    item.setProductAttributeSubtotal(productAttributeSubtotal);
                    item.setDiscountedProductAttributeSubtotal(discountedProductAttributeSubtotal);

                    item.setQuantity(quantity);
                    item.setSellPriceWithoutTax(sellPriceWithoutTax);
                    item.setTaxFee(taxFee);
                    item.setPromotionComboGroupBatchNo(promotionComboGroupBatchNo);
                    item.setPromotionComboGroupUid(promotionComboGroupUid);
                    item.setPromotionComboGroupQuantity(promotionComboGroupQuantity);
                    item.setPromotionComboGroupName(promotionComboGroupName);
                    item.setPromotionComboGroupSystemPrice(promotionComboGroupSystemPrice);
                    item.setPromotionComboGroupSellPrice(promotionComboGroupSellPrice);
                    item.setPromotionComboGroupRuleUid(promotionComboGroupRuleUid);
                    item.setProductName(productName);
                    item.setBarcode(barcode);
                    item.setScanBarcode(scanBarcode);
                    item.setTotalProfit(totalProfit);
                    item.setSubTotal(subTotal);
                    item.setGiveReason(giveReason);
                    item.setOrderBatchUid(orderBatchUid);

                    // A null column leaves the order batch unset on the item; the JSON text "null"
                    // parses back to null as well.
                    if (orderBatchStr != null) {
                        item.setOrderBatch(JsonUtil.getGson().fromJson(orderBatchStr, OrderBatch.class));
                    }
                    if (productAttributesStr != null) {
                        // The anonymous TypeToken subclass keeps the generic
                        // List<SdkProductAttribute> type for Gson, which a plain class literal
                        // would lose.
                        Type type = new TypeToken<List<SdkProductAttribute>>() {
                        }.getType();
                        List<SdkProductAttribute> productAttributes = JsonUtil.getGson().fromJson(productAttributesStr, type);

                        //补充属性原始值信息
                        if (productAttributes != null) {
                            for (SdkProductAttribute attribute : productAttributes) {
                                // Each stored attribute is looked up again by uid to copy its
                                // current attribute value into the original-value field. That is
                                // one AttributeDao query per attribute per row, and an attribute
                                // whose uid is no longer found keeps whatever it had.
                                List<SdkProductAttribute> attributes = AttributeDao.getInstance().query("uid=?", new String[]{attribute.getUid() + ""});
                                if (attributes.size() > 0) {
                                    attribute.setOriginalAttributeValue(attributes.get(0).getAttributeValue());
                                }

                                BigDecimal attributeQty = attribute.getQuantity();
                                if (attributeQty != null) {
                                    // intValue drops the fraction, so a stored attribute quantity
                                    // of 2.7 becomes a selected quantity of 2.
                                    attribute.setSelectedQty(attributeQty.intValue());
                                }
                            }
                        }

                        item.setProductAttributes(TagUtils.toAttributeList(productAttributes));
                    }

                    item.setGuiders(guiders);
                    item.setDiscountDetails(discountDetails);
                    item.setDishesStatus(DishesStatus.getDishesStatus(dishesStatusNum));
                    item.setCreatedDateTime(createdDateTime);
                    item.setUpdatedDateTime(updatedDateTime);
                    item.setRemark(remark);
                    item.setIsWaitWeigh(isWaitWeigh);
                    item.setThirdCouponInfoUid(thirdCouponInfoUid);

                    if (additionalInfoStr != null) {
                        item.setAdditionalInfo(JsonUtil.getGson().fromJson(additionalInfoStr, PendingOrderItemAdditionalInfo.class));
                    }

                    item.setStandardPackage(standardPackage);
                    item.setIsHotpotBaseProduct(isHotpotBaseProductNum == 1);
                    item.setHotpotType(hotpotType);
                    item.setCustomerPassProductUid(customerPassProductUid);
                    item.setPassProductUseTime(passProductUseTime);
                    item.setAuxiliaryQuantity(auxiliaryQuantity);
                    item.setAuxiliaryProductUnitUid(auxiliaryProductUnitUid);
                    item.setPacked(packedFlag);

                    pendingOrderItems.add(item);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return pendingOrderItems;
    }

    /**
     * Builds the column values shared by insert and update. It never sets id, so the table assigns
     * it. Optional fields that are null are left out, and on an update a left-out column keeps the
     * value it already stores.
     */
    private ContentValues toContentValues(PendingOrderItem pendingOrderItem) {
        ContentValues cv = new ContentValues();
        cv.put("userId", pendingOrderItem.getUserId());
        cv.put("uid", pendingOrderItem.getUid());
        cv.put("pendingOrderUid", pendingOrderItem.getPendingOrderUid());
        cv.put("productUid", pendingOrderItem.getProductUid());
        // ContentValues stores the boolean flag, and queryItems reads it back as an int, treating
        // any nonzero value as true.
        cv.put("isNullCodeProduct", pendingOrderItem.isNullCodeProduct());
        cv.put("buyPrice", NumberUtil2.toDbString(pendingOrderItem.getBuyPrice()));
        cv.put("systemPrice", NumberUtil2.formatDecimal(pendingOrderItem.getSystemPrice()));
        cv.put("sellPrice", NumberUtil2.formatDecimal(pendingOrderItem.getSellPrice()));

        // When the promotional price is null it is left out, so an update cannot clear a
        // previously stored price back to NULL.
        if (pendingOrderItem.getPromotionalPrice() != null) {
            cv.put("promotionalPrice", NumberUtil2.formatDecimal(pendingOrderItem.getPromotionalPrice()));
        }

        if (pendingOrderItem.getCustomerPrice() != null) {
            cv.put("customerPrice", NumberUtil2.formatDecimal(pendingOrderItem.getCustomerPrice()));
        }

        if (pendingOrderItem.getCustomerDiscount() != null) {
            cv.put("customerDiscount", NumberUtil2.toDbString(pendingOrderItem.getCustomerDiscount()));
        }

        if (pendingOrderItem.getManualDiscount() != null) {
            cv.put("manualDiscount", NumberUtil2.toDbString(pendingOrderItem.getManualDiscount()));
        }

        if (pendingOrderItem.getPromotionDiscount() != null) {
            cv.put("promotionDiscount", NumberUtil2.toDbString(pendingOrderItem.getPromotionDiscount()));
        }

        cv.put("productAttributeSubtotal", NumberUtil2.formatDecimal(pendingOrderItem.getProductAttributeSubtotal()));
        cv.put("discountedProductAttributeSubtotal", NumberUtil2.formatDecimal(pendingOrderItem.getDiscountedProductAttributeSubtotal()));
        cv.put("quantity", NumberUtil2.formatDecimal(pendingOrderItem.getQuantity()));
        cv.put("sellPriceWithoutTax", NumberUtil2.formatDecimal(pendingOrderItem.getSellPriceWithoutTax()));
        cv.put("taxFee", NumberUtil2.formatDecimal(pendingOrderItem.getTaxFee()));
        cv.put("promotionComboGroupBatchNo", pendingOrderItem.getPromotionComboGroupBatchNo());
        cv.put("promotionComboGroupUid", pendingOrderItem.getPromotionComboGroupUid());
        cv.put("promotionComboGroupQuantity", NumberUtil2.formatDecimal(pendingOrderItem.getPromotionComboGroupQuantity()));
        cv.put("promotionComboGroupName", pendingOrderItem.getPromotionComboGroupName());
        cv.put("promotionComboGroupSystemPrice", NumberUtil2.formatDecimal(pendingOrderItem.getPromotionComboGroupSystemPrice()));
        cv.put("promotionComboGroupSellPrice", NumberUtil2.formatDecimal(pendingOrderItem.getPromotionComboGroupSellPrice()));
        cv.put("PromotionComboGroupRuleUid", pendingOrderItem.getPromotionComboGroupRuleUid());
        cv.put("productName", pendingOrderItem.getProductName());
        cv.put("barcode", pendingOrderItem.getBarcode());
        cv.put("scanBarcode", pendingOrderItem.getScanBarcode());
        cv.put("totalProfit", NumberUtil2.formatDecimal(pendingOrderItem.getTotalProfit()));
        cv.put("subTotal", NumberUtil2.formatDecimal(pendingOrderItem.getSubTotal()));
        cv.put("giveReason", pendingOrderItem.getGiveReason());
        cv.put("orderBatchUid", pendingOrderItem.getOrderBatchUid());
        // Gson writes a null object as the text "null", so this column, productAttributes and
        // additionalInfo are always filled even when the object is absent.
        cv.put("orderBatch", JsonUtil.getGson().toJson(pendingOrderItem.getOrderBatch()));
        cv.put("productAttributes", JsonUtil.getGson().toJson(pendingOrderItem.getProductAttributes()));
        cv.put("guiders", pendingOrderItem.getGuiders());
        cv.put("discountDetails", pendingOrderItem.getDiscountDetails());

        // A missing dish status is stored as Normal, so a later read never gets a null status from
        // this column.
        if (pendingOrderItem.getDishesStatus() != null) {
            cv.put("dishesStatus", pendingOrderItem.getDishesStatus().getStatus());
        } else {
            cv.put("dishesStatus", DishesStatus.Normal.getStatus());
        }

        cv.put("createdDateTime", pendingOrderItem.getCreatedDateTime());
        cv.put("updatedDateTime", pendingOrderItem.getUpdatedDateTime());
        cv.put("remark", pendingOrderItem.getRemark());
        cv.put("isWaitWeigh", pendingOrderItem.getIsWaitWeigh());
        cv.put("thirdCouponInfoUid", pendingOrderItem.getThirdCouponInfoUid());

        cv.put("additionalInfo", JsonUtil.getGson().toJson(pendingOrderItem.getAdditionalInfo()));

        cv.put("standardPackage", pendingOrderItem.getStandardPackage());
        cv.put("isHotpotBaseProduct", pendingOrderItem.getIsHotpotBaseProduct() ? 1 : 0);
        cv.put("hotpotType", pendingOrderItem.getHotpotType());
        cv.put("customerPassProductUid", pendingOrderItem.getCustomerPassProductUid());
        if (pendingOrderItem.getPassProductUseTime() != null) {
            cv.put("passProductUseTime", NumberUtil2.formatDecimal(pendingOrderItem.getPassProductUseTime()));
        }

        if (pendingOrderItem.getAuxiliaryQuantity() != null) {
            cv.put("auxiliaryUnitQuantity", NumberUtil2.formatDecimal(pendingOrderItem.getAuxiliaryQuantity()));
        }
        cv.put("auxiliaryProductUnitUid", pendingOrderItem.getAuxiliaryProductUnitUid());
        // Written as 1 or 0 to match the int comparison used when queryItems reads the flag.
        cv.put("isPacked", pendingOrderItem.isPacked() ? 1 : 0);

        return cv;
    }

    public void deleteAll() {
        // Removes every row for every userId, without any filter.
        db.delete("pendingOrderItem", null, null);
    }

    public void deleteWhere(final String where, final String[] whereArgs) {
        // Passes the filter straight to delete; a null where removes every row, just as deleteAll
        // does.
        db.delete("pendingOrderItem", where, whereArgs);
    }

    /** The UnionPay terminal's pay method: a store method whose api name is "unionpay". */
    public static boolean isUnionPayMethod(Integer payMethodCode) {
        // An unknown code gives a null method and therefore false. The api name is compared
        // ignoring case, so "UnionPay" also matches.
        SdkCustomerPayMethod method = PayMethodUtil.findByCode(payMethodCode);
        return method != null && "unionpay".equalsIgnoreCase(method.getApiName());
    }

    /** The code the UnionPay terminal knows the method by (its api name), or null when it has none. */
    public static String findUnionPayCode(Integer payMethodCode) {
        SdkCustomerPayMethod method = PayMethodUtil.findByCode(payMethodCode);
        // An empty api name is turned into null, so callers only need to check for null.
        return method == null || TextUtils.isEmpty(method.getApiName()) ? null : method.getApiName();
    }

    /** Refunds a settled UnionPay payment; the answer comes on the bus under tag. */
    public static void refundUnionPay(BigDecimal amount, UnionPayResult result, String tag) {
        sendUnionPay("/unionpay/refund", amount, result, tag);
    }

    /** Voids a UnionPay payment of today; the answer comes on the bus under tag. */
    public static void reverseUnionPay(BigDecimal amount, UnionPayResult result, String tag) {
        sendUnionPay("/unionpay/void", amount, result, tag);
    }

    private static void sendUnionPay(String path, BigDecimal amount, UnionPayResult result, String tag) {
        // The defaults are copied into a new HashMap, so the request-specific keys below never end
        // up in the shared ApiConfig.DefaultParams. result must not be null, since both of its
        // numbers are read from it.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("traceNo", result.getTraceNo());
        params.put("referenceNo", result.getReferenceNo());
        params.put("totalAmount", amount);
        // The request is only queued here. Its answer arrives later under the given tag, and this
        // method returns before any response.
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildPayUrl(null, path), params, null, tag));
    }

    public static boolean isOnlinePayMethod(Integer payMethodCode) {
        // Delegates entirely to PayMethodUtil and adds no rule of its own.
        return PayMethodUtil.isOnlinePayMethod(payMethodCode);
    }

    /** A server answer without a body ("", "{}" or "null"). */
    public static boolean isEmptyResponse(String raw) {
        // Whitespace around the text is ignored. For example, "  {} " and " null" count as empty,
        // while "[]" does not.
        return raw == null || raw.trim().isEmpty() || "{}".equals(raw.trim()) || "null".equals(raw.trim());
    }
}
