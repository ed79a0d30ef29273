/*
 * Read-only sales totals for one product category: the quantity and the total amount.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductSaleSummary implements Serializable {
    private long productCategoryUid;
    /**
     * Both amounts are BigDecimal and read null if never set.
     */
    private BigDecimal quantity;
    private BigDecimal totalAmount;

    public long getProductCategoryUid() {
        return productCategoryUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }
}
