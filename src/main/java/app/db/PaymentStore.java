package app.db;

import cn.valririo.www.mo.SdkThirdPartyPayment;

/**
 * Card-terminal and other third-party payments (table thirdPartyPayment), one row a payment by its
 * payUid, with the sn of the ticket they paid.
 */
public class PaymentStore extends RowTable<SdkThirdPartyPayment> {

    private static PaymentStore instance;

    private PaymentStore() {
        super("thirdPartyPayment", SdkThirdPartyPayment.class, "sn TEXT", "payUid TEXT", "payCode TEXT", "status INT",
                "reserve1 TEXT", "reserve2 TEXT", "data TEXT");
    }

    public static synchronized PaymentStore getInstance() {
        if (instance == null) {
            instance = new PaymentStore();
        }
        return instance;
    }

    /** Stores the payment's new state (its row by payUid, added when not stored yet). */
    public long update(SdkThirdPartyPayment payment) {
        return saveByKey(payment, "payUid");
    }
}
