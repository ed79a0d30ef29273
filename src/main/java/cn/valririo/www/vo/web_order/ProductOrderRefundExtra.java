package cn.valririo.www.vo.web_order;

import java.io.Serializable;

public class ProductOrderRefundExtra implements Serializable {
    private int orderType;
    private long orderUid;
    private int tradeType;

    public int getOrderType() {
        return orderType;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public int getTradeType() {
        return tradeType;
    }
}
