/*
 * Returns what a scale barcode lookup yields: an amount, a quantity, a unit price, a type string
 * and a code, all read-only.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class ScaleBarcodeSearchResult {
    private BigDecimal scaleBarcodeAmount;
    private BigDecimal scaleBarcodeQty;
    /**
     * The type is a free string; no allowed values are listed or checked here.
     */
    private String scaleBarcodeType;
    private String code;
    private BigDecimal scaleBarcodePrice;

    public BigDecimal getScaleBarcodeAmount() {
        return scaleBarcodeAmount;
    }

    public BigDecimal getScaleBarcodeQty() {
        return scaleBarcodeQty;
    }

    public String getScaleBarcodeType() {
        return scaleBarcodeType;
    }

    public String getCode() {
        return code;
    }

    public BigDecimal getScaleBarcodePrice() {
        return scaleBarcodePrice;
    }
}
