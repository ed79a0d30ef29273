package cardpay;

import java.math.BigDecimal;

import hardware.CardPayData;

/**
 * One card payment sent to the reader: the amount under the sale's pay key.
 */
public class PayRequest extends CardPayData {
    private final String payKey;

    public PayRequest(String payKey, BigDecimal amount) {
        this.payKey = payKey;
        setAmount(amount);
    }

    public String getPayKey() {
        return payKey;
    }
}
