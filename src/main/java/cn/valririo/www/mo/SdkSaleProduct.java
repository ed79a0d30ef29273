/*
 * Sales figures for one product: its category name, product name, amount and quantity, the last
 * two as BigDecimal; all are read-only, with no setters.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SdkSaleProduct {
    private String categoryName;
    private BigDecimal amount;
    private String productName;
    private BigDecimal qty;

    public String getCategoryName() {
        return categoryName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getQty() {
        return qty;
    }
}
