/*
 * Pairs a SyncProductBatch with a BigDecimal quantity. The batch is fixed at construction, while
 * the quantity can be replaced through setQty.
 */
package cn.valririo.www.vo;

import cn.leapad.valririo.sync.entity.SyncProductBatch;

import java.io.Serializable;
import java.math.BigDecimal;

import cn.leapad.valririo.sync.entity.SyncProductBatch;

public class SdkProductBatch implements Serializable {
    private SyncProductBatch productBatch;
    private BigDecimal qty;

    /**
     * Both references are stored as passed; neither is checked for null.
     */
    public SdkProductBatch(SyncProductBatch productBatch, BigDecimal qty) {
        this.productBatch = productBatch;
        this.qty = qty;
    }

    public SyncProductBatch getProductBatch() {
        return productBatch;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }
}
