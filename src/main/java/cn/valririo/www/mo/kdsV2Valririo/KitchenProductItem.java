/*
 * One product line on the kitchen display: its ids, its remarks and attributes combined in one
 * string, a cooking state code, its name, the scale and plain quantities, the unit name and the
 * order's number name. Every field is read-only.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import java.math.BigDecimal;
import java.util.List;

public class KitchenProductItem {
    /**
     * uniqueUid is a Long and may be null, while productUid is a primitive long that reads 0 when
     * absent.
     */
    private Long uniqueUid;
    private long productUid;
    private String remarksAndAttributes;
    private int cookingState;
    private String name;
    private BigDecimal scaleQty;
    private BigDecimal qty;
    private String productUnitName;
    private String numberName;

    public Long getUniqueUid() {
        return uniqueUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public String getRemarksAndAttributes() {
        return remarksAndAttributes;
    }

    public int getCookingState() {
        return cookingState;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getScaleQty() {
        return scaleQty;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    /** The table number (or pickup number) of the order the item belongs to. */
    public String getNumberName() {
        return numberName;
    }
}
