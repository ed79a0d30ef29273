package cn.valririo.www.mo;

import java.math.BigDecimal;

public class PromotionPassProductData {
    private BigDecimal totalAmount;
    private BigDecimal totalQty;

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getTotalQty() {
        return totalQty;
    }
}
