package app.db;

import android.content.ContentValues;

import cn.valririo.www.mo.MiRleInvoiceData;

import java.util.List;

/**
 * The e-invoice records of tickets and their upload state (sentState), one row per invoice or reversal.
 */
public class DatabaseHelper2 extends RowTable<MiRleInvoiceData> {

    private static DatabaseHelper2 instance;

    private DatabaseHelper2() {
        super("mirleinvoice", MiRleInvoiceData.class, "ticketUid BIGINT(19)", "invoiceNo TEXT", "invoiceDatetime TEXT",
                "invoicePeriod TEXT", "invoiceBuyer TEXT", "invoiceInfo TEXT", "reverseInvoiceInfo TEXT", "sentState INT",
                "message TEXT", "responseJson1 TEXT", "responseJson2 TEXT", "createdDatetime TEXT", "updatedDatetime TEXT");
    }

    public static synchronized DatabaseHelper2 getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper2();
        }
        return instance;
    }

    public List<MiRleInvoiceData> query(String where, String[] args, String orderBy) {
        return query(where, args, orderBy, null);
    }

    /** Writes the record back; a record is the one of its ticket created at its createdDatetime. */
    public int update(MiRleInvoiceData data) {
        ContentValues values = toValues(data);
        return database.update(tableName, values, "ticketUid=? AND createdDatetime=?",
                new String[]{values.getAsString("ticketUid"), values.getAsString("createdDatetime")});
    }
}
