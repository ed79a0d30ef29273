/*
 * Returns one product's stock and buy price by uid; the uid is a primitive long reading 0 if never
 * set, while stock and buyPrice start null.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SdkCaseProductResponse {
    private long productUid;
    private BigDecimal stock;
    private BigDecimal buyPrice;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }
}
