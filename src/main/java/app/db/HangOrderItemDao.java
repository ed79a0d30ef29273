/*
 * Stores the line items of hang receipts in the hangOrderItem table and rebuilds Product objects
 * from those rows. One shared instance holds the SQLiteDatabase handle from DatabaseHelper, and
 * createTable fetches that handle again before it creates the schema. Writes build ContentValues
 * from Product getters: decimals become text through NumberUtil2.toDbString, and tags, package and
 * reminder are stored as Gson JSON. queryItems reverses this by reading columns by position and
 * looking each product up through ProductDao2. The write methods are synchronized on the instance;
 * exists and queryItems are not.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.TicketItemPackage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import res.StringRes2;
import logging.AppLog;

public class HangOrderItemDao {

    /**
     * Created lazily by getInstance and guarded by the class lock, because getInstance is a static
     * synchronized method.
     */
    private static HangOrderItemDao instance;
    /**
     * Shared Gson from JsonUtil, used for the tags JSON both when writing and when reading back.
     */
    private final Gson gson = JsonUtil.getGson();
    /**
     * Set in the constructor and set again on every createTable call; all queries and writes use
     * whichever handle it holds at that moment.
     */
    private SQLiteDatabase database;


    private HangOrderItemDao() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static HangOrderItemDao getInstance() {
        if (instance == null) {
            instance = new HangOrderItemDao();
        }

        return instance;
    }

    /**
     * The query uses LIMIT "1", so the cursor holds at most one row and the count can only be 0 or
     * 1. A null cursor counts as not existing. whereArgs are bound to the ? placeholders in
     * whereClause.
     */
    public boolean exists(String whereClause, String[] whereArgs) {
        Cursor cursor = database.query("hangOrderItem", null, whereClause, whereArgs, null, null, null, "1");
        boolean exist = false;
        if (cursor != null) {
            exist = cursor.getCount() > 0;
            cursor.close();
        }

        return exist;
    }

    /**
     * Column order matters here because queryItems reads fields by index 0 to 17, so a new column
     * must go at the end or those indices shift. IF NOT EXISTS makes the call repeatable, but it
     * never alters a table that already exists. Always returns true; a SQL failure comes out as an
     * exception from execSQL.
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();

        String sql = "CREATE TABLE IF NOT EXISTS hangOrderItem (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "hangReceiptUid INTEGER," +
                "productUid INTEGER," +
                "qty decimal(10,5)," +
                "manualDiscount decimal(10,5)," +
                "remarks TEXT," +
                "tags TEXT," +
                "flag TINYINT(2) default 0," +
                "servingTime CHAR(19)," +
                "uid INT(19)," +
                "amount DECIMAL(10,5)," +
                "specifiedPrice DECIMAL(10,5)," +
                "groupUid INTEGER," +
                "groupBatchUid INTEGER," +
                "package TEXT DEFAULT NULL," +
                "ticketItemNextConsumptionReminder TEXT," +
                "giftParentProductUid BIGINT(19) DEFAULT NULL," +
                "batchAddUid INTEGER," +
                "UNIQUE(uid));";

        database.execSQL(sql);

        return true;
    }

    /**
     * Returns uid unchanged if no row has it. Otherwise it draws values from
     * NumberUtil2.generateUid until one is free. Example: if 5 is taken and the generated 9 is
     * free, it returns 9. Each check is a separate exists query.
     */
    private synchronized long ensureUniqueUid(long uid) {
        long rtnUid = uid;
        while (exists("uid=?", new String[]{rtnUid + ""})) {
            rtnUid = NumberUtil2.generateUid();
        }

        return rtnUid;
    }

    /**
     * Removes every row whose hangReceiptUid matches the receipt, whatever the item uids are.
     */
    public synchronized void deleteByReceipt(HangReceipt receipt) {
        database.delete("hangOrderItem", "hangReceiptUid=?", new String[]{receipt.getUid() + ""});
    }

    /**
     * Both conditions must match, so an item uid that belongs to another receipt deletes nothing.
     */
    public synchronized void deleteItem(HangReceipt receipt, Product item) {
        database.delete("hangOrderItem", "hangReceiptUid=? AND uid=?", new String[]{receipt.getUid() + "", item.getHangItemUid() + ""});
    }

    /**
     * Matches the row by uid only. receiptUid is written as a value, so this can move the row to
     * another receipt. If no row has the uid, nothing is inserted. groupUid, groupBatchUid,
     * package, ticketItemNextConsumptionReminder and batchAddUid are not in the values, so their
     * stored contents stay as they were.
     */
    public synchronized void updateItem(long receiptUid, Product item) {
        ContentValues cv = new ContentValues();
        cv.put("hangReceiptUid", receiptUid);
        cv.put("productUid", item.getSdkProduct().getUid());
        cv.put("manualDiscount", NumberUtil2.toDbString(item.getManualDiscount()));
        cv.put("qty", NumberUtil2.toDbString(item.getQty()));
        cv.put("remarks", item.getRemarks());
        cv.put("tags", gson.toJson(item.getTags()));
        // A null flag is stored as 0, the same as the column default.
        cv.put("flag", item.getFlag() != null ? item.getFlag() : 0);
        // A missing serving time is filled with the current date-time string at the moment of
        // writing.
        cv.put("servingTime", item.getServingTime() == null ? DateUtil.getDateTimeStr() : item.getServingTime());
        cv.put("uid", item.getHangItemUid());
        cv.put("amount", NumberUtil2.toDbString(item.getAmount()));
        // specifiedPrice comes from the product's current sell price; queryItems later puts it
        // back as the sell price.
        cv.put("specifiedPrice", NumberUtil2.toDbString(item.getSdkProduct().getSellPrice()));
        cv.put("giftParentProductUid", item.getGiftParentProductUid());
        database.update("hangOrderItem", cv, "uid=?", new String[]{"" + item.getHangItemUid()});
    }

    /**
     * All updates share one transaction. Any exception rolls back every row of the receipt; it is
     * printed and rethrown.
     */
    public synchronized void updateReceiptItems(HangReceipt receipt) {
        List<Product> items = receipt.getProducts();

        try {
            database.beginTransaction();
            for (Product item : items) {
                ContentValues cv2 = new ContentValues();
                cv2.put("hangReceiptUid", receipt.getUid());
                cv2.put("productUid", item.getSdkProduct().getUid());
                cv2.put("manualDiscount", NumberUtil2.toDbString(item.getManualDiscount()));
                cv2.put("qty", NumberUtil2.toDbString(item.getQty()));
                cv2.put("remarks", item.getRemarks());
                cv2.put("tags", gson.toJson(item.getTags()));
                cv2.put("flag", item.getFlag() != null ? item.getFlag() : 0);
                cv2.put("servingTime", item.getServingTime() == null ? DateUtil.getDateTimeStr() : item.getServingTime());
                cv2.put("uid", item.getHangItemUid());
                cv2.put("amount", NumberUtil2.toDbString(item.getAmount()));
                cv2.put("specifiedPrice", NumberUtil2.toDbString(item.getSdkProduct().getSellPrice()));
                cv2.put("giftParentProductUid", item.getGiftParentProductUid());
                // Writes the same column subset as updateItem, so the group, package, reminder and
                // batchAddUid columns keep their stored values. A product whose uid matches no row
                // is skipped without an error.
                database.update("hangOrderItem", cv2, "uid=?", new String[]{"" + item.getHangItemUid()});
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back.
            database.endTransaction();
        }

    }

    /**
     * Inserts each product as a new row under the receipt's uid. No transaction wraps the loop, so
     * if insertOrThrow throws partway through, the rows inserted before it stay.
     */
    public synchronized void insertReceiptItems(HangReceipt receipt) {
        List<Product> items = receipt.getProducts();

        for (Product item : items) {
            ContentValues cv2 = new ContentValues();
            cv2.put("hangReceiptUid", receipt.getUid());
            cv2.put("productUid", item.getSdkProduct().getUid());
            cv2.put("manualDiscount", NumberUtil2.toDbString(item.getManualDiscount()));
            cv2.put("qty", NumberUtil2.toDbString(item.getQty()));
            cv2.put("remarks", item.getRemarks());
            cv2.put("tags", gson.toJson(item.getTags()));
            cv2.put("flag", item.getFlag() != null ? item.getFlag() : 0);
            cv2.put("servingTime", item.getServingTime() == null ? DateUtil.getDateTimeStr() : item.getServingTime());
            // The uid may be replaced to avoid a clash with UNIQUE(uid). The new value goes only
            // into the row; the Product keeps its old hangItemUid.
            cv2.put("uid", ensureUniqueUid(item.getHangItemUid()));
            cv2.put("amount", NumberUtil2.toDbString(item.getAmount()));
            cv2.put("specifiedPrice", NumberUtil2.toDbString(item.getSdkProduct().getSellPrice()));
            cv2.put("groupUid", item.getGroupUid());
            cv2.put("groupBatchUid", item.getGroupBatchUId());
            // Gson writes a null package or reminder as the text "null", which queryItems parses
            // back to null.
            cv2.put("package", JsonUtil.getGson().toJson(item.getTicketItemPackage()));
            cv2.put("ticketItemNextConsumptionReminder", JsonUtil.getGson().toJson(item.getNextConsumptionReminder()));
            cv2.put("giftParentProductUid", item.getGiftParentProductUid());
            cv2.put("batchAddUid", item.getBatchAddUid());
            database.insertOrThrow("hangOrderItem", null, cv2);
        }
    }

    /**
     * Uses the same column mapping as insertReceiptItems, but takes the receipt uid from the
     * item's own hangReceiptUid.
     */
    public synchronized void insertItem(Product item) {
        ContentValues cv2 = new ContentValues();
        cv2.put("hangReceiptUid", item.getHangReceiptUid());
        cv2.put("productUid", item.getSdkProduct().getUid());
        cv2.put("manualDiscount", NumberUtil2.toDbString(item.getManualDiscount()));
        cv2.put("qty", NumberUtil2.toDbString(item.getQty()));
        cv2.put("remarks", item.getRemarks());
        cv2.put("tags", gson.toJson(item.getTags()));
        cv2.put("flag", item.getFlag() != null ? item.getFlag() : 0);
        cv2.put("servingTime", item.getServingTime() == null ? DateUtil.getDateTimeStr() : item.getServingTime());
        cv2.put("uid", ensureUniqueUid(item.getHangItemUid()));
        cv2.put("amount", NumberUtil2.toDbString(item.getAmount()));
        cv2.put("specifiedPrice", NumberUtil2.toDbString(item.getSdkProduct().getSellPrice()));
        cv2.put("groupUid", item.getGroupUid());
        cv2.put("groupBatchUid", item.getGroupBatchUId());
        cv2.put("package", JsonUtil.getGson().toJson(item.getTicketItemPackage()));
        cv2.put("ticketItemNextConsumptionReminder", JsonUtil.getGson().toJson(item.getNextConsumptionReminder()));
        cv2.put("giftParentProductUid", item.getGiftParentProductUid());
        cv2.put("batchAddUid", item.getBatchAddUid());
        database.insertOrThrow("hangOrderItem", null, cv2);
    }

    /**
     * selection and selectionArgs go straight to the query, so a null selection returns every row.
     * No ORDER BY is given, so the row order is whatever SQLite returns. Each row costs one
     * ProductDao2 lookup.
     */
    public List<Product> queryItems(String selection, String[] selectionArgs) {
        List<Product> items = new LinkedList<>();
        Cursor cursor = database.query("hangOrderItem", null, selection, selectionArgs, null, null, null);
        ProductDao2 productDao = ProductDao2.getInstance();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Column 0 is the autoincrement id; it is read and dropped.
                    cursor.getLong(0);
                    Long hangReceiptUid = cursor.getLong(1);
                    Long productUid = cursor.getLong(2);
                    // qty and manualDiscount use the BigDecimal constructor directly, so those
                    // columns must hold numeric text; a NULL would throw.
                    BigDecimal qty = new BigDecimal(cursor.getString(3));
                    BigDecimal manualDiscount = new BigDecimal(cursor.getString(4));
                    String remarks = cursor.getString(5);
                    String tagsStr = cursor.getString(6);
                    int flag = cursor.getInt(7);
                    String servingTime = cursor.getString(8);
                    Long uid = cursor.getLong(9);
                    // amount goes through NumberUtil2.toBigDecimal rather than the constructor.
                    BigDecimal amount = NumberUtil2.toBigDecimal(cursor.getString(10));
                    String specifiedPriceStr = cursor.getString(11);
                    AppLog.i("specifiedPriceStr = " + specifiedPriceStr);
                    // getLong returns 0 for a NULL column, so items without a group read back with
                    // groupUid 0 rather than null.
                    Long groupUid = cursor.getLong(12);
                    Long groupBatchUid = cursor.getLong(13);
                    String sdkTicketItemPackageStr = cursor.getString(14);
                    String reminderStr = cursor.getString(15);
                    SdkNextConsumptionReminder reminder = null;
                    // A null or empty reminder string leaves reminder null. The TypeToken names a
                    // single object type, not a list.
                    if (!TextUtils.isEmpty(reminderStr)) {
                        Type listType = new TypeToken<SdkNextConsumptionReminder>() {
                        }.getType();
                        reminder = JsonUtil.getGson().fromJson(reminderStr, listType);
                    }
                    TicketItemPackage sdkTicketItemPackage = null;
                    // Only null is skipped here; the text "null" that Gson writes for a null
                    // package also parses to null.
                    if (sdkTicketItemPackageStr != null) {
                        sdkTicketItemPackage = JsonUtil.getGson().fromJson(sdkTicketItemPackageStr, TicketItemPackage.class);
                    }

                    SdkProduct product = productDao.findOne("uid=?", new String[]{productUid + ""});
                    // When the product is not found in the local product table, a placeholder
                    // SdkProduct is built from the stored uid and price. new
                    // BigDecimal(specifiedPriceStr) needs the column to be set, because a null
                    // would throw.
                    if (product == null) {
                        product = new SdkProduct(productUid);
                        // reserved product uid of the seat fee
                        if (productUid == 999912388869479999L) {
                            product.setName(ManagerApp.m().getString(StringRes2.seat_fee_str));
                        } else {
                            product.setName(ManagerApp.m().getString(StringRes2.no_code_product));
                        }
                        BigDecimal price = new BigDecimal(specifiedPriceStr);
                        product.setSellPrice(price);
                        product.setBuyPrice(price);
                        product.setBarcode("");
                        product.setIsPoint(0);
                        product.setStock(BigDecimal.ONE);
                    } else if (specifiedPriceStr != null && !specifiedPriceStr.equals("")) {
                        product.setSellPrice(new BigDecimal(specifiedPriceStr));
                    }

                    Product item = new Product(product, qty);
                    item.setUid(uid);
                    // A negative stored discount is flipped to positive, so -3 becomes 3 and 3
                    // stays 3.
                    item.setManualDiscount(manualDiscount.signum() < 0 ? manualDiscount.negate() : manualDiscount);
                    item.setRemarks(remarks);
                    Type type = new TypeToken<ArrayList<SdkProductAttribute>>() {
                    }.getType();
                    ArrayList<SdkProductAttribute> tags = gson.fromJson(tagsStr, type);
                    item.setTags(tags);
                    item.setFlag(flag);
                    item.setServingTime(servingTime);
                    // The row uid is set as both the item uid and the hang item uid, so later
                    // updateItem and deleteItem calls match this row.
                    item.setHangItemUid(uid);
                    item.setHangReceiptUid(hangReceiptUid);
                    item.setAmount(amount);
                    item.setGroupUid(groupUid);
                    item.setGroupBatchUId(groupBatchUid);
                    item.setTicketItemPackage(sdkTicketItemPackage);
                    item.setNextConsumptionReminder(reminder);
                    // A NULL reads as 0, and only a nonzero parent uid marks the item as a manual
                    // gift.
                    final long giftParentProductUid = cursor.getLong(16);
                    item.setGiftParentProductUid(giftParentProductUid);
                    if (giftParentProductUid != 0) {
                        item.setManualGift(true);
                    }

                    // batchAddUid is set only when the column is not NULL, so the item otherwise
                    // keeps its default instead of getting 0.
                    if (!cursor.isNull(17)) {
                        final long batchAddUid = cursor.getLong(17);
                        item.setBatchAddUid(batchAddUid);
                    }

                    items.add(item);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return items;
    }
}
