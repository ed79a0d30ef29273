/*
 * Persists order payment records in the orderPayInfos table, keyed by an id the caller supplies
 * rather than one SQLite generates. toContentValues flattens an OrderPayInfo into column values,
 * writing money fields as text through NumberUtil2.formatDecimal and the subsidy list as JSON.
 * query reverses that, reading columns by position and parsing the JSON back into a list. insert,
 * update and save each look the row up by id with query before deciding whether to write, so save
 * leads to a second lookup inside update or insert. The singleton shares one db handle, which
 * createTable refreshes.
 */
package app.db;

import android.content.ContentValues;

import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.SubsidyAmount;

import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单支付信息表，一张表一个类
 *
 * @see DatabaseHelper
 */
public class OrderPayInfoDao {
    /**
     * Lazily created shared instance; getInstance is synchronized.
     */
    private static OrderPayInfoDao instance;

    /**
     * Handle from DatabaseHelper, set at construction and again by createTable.
     */
    private SQLiteDatabase db;

    private OrderPayInfoDao() {
        db = DatabaseHelper.getDatabase();
    }

    /**
     * 对象转ContentValues
     */
    private ContentValues toContentValues(OrderPayInfo orderPayInfo) {
        // Each of the 26 table columns is written here, id included, so insert stores the caller's
        // id and update rewrites the whole row. A new column has to be added in createTable, here,
        // and at the matching index in query.
        ContentValues values = new ContentValues();
        // 属性全部放入`values`中
        values.put("id", orderPayInfo.getId());
        values.put("userId", orderPayInfo.getUserId());
        values.put("productOrderId", orderPayInfo.getProductOrderId());
        values.put("orderNo", orderPayInfo.getOrderNo());
        values.put("datetime", orderPayInfo.getDatetime());
        values.put("payMethodCode", orderPayInfo.getPayMethodCode());
        values.put("payMethodName", orderPayInfo.getPayMethodName());
        // Decimal amounts are stored as the text that NumberUtil2.formatDecimal produces, and
        // query parses them back with NumberUtil2.toBigDecimal.
        values.put("payAmount", NumberUtil2.formatDecimal(orderPayInfo.getPayAmount()));
        values.put("afterPayBalance", NumberUtil2.formatDecimal(orderPayInfo.getAfterPayBalance()));
        values.put("state", orderPayInfo.getState());
        values.put("couponFee", NumberUtil2.formatDecimal(orderPayInfo.getCouponFee()));
        values.put("shoppingCardUserId", orderPayInfo.getShoppingCardUserId());
        values.put("shoppingCardUid", orderPayInfo.getShoppingCardUid());
        values.put("customerPassProductUserId", orderPayInfo.getCustomerPassProductUserId());
        values.put("customerPassProductUid", orderPayInfo.getCustomerPassProductUid());
        values.put("useCustomerPassProductTimes", orderPayInfo.getUseCustomerPassProductTimes());
        values.put("prePayCardUserId", orderPayInfo.getPrePayCardUserId());
        values.put("prePayCardUid", orderPayInfo.getPrePayCardUid());
        values.put("extendOrderNo", orderPayInfo.getExtendOrderNo());
        values.put("comment", orderPayInfo.getComment());
        values.put("cashCouponCodeTotalCashAmount", NumberUtil2.formatDecimal(orderPayInfo.getCashCouponCodeTotalCashAmount()));
        values.put("paymentNo", orderPayInfo.getPaymentNo());
        values.put("usedGiftMoney", NumberUtil2.formatDecimal(orderPayInfo.getUsedGiftMoney()));
        values.put("afterUsedGiftMoney", NumberUtil2.formatDecimal(orderPayInfo.getAfterUsedGiftMoney()));
        // The subsidy list is serialized to JSON text with the shared Gson; query parses it back
        // using a TypeToken for List<SubsidyAmount>.
        values.put("subsidys", JsonUtil.getGson().toJson(orderPayInfo.getSubsidys()));
        values.put("surchargeAmount", NumberUtil2.formatDecimal(orderPayInfo.getSurchargeAmount()));

        return values;
    }

