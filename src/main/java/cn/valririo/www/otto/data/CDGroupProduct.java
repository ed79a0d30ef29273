/*
 * Mutable holder for one line's name, quantity, price and amount; amount is stored as given and
 * never derived from qty and price here, so the sender must keep all three consistent.
 */
package cn.valririo.www.otto.data;

import java.math.BigDecimal;

/** One cart line as the customer display shows it. */
public class CDGroupProduct {

    private String name;
    private BigDecimal qty;
    private BigDecimal price;
    private BigDecimal amount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
