/*
 * One prepaid card's use: the card number, its balance, an amount, and the uid of the member who
 * owns the card.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrepaidCardCost implements Serializable {
    private String cardNumber;
    private BigDecimal balance;

    /**
     * The amount is the only field that a setter here can change.
     */
    private BigDecimal amount;
    /** The member the card belongs to. */
    private long customerUid;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public BigDecimal getBalance() {
        return balance;
    }
}
