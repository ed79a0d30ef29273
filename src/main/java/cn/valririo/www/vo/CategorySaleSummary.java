/*
 * Mutable sales total for one product category: the quantity sold, the amount taken and the
 * category, each with a getter and a setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CategorySaleSummary implements Serializable {
    /**
     * The quantity is a BigDecimal, so it can hold fractional values such as 1.5.
     */
    private BigDecimal quantity;
    private BigDecimal totalAmount;
    private SdkCategory sdkCategory;

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }
}
