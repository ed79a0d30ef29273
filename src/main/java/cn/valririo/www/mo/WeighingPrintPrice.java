package cn.valririo.www.mo;

import java.math.BigDecimal;

public class WeighingPrintPrice {
    private BigDecimal labelUnitPrice;
    private BigDecimal subtotal;
    private BigDecimal labelQty;
    private String labelUnitName;

    public BigDecimal getLabelUnitPrice() {
        return labelUnitPrice;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public BigDecimal getLabelQty() {
        return labelQty;
    }

    public String getLabelUnitName() {
        return labelUnitName;
    }
}
