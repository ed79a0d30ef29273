/*
 * A plain holder with a getter and a setter for each of its five fields: the nutrient's uid, name,
 * quantity, unit name and standard quantity.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

/** One nutrient of a product line: how much of it the quantity sold holds, and the daily reference amount (for NRV%). */
public class SdkProductNutrient {
    private long nutrientUid;
    private String nutrientName;
    private BigDecimal quantity;
    private String nutrientUnitName;
    /**
     * The percent is quantity divided by standardQuantity times 100, so 6 against 60 gives 10%. No
     * such sum is done here, and a zero standard would make that division fail wherever it is
     * done.
     */
    private BigDecimal standardQuantity;

    public long getNutrientUid() {
        return nutrientUid;
    }

    public void setNutrientUid(long nutrientUid) {
        this.nutrientUid = nutrientUid;
    }

    public String getNutrientName() {
        return nutrientName;
    }

    public void setNutrientName(String nutrientName) {
        this.nutrientName = nutrientName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getNutrientUnitName() {
        return nutrientUnitName;
    }

    public void setNutrientUnitName(String nutrientUnitName) {
        this.nutrientUnitName = nutrientUnitName;
    }

    public BigDecimal getStandardQuantity() {
        return standardQuantity;
    }

    public void setStandardQuantity(BigDecimal standardQuantity) {
        this.standardQuantity = standardQuantity;
    }
}
