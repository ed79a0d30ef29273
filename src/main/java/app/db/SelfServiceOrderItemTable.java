/*
 * Stores self-service order items with orderNo, productUid and the whole object as JSON, and
 * writes the item's own id into the row's primary key instead of letting SQLite number it.
 */
package app.db;

import android.content.ContentValues;

import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderItem;

/** Items of self-service orders; the id is the server's item id, orderNo links them to their order. */
public class SelfServiceOrderItemTable extends RowTable<SyncSelfServiceOrderItem> {

    private static SelfServiceOrderItemTable instance;

    private SelfServiceOrderItemTable() {
        super("selfServiceOrderItem", SyncSelfServiceOrderItem.class, "orderNo TEXT", "productUid BIGINT(19)", "data TEXT");
    }

    public static synchronized SelfServiceOrderItemTable getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderItemTable();
        }
        return instance;
    }

    @Override
    protected ContentValues toValues(SyncSelfServiceOrderItem item) {
        // With an id set, insert uses it as the primary key, so storing an item whose id is
        // already present fails rather than adding a copy; a null id leaves SQLite to pick the
        // next one.
        ContentValues values = super.toValues(item);
        if (item.getId() != null) {
            values.put("id", item.getId());
        }
        return values;
    }

    public int deleteItem(SyncSelfServiceOrderItem item) {
        // Deletes by primary key, which holds the item's id when toValues wrote it.
        return delete("id=?", new String[]{String.valueOf(item.getId())});
    }
}
