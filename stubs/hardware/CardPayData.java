// Stand-in for the serial card-reader driver (hardware.CardPayData): the amount of one card payment.
package hardware;

import java.math.BigDecimal;

public class CardPayData {
    private BigDecimal amount = BigDecimal.ZERO;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
