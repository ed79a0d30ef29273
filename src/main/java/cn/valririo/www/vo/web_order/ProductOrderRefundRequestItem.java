package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

/** One order line of a web-order refund request: which line, how many and how much. */
public class ProductOrderRefundRequestItem implements Serializable {
    private long productOrderItemId;
    private BigDecimal productQuantity;
    private BigDecimal productTotalAmount;

    public long getProductOrderItemId() {
        return productOrderItemId;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }
}
