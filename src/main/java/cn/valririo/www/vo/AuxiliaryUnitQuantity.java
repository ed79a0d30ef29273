/*
 * Pairs a quantity with the uid of the auxiliary product unit it is counted in, as two plain
 * mutable fields with getters and setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class AuxiliaryUnitQuantity implements Serializable {
    /**
     * The uid is a boxed Long, so it is null until set, unlike a primitive uid that would default
     * to 0.
     */
    private Long auxiliaryProductUnitUid;
    private BigDecimal auxiliaryQuantity;

    public Long getAuxiliaryProductUnitUid() {
        return auxiliaryProductUnitUid;
    }

    public void setAuxiliaryProductUnitUid(Long auxiliaryProductUnitUid) {
        this.auxiliaryProductUnitUid = auxiliaryProductUnitUid;
    }

    public BigDecimal getAuxiliaryQuantity() {
        return auxiliaryQuantity;
    }

    public void setAuxiliaryQuantity(BigDecimal auxiliaryQuantity) {
        this.auxiliaryQuantity = auxiliaryQuantity;
    }
}
