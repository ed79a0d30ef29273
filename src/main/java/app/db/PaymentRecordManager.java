package app.db;

import android.content.ContentValues;

import cn.valririo.www.vo.SdkTicketPayment;

/**
 * The payments of tickets (table payment), each row under its ticket's sn.
 */
public class PaymentRecordManager extends RowTable<SdkTicketPayment> {

    private static PaymentRecordManager instance;

    private PaymentRecordManager() {
        super("payment", SdkTicketPayment.class, "sn TEXT", "uid BIGINT(19)", "paymentId BIGINT(19)", "name TEXT",
                "payMethod TEXT", "payMethodCode INT", "amount decimal(10,2)", "localOrderNo TEXT",
                "externalOrderNo TEXT", "data TEXT");
    }

    public static synchronized PaymentRecordManager getInstance() {
        if (instance == null) {
            instance = new PaymentRecordManager();
        }
        return instance;
    }

    public long insert(SdkTicketPayment payment, String sn) {
        ContentValues extra = new ContentValues();
        extra.put("sn", sn);
        return insert(payment, extra);
    }

    /** Rewrites the stored row of this payment (same sn and uid) with its current values. */
    public int update(SdkTicketPayment payment, String sn) {
        ContentValues values = toValues(payment);
        values.put("sn", sn);
        return database.update(tableName, values, "sn=? AND uid=?", new String[]{sn, String.valueOf(payment.getUid())});
    }

    /** Takes the payment off the ticket's sn: it has been swapped for another one. */
    public int assignPaymentSn(SdkTicketPayment payment, String sn) {
        return delete("sn=? AND uid=?", new String[]{sn, String.valueOf(payment.getUid())});
    }

    public int removeBySn(String sn) {
        return delete("sn=?", new String[]{sn});
    }
}
