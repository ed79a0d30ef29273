/*
 * An allocation's quantity and its auxiliary quantity, both BigDecimal and settable.
 */
package cn.valririo.www.mo.sorting;

import java.math.BigDecimal;

public class AllocationItem {
    /**
     * Both fields stay null until their setters run, so callers must check before doing
     * arithmetic.
     */
    private BigDecimal allocationQuantity;
    private BigDecimal allocationAuxiliaryQuantity;

    public BigDecimal getAllocationQuantity() {
        return allocationQuantity;
    }

    public BigDecimal getAllocationAuxiliaryQuantity() {
        return allocationAuxiliaryQuantity;
    }

    public void setAllocationQuantity(BigDecimal allocationQuantity) {
        this.allocationQuantity = allocationQuantity;
    }

    public void setAllocationAuxiliaryQuantity(BigDecimal allocationAuxiliaryQuantity) {
        this.allocationAuxiliaryQuantity = allocationAuxiliaryQuantity;
    }
}
