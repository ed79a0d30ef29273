/*
 * Keeps the user's settings as a row in the UserOption table, behind one lazily created shared
 * instance. createTable defines the columns, save wipes the table and inserts a fresh row built
 * from a SyncUserOption, and queryOptions reads rows back into SyncUserOption objects. Decimal
 * settings are written as text through NumberUtil2 and parsed back the same way. Most columns are
 * read by position, so save, queryOptions and the column order in createTable must be changed
 * together.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.leapad.valririo.sync.entity.SyncUserOption;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import cn.valririo.www.util.NumberUtil2;

/**
 * 用户配置
 *
 */
public class UserOptionDao {
    private static UserOptionDao instance;
    /**
     * Shared handle set in the constructor and reset by createTable; every other method uses it as
     * it stands.
     */
    private SQLiteDatabase database;

    private UserOptionDao() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public synchronized static UserOptionDao getInstance() {
        if (instance == null) {
            instance = new UserOptionDao();
        }

        return instance;
    }

    public boolean createTable() {
        String sql;
        // Refreshes the handle so the table is created on whatever database DatabaseHelper returns
        // now.
        database = DatabaseHelper.getDatabase();
        // Column order here is the order queryOptions reads by position: id at 0 through
        // chitPrinterTemplate80 at 29; the later columns are read by name. Inserting a column mid-list shifts every index after it.
        sql = "CREATE TABLE IF NOT EXISTS UserOption (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "amountExchangePoint decimal(10,2)," +
                "pointExchangeAmount decimal(10,2)," +
                "populateFromStore INTEGER DEFAULT '0'," +
                "weeklySalesTarget DECIMAL(10,2)," +
                "ticketPrinterTemplate VARCHAR(2048)," +
                "ticketPrinterTemplate80 VARCHAR(2048)," +
                "selectedTicketPrinterTemplate INTEGER," +
                "barcodeProductPoint INTEGER DEFAULT '1'," +
                "stockBelowZero INTEGER DEFAULT '0'," +
                "balanceKeepWindow INTEGER DEFAULT '0'," +
                "balanceWipeZeroJiao INTEGER DEFAULT '0'," +
                "balanceWipeZeroFen INTEGER DEFAULT '0'," +
                "balanceRoundingYuan INTEGER DEFAULT '0'," +
                "balanceRoundingJiao INTEGER DEFAULT '0'," +
                "balanceRoundingFen INTEGER," +
                "ticketReceiptMessage  VARCHAR(300)," +
                "webOrderRewarning INTEGER DEFAULT '1'," +
                "customerPayAuth INTEGER," +
                "customerPaidSendSms INTEGER," +
                "labelMessage VARCHAR(300)," +
                "shareCustomer INTEGER  DEFAULT '1'," +
                "customerRechargeToHeadquarter INTEGER  DEFAULT '0'," +
                "taxFeeRate DECIMAL(10,5)," +
                "serviceFeeRate DECIMAL(10,5)," +
                "kitchenPrinterTemplate58 VARCHAR(1024)," +
                "kitchenPrinterTemplate80 VARCHAR(1024)," +
                "chitPrinterTemplate58 VARCHAR(2048)," +
                "chitPrinterTemplate80 VARCHAR(2048)," +
                "ticketPrinterTemplate110 VARCHAR(2048)," +
                "balanceWipeLimitPayMethods VARCHAR(32)," +
                "balanceWipeMode VARCHAR(32)," +
                "UNIQUE(id)" +
                ");";
        // IF NOT EXISTS means an existing table keeps the columns it already has; queryOptions
        // looks up the last three columns by name and falls back to null when they are absent.
        database.execSQL(sql);
        return true;
    }

    /**
     * The argument is ignored; every row in UserOption is deleted, whatever is passed.
     */
    public synchronized void clear(SyncUserOption option) {
        database.delete("UserOption", null, null);
    }

