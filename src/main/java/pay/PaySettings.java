package pay;

/** Pay-related switches set from the store's settings. */
public class PaySettings {
    /** When set, a bank-card or special-method ticket is refunded only through its own pay channel. */
    public static boolean checkRefundChannel;
}
