/*
 * Carries one product line for a payment request: barcode, name, remark and item description as
 * text, and quantity, price and amount as BigDecimal so decimals stay exact. It has setters only,
 * and nothing here derives amount from quantity and price.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class AliPayProductItem {
    private String barcode;
    private String name;
    private BigDecimal quantity;
    private String remark;
    private String itemDesc;
    private BigDecimal price;
    private BigDecimal amount;

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
