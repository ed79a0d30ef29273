/*
 * Cost of one product batch, identified by number and uid; of its fields, only the cost can be
 * changed here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductBatchCost implements Serializable {
    private String batchNo;
    private BigDecimal cost;
    private long batchUid;

    public String getBatchNo() {
        return batchNo;
    }

    public BigDecimal getCost() {
        return cost;
    }

    /**
     * BigDecimal is immutable, so the stored cost changes only through this setter.
     */
    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public long getBatchUid() {
        return batchUid;
    }
}
