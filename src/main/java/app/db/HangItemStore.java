/*
 * Gives one lazily created RowTable over hangOrderRecord, with the column list passed to the
 * superclass. deleteAll removes stored copies by the uid of each receipt it is handed.
 */
package app.db;

import cn.valririo.www.mo.HangReceipt;

import java.util.List;

/** Copies of hang receipts kept for the operation log (table hangOrderRecord), by uid. */
public class HangItemStore extends RowTable<HangReceipt> {

    private static HangItemStore instance;

    /**
     * Private, so getInstance is the only way to obtain the table.
     */
    private HangItemStore() {
        super("hangOrderRecord", HangReceipt.class, "uid BIGINT(19)", "sameId BIGINT(19)", "markNO TEXT", "amount decimal(10,2)", "datetime TEXT", "data TEXT");
        skippedFields.add("products");
        skippedFields.add("serializable");
    }

    /**
     * Synchronized, so the first callers on several threads still share one instance.
     */
    public static synchronized HangItemStore getInstance() {
        if (instance == null) {
            instance = new HangItemStore();
        }
        return instance;
    }

    /**
     * Runs one delete per receipt, with no transaction here. An empty list deletes nothing, and a
     * receipt whose uid is not stored changes no rows.
     */
    public void deleteAll(List<HangReceipt> receipts) {
        for (HangReceipt receipt : receipts) {
            delete("uid=?", new String[]{String.valueOf(receipt.getUid())});
        }
    }
}
