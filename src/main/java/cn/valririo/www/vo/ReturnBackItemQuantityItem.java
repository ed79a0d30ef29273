/*
 * Serializable pair of an item uid and a BigDecimal quantity to return, both set once by the
 * constructor and with no accessors here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReturnBackItemQuantityItem implements Serializable {
    private long uid;
    private BigDecimal quantity;

    public ReturnBackItemQuantityItem(long uid, BigDecimal quantity) {
        this.uid = uid;
        this.quantity = quantity;
    }
}
