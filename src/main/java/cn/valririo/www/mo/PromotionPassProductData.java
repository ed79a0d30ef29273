/*
 * Pairs a total amount with a total quantity; fields are public, so getters mirror direct access.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class PromotionPassProductData {
    public BigDecimal totalAmount;
    public BigDecimal totalQty;

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getTotalQty() {
        return totalQty;
    }
}
