/*
 * Keeps held receipts in the hangReceipt table through RowTable, using one lazily created shared
 * instance and keying every write and delete on the receipt uid. Inserts go through
 * saveWithAmount. It updates the row whose uid already exists and inserts a new row otherwise, so
 * saving the same receipt again rewrites its row. updatePayFlag changes only the payment columns
 * of an existing row.
 */
package app.db;

import android.content.ContentValues;

import cn.valririo.www.mo.HangReceipt;

import java.math.BigDecimal;

/**
 * The hang (held) receipts of this till, one row a receipt with type 1; their items are kept in
 * hangOrderItem.
 */
public class DbHelper extends RowTable<HangReceipt> {

    private static DbHelper instance;

    private DbHelper() {
        super("hangReceipt", HangReceipt.class, "uid BIGINT(19)", "sameId BIGINT(19)", "type INT DEFAULT 1",
                "markNO TEXT", "cnt INT", "amount decimal(10,2)", "status INT", "flag INT", "payFlag INT",
                "paymentInfo TEXT", "cashierUid BIGINT(19)", "datetime TEXT", "data TEXT");
        // Neither products nor serializable matches any column listed above.
        skippedFields.add("products");
        skippedFields.add("serializable");
    }

    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper();
        }
        return instance;
    }

    public static long count(String table, String where, String[] args) {
        return DatabaseHelper.count(table, where, args);
    }

    private String[] uidArgs(long uid) {
        return new String[]{String.valueOf(uid)};
    }

    public boolean existsByUid(long uid) {
        return exists("uid=?", uidArgs(uid));
    }

    /** Stores the receipt (replacing its earlier row) with the given amount. */
    public long saveWithAmount(HangReceipt receipt, BigDecimal amount) {
        ContentValues values = toValues(receipt);
        // This replaces whatever amount toValues produced. A null amount is stored as SQL NULL,
        // and toPlainString writes 1E+2 as "100", not in exponent form.
        values.put("amount", amount == null ? null : amount.toPlainString());
        // When a row exists, the update's row count is returned. Otherwise the insert's new row id
        // is returned, which Android gives as -1 when the insert fails.
        if (existsByUid(receipt.getUid())) {
            return database.update(tableName, values, "uid=?", uidArgs(receipt.getUid()));
        }
        return database.insert(tableName, null, values);
    }

    @Override
    public long insert(HangReceipt receipt) {
        // Routing through saveWithAmount makes insert rewrite an existing row for the same uid
        // instead of adding a second one.
        return saveWithAmount(receipt, receipt.getAmount());
    }

    public int delete(HangReceipt receipt) {
        return delete("uid=?", uidArgs(receipt.getUid()));
    }

    /** Rewrites the stored receipt after it changed (amount, guest count, tables). */
    public int updateAmount(HangReceipt receipt) {
        return update(receipt, "uid=?", uidArgs(receipt.getUid()));
    }

    /**
     * Only paymentInfo and payFlag are written. The return is the number of rows changed, which is
     * 0 when no row has that uid.
     */
    public int updatePayFlag(long uid, String paymentInfo, int payFlag) {
        ContentValues values = new ContentValues();
        values.put("paymentInfo", paymentInfo);
        values.put("payFlag", payFlag);
        return database.update(tableName, values, "uid=?", uidArgs(uid));
    }
}
