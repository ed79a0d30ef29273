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

    /** A refund of a web order (orderType 1, the order's id) or else of the ticket (orderType 0, its uid); tradeType 1 is a reverse. */
    public static ProductOrderRefundExtra buildProductOrderRefundExtra(ProductOrderAndItems webOrder, long ticketUid, ProductOrderTradeType tradeType) {
        ProductOrderRefundExtra extra = new ProductOrderRefundExtra();
        if (webOrder != null && webOrder.getId() != null) {
            extra.orderType = 1;
            extra.orderUid = webOrder.getId();
        } else {
            extra.orderType = 0;
            extra.orderUid = ticketUid;
        }
        extra.tradeType = tradeType.ordinal() + 1;
        return extra;
    }
}
