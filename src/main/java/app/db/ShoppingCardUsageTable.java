/*
 * Records shopping card amounts used on tickets, keyed by card uid, ticket uid and category uid,
 * and reads them back as ShoppingCardCost objects. save looks for an existing row with that key
 * and then calls insert or update. Both convert the object through toContentValues, which stores
 * amounts as formatted decimal text. toContentValues fills the columns that split card balance
 * from gift balance only when a gift part is set. queryList maps rows back by column position.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.ShoppingCardCost;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

import logging.AppLog;

public class ShoppingCardUsageTable {
    private static ShoppingCardUsageTable instance;

    private SQLiteDatabase database;

    private ShoppingCardUsageTable() {
        database = DatabaseHelper.getDatabase();
    }


    @NonNull
    private static ContentValues toContentValues(ShoppingCardCost shoppingCardCost) {
        ContentValues values = new ContentValues();
        values.put("uid", shoppingCardCost.getUid());
        values.put("amount", NumberUtil2.formatDecimal(shoppingCardCost.getAmount()));
        values.put("ticketUid", shoppingCardCost.getTicketUid());
        values.put("customerUid", shoppingCardCost.getCustomerUid());
        values.put("categoryUid", shoppingCardCost.getCategoryUid());
        values.put("balance", NumberUtil2.formatDecimal(shoppingCardCost.getBalance()));
        values.put("startUseDateTime", shoppingCardCost.getStartUseDateTime());
        values.put("expireDateTime", shoppingCardCost.getExpireDateTime());
        values.put("name", shoppingCardCost.getName());

        BigDecimal useGiftBalance = shoppingCardCost.getUseGiftBalance();
        if (useGiftBalance != null) { //分账
            BigDecimal useBalance = shoppingCardCost.getUseBalance();
            if (useBalance == null) {
                // Derives the regular-balance part as the remainder of the amount. For example, an
                // amount of 100 with useGiftBalance 30 and no useBalance stores a useBalance of
                // 70.
                useBalance = shoppingCardCost.getAmount().subtract(useGiftBalance);
            }
            values.put("useBalance", NumberUtil2.formatDecimal(useBalance));
            values.put("useGiftBalance", NumberUtil2.formatDecimal(useGiftBalance));
            values.put("afterUsedBalance", NumberUtil2.formatDecimal(shoppingCardCost.getAfterUsedBalance()));
            values.put("afterUsedGiftBalance", NumberUtil2.formatDecimal(shoppingCardCost.getAfterUsedGiftBalance()));
        }
        return values;
    }

    /**
     * Builds the shared instance on first use. The method is synchronized, so concurrent first
     * calls still produce only one instance.
     */
    public static synchronized ShoppingCardUsageTable getInstance() {
        if (instance == null) {
            instance = new ShoppingCardUsageTable();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // The UNIQUE key is the same triple that save and update match on. This lets one card have
        // separate rows per ticket and per category.
        String sql = "CREATE TABLE IF NOT EXISTS shoppingcardusage (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid INTEGER," +
                "amount DECIMAL(10,2)," +
                "ticketUid INTEGER," +
                "customerUid INTEGER," +
                "categoryUid INTEGER DEFAULT 0," +
                "balance DECIMAL(10,2)," +
                "startUseDateTime CHAR(19)," +
                "expireDateTime CHAR(19)," +
                "name VARCHAR(200) DEFAULT ''," +
                "useBalance DECIMAL(10,5) DEFAULT NULL," +
                "useGiftBalance DECIMAL(10,5) DEFAULT NULL," +
                "afterUsedBalance DECIMAL(10,5) DEFAULT NULL," +
                "afterUsedGiftBalance DECIMAL(10,5) DEFAULT NULL," +
                "UNIQUE" +
                "(uid, ticketUid, categoryUid)" +
                ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * Matches on the full (uid, ticketUid, categoryUid) key. If no row matches, nothing changes.
     */
    public synchronized void update(ShoppingCardCost shoppingCardCost) {
        ContentValues values = toContentValues(shoppingCardCost);


        database.update("shoppingcardusage", values, "uid=? AND ticketUid=? AND categoryUid=?",
                new String[]{shoppingCardCost.getUid() + "", shoppingCardCost.getTicketUid() + "", shoppingCardCost.getCategoryUid() + ""});
    }

    /**
     * Adds a new row. A row with the same key already present violates the UNIQUE constraint,
     * which is why save checks first.
     */
    public synchronized void insert(ShoppingCardCost shoppingCardCost) {
        ContentValues values = toContentValues(shoppingCardCost);

        database.insert("shoppingcardusage", null, values);
    }

    /**
     * Chooses insert or update depending on whether queryList finds a row with the same key. The
     * numbers are bound as their decimal text, for example {"5", "1001", "0"}.
     */
    public void save(ShoppingCardCost shoppingCardCost) {

        ArrayList<ShoppingCardCost> list = queryList("uid=? AND ticketUid=? AND categoryUid=?",
                new String[]{shoppingCardCost.getUid() + "", shoppingCardCost.getTicketUid() + "", shoppingCardCost.getCategoryUid() + ""});

        if (list.size() == 0) {
            insert(shoppingCardCost);
        } else {
            update(shoppingCardCost);
        }
    }

    /**
     * Indexes follow the CREATE TABLE order, and index 0, the local id, is skipped. Only balance
     * is checked for NULL before conversion; the other decimal columns go to
     * NumberUtil2.toBigDecimal as read. A null cursor or a result with no rows gives an empty
     * list.
     */
    public ArrayList<ShoppingCardCost> queryList(String searchKeywords, String[] strAr) {
        ArrayList<ShoppingCardCost> list = new ArrayList<>();
        AppLog.i("GGG database = " + database + ", tbname = shoppingcardusage, searchKeywords = " + searchKeywords + ", values = " + strAr);
        Cursor cursor = database.query("shoppingcardusage", null, searchKeywords, strAr,
                null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(1);
                    BigDecimal amount = NumberUtil2.toBigDecimal(cursor.getString(2));
                    long ticketUid = cursor.getLong(3);
                    long customerUid = cursor.getLong(4);
                    long categoryUid = cursor.getLong(5);
                    BigDecimal balance = null;
                    if (!cursor.isNull(6)) {
                        balance = NumberUtil2.toBigDecimal(cursor.getString(6));
                    }
                    String startUseDateTime = cursor.getString(7);
                    String expireDateTime = cursor.getString(8);
                    String name = cursor.getString(9);

                    BigDecimal useBalance = NumberUtil2.toBigDecimal(cursor.getString(10));
                    BigDecimal useGiftBalance = NumberUtil2.toBigDecimal(cursor.getString(11));
                    BigDecimal afterUsedBalance = NumberUtil2.toBigDecimal(cursor.getString(12));
                    BigDecimal afterUsedGiftBalance = NumberUtil2.toBigDecimal(cursor.getString(13));


                    ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                    shoppingCardCost.setUid(uid);
                    shoppingCardCost.setAmount(amount);
                    shoppingCardCost.setTicketUid(ticketUid);
                    shoppingCardCost.setCustomerUid(customerUid);
                    shoppingCardCost.setCategoryUid(categoryUid);
                    shoppingCardCost.setBalance(balance);
                    shoppingCardCost.setStartUseDateTime(startUseDateTime);
                    shoppingCardCost.setExpireDateTime(expireDateTime);
                    shoppingCardCost.setName(name);
                    shoppingCardCost.setUseBalance(useBalance);
                    shoppingCardCost.setUseGiftBalance(useGiftBalance);
                    shoppingCardCost.setAfterUsedBalance(afterUsedBalance);
                    shoppingCardCost.setAfterUsedGiftBalance(afterUsedGiftBalance);

                    AppLog.i("categoryUid = " + categoryUid);
                    list.add(shoppingCardCost);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return list;
    }
}
