/*
 * Read-only production line: a product and its uid, the uid of the unit the quantity is in, and
 * the quantity.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProduceProductVo implements Serializable {
    private SdkProduct product;
    private long productUnitUid;
    /**
     * A BigDecimal, so it reads null when unset.
     */
    private BigDecimal produceQty;
    private long productUid;

    public SdkProduct getProduct() {
        return product;
    }

    public long getProductUnitUid() {
        return productUnitUid;
    }

    public BigDecimal getProduceQty() {
        return produceQty;
    }

    public long getProductUid() {
        return productUid;
    }
}
