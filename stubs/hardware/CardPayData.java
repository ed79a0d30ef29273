// Stand-in for the serial card-reader driver (hardware.CardPayData): the amount of one card payment and the reader's answer.
package hardware;

import java.math.BigDecimal;

public class CardPayData {
    private BigDecimal amount = BigDecimal.ZERO;
    private String cardNo;
    private String orderNo;
    private int payMethodCode;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }
}
