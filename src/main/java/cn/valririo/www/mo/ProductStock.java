/*
 * Reads a product's stock as a decimal, with an int row id and a boxed product uid that may be
 * null.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class ProductStock {
    private int id;
    private BigDecimal stock;
    private Long productUid;

    public int getId() {
        return id;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public Long getProductUid() {
        return productUid;
    }
}
