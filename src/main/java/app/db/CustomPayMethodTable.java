/*
 * Stores shop pay methods in the custompaymethod table, one row per code, and maps them to and
 * from SdkCustomerPayMethod. createTable builds the fixed schema, then addKindColumns adds the
 * display name and kind flag columns through DatabaseHelper. saveMethod looks the code up with the
 * inherited exists helper and hands the object to insertMethod or updateMethod, which write the
 * same set of fixed columns. queryMethods reads rows back, taking the fixed columns partly by
 * position and partly by name, and readKind fills in the added columns; surcharge and the date
 * range are stored as text and converted on the way in and out.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.util.ArrayList;

import logging.AppLog;

import cn.valririo.www.util.CursorUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;

public class CustomPayMethodTable extends BaseTable {

    private static CustomPayMethodTable instance = null;

    private CustomPayMethodTable() {
        // tableName is the inherited field that createTable passes to addKindColumns and that
        // queryMethods queries; the insert and update calls name the table directly.
        tableName = "custompaymethod";
    }

    /**
     * Lazily created single instance shared by all callers; getInstance is synchronized so
     * concurrent first calls do not build two.
     */
    public static synchronized CustomPayMethodTable getInstance() {
        if (instance == null) {
            instance = new CustomPayMethodTable();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // code is the UNIQUE key that saveMethod and updateMethod match on, while uid carries no
        // constraint. The column order here fixes positions 2 to 11 that queryMethods reads by
        // index, so a column inserted before enablePayDevice would shift those reads.
        database.execSQL("CREATE TABLE IF NOT EXISTS custompaymethod (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(19)," +
                "uid INT(19)," +
                "code INTEGER NOT NULL," +
                "name VARCHAR NOT NULL," +
                "enable INT," +
                "datetime DATETIME," +
                "useForRecharge INT DEFAULT '0'," +
                "surcharge DECIMAL(10,5)," +
                "orderNum INT DEFAULT '100'," +
                "isOem INT DEFAULT '0', " +
                "enablePayDevice INT DEFAULT '0', " +
                "showInClient INTEGER DEFAULT '1', " +
                "surchargeDiscountType SMALLINT(4) DEFAULT NULL, " +
                "surchargePromotionRuleUserId BIGINT(19) DEFAULT NULL, " +
                "surchargePromotionRuleUid BIGINT(19) DEFAULT NULL, " +
                "useForIncomeExpenses INTEGER DEFAULT '1', " +
                "useBuyNewPassproduct INTEGER DEFAULT NULL," +
                "useBuyShoppingcard INTEGER DEFAULT NULL," +
                "useBuyPrepaidcard INTEGER DEFAULT NULL," +
                "useBuyPrivilegecard INTEGER DEFAULT NULL," +
                "useBuyGiftpackage INTEGER DEFAULT NULL," +
                "startDateTime DATETIME DEFAULT NULL," +
                "endDateTime DATETIME DEFAULT NULL," +
                "UNIQUE(" + "code" + ")" + ");");
        // Runs on every createTable call, including when CREATE TABLE IF NOT EXISTS found an
        // existing table, so the added columns are requested for old and new tables alike.
        addKindColumns(tableName);
        return true;
    }

    /** The shop's display name and kind flags of a pay method, as the sync gives them. */
    private static final String[] KIND_FLAGS = {"onlinePay", "debtPay", "cardPay", "couponPay", "pointPay", "paxPosLink", "tyro", "devicePay"};

    /**
     * Requests a VARCHAR displayName column with "NULL" as its last argument and one INTEGER
     * column per name in KIND_FLAGS with "0"; each name must match the column name readKind looks
     * up.
     */
    static void addKindColumns(String table) {
        DatabaseHelper.addColumn(table, "displayName", "VARCHAR", "NULL");
        for (String flag : KIND_FLAGS) {
            DatabaseHelper.addColumn(table, flag, "INTEGER", "0");
        }
    }

    /**
     * Reads the added columns by name, so their physical position in the table does not matter. A
     * flag becomes true only when the stored value is exactly 1; 0, 2 or any other number gives
     * false.
     */
    static void readKind(Cursor cursor, SdkCustomerPayMethod payMethod) {
        payMethod.setDisplayName(CursorUtil.getString(cursor, "displayName"));
        payMethod.setOnlinePay(CursorUtil.getInt(cursor, "onlinePay") == 1);
        payMethod.setDebtPay(CursorUtil.getInt(cursor, "debtPay") == 1);
        payMethod.setCardPay(CursorUtil.getInt(cursor, "cardPay") == 1);
        payMethod.setCouponPay(CursorUtil.getInt(cursor, "couponPay") == 1);
        payMethod.setPointPay(CursorUtil.getInt(cursor, "pointPay") == 1);
        payMethod.setPaxPosLink(CursorUtil.getInt(cursor, "paxPosLink") == 1);
        payMethod.setTyro(CursorUtil.getInt(cursor, "tyro") == 1);
        payMethod.setDevicePay(CursorUtil.getInt(cursor, "devicePay") == 1);
    }

    /**
     * 更新
     */
    public synchronized void updateMethod(SdkCustomerPayMethod customerPayMethod) {
        // Only the fixed columns are written, so updateMethod leaves displayName and the kind
        // flags of an existing row unchanged, and insertMethod does not write them either.
        ContentValues values = new ContentValues();
        values.put("uid", customerPayMethod.getUid());
        values.put("code", customerPayMethod.getCode());
        values.put("name", customerPayMethod.getName());
        values.put("enable", customerPayMethod.getEnable());
        values.put("datetime", customerPayMethod.getDatetime());
        values.put("useForRecharge", customerPayMethod.getUseForRecharge());
        // surcharge is stored as text formatted by NumberUtil2 and turned back into a number with
        // NumberUtil2.toBigDecimal in queryMethods. The two formats must stay in step.
        values.put("surcharge", NumberUtil2.formatNumber(customerPayMethod.getSurcharge()));
        values.put("orderNum", customerPayMethod.getOrderNum());
        values.put("isOem", customerPayMethod.getIsOem());
        values.put("enablePayDevice", customerPayMethod.getEnablePayDevice());
        values.put("showInClient", customerPayMethod.getShowInClient());
        values.put("surchargeDiscountType", customerPayMethod.getSurchargeDiscountType());
        values.put("surchargePromotionRuleUserId", customerPayMethod.getSurchargePromotionRuleUserId());
        values.put("surchargePromotionRuleUid", customerPayMethod.getSurchargePromotionRuleUid());
        values.put("useForIncomeExpenses", customerPayMethod.getUseForIncomeExpenses());
        values.put("useBuyNewPassproduct", customerPayMethod.getUseBuyNewPassproduct());
        values.put("useBuyShoppingcard", customerPayMethod.getUseBuyShoppingcard());
        values.put("useBuyPrepaidcard", customerPayMethod.getUseBuyPrepaidcard());
        values.put("useBuyPrivilegecard", customerPayMethod.getUseBuyPrivilegecard());
        values.put("useBuyGiftpackage", customerPayMethod.getUseBuyGiftpackage());
        // DateUtil.formatDateTime turns the start and end dates into the text that queryMethods
        // later hands to DateUtil.parseDateTime.
        values.put("startDateTime", DateUtil.formatDateTime(customerPayMethod.getStartDateTime()));
        values.put("endDateTime", DateUtil.formatDateTime(customerPayMethod.getEndDateTime()));
        // Matches on code, not uid, so a new uid for the same code is written into the existing
        // row; the code itself is rewritten with the same value.
        database.update("custompaymethod", values, "code=?", new String[]{customerPayMethod.getCode() + ""});
    }

    public synchronized void insertMethod(SdkCustomerPayMethod customerPayMethod) {
        ContentValues values = new ContentValues();
        values.put("uid", customerPayMethod.getUid());
        values.put("code", customerPayMethod.getCode());
        values.put("name", customerPayMethod.getName());
        values.put("enable", customerPayMethod.getEnable());
        values.put("datetime", customerPayMethod.getDatetime());
        values.put("useForRecharge", customerPayMethod.getUseForRecharge());
        values.put("surcharge", NumberUtil2.formatNumber(customerPayMethod.getSurcharge()));
        values.put("orderNum", customerPayMethod.getOrderNum());
        values.put("isOem", customerPayMethod.getIsOem());
        values.put("enablePayDevice", customerPayMethod.getEnablePayDevice());
        values.put("showInClient", customerPayMethod.getShowInClient());
        values.put("surchargeDiscountType", customerPayMethod.getSurchargeDiscountType());
        values.put("surchargePromotionRuleUserId", customerPayMethod.getSurchargePromotionRuleUserId());
        values.put("surchargePromotionRuleUid", customerPayMethod.getSurchargePromotionRuleUid());
        values.put("useForIncomeExpenses", customerPayMethod.getUseForIncomeExpenses());
        values.put("useBuyNewPassproduct", customerPayMethod.getUseBuyNewPassproduct());
        values.put("useBuyShoppingcard", customerPayMethod.getUseBuyShoppingcard());
        values.put("useBuyPrepaidcard", customerPayMethod.getUseBuyPrepaidcard());
        values.put("useBuyPrivilegecard", customerPayMethod.getUseBuyPrivilegecard());
        values.put("useBuyGiftpackage", customerPayMethod.getUseBuyGiftpackage());
        values.put("startDateTime", DateUtil.formatDateTime(customerPayMethod.getStartDateTime()));
        values.put("endDateTime", DateUtil.formatDateTime(customerPayMethod.getEndDateTime()));
        // If a row with this code already exists, UNIQUE(code) makes the insert fail instead of
        // adding a second row; saveMethod checks for the code first to choose update in that case.
        database.insert("custompaymethod", null, values);
    }

    public void saveMethod(SdkCustomerPayMethod customerPayMethod) {
        // Upsert keyed by code: with no row for the code it inserts, otherwise it updates that
        // row. The code is bound as text, e.g. 3 becomes "3".
        boolean findResult = exists("code=?", new String[]{customerPayMethod.getCode() + ""});
        if (!findResult) {
            insertMethod(customerPayMethod);
        } else {
            updateMethod(customerPayMethod);
        }
    }

    public ArrayList<SdkCustomerPayMethod> queryMethods(String where, String[] args) {
        ArrayList<SdkCustomerPayMethod> result = new ArrayList<>();
        AppLog.i("GGG database = " + database + ", tbname = " + tableName + ", searchKeywords = " + where + ", values = " + args);
        // A null column list returns the columns in table order, which the reads at column
        // positions 2 to 11 depend on; the later columns are looked up by name instead.
        Cursor cursor = database.query(tableName, null, where, args, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(2);
                    int code = cursor.getInt(3);
                    String name = cursor.getString(4);
                    int enable = cursor.getInt(5);
                    String datetime = cursor.getString(6);
                    Integer useForRecharge = cursor.getInt(7);
                    String surcharge = cursor.getString(8);
                    // A blank orderNum (NULL or empty text) falls back to 100, the same value as
                    // the column default; e.g. a stored 5 gives 5, a NULL gives 100.
                    int orderNum = StringUtil.isBlank(cursor.getString(9)) ? 100 : cursor.getInt(9);
                    int isOem = cursor.getInt(10);
                    int enablePayDevice = cursor.getInt(11);
                    int index = cursor.getColumnIndex("showInClient");
                    // getColumnIndex returns -1 when the column is absent from the result, and
                    // then showInClient takes 1, matching its column default.
                    int showInClient = index >= 0 ? cursor.getInt(index) : 1;

                    // These nullable columns are read by name through CursorUtil into boxed
                    // Integer, Long and String values rather than primitives.
                    Integer surchargeDiscountType = CursorUtil.getInteger(cursor, "surchargeDiscountType");
                    Integer surchargePromotionRuleUserId = CursorUtil.getInteger(cursor, "surchargePromotionRuleUserId");
                    Long surchargePromotionRuleUid = CursorUtil.getLong(cursor, "surchargePromotionRuleUid");
                    Integer useForIncomeExpenses = CursorUtil.getInteger(cursor, "useForIncomeExpenses");
                    Integer useBuyNewPassproduct = CursorUtil.getInteger(cursor, "useBuyNewPassproduct");
                    Integer useBuyShoppingcard = CursorUtil.getInteger(cursor, "useBuyShoppingcard");
                    Integer useBuyPrepaidcard = CursorUtil.getInteger(cursor, "useBuyPrepaidcard");
                    Integer useBuyPrivilegecard = CursorUtil.getInteger(cursor, "useBuyPrivilegecard");
                    Integer useBuyGiftpackage = CursorUtil.getInteger(cursor, "useBuyGiftpackage");
                    String startDateTime = CursorUtil.getString(cursor, "startDateTime");
                    String endDateTime = CursorUtil.getString(cursor, "endDateTime");

                    SdkCustomerPayMethod customerPayMethod = new SdkCustomerPayMethod();
                    customerPayMethod.setUid(uid);
                    customerPayMethod.setCode(code);
                    customerPayMethod.setName(name);
                    customerPayMethod.setEnable(enable);
                    customerPayMethod.setDatetime(datetime);
                    // apiName receives the same value as name; the table has no separate column
                    // for it.
                    customerPayMethod.setApiName(name);
                    customerPayMethod.setUseForRecharge(useForRecharge);
                    customerPayMethod.setSurcharge(NumberUtil2.toBigDecimal(surcharge));
                    customerPayMethod.setOrderNum(orderNum);
                    customerPayMethod.setIsOem(isOem);
                    customerPayMethod.setEnablePayDevice(enablePayDevice);
                    customerPayMethod.setShowInClient(showInClient);
                    customerPayMethod.setSurchargeDiscountType(surchargeDiscountType);
                    customerPayMethod.setSurchargePromotionRuleUserId(surchargePromotionRuleUserId);
                    customerPayMethod.setSurchargePromotionRuleUid(surchargePromotionRuleUid);
                    customerPayMethod.setUseForIncomeExpenses(useForIncomeExpenses);
                    customerPayMethod.setUseBuyNewPassproduct(useBuyNewPassproduct);
                    customerPayMethod.setUseBuyShoppingcard(useBuyShoppingcard);
                    customerPayMethod.setUseBuyPrepaidcard(useBuyPrepaidcard);
                    customerPayMethod.setUseBuyPrivilegecard(useBuyPrivilegecard);
                    customerPayMethod.setUseBuyGiftpackage(useBuyGiftpackage);
                    // Fills displayName and the eight kind flags from the columns added by
                    // addKindColumns.
                    readKind(cursor, customerPayMethod);

                    // Blank dates are skipped, so empty text is never handed to the parser and the
                    // object keeps whatever start and end times it was created with.
                    if (!StringUtil.isBlank(startDateTime)) {
                        customerPayMethod.setStartDateTime(DateUtil.parseDateTime(startDateTime));
                    }
                    if (!StringUtil.isBlank(endDateTime)) {
                        customerPayMethod.setEndDateTime(DateUtil.parseDateTime(endDateTime));
                    }

                    result.add(customerPayMethod);
                    cursor.moveToNext();
                }
            }

            // Closed after the loop; on no match moveToFirst is false and the empty list is
            // returned.
            cursor.close();
        }
        return result;
    }
}