    public static synchronized OrderPayInfoDao getInstance() {
        if (instance == null) {
            instance = new OrderPayInfoDao();
        }

        return instance;
    }

    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS orderPayInfos ");
        // id is a plain INTEGER PRIMARY KEY with no AUTOINCREMENT, and toContentValues puts the
        // object's id, so rows carry the OrderPayInfo's id rather than one SQLite picks.
        sql.append("(id INTEGER PRIMARY KEY,");
        sql.append("userId INT(19) DEFAULT 0,");
        sql.append("productOrderId INTEGER,");
        sql.append("orderNo TEXT,");
        sql.append("datetime TEXT,");
        sql.append("payMethodCode INTEGER,");
        sql.append("payMethodName TEXT,");
        sql.append("payAmount decimal(10,5),");
        sql.append("afterPayBalance decimal(10,5),");
        sql.append("state INTEGER,");
        sql.append("couponFee DECIMAL(10,5),");
        sql.append("shoppingCardUserId INT(19),");
        sql.append("shoppingCardUid INTEGER,");
        sql.append("customerPassProductUserId INT(19),");
        sql.append("customerPassProductUid INTEGER,");
        sql.append("useCustomerPassProductTimes INT(19),");
        sql.append("prePayCardUserId INT(19),");
        sql.append("prePayCardUid INTEGER,");
        sql.append("extendOrderNo VARCHAR(128),");
        sql.append("comment VARCHAR(200),");
        sql.append("cashCouponCodeTotalCashAmount DECIMAL(13,5),");
        sql.append("paymentNo VARCHAR(50),");
        sql.append("usedGiftMoney DECIMAL(10,2),");
        sql.append("afterUsedGiftMoney DECIMAL(10,2),");
        // Defaults to an empty JSON array, which query parses to an empty list, whenever an insert
        // leaves the column out.
        sql.append("subsidys TEXT DEFAULT '[]',");
        sql.append("surchargeAmount DECIMAL(10,5),");
        sql.append("UNIQUE(id));");

        db.execSQL(sql.toString());

