package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/** A line of an online-paid order given back: the product, how many, and the money returned for it. */
public class ClientRefundProductOrderItemInfoDTO implements Serializable {
    private long productUid;
    private BigDecimal quantity;
    private BigDecimal refundAmount;

    public ClientRefundProductOrderItemInfoDTO(long productUid, BigDecimal quantity, BigDecimal refundAmount) {
        this.productUid = productUid;
        this.quantity = quantity;
        this.refundAmount = refundAmount;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }
}
