/*
 * One product line of a group purchase order, read-only through getters. amount is stored as
 * received, not derived from quantity and price here, and both a sell price and a purchase price
 * are kept as BigDecimal.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class GroupPurchaseOrderDetail {
    /**
     * Every field is a boxed id, string or BigDecimal, so each getter may return null.
     */
    private Long productUid;
    private String productName;
    private String productBarcode;
    private Long productCategoryUid;
    private BigDecimal sellPrice;
    private BigDecimal purchasePrice;
    private BigDecimal quantity;
    private BigDecimal amount;

    public Long getProductUid() {
        return productUid;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public Long getProductCategoryUid() {
        return productCategoryUid;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public BigDecimal getPurchasePrice() {
        return purchasePrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
