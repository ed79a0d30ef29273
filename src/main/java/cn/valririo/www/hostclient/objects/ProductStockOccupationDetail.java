package cn.valririo.www.hostclient.objects;

import java.math.BigDecimal;

/**
 * One change of the stock a table order holds: the order (orderSn), the product, the kind of change
 * (operationType) and the quantity; state 1 once the server has it.
 */
public class ProductStockOccupationDetail {
    private String orderSn;
    private long productUid;
    private int operationType;
    private BigDecimal stockChangeNum;
    private int state;

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public BigDecimal getStockChangeNum() {
        return stockChangeNum;
    }

    public void setStockChangeNum(BigDecimal stockChangeNum) {
        this.stockChangeNum = stockChangeNum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
