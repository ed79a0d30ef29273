/*
 * Keeps a record of each cashier shift handover in a local SQLite table named handover, through
 * one shared WCDB database handle. insertHandover (or insertData, for the logged-in cashier) adds
 * a row with the cashier's identity, dates, float amount and action code, and returns the row id.
 * updateCashierData and updateStatus later fill in the shift totals and the status for that id.
 * queryHandovers and getLatestByCashierUid read rows back through readHandovers, which rebuilds a
 * CashierData only when the row's cashier still exists in CashierDao. The code reads shared state
 * from AppState, namely the current cashierData and the list of known customer pay methods, and it
 * expects createTable to have run before any other call.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PromotionPassProductData;
import cn.valririo.www.mo.PromotionSummary;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import data.CashierDao;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import cn.valririo.www.app.AppState;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import crypto.CryptoUtil;
import logging.AppLog;

/**
 * Singleton access object for the handover table. All writes are synchronized on the one instance,
 * but the reads are not.
 */
public class HandoverTable {

    /**
     * Created lazily by getInstance and never replaced, so every caller shares one database
     * handle.
     */
    private static HandoverTable tableHandover;

    /**
     * Set in the constructor and fetched again by each createTable call, so later statements use
     * whatever database DatabaseHelper returns at that point.
     */
    private SQLiteDatabase database;

    /**
     * Private so the instance can only come from getInstance.
     */
    private HandoverTable() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * Synchronized on the class, so two threads making the first call at once still get the same
     * single instance.
     */
    public synchronized static HandoverTable getInstance() {
        if (tableHandover == null) {
            tableHandover = new HandoverTable();
        }

        return tableHandover;
    }

    /**
     * CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a table created earlier can
     * lack some of these columns; the reads and writes below guard several of them with hasColumn
     * or getColumnIndex. readHandovers reads the first 32 columns by position (0 id through 31
     * rechargePayments, with 26 status), so any new column must be added at the end of this list.
     */
    public boolean createTable() {
        // Fetches the handle again so the table is created in the database DatabaseHelper
        // currently returns.
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS handover " +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "cashierUid INT(19)," +
                "jobNumber VARCHAR(100)," +
                "password VARCHAR(100)," +
                "startDatetime CHAR(19)," +
                "endDatetime CHAR(19)," +
                "revolvingAmount DECIMAL(10,4)," +
                "action TINYINT(1)," +
                "oddNum INTEGER DEFAULT 0," +
                "saleAmount DECIMAL(10,4)," +
                "cashAmount DECIMAL(10,4)," +
                "uniomAmount DECIMAL(10,4)," +
                "customerAmount DECIMAL(10,4)," +
                "chargeAmount DECIMAL(10,4)," +
                "chargeCashAmount DECIMAL(10,4)," +
                "chargeUnionAmount DECIMAL(10,4)," +
                "chargeAlipayAmount DECIMAL(10,4)," +
                "onlinePayAmount DECIMAL(10,4)," +
                "customerPayments VARCHAR(1024) DEFAULT '[]'," +
                "giftAmount DECIMAL(10,4)," +
                "backAmount DECIMAL(10,4)," +
                "passProductAmount DECIMAL(10,4)," +
                "buyPassProductCashAmount DECIMAL(10,4)," +
                "buyPassProductUnionAmount DECIMAL(10,4)," +
                "creditAmount DECIMAL(10,4)," +
                "koolpayAmount DECIMAL(10,4)," +
                "status INT(2) DEFAULT '0'," +
                "promotionSummaries VARCHAR(2048) DEFAULT '[]'," +
                "backOddNum INTEGER DEFAULT 0," +
                "netOddNum INTEGER DEFAULT 0," +
                "chargeWxPayAmount DECIMAL(10,4)," +
                "rechargePayments VARCHAR(1024) DEFAULT '[]'," +
                "buyPassProductPayments VARCHAR(1024) DEFAULT '[]'," +
                "taxAmount DECIMAL(10,4) DEFAULT '0'," +
                "serviceAmount DECIMAL(10,4) DEFAULT '0'," +
                "takeOutOrderAmount DECIMAL(10,4)," +
                "realAmount DECIMAL(10,4)," +
                "isBlindHandover INTEGER(1) DEFAULT 0," +
                "incomeExpenseAmount TEXT," +
                "promotionPassProductData TEXT," +
                "prepayPayments VARCHAR(1024) DEFAULT '[]'," +
                "prepayTotalAmount TEXT," +
                "customerReturnAmount DECIMAL(10,4)," +
                "prepaidCardPayments VARCHAR(1024) DEFAULT '[]'," +
                "buyGiftPackagePayments VARCHAR(1024) DEFAULT '[]'," +
                "buyPrivilegeCardPayments VARCHAR(1024) DEFAULT '[]'," +
                "delOddNum INTEGER DEFAULT 0," +
                "delSaleAmount DECIMAL(10,4) DEFAULT '0'," +
                "customerUpgradePayments VARCHAR(1024) DEFAULT '[]'," +
                "buyCouponPayments VARCHAR(1024) DEFAULT '[]'," +
                "receivableAmount DECIMAL(10,4) DEFAULT '0', "+
                "surchargeAmount DECIMAL(10,4) DEFAULT '0',"+
                "handoverNumber TEXT," +
                "incomeExpenseNum INTEGER DEFAULT 0," +
                "changeSaveAmount DECIMAL(10,4) DEFAULT '0'," +
                "changeSaveNum INTEGER DEFAULT 0," +
                "invalidChargeAmount DECIMAL(10,4) DEFAULT '0'," +
                "invalidGiftAmount INTEGER DEFAULT 0," +
                "giftNum INTEGER DEFAULT 0," +
                "invalidChargeNum INTEGER DEFAULT 0," +
                "invalidGiftNum INTEGER DEFAULT 0," +
                "creditNum INTEGER DEFAULT 0," +
                "chargeDebtMoney DECIMAL(10,4) DEFAULT '0'," +
                "chargeDebtNum INTEGER DEFAULT 0," +
                "customerReturnNum INTEGER DEFAULT 0," +
                "customerReturnCardPayments VARCHAR(1024) DEFAULT '[]'," +
                "customerReturnGiftAmount DECIMAL(10,4) DEFAULT '0'," +
                "customerReturnGiftNum INTEGER DEFAULT 0," +
                "invalidCustomerReturnAmount DECIMAL(10,4) DEFAULT '0'," +
                "invalidCustomerReturnGiftAmount DECIMAL(10,4) DEFAULT '0'," +
                "invalidCustomerReturnNum INTEGER DEFAULT 0," +
                "invalidCustomerReturnGiftNum INTEGER DEFAULT 0," +
                "invalidChangeSaveAmount DECIMAL(10,4) DEFAULT '0'," +
                "invalidChangeSaveNum INTEGER DEFAULT 0," +
                "grossChargeAmount DECIMAL(10,4) DEFAULT '0'," +
                "grossChargeNum INTEGER DEFAULT 0," +
                "grossGiftAmount DECIMAL(10,4) DEFAULT '0'" +
                ");");

