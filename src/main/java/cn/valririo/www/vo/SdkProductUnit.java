/*
 * Pairs a SyncProductUnit with a base flag and a BigDecimal exchange quantity, all set only by the
 * constructor. No setters are declared.
 */
package cn.valririo.www.vo;

import cn.leapad.valririo.sync.entity.SyncProductUnit;
import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductUnit implements Serializable {
    private boolean base;
    private SyncProductUnit syncProductUnit;
    /**
     * exchangeQuantity and base are stored as passed; no method here relates one to the other or
     * checks either for null.
     */
    private BigDecimal exchangeQuantity;

    public SdkProductUnit(boolean base, SyncProductUnit syncProductUnit, BigDecimal exchangeQuantity) {
        this.base = base;
        this.syncProductUnit = syncProductUnit;
        this.exchangeQuantity = exchangeQuantity;
    }

    public boolean isBase() {
        return base;
    }

    public SyncProductUnit getSyncProductUnit() {
        return syncProductUnit;
    }

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }
}
