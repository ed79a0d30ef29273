package sale;

/** When the checkout is locked before a payment is dispatched. */
public class PayPolicy {

    /**
     * Customer (balance) and face payments lock the checkout only once they succeed; every other payment
     * locks it before it goes out, so the order can't change while it is being paid.
     */
    public static boolean needLock(boolean customerPay, boolean facePay) {
        return !customerPay && !facePay;
    }
}
