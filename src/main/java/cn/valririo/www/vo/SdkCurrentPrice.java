/*
 * Serializable price record for one product: its uid and barcode, the unit name, and three
 * BigDecimal prices, old, current and customer. Getters and setters pass values through unchanged,
 * so a price never set stays null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCurrentPrice implements Serializable {
    /**
     * A primitive long, so it reads 0 when unset, while the barcode stays null.
     */
    private long productUid;
    private String productBarcode;
    /**
     * BigDecimal keeps exact decimal amounts; compare prices with compareTo, since equals also
     * compares scale, so 1.0 and 1.00 are not equal.
     */
    private BigDecimal oldPrice;
    private BigDecimal currentPrice;
    private BigDecimal customerPrice;
    private String unitName;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public BigDecimal getOldPrice() {
        return oldPrice;
    }

    public BigDecimal getCurrentPrice() {
        return currentPrice;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setCurrentPrice(BigDecimal currentPrice) {
        this.currentPrice = currentPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public void setOldPrice(BigDecimal oldPrice) {
        this.oldPrice = oldPrice;
    }
}
