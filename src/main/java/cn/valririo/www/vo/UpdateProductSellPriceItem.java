/*
 * Serializable pair of a product uid and a new sell price, set by the two-argument constructor;
 * the no-argument one leaves both null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class UpdateProductSellPriceItem implements Serializable {
    private Long uid;
    private BigDecimal sellPrice;

    public UpdateProductSellPriceItem() {
    }

    public UpdateProductSellPriceItem(Long uid, BigDecimal sellPrice) {
        this.uid = uid;
        this.sellPrice = sellPrice;
    }
}
