/*
 * Describes a change to one item of a hang order. The two uids locate the order and the item, and
 * quantity, discount and price carry the new amounts as exact decimals.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SocketHangItemChange {
    private long hangOrderUid;
    private long hangOrderItemUid;
    private BigDecimal quantity;
    private BigDecimal discount;
    private BigDecimal price;

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    /**
     * Discount and price can be set but have no getters, so callers read back only the two uids
     * and the quantity.
     */
    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public long getHangOrderItemUid() {
        return hangOrderItemUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }
}