        return true;
    }

    /**
     * 更新订单支付信息，不支持id值修改
     *
     * @param orderPayInfo 订单支付信息
     * @return 返回true表示更新成功，false表示不存在或更新失败
     */
    public synchronized boolean update(OrderPayInfo orderPayInfo) {
        // 更新不存在记录返回false
        List<OrderPayInfo> orderPayInfos = query("id=?", new String[]{"" + orderPayInfo.getId()});
        if (orderPayInfos.size() == 0) {
            return false;
        }
        // Every column is rewritten from the object, so fields left unset in orderPayInfo replace
        // the stored values too. id is used both in the values and in the WHERE clause, which is
        // why it cannot be changed this way.
        ContentValues values = toContentValues(orderPayInfo);
        int res = db.update("orderPayInfos", values, "id=?", new String[]{"" + orderPayInfo.getId()});

        // db.update returns the number of rows changed; since id is unique, that is 1 on success.
        return res > 0;
    }

    /**
     * 新增订单支付信息
     *
     * @param orderPayInfo 订单支付信息
     */
    public void insert(OrderPayInfo orderPayInfo) {
        // 不存在才允许新增
        List<OrderPayInfo> orderPayInfos = query("id=?", new String[]{"" + orderPayInfo.getId()});
        // An id that already exists makes insert return without writing, so it never replaces a
        // row; save covers both the new and the existing case.
        if (orderPayInfos.size() > 0) {
            return;
        }

        ContentValues values = toContentValues(orderPayInfo);
        db.insert("orderPayInfos", null, values);
    }

    /**
     * 有则更新，无则新增的保存方法
     *
     * @param orderPayInfo 订单支付信息
     * @return 返回0表示更新，1表示新增
     */
    public synchronized int save(OrderPayInfo orderPayInfo) {
        // save looks the id up once to pick a branch, and update and insert each repeat that
        // lookup. Because save and update are synchronized on this instance, another save or
        // update cannot run between the check and the write.
        List<OrderPayInfo> orderPayInfos = query("id=?", new String[]{"" + orderPayInfo.getId()});
        if (orderPayInfos.size() > 0) {
            update(orderPayInfo);
            return 0;
        } else {
            insert(orderPayInfo);
            return 1;
        }
    }

    /**
     * Reads matching rows into OrderPayInfo objects and closes the cursor; a null or empty cursor
     * gives an empty list.
     */
    public List<OrderPayInfo> query(String selection, String[] selectionArgs) {
        List<OrderPayInfo> list = new ArrayList<>();
        // There is no projection, so columns come back in createTable order and the reads below
        // use fixed indices 0 to 25; reordering the schema would shift every value.
        Cursor c = db.query("orderPayInfos",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int id = c.getInt(0);
                    int userId = c.getInt(1);
                    int productOrderId = c.getInt(2);

                    String orderNo = c.getString(3);
                    String datetime = c.getString(4);
                    int payMethodCode = c.getInt(5);
                    String payMethodName = c.getString(6);
                    // payAmount and afterPayBalance are kept as text here and converted when they
                    // are set below, the same conversion the other decimal columns get inline.
                    String payAmount = c.getString(7);
                    String afterPayBalance = c.getString(8);
                    int state = c.getInt(9);
                    BigDecimal couponFee = NumberUtil2.toBigDecimal(c.getString(10));
                    int shoppingCardUserId = c.getInt(11);
                    long shoppingCardUid = c.getLong(12);
                    int customerPassProductUserId = c.getInt(13);
                    long customerPassProductUid = c.getLong(14);
                    int useCustomerPassProductTimes = c.getInt(15);
                    int prePayCardUserId = c.getInt(16);
                    long prePayCardUid = c.getLong(17);
                    String extendOrderNo = c.getString(18);
                    String comment = c.getString(19);
                    BigDecimal cashCouponCodeTotalCashAmount = NumberUtil2.toBigDecimal(c.getString(20));
                    String paymentNo = c.getString(21);
                    BigDecimal usedGiftMoney = NumberUtil2.toBigDecimal(c.getString(22));
                    BigDecimal afterUsedGiftMoney = NumberUtil2.toBigDecimal(c.getString(23));
                    String subsidysStr = c.getString(24);

                    // surchargeAmount stays null for a NULL cell instead of going through
                    // toBigDecimal, so a NULL in the table reads back as null.
                    BigDecimal surchargeAmount = null;
                    if (!c.isNull(25)) {
                        surchargeAmount = NumberUtil2.toBigDecimal(c.getString(25));
                    }

                    OrderPayInfo orderPayInfo = new OrderPayInfo();
                    orderPayInfo.setId(id);
                    orderPayInfo.setUserId(userId);
                    orderPayInfo.setProductOrderId(productOrderId);
                    orderPayInfo.setOrderNo(orderNo);
                    orderPayInfo.setDatetime(datetime);
                    orderPayInfo.setPayMethodCode(payMethodCode);
                    orderPayInfo.setPayMethodName(payMethodName);
                    orderPayInfo.setPayAmount(NumberUtil2.toBigDecimal(payAmount));
                    orderPayInfo.setAfterPayBalance(NumberUtil2.toBigDecimal(afterPayBalance));
                    orderPayInfo.setState(state);
                    orderPayInfo.setCouponFee(couponFee);
                    orderPayInfo.setShoppingCardUserId(shoppingCardUserId);
                    orderPayInfo.setShoppingCardUid(shoppingCardUid);
                    orderPayInfo.setCustomerPassProductUserId(customerPassProductUserId);
                    orderPayInfo.setCustomerPassProductUid(customerPassProductUid);
                    orderPayInfo.setUseCustomerPassProductTimes(useCustomerPassProductTimes);
                    orderPayInfo.setPrePayCardUserId(prePayCardUserId);
                    orderPayInfo.setPrePayCardUid(prePayCardUid);
                    orderPayInfo.setExtendOrderNo(extendOrderNo);
                    orderPayInfo.setComment(comment);
                    orderPayInfo.setCashCouponCodeTotalCashAmount(cashCouponCodeTotalCashAmount);
                    orderPayInfo.setPaymentNo(paymentNo);
                    orderPayInfo.setUsedGiftMoney(usedGiftMoney);
                    orderPayInfo.setAfterUsedGiftMoney(afterUsedGiftMoney);
                    orderPayInfo.setSurchargeAmount(surchargeAmount);

                    // The TypeToken captures the generic List<SubsidyAmount> type, which Gson
                    // needs to build SubsidyAmount elements; the default '[]' becomes an empty
                    // list.
                    Type type = new TypeToken<List<SubsidyAmount>>() {
                    }.getType();
                    List<SubsidyAmount> subsidys = JsonUtil.getGson().fromJson(subsidysStr, type);
                    orderPayInfo.setSubsidys(subsidys);

                    list.add(orderPayInfo);

                    c.moveToNext();
                }
            }

            // Closed after all rows are mapped; the list is returned even when it is empty.
            c.close();
        }
        return list;
    }
}
