/*
 * Holds a barcode with a product name and sell price, all read-only; the price is a BigDecimal, so
 * it is null when never filled.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductGuess implements Serializable {
    private String barcode;
    private String productName;
    private BigDecimal sellPrice;

    public String getBarcode() {
        return barcode;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }
}
