/*
 * Holds one product to pick during sorting: the product, the quantity in a given unit, and the
 * quantity first asked for in its original unit. Quantities and names play no part in equality, so
 * a HashSet or HashMap keyed by tasks keeps one entry for each product and unit pair.
 */
package cn.valririo.www.mo.sorting;

import java.math.BigDecimal;
import java.util.Objects;

public class SortingProductTask {
    /**
     * This field has no getter, but equals and hashCode read it.
     */
    private long productUid;
    private String productName;
    private BigDecimal qty;
    private String unitName;
    private BigDecimal originalRequestQuantity;
    private String originalRequestProductUnitName;

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public BigDecimal getOriginalRequestQuantity() {
        return originalRequestQuantity;
    }

    public void setOriginalRequestQuantity(BigDecimal originalRequestQuantity) {
        this.originalRequestQuantity = originalRequestQuantity;
    }

    public String getOriginalRequestProductUnitName() {
        return originalRequestProductUnitName;
    }

    public void setOriginalRequestProductUnitName(String originalRequestProductUnitName) {
        this.originalRequestProductUnitName = originalRequestProductUnitName;
    }

    /** The same product in the same unit: a picking slip prints such lines as one, their quantities added. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SortingProductTask)) {
            return false;
        }
        SortingProductTask other = (SortingProductTask) o;
        return productUid == other.productUid && Objects.equals(unitName, other.unitName);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, so equal tasks share a hash; a null
        // unitName is allowed and matches only another null.
        return Objects.hash(productUid, unitName);
    }
}
