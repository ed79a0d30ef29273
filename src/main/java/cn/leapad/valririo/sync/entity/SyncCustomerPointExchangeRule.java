/*
 * Wraps a single BigDecimal point amount with a getter and setter; it stays null until set.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncCustomerPointExchangeRule {
    private BigDecimal pointToExchange;

    public BigDecimal getPointToExchange() {
        return pointToExchange;
    }

    public void setPointToExchange(BigDecimal pointToExchange) {
        this.pointToExchange = pointToExchange;
    }
}
