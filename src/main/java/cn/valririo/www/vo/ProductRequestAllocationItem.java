/*
 * Read-only allocation line: a quantity and the uid of the product unit it is counted in.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductRequestAllocationItem implements Serializable {
    private BigDecimal allocationQuantity;
    private long allocationProductUnitUid;

    public BigDecimal getAllocationQuantity() {
        return allocationQuantity;
    }

    public long getAllocationProductUnitUid() {
        return allocationProductUnitUid;
    }
}