        // Always returns true; a failing statement surfaces as an exception from execSQL, not as
        // false.
        return true;
    }

    /**
     * Overwrites the totals of the row with this id using values from cashierData. Amounts pass
     * through NumberUtil2.formatDecimal and lists are serialized to JSON with the shared Gson.
     * Identity columns (cashierUid, jobNumber, password, dates, action) and status are not
     * touched. The columns cashAmount, uniomAmount, customerAmount, passProductAmount and
     * buyPassProductUnionAmount are not written either, so they keep their current values. An
     * unknown id updates zero rows without an error.
     */
    public synchronized void updateCashierData(long id, CashierData cashierData) {
        AppLog.info("editCashierData id = " + id);

        ContentValues contentValues = new ContentValues();
        contentValues.put("revolvingAmount", NumberUtil2.formatDecimal(cashierData.getRevolvingAmount()));
        contentValues.put("oddNum", cashierData.getOddNum());
        contentValues.put("saleAmount", NumberUtil2.formatDecimal(cashierData.getSaleAmount()));
        contentValues.put("chargeAmount", NumberUtil2.formatDecimal(cashierData.getChargeAmount()));
        contentValues.put("grossChargeAmount", NumberUtil2.formatDecimal(cashierData.getGrossChargeAmount()));
        contentValues.put("grossChargeNum", cashierData.getGrossChargeNum());
        contentValues.put("grossGiftAmount", NumberUtil2.formatDecimal(cashierData.getGrossGiftAmount()));
        contentValues.put("chargeCashAmount", NumberUtil2.formatDecimal(cashierData.getChargeCashAmount()));
        contentValues.put("chargeUnionAmount", NumberUtil2.formatDecimal(cashierData.getChargeUnionAmount()));
        contentValues.put("chargeAlipayAmount", NumberUtil2.formatDecimal(cashierData.getChargeAlipayAmount()));
        contentValues.put("onlinePayAmount", NumberUtil2.formatDecimal(cashierData.getOnlinePayAmount()));
        // The ticket payments go into the customerPayments column, which readHandovers reads back
        // at position 18.
        contentValues.put("customerPayments", JsonUtil.getGson().toJson(cashierData.getCashierTicketPayments()));
        contentValues.put("giftAmount", NumberUtil2.formatDecimal(cashierData.getGiftAmount()));
        contentValues.put("backAmount", NumberUtil2.formatDecimal(cashierData.getBackAmount()));
        contentValues.put("buyPassProductCashAmount", NumberUtil2.formatDecimal(cashierData.getBuyPassProductCashAmount()));
        contentValues.put("creditAmount", NumberUtil2.formatDecimal(cashierData.getCreditAmount()));
        // The third-party payment amount is stored in the koolpayAmount column and read back from
        // position 25 into setThirdPartyPaymentAmount.
        contentValues.put("koolpayAmount", NumberUtil2.formatDecimal(cashierData.getThirdPartyPaymentAmount()));
        contentValues.put("promotionSummaries", JsonUtil.getGson().toJson(cashierData.getPromotionSummaries()));
        contentValues.put("backOddNum", cashierData.getBackOddNum());
        contentValues.put("netOddNum", cashierData.getNetOddNum());
        contentValues.put("chargeWxPayAmount", NumberUtil2.formatDecimal(cashierData.getChargeWxPayAmount()));
        contentValues.put("rechargePayments", JsonUtil.getGson().toJson(cashierData.getRechargePayments()));
        contentValues.put("buyPassProductPayments", JsonUtil.getGson().toJson(cashierData.getBuyPassProductPayments()));
        contentValues.put("taxAmount", NumberUtil2.formatDecimal(cashierData.getTaxAmount()));
        contentValues.put("serviceAmount", NumberUtil2.formatDecimal(cashierData.getServiceAmount()));
        contentValues.put("takeOutOrderAmount", NumberUtil2.formatDecimal(cashierData.getTakeOutOrderAmount()));
        // getRealCash is stored under realAmount, and readHandovers passes that column to
        // setRealCash.
        contentValues.put("realAmount", NumberUtil2.formatDecimal(cashierData.getRealCash()));
        // The boolean is stored as 1 or 0; readHandovers treats only 1 as true.
        contentValues.put("isBlindHandover", cashierData.isBlindHandover() ? 1 : 0);
        contentValues.put("incomeExpenseAmount", NumberUtil2.formatDecimal(cashierData.getIncomeExpenseAmount()));
        contentValues.put("promotionPassProductData", JsonUtil.getGson().toJson(cashierData.getPromotionPassProductData()));
        contentValues.put("prepayPayments", JsonUtil.getGson().toJson(cashierData.getPrepayPayments()));
        contentValues.put("prepayTotalAmount", NumberUtil2.formatDecimal(cashierData.getPrepayTotalAmount()));
        contentValues.put("customerReturnAmount", NumberUtil2.formatDecimal(cashierData.getCustomerReturnAmount()));
        contentValues.put("prepaidCardPayments", JsonUtil.getGson().toJson(cashierData.getPrepaidCardPayments()));
        contentValues.put("buyGiftPackagePayments", JsonUtil.getGson().toJson(cashierData.getBuyGiftPackagePayments()));
        // Writing to a column the table does not have would make the update fail, so this value is
        // skipped on tables created without it.
        if (DatabaseHelper.hasColumn("handover", "buyPrivilegeCardPayments")) {
            contentValues.put("buyPrivilegeCardPayments", JsonUtil.getGson().toJson(cashierData.getBuyPrivilegeCardPayments()));
        }
        contentValues.put("delOddNum", cashierData.getDelOddNum());
        contentValues.put("delSaleAmount", NumberUtil2.formatDecimal(cashierData.getDelSaleAmount()));
        contentValues.put("customerUpgradePayments", JsonUtil.getGson().toJson(cashierData.getCustomerUpgradePayments()));
        contentValues.put("buyCouponPayments", JsonUtil.getGson().toJson(cashierData.getBuyCouponPayments()));
        contentValues.put("receivableAmount", NumberUtil2.formatDecimal(cashierData.getReceivableAmount()));
        contentValues.put("surchargeAmount", NumberUtil2.formatDecimal(cashierData.getSurchargeAmount()));
        // handoverNumber was already set at insert time from AppState; this replaces it with the
        // value held by the given cashierData.
        contentValues.put("handoverNumber", cashierData.getHandoverNumber());
        contentValues.put("incomeExpenseNum", cashierData.getIncomeExpenseNum());
        contentValues.put("changeSaveAmount", NumberUtil2.formatDecimal(cashierData.getChangeSaveAmount()));
        contentValues.put("changeSaveNum", cashierData.getChangeSaveNum());
        contentValues.put("invalidChangeSaveAmount", NumberUtil2.formatDecimal(cashierData.getInvalidChangeSaveAmount()));
        contentValues.put("invalidChangeSaveNum", cashierData.getInvalidChangeSaveNum());
        contentValues.put("invalidChargeAmount", NumberUtil2.formatDecimal(cashierData.getInvalidChargeAmount()));
        contentValues.put("invalidGiftAmount", NumberUtil2.formatDecimal(cashierData.getInvalidGiftAmount()));
        contentValues.put("giftNum", cashierData.getGiftNum());
        contentValues.put("invalidChargeNum", cashierData.getInvalidChargeNum());
        contentValues.put("invalidGiftNum", cashierData.getInvalidGiftNum());
        contentValues.put("creditNum", cashierData.getCreditNum());
        contentValues.put("chargeDebtMoney", NumberUtil2.formatDecimal(cashierData.getChargeDebtMoney()));
        contentValues.put("chargeDebtNum", cashierData.getChargeDebtNum());
        contentValues.put("customerReturnNum", cashierData.getCustomerReturnNum());
        contentValues.put("customerReturnGiftAmount", NumberUtil2.formatDecimal(cashierData.getCustomerReturnGiftAmount()));
        contentValues.put("customerReturnGiftNum", cashierData.getCustomerReturnGiftNum());
        contentValues.put("invalidCustomerReturnAmount", NumberUtil2.formatDecimal(cashierData.getInvalidCustomerReturnAmount()));
        contentValues.put("invalidCustomerReturnGiftAmount", NumberUtil2.formatDecimal(cashierData.getInvalidCustomerReturnGiftAmount()));
        contentValues.put("invalidCustomerReturnNum", cashierData.getInvalidCustomerReturnNum());
        contentValues.put("invalidCustomerReturnGiftNum", cashierData.getInvalidCustomerReturnGiftNum());
        contentValues.put("customerReturnCardPayments", JsonUtil.getGson().toJson(cashierData.getCustomerReturnCardPayments()));
        // The id is bound as a string argument to the id=? placeholder.
        database.update("handover", contentValues, "id=?", new String[]{"" + id});
    }

    /**
     * Changes only the status column; readHandovers reads it back at position 26 for every row,
     * whether or not CashierData is built.
     */
    public synchronized void updateStatus(long id, int status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        database.update("handover", contentValues, "id=?", new String[]{"" + id});
    }

    /**
     * Collects the rows with action 1, newest id first, and returns the endDatetime of the first
     * one, or null when there is none. No row limit is passed, so the cursor covers every matching
     * row, but only the first is read. Rows with action 0 are skipped; insertHandover gives them
     * an empty endDatetime.
     */
    public String getLastEndDatetime() {
        String lastEndDatetime = null;

        Cursor c = database.query("handover", new String[]{
                "endDatetime"
        }, "action=?", new String[]{
                1 + ""
        }, null, null, "id DESC");

        if (c != null) {
            if (c.moveToFirst()) {
                lastEndDatetime = c.getString(0);
            }
            // Closed whether or not a row was found.
            c.close();
        }

        return lastEndDatetime;
    }

    /**
     * Runs the same query as getLastEndDatetime and returns the same value: the endDatetime of the
     * highest-id row with action 1, or null.
     */
    public String getLatestEndDatetime() {
        String lastEndDatetime = null;

        Cursor c = database.query("handover", new String[]{
                "endDatetime"
        }, "action=?", new String[]{
                1 + ""
        }, null, null, "id DESC");

        if (c != null) {
            if (c.moveToFirst()) {
                lastEndDatetime = c.getString(0);
            }
            // Closed whether or not a row was found.
            c.close();
        }

        return lastEndDatetime;
    }

    /**
     * The limit of "1" with id DESC picks the cashier's most recent row of any action. Going
     * through readHandovers means the password is decrypted and CashierData is attached when the
     * cashier still exists. Returns null when the cashier has no rows.
     */
    public SdkHandover getLatestByCashierUid(long cashierUid) {
        Cursor c = database.query("handover", null, "cashierUid=?", new String[]{
                cashierUid + ""
        }, null, null, "id DESC", "1");

        // readHandovers closes the cursor, so nothing more is done with c here.
        List<SdkHandover> sdkHandovers = readHandovers(c);
        if (sdkHandovers.size() > 0) {
            return sdkHandovers.get(0);
        } else {
            return null;
        }
    }

    /**
     * Uses the cashier currently logged in, as held in AppState.cashierData.
     */
    public synchronized long insertData(int action, String datetime) {
        return insertHandover(action, datetime, AppState.cashierData.getLoginCashier());
    }

    /**
     * Inserts the opening part of a handover row. The handover number, start datetime and
     * revolving amount come from AppState.cashierData, not from sdkCashier. All other columns take
     * their DEFAULT values, or null where none is declared, until updateCashierData fills them.
     * Returns the id that database.insert gives, which callers pass to updateCashierData and
     * updateStatus.
     */
    public synchronized long insertHandover(int action, String datetime, SdkCashier sdkCashier) {
        AppLog.info("KKKK TableHandover insertData action = " + action);

        ContentValues values = new ContentValues();
        values.put("handoverNumber", AppState.cashierData.getHandoverNumber());
        values.put("cashierUid", sdkCashier.getUid());
        values.put("jobNumber", sdkCashier.getJobNumber());
        // store the password encrypted; if encryption fails no password is stored
        try {
            values.put("password", CryptoUtil.encrypt(sdkCashier.getPassword()));
        } catch (Exception e) {
            AppLog.logException(e);
            values.putNull("password");
        }

        // Action 0 records datetime as the start and leaves the end empty. Any other action takes
        // the start from the stored login datetime and uses datetime as the end. For example,
        // insertHandover(1, t, cashier) stores start = AppState login datetime and end = t.
        // getLastEndDatetime only considers action 1.
        if (action == 0) {
            values.put("startDatetime", datetime);
            values.put("endDatetime", "");
        } else {
            values.put("startDatetime", AppState.cashierData.getLoginDatetime());
            values.put("endDatetime", datetime);
        }

        // The float is taken from the shared cashier data at insert time and formatted like the
        // other amounts.
        values.put("revolvingAmount", NumberUtil2.formatDecimal(AppState.cashierData.getRevolvingAmount()));
        values.put("action", action);

        return database.insert("handover", null, values);
    }

    /**
     * The selection uses ? placeholders filled from selectionArgs; a null selection returns every
     * row. Results are ordered by id, newest first.
     */
    public List<SdkHandover> queryHandovers(String selection, String[] selectionArgs) {
        return readHandovers(database.query("handover", null, selection, selectionArgs, null, null, "id DESC"));
    }

    /**
     * Turns each cursor row into an SdkHandover. The identity fields, action and status are always
     * set. CashierData is built only when CashierDao finds a cashier with the row's uid. Columns 0
     * to 31 are read by position and the rest by name, and several optional columns are read only
     * when getColumnIndex finds them. A null cursor or one with no rows gives an empty list. The
     * cursor is closed before returning, and each row triggers one CashierDao query.
     */
    private List<SdkHandover> readHandovers(Cursor c) {
        List<SdkHandover> sdkHandovers = new LinkedList<>();

        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    long id = c.getLong(0);

                    AppLog.info("id = " + id);

                    long cashierUid = c.getLong(1);
                    String jobNumber = c.getString(2);
                    // insertHandover stores this value encrypted, or null when encryption failed
                    // there.
                    String password = c.getString(3);

                    // Decryption failures are logged and the stored text is kept as the password.
                    try {
                        password = CryptoUtil.decrypt(password);
                    } catch (IOException ex) {
                        AppLog.logException(ex);
                    } catch (Exception ex) {
                        AppLog.logException(ex);
                    }
                    String startDatetime = c.getString(4);
                    String endDatetime = c.getString(5);
                    // The amount is stored as formatted text and converted back with
                    // NumberUtil2.toBigDecimal.
                    BigDecimal revolvingAmount = NumberUtil2.toBigDecimal(c.getString(6));
                    int action = c.getInt(7);

                    SdkHandover sdkHandover = new SdkHandover();
                    sdkHandover.setId(id);
                    sdkHandover.setCashierUid(cashierUid);
                    sdkHandover.setJobNumber(jobNumber);
                    sdkHandover.setPassword(password);
                    sdkHandover.setStartDatetime(startDatetime);
                    sdkHandover.setEndDatetime(endDatetime);
                    sdkHandover.setRevolvingAmount(revolvingAmount);
                    sdkHandover.setAction(action);

                    // Looks up the cashier by uid for each row. When the cashier is not found, the
                    // handover is returned without CashierData and only its basic fields and
                    // status are set.
                    List<SdkCashier> sdkCashiers = CashierDao.getInstance().queryCashiers("uid=?", new String[]{
                            cashierUid + ""
                    });
                    if (sdkCashiers.size() > 0) {
                        // These positional reads depend on the column order in createTable;
                        // positions 10 to 12 and 21 are not used, and 26 (status) is read after
                        // this block.
                        int oddNum = c.getInt(8);
                        String saleAmount = c.getString(9);
                        String chargeAmount = c.getString(13);
                        String chargeCashAmount = c.getString(14);
                        String chargeUnionAmount = c.getString(15);
                        String chargeAlipayAmount = c.getString(16);
                        String onlinePayAmount = c.getString(17);
                        String cashierTicketPaymentsString = c.getString(18);
                        String giftAmount = c.getString(19);
                        String backAmount = c.getString(20);

                        String buyPassProductCashAmount = c.getString(22);
                        String buyPassProductUnionAmount = c.getString(23);
                        String creditAmount = c.getString(24);
                        String koolpayAmount = c.getString(25);

                        String promotionSummaries = c.getString(27);

                        int backOddNum = c.getInt(28);
                        int netOddNum = c.getInt(29);
                        String chargeWxPayAmount = c.getString(30);
                        String rechargePaymentsString = c.getString(31);

                        // From here columns are found by name, so their position in the table does
                        // not matter. These particular columns are read without a -1 check.
                        String buyPassProductPaymentsString = c.getString(c.getColumnIndex("buyPassProductPayments"));
                        String taxAmount = c.getString(c.getColumnIndex("taxAmount"));
                        String serviceAmount = c.getString(c.getColumnIndex("serviceAmount"));
                        String takeOutOrderAmount = c.getString(c.getColumnIndex("takeOutOrderAmount"));
                        String realAmount = c.getString(c.getColumnIndex("realAmount"));
                        int isBlindHandover = c.getInt(c.getColumnIndex("isBlindHandover"));
                        String incomeExpenseAmount = c.getString(c.getColumnIndex("incomeExpenseAmount"));
                        String promotionPassProductData = c.getString(c.getColumnIndex("promotionPassProductData"));
                        String prepayPayments = c.getString(c.getColumnIndex("prepayPayments"));
                        String prepayTotalAmount = c.getString(c.getColumnIndex("prepayTotalAmount"));
                        String customerReturnAmount = c.getString(c.getColumnIndex("customerReturnAmount"));
                        String prepaidCardPayments = c.getString(c.getColumnIndex("prepaidCardPayments"));
                        String buyGiftPackagePayments = c.getString(c.getColumnIndex("buyGiftPackagePayments"));
                        // the column may be missing from the table; an empty list is used then
                        String buyPrivilegeCardPayments = DatabaseHelper.hasColumn("handover", "buyPrivilegeCardPayments") ?
                                c.getString(c.getColumnIndex("buyPrivilegeCardPayments")) : "[]";

                        int delOddNum = c.getInt(c.getColumnIndex("delOddNum"));
                        String delSaleAmount = c.getString(c.getColumnIndex("delSaleAmount"));
                        String customerUpgradePayments = c.getString(c.getColumnIndex("customerUpgradePayments"));
                        String buyCouponPayments = c.getString(c.getColumnIndex("buyCouponPayments"));
                        String surchargeAmount = c.getString(c.getColumnIndex("surchargeAmount"));
                        String handoverNumber = c.getString(c.getColumnIndex("handoverNumber"));
                        int incomeExpenseNum = c.getInt(c.getColumnIndex("incomeExpenseNum"));

                        // changeSaveAmount is converted to BigDecimal at once, unlike the string
                        // amounts above, which are converted while CashierData is filled in.
                        BigDecimal changeSaveAmount = NumberUtil2.toBigDecimal(c.getString(c.getColumnIndex("changeSaveAmount")));
                        int changeSaveNum = c.getInt(c.getColumnIndex("changeSaveNum"));

                        // optional columns: an index of -1 means the column is absent
                        int invalidChangeSaveAmountIndex = c.getColumnIndex("invalidChangeSaveAmount");
                        int invalidChangeSaveNumIndex = c.getColumnIndex("invalidChangeSaveNum");

                        BigDecimal invalidChargeAmount = NumberUtil2.toBigDecimal(c.getString(c.getColumnIndex("invalidChargeAmount")));
                        BigDecimal invalidGiftAmount = NumberUtil2.toBigDecimal(c.getString(c.getColumnIndex("invalidGiftAmount")));

                        int giftNum = c.getInt(c.getColumnIndex("giftNum"));
                        int invalidChargeNum = c.getInt(c.getColumnIndex("invalidChargeNum"));
                        int invalidGiftNum = c.getInt(c.getColumnIndex("invalidGiftNum"));

                        int creditNum = c.getInt(c.getColumnIndex("creditNum"));

                        BigDecimal chargeDebtMoney = NumberUtil2.toBigDecimal(c.getString(c.getColumnIndex("chargeDebtMoney")));
                        int chargeDebtNum = c.getInt(c.getColumnIndex("chargeDebtNum"));

                        int customerReturnNum = c.getInt(c.getColumnIndex("customerReturnNum"));
                        String customerReturnCardPayments = c.getString(c.getColumnIndex("customerReturnCardPayments"));

                        // For each optional column, an index of -1 means its setter is skipped
                        // below, so CashierData keeps whatever value its constructor gave that
                        // field.
                        int customerReturnGiftAmountIndex = c.getColumnIndex("customerReturnGiftAmount");
                        int customerReturnGiftNumIndex = c.getColumnIndex("customerReturnGiftNum");
                        int invalidCustomerReturnAmountIndex = c.getColumnIndex("invalidCustomerReturnAmount");
                        int invalidCustomerReturnGiftAmountIndex = c.getColumnIndex("invalidCustomerReturnGiftAmount");
                        int invalidCustomerReturnNumIndex = c.getColumnIndex("invalidCustomerReturnNum");
                        int invalidCustomerReturnGiftNumIndex = c.getColumnIndex("invalidCustomerReturnGiftNum");

                        int grossChargeAmountIndex = c.getColumnIndex("grossChargeAmount");
                        int grossChargeNumIndex = c.getColumnIndex("grossChargeNum");
                        int grossGiftAmountIndex = c.getColumnIndex("grossGiftAmount");

                        // CashierData starts from the cashier found by uid, and the stored totals
                        // are then copied onto it.
                        CashierData cashierData = new CashierData(sdkCashiers.get(0));
                        cashierData.setOddNum(oddNum);
                        cashierData.setSaleAmount(NumberUtil2.toBigDecimal(saleAmount));
                        cashierData.setChargeAmount(NumberUtil2.toBigDecimal(chargeAmount));
                        if (grossChargeAmountIndex != -1) {
                            cashierData.setGrossChargeAmount(NumberUtil2.toBigDecimal(c.getString(grossChargeAmountIndex)));
                        }
                        if (grossChargeNumIndex != -1) {
                            cashierData.setGrossChargeNum(c.getInt(grossChargeNumIndex));
                        }
                        // When the grossGiftAmount column is absent, the gross gift is taken as
                        // giftAmount minus invalidGiftAmount; for example, a stored gift of 50.00
                        // with 5.00 invalid gives 45.00.
                        if (grossGiftAmountIndex != -1) {
                            cashierData.setGrossGiftAmount(NumberUtil2.toBigDecimal(c.getString(grossGiftAmountIndex)));
                        } else {
                            cashierData.setGrossGiftAmount(NumberUtil2.toBigDecimal(giftAmount).subtract(invalidGiftAmount));
                        }

                        cashierData.setChargeCashAmount(NumberUtil2.toBigDecimal(chargeCashAmount));
                        cashierData.setChargeUnionAmount(NumberUtil2.toBigDecimal(chargeUnionAmount));
                        cashierData.setChargeAlipayAmount(NumberUtil2.toBigDecimal(chargeAlipayAmount));
                        cashierData.setOnlinePayAmount(NumberUtil2.toBigDecimal(onlinePayAmount));

                        // This one list type is reused for all the payment columns that are parsed
                        // with it.
                        Type type = new TypeToken<List<CashierTicketPayment>>() {
                        }.getType();
                        cashierData.setCashierTicketPayments(parsePayments(cashierTicketPaymentsString, type));
                        cashierData.setRechargePayments(parsePayments(rechargePaymentsString, type));
                        cashierData.setBuyPassProductPayments(parsePayments(buyPassProductPaymentsString, type));


                        cashierData.setGiftAmount(NumberUtil2.toBigDecimal(giftAmount));
                        cashierData.setBackAmount(NumberUtil2.toBigDecimal(backAmount));

                        cashierData.setBuyPassProductCashAmount(NumberUtil2.toBigDecimal(buyPassProductCashAmount));

                        cashierData.setCreditAmount(NumberUtil2.toBigDecimal(creditAmount));
                        cashierData.setThirdPartyPaymentAmount(NumberUtil2.toBigDecimal(koolpayAmount));

                        // The row's start and end datetimes become the login and logout datetimes
                        // of the rebuilt cashier data.
                        cashierData.setLoginDatetime(startDatetime);
                        cashierData.setLogoutDatetime(endDatetime);

                        Type promotionSummaryType = new TypeToken<List<PromotionSummary>>() {
                        }.getType();
                        // Gson returns null for a null string, so a null column would give null
                        // promotion summaries; the column defaults to '[]', which gives an empty
                        // list instead.
                        List<PromotionSummary> promotionSummaryList = JsonUtil.getGson().fromJson(promotionSummaries, promotionSummaryType);
                        cashierData.setPromotionSummaries(promotionSummaryList);
                        cashierData.setRevolvingAmount(revolvingAmount);

                        cashierData.setBackOddNum(backOddNum);
                        cashierData.setNetOddNum(netOddNum);
                        cashierData.setChargeWxPayAmount(NumberUtil2.toBigDecimal(chargeWxPayAmount));
                        cashierData.setTaxAmount(NumberUtil2.toBigDecimal(taxAmount));
                        cashierData.setServiceAmount(NumberUtil2.toBigDecimal(serviceAmount));
                        cashierData.setTakeOutOrderAmount(NumberUtil2.toBigDecimal(takeOutOrderAmount));
                        cashierData.setRealCash(NumberUtil2.toBigDecimal(realAmount));
                        cashierData.setBlindHandover(isBlindHandover == 1);

                        cashierData.setIncomeExpenseAmount(NumberUtil2.toBigDecimal(incomeExpenseAmount));
                        // The column has no default and toJson of a null object writes "null", so
                        // the parsed value can be null; an empty PromotionPassProductData is used
                        // in that case.
                        PromotionPassProductData passProductData = JsonUtil.getGson().fromJson(promotionPassProductData, PromotionPassProductData.class);
                        cashierData.setPromotionPassProductData(passProductData == null ? new PromotionPassProductData() : passProductData);
                        cashierData.setPrepayPayments(parsePayments(prepayPayments, new TypeToken<List<CashierTicketPayment>>() {
                        }.getType()));
                        cashierData.setPrepayTotalAmount(NumberUtil2.toBigDecimal(prepayTotalAmount));
                        cashierData.setCustomerReturnAmount(NumberUtil2.toBigDecimal(customerReturnAmount));
                        cashierData.setPrepaidCardPayments(parsePayments(prepaidCardPayments, type));
                        cashierData.setBuyGiftPackagePayments(parsePayments(buyGiftPackagePayments, type));
                        cashierData.setBuyPrivilegeCardPayments(parsePayments(buyPrivilegeCardPayments, type));
                        cashierData.setDelOddNum(delOddNum);
                        cashierData.setDelSaleAmount(NumberUtil2.toBigDecimal(delSaleAmount));
                        cashierData.setCustomerUpgradePayments(parsePayments(customerUpgradePayments, type));
                        cashierData.setBuyCouponPayments(parsePayments(buyCouponPayments, type));
                        // receivableAmount is looked up here, on its own, and set only when the
                        // column exists.
                        int receivableAmountIndex = c.getColumnIndex("receivableAmount");
                        if (receivableAmountIndex != -1) {
                            cashierData.setReceivableAmount(NumberUtil2.toBigDecimal(c.getString(receivableAmountIndex)));
                        }
                        cashierData.setSurchargeAmount(NumberUtil2.toBigDecimal(surchargeAmount));

                        cashierData.setHandoverNumber(handoverNumber);
                        cashierData.setIncomeExpenseNum(incomeExpenseNum);
                        cashierData.setChangeSaveAmount(changeSaveAmount);
                        cashierData.setChangeSaveNum(changeSaveNum);
                        // Set only when the column exists; otherwise the value from the
                        // CashierData constructor remains.
                        if (invalidChangeSaveAmountIndex != -1) {
                            cashierData.setInvalidChangeSaveAmount(NumberUtil2.toBigDecimal(c.getString(invalidChangeSaveAmountIndex)));
                        }
                        if (invalidChangeSaveNumIndex != -1) {
                            cashierData.setInvalidChangeSaveNum(c.getInt(invalidChangeSaveNumIndex));
                        }

                        cashierData.setInvalidChargeAmount(invalidChargeAmount);
                        cashierData.setInvalidGiftAmount(invalidGiftAmount);

                        cashierData.setGiftNum(giftNum);
                        cashierData.setInvalidChargeNum(invalidChargeNum);
                        cashierData.setInvalidGiftNum(invalidGiftNum);

                        cashierData.setCreditNum(creditNum);

                        cashierData.setChargeDebtMoney(chargeDebtMoney);
                        cashierData.setChargeDebtNum(chargeDebtNum);

                        cashierData.setCustomerReturnNum(customerReturnNum);
                        // Each of these customer-return fields is copied only when its column was
                        // found above.
                        if (customerReturnGiftAmountIndex != -1) {
                            cashierData.setCustomerReturnGiftAmount(NumberUtil2.toBigDecimal(c.getString(customerReturnGiftAmountIndex)));
                        }
                        if (customerReturnGiftNumIndex != -1) {
                            cashierData.setCustomerReturnGiftNum(c.getInt(customerReturnGiftNumIndex));
                        }
                        if (invalidCustomerReturnAmountIndex != -1) {
                            cashierData.setInvalidCustomerReturnAmount(NumberUtil2.toBigDecimal(c.getString(invalidCustomerReturnAmountIndex)));
                        }
                        if (invalidCustomerReturnGiftAmountIndex != -1) {
                            cashierData.setInvalidCustomerReturnGiftAmount(NumberUtil2.toBigDecimal(c.getString(invalidCustomerReturnGiftAmountIndex)));
                        }
                        if (invalidCustomerReturnNumIndex != -1) {
                            cashierData.setInvalidCustomerReturnNum(c.getInt(invalidCustomerReturnNumIndex));
                        }
                        if (invalidCustomerReturnGiftNumIndex != -1) {
                            cashierData.setInvalidCustomerReturnGiftNum(c.getInt(invalidCustomerReturnGiftNumIndex));
                        }

                        // The card payments for customer returns go through parsePayments, like
                        // the other payment lists, so their method names are refreshed too.
                        cashierData.setCustomerReturnCardPayments(parsePayments(customerReturnCardPayments, type));

                        sdkHandover.setCashierData(cashierData);
                    }

                    // Status is read for every row, including those whose cashier was not found.
                    sdkHandover.setStatus(c.getInt(26));

                    sdkHandovers.add(sdkHandover);
                    // The loop ends once the cursor moves past the last row.
                    c.moveToNext();
                }
            }

            // The cursor is closed here, so callers must not use it after passing it in.
            c.close();
        }

        return sdkHandovers;
    }

    /**
     * Parses a JSON array of payments, then copies the display name id and show name from the
     * AppState.sdkCustomerPayMethods entry whose code matches each payment's method. This way the
     * names shown follow the currently loaded pay methods, not the ones saved at handover time. A
     * payment with no matching code keeps its stored names. The payment columns default to '[]',
     * which gives an empty list for a new row.
     */
    private List<CashierTicketPayment> parsePayments(String inJsonTxt, Type type) {
        List<CashierTicketPayment> paymentList = JsonUtil.getGson().fromJson(inJsonTxt, type);
        // take the display name of each payment method from the currently known methods
        for (CashierTicketPayment payment : paymentList) {
            SdkCustomerPayMethod sdkCustomerPayMethod = payment.getSdkCustomerPayMethod();
            for (SdkCustomerPayMethod sdkPayMethod : AppState.sdkCustomerPayMethods) {
                // The codes are compared with ==; the first matching method is applied and the
                // break stops the search.
                if (sdkCustomerPayMethod.getCode() == sdkPayMethod.getCode()) {
                    sdkCustomerPayMethod.setDisplayNameId(sdkPayMethod.getDisplayNameId());
                    sdkCustomerPayMethod.setShowName(sdkPayMethod.getShowName());
                    break;
                }
            }
        }

        return paymentList;
    }
}
