/*
 * Holds one order line as product uid, state, quantity and name, each read and written through a
 * plain accessor with no checks. The fields are protected, so subclasses may use them directly and
 * bypass the setters.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductOrderItem implements Serializable {
    protected long productUid;
    /**
     * An int, so a state that was never set reads as 0.
     */
    protected int state;
    protected BigDecimal productQuantity;
    protected String productName;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
