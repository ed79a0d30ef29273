/*
 * Wraps one nullable BigDecimal rate with a plain getter and setter; no range or scale is
 * enforced.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncTicketGratuityRuleItem {
    private BigDecimal rate;

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }
}
