package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProduceItem implements Serializable {
    private long uid;
    private String produceTime;
    private long cashierUid;
    private long semiFinishedProductUid;
    private BigDecimal quantity;
    private long productUid;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setProduceTime(String produceTime) {
        this.produceTime = produceTime;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setSemiFinishedProductUid(long semiFinishedProductUid) {
        this.semiFinishedProductUid = semiFinishedProductUid;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
