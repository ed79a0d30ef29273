/*
 * Reads ticket tags from userTicketTag, where uid is UNIQUE and enable defaults to 1. The
 * singleton creates the table on first use, and query maps rows into SyncUserTicketTag objects.
 */
package data;

import app.db.DatabaseHelper;

import cn.leapad.valririo.sync.entity.SyncUserTicketTag;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The shop's ticket tags (uid, name, enable) that a cashier can put on a ticket at checkout. */
public class TicketTagTable {

    private static TicketTagTable instance;
    private final SQLiteDatabase database;

    private TicketTagTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS userTicketTag ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "name TEXT,"
                + "enable INTEGER DEFAULT 1,"
                + "UNIQUE(uid));");
    }

    public static synchronized TicketTagTable getInstance() {
        if (instance == null) {
            instance = new TicketTagTable();
        }
        return instance;
    }

    /** Tags matching the where clause (with ? placeholders taken from args), in insertion order. */
    public List<SyncUserTicketTag> query(String where, String[] args) {
        List<SyncUserTicketTag> tags = new ArrayList<>();
        // Only uid and name are selected, so enable is never copied onto the returned tags;
        // filtering on it has to go in the where clause, e.g. "enable=?" with {"1"}. Rows come
        // back in id order.
        Cursor cursor = database.query("userTicketTag", new String[]{"uid", "name"}, where, args, null, null, "id");
        // A null cursor yields an empty list instead of a NullPointerException in the loop below.
        if (cursor == null) {
            return tags;
        }
        try {
            while (cursor.moveToNext()) {
                SyncUserTicketTag tag = new SyncUserTicketTag();
                tag.setUid(cursor.getLong(0));
                tag.setName(cursor.getString(1));
                tags.add(tag);
            }
        } finally {
            // Closed in finally so the cursor is released even if mapping a row throws.
            cursor.close();
        }
        return tags;
    }
}
