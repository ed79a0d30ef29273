/*
 * Describes one web-order refund: when, why, its refund number and the lines refunded as
 * ProductOrderRefundRequestItem entries. The time is kept as text, and the item list is returned
 * as stored, possibly null.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.util.List;

public class ProductOrderRefundRequest implements Serializable {
    private String createDateTime;
    private String refundReason;
    private String refundOrderNo;
    private List<ProductOrderRefundRequestItem> productOrderRefundRequestItemList;

    public String getCreateDateTime() {
        return createDateTime;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public String getRefundOrderNo() {
        return refundOrderNo;
    }

    public List<ProductOrderRefundRequestItem> getProductOrderRefundRequestItemList() {
        return productOrderRefundRequestItemList;
    }
}
