/*
 * An extra charge on a basket line, grouped by key. BasketItem counts a null quantity as one and a
 * null price as zero when it adds these up.
 */
package cn.leapad.valririo.checkout.vo;

import java.math.BigDecimal;

public class AdditionalPriceItem {
    private String key;
    private BigDecimal price;
    private BigDecimal quantity;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
