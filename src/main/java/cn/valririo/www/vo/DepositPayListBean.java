/*
 * One deposit entry of a pay list: its uid, its balance and an amount, set through the full
 * constructor and read through getters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class DepositPayListBean implements Serializable {
    private long uid;
    private BigDecimal balance;
    private BigDecimal amount;

    /**
     * The no-arg constructor leaves balance and amount null and uid 0.
     */
    public DepositPayListBean() {
    }

    public DepositPayListBean(long uid, BigDecimal balance, BigDecimal amount) {
        this.uid = uid;
        this.balance = balance;
        this.amount = amount;
    }

    public long getUid() {
        return uid;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
