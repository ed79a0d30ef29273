/*
 * Wraps one BigDecimal last-buy price with a getter and setter; null until set.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncProductPrice {
    private BigDecimal lastBuyPrice;

    public BigDecimal getLastBuyPrice() {
        return lastBuyPrice;
    }

    public void setLastBuyPrice(BigDecimal lastBuyPrice) {
        this.lastBuyPrice = lastBuyPrice;
    }
}
