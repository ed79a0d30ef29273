/*
 * Serializable bean for one production entry: its own uid, a produce time string, a cashier uid, a
 * semi-finished product uid, a product uid and a BigDecimal quantity. Plain getters and setters
 * pass the values through with no checks.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProduceItem implements Serializable {
    private long uid;
    /**
     * Stored as text, so no date format is enforced here, and sorting or comparing times depends
     * on the format callers use.
     */
    private String produceTime;
    private long cashierUid;
    private long semiFinishedProductUid;
    /**
     * Null until set, unlike the long uids, which default to 0.
     */
    private BigDecimal quantity;
    private long productUid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getProduceTime() {
        return produceTime;
    }

    public void setProduceTime(String produceTime) {
        this.produceTime = produceTime;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public long getSemiFinishedProductUid() {
        return semiFinishedProductUid;
    }

    public void setSemiFinishedProductUid(long semiFinishedProductUid) {
        this.semiFinishedProductUid = semiFinishedProductUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
