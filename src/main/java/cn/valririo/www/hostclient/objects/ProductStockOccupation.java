package cn.valririo.www.hostclient.objects;

import java.math.BigDecimal;

/**
 * How much of a product's stock the open table orders hold.
 */
public class ProductStockOccupation {
    private long productUid;
    private BigDecimal occupiedQuantity;

    public BigDecimal getOccupiedQuantity() {
        return occupiedQuantity;
    }

    public void setOccupiedQuantity(BigDecimal occupiedQuantity) {
        this.occupiedQuantity = occupiedQuantity;
    }
}
