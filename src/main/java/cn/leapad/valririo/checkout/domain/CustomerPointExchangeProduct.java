/*
 * Holds a product uid and a BigDecimal setting for it, read and written through plain accessors
 * with no checks.
 */
package cn.leapad.valririo.checkout.domain;

import java.math.BigDecimal;

public class CustomerPointExchangeProduct {
    private long productUid;
    /**
     * Null until set; no scale or range is enforced.
     */
    private BigDecimal pointExchangeOneProduct;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getPointExchangeOneProduct() {
        return pointExchangeOneProduct;
    }

    public void setPointExchangeOneProduct(BigDecimal pointExchangeOneProduct) {
        this.pointExchangeOneProduct = pointExchangeOneProduct;
    }
}
