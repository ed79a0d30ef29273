package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductOrderItem implements Serializable {
    private long productUid;
    private int state;
    private BigDecimal productQuantity;
    private String productName;

    public long getProductUid() {
        return productUid;
    }

    public int getState() {
        return state;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public String getProductName() {
        return productName;
    }
}
