/*
 * Stores the payment-operation log entries of tickets in table ticketpaymentoperatelog, one Gson
 * JSON row per entry, keyed by the ticket's uid. One shared instance holds the database handle.
 * createTable must run first, since it creates the table and re-reads the handle. Entries are
 * written in batches that share one datetime, read back per ticket in insertion order, and deleted
 * per ticket.
 */
package app.db;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment operations logged on a ticket (one JSON row each), kept with the ticket and removed with it.
 */
public class TicketPaymentOperateLogDao {

    private static TicketPaymentOperateLogDao instance;

    private static final Gson GSON = new Gson();

    /**
     * Taken when the instance is built; createTable replaces it with whatever the helper returns
     * at that call.
     */
    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    private TicketPaymentOperateLogDao() {
    }

    public static synchronized TicketPaymentOperateLogDao getInstance() {
        if (instance == null) {
            instance = new TicketPaymentOperateLogDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS ticketpaymentoperatelog ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ticketUid BIGINT(19),"
                + "datetime TEXT,"
                + "log TEXT);");
        return true;
    }

    /**
     * A null list writes nothing; otherwise each element gets its own row with the same ticketUid
     * and datetime.
     */
    public void insertLogs(long ticketUid, String datetime, List<Object> logs) {
        if (logs == null) {
            return;
        }
        for (Object log : logs) {
            ContentValues values = new ContentValues();
            values.put("ticketUid", ticketUid);
            values.put("datetime", datetime);
            values.put("log", GSON.toJson(log));
            database.insert("ticketpaymentoperatelog", null, values);
        }
    }

    /**
     * Ordering by the autoincrement id gives insertion order. Gson turns each row into generic
     * values (maps, lists, strings, doubles), so numbers come back as doubles.
     */
    public List<Object> queryByTicketUid(long ticketUid) {
        List<Object> logs = new ArrayList<>();
        Cursor cursor = database.query("ticketpaymentoperatelog", new String[]{"log"}, "ticketUid=?",
                new String[]{String.valueOf(ticketUid)}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                logs.add(GSON.fromJson(cursor.getString(0), Object.class));
            }
        } finally {
            cursor.close();
        }
        return logs;
    }

    /**
     * Returns how many rows were removed, 0 when the ticket has none.
     */
    public int deleteByTicketUid(long ticketUid) {
        return database.delete("ticketpaymentoperatelog", "ticketUid=?", new String[]{String.valueOf(ticketUid)});
    }
}
