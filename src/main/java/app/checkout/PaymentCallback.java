package app.checkout;

/** The outcome of a payment that completes later (customer balance, face pay). */
public interface PaymentCallback {
    void error(String errorMsg);

    void success();
}
