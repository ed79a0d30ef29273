package cn.valririo.www.mo;

import java.math.BigDecimal;

public class ProductExtPrice {
    private BigDecimal totalOriginalTaxPrice;
    private String totalOriginalPriceWithTax;
    private String totalOriginalPriceWithoutTax;
    private BigDecimal originalSellPrice;

    public BigDecimal getTotalOriginalTaxPrice() {
        return totalOriginalTaxPrice;
    }

    public void setTotalOriginalTaxPrice(BigDecimal totalOriginalTaxPrice) {
        this.totalOriginalTaxPrice = totalOriginalTaxPrice;
    }

    public String getTotalOriginalPriceWithTax() {
        return totalOriginalPriceWithTax;
    }

    public void setTotalOriginalPriceWithTax(String totalOriginalPriceWithTax) {
        this.totalOriginalPriceWithTax = totalOriginalPriceWithTax;
    }

    public String getTotalOriginalPriceWithoutTax() {
        return totalOriginalPriceWithoutTax;
    }

    public void setTotalOriginalPriceWithoutTax(String totalOriginalPriceWithoutTax) {
        this.totalOriginalPriceWithoutTax = totalOriginalPriceWithoutTax;
    }

    public BigDecimal getOriginalSellPrice() {
        return originalSellPrice;
    }

    public void setOriginalSellPrice(BigDecimal originalSellPrice) {
        this.originalSellPrice = originalSellPrice;
    }
}
