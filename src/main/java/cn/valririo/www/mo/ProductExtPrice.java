/*
 * Holds four decimal price figures for a product, each with a plain getter and setter that store
 * the value as given, so every field stays null until set.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class ProductExtPrice {
    /**
     * Tax, with-tax and without-tax totals are kept apart; nothing here derives the tax total from
     * the other two, so callers must keep them consistent.
     */
    private BigDecimal totalOriginalTaxPrice;
    private BigDecimal totalOriginalPriceWithTax;
    private BigDecimal totalOriginalPriceWithoutTax;
    /**
     * A single sell price, separate from the three totals; no quantity is held to link them.
     */
    private BigDecimal originalSellPrice;

    public BigDecimal getTotalOriginalTaxPrice() {
        return totalOriginalTaxPrice;
    }

    public void setTotalOriginalTaxPrice(BigDecimal totalOriginalTaxPrice) {
        this.totalOriginalTaxPrice = totalOriginalTaxPrice;
    }

    public BigDecimal getTotalOriginalPriceWithTax() {
        return totalOriginalPriceWithTax;
    }

    public void setTotalOriginalPriceWithTax(BigDecimal totalOriginalPriceWithTax) {
        this.totalOriginalPriceWithTax = totalOriginalPriceWithTax;
    }

    public BigDecimal getTotalOriginalPriceWithoutTax() {
        return totalOriginalPriceWithoutTax;
    }

    public void setTotalOriginalPriceWithoutTax(BigDecimal totalOriginalPriceWithoutTax) {
        this.totalOriginalPriceWithoutTax = totalOriginalPriceWithoutTax;
    }

    public BigDecimal getOriginalSellPrice() {
        return originalSellPrice;
    }

    public void setOriginalSellPrice(BigDecimal originalSellPrice) {
        this.originalSellPrice = originalSellPrice;
    }
}
