package cn.valririo.www.valririo_pos_android_new.activity.checkout;

/** The buyer an e-invoice is made out to. */
public class InvoiceBuyerHelper {
    /** The gateway's buyer id of a consumer without a tax id. */
    private static final String CONSUMER_BUYER_ID = "0000000000";

    /** Reversals made at the till go out to the consumer buyer. */
    public static String getBuyer() {
        return CONSUMER_BUYER_ID;
    }
}