    /**
     * 保存用户配置（包括更新和新增）
     *
     */
    public synchronized void save(SyncUserOption option) {
        // 先删除原有数据
        clear(null);

        // 保存到数据库
        ContentValues values = new ContentValues();
        // The id column is left out, so AUTOINCREMENT gives the row a new id on each save.
        values.put("userId", option.getUserId());
        // Decimals are stored as text from NumberUtil2.format and read back with
        // NumberUtil2.toBigDecimal, so the two must stay symmetric.
        values.put("amountExchangePoint", NumberUtil2.format(option.getAmountExchangePoint()));
        values.put("pointExchangeAmount", NumberUtil2.format(option.getPointExchangeAmount()));
        // Flags go in exactly as the getters return them; the column defaults of 0 or 1 apply only
        // to columns left out of the values, and save puts every column.
        values.put("populateFromStore", option.getPopulateFromStore());
        values.put("weeklySalesTarget", NumberUtil2.format(option.getWeeklySalesTarget()));
        values.put("ticketPrinterTemplate", option.getTicketPrinterTemplate());
        values.put("ticketPrinterTemplate80", option.getTicketPrinterTemplate80());
        values.put("selectedTicketPrinterTemplate", option.getSelectedTicketPrinterTemplate());
        values.put("barcodeProductPoint", option.getBarcodeProductPoint());
        values.put("stockBelowZero", option.getStockBelowZero());
        values.put("balanceKeepWindow", option.getBalanceKeepWindow());
        values.put("balanceWipeZeroJiao", option.getBalanceWipeZeroJiao());
        values.put("balanceWipeZeroFen", option.getBalanceWipeZeroFen());
        values.put("balanceRoundingYuan", option.getBalanceRoundingYuan());
        values.put("balanceRoundingJiao", option.getBalanceRoundingJiao());
        values.put("balanceRoundingFen", option.getBalanceRoundingFen());
        values.put("ticketReceiptMessage", option.getTicketReceiptMessage());
        values.put("webOrderRewarning", option.getWebOrderRewarning());
        values.put("customerPayAuth", option.getCustomerPayAuth());
        values.put("customerPaidSendSms", option.getCustomerPaidSendSms());
        values.put("labelMessage", option.getLabelMessage());
        values.put("shareCustomer", option.getShareCustomer());
        values.put("customerRechargeToHeadquarter", option.getCustomerRechargeToHeadquarter());
        values.put("taxFeeRate", NumberUtil2.format(option.getTaxFeeRate()));
        values.put("serviceFeeRate", NumberUtil2.format(option.getServiceFeeRate()));
        // The 58-width columns take the getters without a width suffix, and queryOptions maps them
        // back to the same unsuffixed setters.
        values.put("kitchenPrinterTemplate58", option.getKitchenPrinterTemplate());
        values.put("kitchenPrinterTemplate80", option.getKitchenPrinterTemplate80());
        values.put("chitPrinterTemplate58", option.getChitPrinterTemplate());
        values.put("chitPrinterTemplate80", option.getChitPrinterTemplate80());
        values.put("ticketPrinterTemplate110", option.getTicketPrinterTemplate110());
        values.put("balanceWipeLimitPayMethods", option.getBalanceWipeLimitPayMethods());
        // The mode is stored as the text of its number, and queryOptions turns it back into an int
        // with Integer.parseInt.
        values.put("balanceWipeMode", String.valueOf(option.getBalanceWipeMode()));

        // Because clear ran first, the table holds only this row once the insert succeeds.
        database.insert("UserOption", null, values);
    }

