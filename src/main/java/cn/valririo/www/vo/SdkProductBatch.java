package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductBatch implements Serializable {
    private String productBatch;
    private BigDecimal qty;

    public SdkProductBatch(String productBatch, BigDecimal qty) {
        this.productBatch = productBatch;
        this.qty = qty;
    }

    public String getProductBatch() {
        return productBatch;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }
}
