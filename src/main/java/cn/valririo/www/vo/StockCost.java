/*
 * Serializable value object pairing a product uid and the uid of a product unit with a quantity,
 * through plain getters and setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class StockCost implements Serializable {
    private long productUid;
    private long productUnitUid;
    /**
     * BigDecimal keeps fractional unit quantities exact; the field is null until set, while both
     * uids read 0.
     */
    private BigDecimal productUnitQuantity;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public BigDecimal getProductUnitQuantity() {
        return productUnitQuantity;
    }

    public void setProductUnitQuantity(BigDecimal productUnitQuantity) {
        this.productUnitQuantity = productUnitQuantity;
    }
}