    /**
     * Runs the selection and its arguments against UserOption and copies each row, in cursor
     * order, into a LinkedList; a null selection returns all rows, which after save is the single
     * saved row. An empty result gives an empty list.
     */
    public List<SyncUserOption> queryOptions(String searchStr, String[] arg) {
        List<SyncUserOption> options = new LinkedList<>();

        // A null column list returns every column in table order, which the positional reads below
        // rely on.
        Cursor cursor = database.query("UserOption", null, searchStr, arg, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    // Decimal columns are read as strings and parsed by NumberUtil2.toBigDecimal,
                    // undoing the NumberUtil2.format used in save.
                    BigDecimal amountExchangePoint = NumberUtil2.toBigDecimal(cursor.getString(2));
                    BigDecimal pointExchangeAmount = NumberUtil2.toBigDecimal(cursor.getString(3));
                    int populateFromStore = cursor.getInt(4);
                    BigDecimal weeklySalesTarget = NumberUtil2.toBigDecimal(cursor.getString(5));
                    String ticketPrinterTemplate = cursor.getString(6);
                    String ticketPrinterTemplate80 = cursor.getString(7);
                    int selectedTicketPrinterTemplate = cursor.getInt(8);
                    int barcodeProductPoint = cursor.getInt(9);
                    int stockBelowZero = cursor.getInt(10);
                    int balanceKeepWindow = cursor.getInt(11);
                    int balanceWipeZeroJiao = cursor.getInt(12);
                    int balanceWipeZeroFen = cursor.getInt(13);
                    int balanceRoundingYuan = cursor.getInt(14);
                    int balanceRoundingJiao = cursor.getInt(15);
                    int balanceRoundingFen = cursor.getInt(16);
                    String ticketReceiptMessage = cursor.getString(17);
                    int webOrderRewarning = cursor.getInt(18);
                    int customerPayAuth = cursor.getInt(19);
                    int customerPaidSendSms = cursor.getInt(20);
                    String labelMessage = cursor.getString(21);
                    int shareCustomer = cursor.getInt(22);
                    int customerRechargeToHeadquarter = cursor.getInt(23);
                    BigDecimal taxFeeRate = NumberUtil2.toBigDecimal(cursor.getString(24));
                    BigDecimal serviceFeeRate = NumberUtil2.toBigDecimal(cursor.getString(25));
                    String kitchenPrinterTemplate = cursor.getString(26);
                    String kitchenPrinterTemplate80 = cursor.getString(27);
                    String chitPrinterTemplate = cursor.getString(28);
                    String chitPrinterTemplate80 = cursor.getString(29);
                    // Stays null unless the column exists.
                    String ticketPrinterTemplate110 = null;
                    // If the table on disk lacks this column, the name check leaves the value
                    // null; when present it sits at position 30, right after
                    // chitPrinterTemplate80.
                    if (cursor.getColumnIndex("ticketPrinterTemplate110") != -1) {
                        ticketPrinterTemplate110 = cursor.getString(30);
                    }
                    // These two columns are found by name rather than position, so their place in
                    // the table does not matter and a missing column yields null.
                    int balanceWipeLimitPayMethodsIndex = cursor.getColumnIndex("balanceWipeLimitPayMethods");
                    String balanceWipeLimitPayMethods = balanceWipeLimitPayMethodsIndex != -1 ? cursor.getString(balanceWipeLimitPayMethodsIndex) : null;
                    int balanceWipeModeIndex = cursor.getColumnIndex("balanceWipeMode");
                    String balanceWipeMode = balanceWipeModeIndex != -1 ? cursor.getString(balanceWipeModeIndex) : null;

                    SyncUserOption option = new SyncUserOption();
                    option.setAmountExchangePoint(amountExchangePoint);
                    option.setBalanceKeepWindow(balanceKeepWindow);
                    option.setBalanceRoundingFen(balanceRoundingFen);
                    option.setBalanceRoundingJiao(balanceRoundingJiao);
                    option.setBalanceRoundingYuan(balanceRoundingYuan);
                    option.setBalanceWipeZeroFen(balanceWipeZeroFen);
                    option.setBalanceWipeZeroJiao(balanceWipeZeroJiao);
                    option.setBarcodeProductPoint(barcodeProductPoint);
                    option.setCustomerPaidSendSms(customerPaidSendSms);
                    option.setCustomerPayAuth(customerPayAuth);
                    option.setLabelMessage(labelMessage);
                    option.setPointExchangeAmount(pointExchangeAmount);
                    // The stored int is narrowed to a byte, so a stored 1 becomes (byte) 1.
                    option.setPopulateFromStore((byte) populateFromStore);
                    option.setSelectedTicketPrinterTemplate(selectedTicketPrinterTemplate);
                    option.setShareCustomer(shareCustomer);
                    option.setStockBelowZero(stockBelowZero);
                    option.setTicketPrinterTemplate(ticketPrinterTemplate);
                    option.setTicketPrinterTemplate80(ticketPrinterTemplate80);
                    option.setTicketReceiptMessage(ticketReceiptMessage);
                    option.setUserId(userId);
                    option.setWebOrderRewarning(webOrderRewarning);
                    option.setWeeklySalesTarget(weeklySalesTarget);
                    option.setCustomerRechargeToHeadquarter(customerRechargeToHeadquarter);
                    option.setTaxFeeRate(taxFeeRate);
                    option.setServiceFeeRate(serviceFeeRate);
                    option.setKitchenPrinterTemplate(kitchenPrinterTemplate);
                    option.setKitchenPrinterTemplate80(kitchenPrinterTemplate80);
                    option.setChitPrinterTemplate(chitPrinterTemplate);
                    option.setChitPrinterTemplate80(chitPrinterTemplate80);
                    option.setTicketPrinterTemplate110(ticketPrinterTemplate110);
                    option.setBalanceWipeLimitPayMethods(balanceWipeLimitPayMethods);
                    // An empty or null mode leaves the option's own default; otherwise text such
                    // as "2" becomes the int 2.
                    if (!TextUtils.isEmpty(balanceWipeMode))
                        option.setBalanceWipeMode(Integer.parseInt(balanceWipeMode));

                    options.add(option);

                    // Steps to the next row; the loop ends once the cursor passes the last row,
                    // and a false moveToFirst skips the loop for an empty result.
                    cursor.moveToNext();
                }
            }
            // Closed inside the null check, after every row has been copied out.
            cursor.close();
        }

        return options;
    }
}
